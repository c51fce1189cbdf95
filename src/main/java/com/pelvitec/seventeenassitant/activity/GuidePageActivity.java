/*
 * Shows the guide layout. Tapping the start button stores the installed version code under
 * IS_FAST_APP_VERSION_CODE, then opens WebViewActivity and finishes this screen. LaunchTest shows
 * that the next launch then goes straight to the web shell.
 */
package com.pelvitec.seventeenassitant.activity;

import android.os.Bundle;
import android.view.View;

import com.pelvitec.seventeenassitant.R;
import com.pelvitec.seventeenassitant.utils.CommonUtil;
import com.pelvitec.seventeenassitant.utils.SharedPreferencesUtil;

/**
 * 引导页：离开时记下当前版本号，之后启动不再显示
 */
public class GuidePageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This runs before navigating, so the code is already stored when the guide closes.
        // getVersionCode gives 0 if the package lookup fails.
        SharedPreferencesUtil.getInstance().putInt(SharedPreferencesUtil.IS_FAST_APP_VERSION_CODE, CommonUtil.getVersionCode(this));
        CommonUtil.openActicity(this, WebViewActivity.class, null, true);
    }
}
