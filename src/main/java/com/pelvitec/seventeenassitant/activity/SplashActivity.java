/*
 * Launch screen that waits three seconds and then opens either the guide pages or the web view.
 * When the activity is not the task root, it finishes at once without setting a layout. The
 * destination is chosen by comparing the installed version code with one stored in preferences.
 */
package com.pelvitec.seventeenassitant.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.pelvitec.seventeenassitant.R;
import com.pelvitec.seventeenassitant.utils.CommonUtil;
import com.pelvitec.seventeenassitant.utils.SharedPreferencesUtil;

public class SplashActivity extends Activity {

	public static final int DEFAULT_SPLASH_TIME = 3000; // 持续时间


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (!isTaskRoot()) {
			finish();
		}else{
			setContentView(R.layout.activity_splash);
			initView();
		}

	}

	public void initView() {
		// The Handler is created on the main thread, so Loading runs there after
		// DEFAULT_SPLASH_TIME milliseconds.
		new Handler().postDelayed(new Loading(), DEFAULT_SPLASH_TIME);
	}

	class Loading implements Runnable {//跳转主页
		@Override
		public void run() {
			// 等待期间已退出（返回键）则不再跳转
			if (!isFinishing()) {
				initGoTo();
			}
		}
	}

	//判断是否第一次进入程序
	private void initGoTo(){
		// Any version code greater than the stored one goes to the guide, including a first run
		// where the default of 0 applies; for example, a version code of 10 against a stored 0
		// opens GuidePageActivity.
		if (CommonUtil.getVersionCode(this)>SharedPreferencesUtil.getInstance().getInt(SharedPreferencesUtil.IS_FAST_APP_VERSION_CODE, 0)) {//进入引导页
			CommonUtil.openActicity(this, GuidePageActivity.class,null, true);
		}else{
			CommonUtil.openActicity(this, WebViewActivity.class,null, true);
		}
	}

	

}
