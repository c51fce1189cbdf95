/*
 * Keeps the process-wide Application instance for static lookup. On startup it initializes the
 * Umeng share API and the WeChat platform. In the DEBUG environment it may also replace all four
 * server base URLs with one read from a content provider.
 */
package com.pelvitec.seventeenassitant.application;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvitec.seventeenassitant.utils.CommonUtil;
import com.umeng.socialize.UMShareAPI;

public class MyApplicaion extends Application {

	private static MyApplicaion instance;
	public MyApplicaion() {
		// Set in the constructor, which runs before onCreate, so getInstance and getContext return
		// null only until the system creates the Application.
		instance = this;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		UMShareAPI.get(this);
		CommonUtil.addWXPlatform();
		if (AppEnvHelper.currentEnv() == AppEnvEnum.DEBUG) {
			changeServerHostFromProvider();
		}
	}

	/**
	 * 服务器地址 这里有作为兼容性测试时使用
	 */
	private void changeServerHostFromProvider() {
		Uri uri = Uri.parse("content://com.example.contentprovider.myprovider/huzhu");
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String url = cursor.getString(cursor.getColumnIndex("url"));
				int selected = cursor.getInt(cursor.getColumnIndex("selected"));
				// Only the first row that is marked selected and has a non-empty url is used; if
				// no row matches, or the cursor is null, Urls keeps its defaults.
				if (selected == 1 && !TextUtils.isEmpty(url)) {
					Urls.BASE_URL_TEST = url;
					Urls.BASE_URL_ONLINE = url;
					Urls.H5_URL_TEST = url;
					Urls.H5_URL_ONLINE = url;
					break;
				}
			}
			cursor.close();
		}
	}

	public static MyApplicaion getInstance() {
		return instance;
	}

	public static Context getContext(){
		return instance;
	}

}
