/*
 * Keeps app settings in one private SharedPreferences file, "17huzhu", behind a lazily created,
 * process-wide singleton. Each put method opens an editor, changes one key, commits at once and
 * returns the same instance, so writes can be chained. Each getter returns the caller's default
 * when the key is absent.
 */
package com.pelvitec.seventeenassitant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvitec.seventeenassitant.application.MyApplicaion;

public class SharedPreferencesUtil {
	/**
	 * Read once, when getInstance first builds the instance; every later call reuses this context.
	 */
	private Context ctx = MyApplicaion.getContext();
	private static SharedPreferencesUtil sharedUtil = null;

	private SharedPreferencesUtil() {
	}

	/**
	 * 获取实例化工具类
	 * 
	 * @return 工具类
	 */
	public static SharedPreferencesUtil getInstance() {

		// Locking on the class keeps two threads from each creating an instance; the lock is taken
		// on every call, even after creation.
		synchronized (SharedPreferencesUtil.class) {
			if (sharedUtil == null)
				sharedUtil = new SharedPreferencesUtil();
		}
		return sharedUtil;
	}

	private SharedPreferences getSharedPreferences() {
		// The file is looked up by name on every call; private mode limits it to this app.
		return ctx.getSharedPreferences("17huzhu", Context.MODE_PRIVATE);
	}

	public SharedPreferencesUtil putString(String key, String value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(key, value);
		// commit writes before returning, so a following get sees the value; its success flag is
		// discarded.
		editor.commit();
		return this;
	}

	public SharedPreferencesUtil putBoolean(String key, boolean value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(key, value);
		editor.commit();
		return this;
	}

	public boolean getBoolean(String key, boolean defValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getBoolean(key, defValue);
	}

	public String getString(String key, String defValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getString(key, defValue);
	}

	/**
	 * A key stored under another type makes these typed getters throw ClassCastException.
	 */
	public int getInt(String key, int defValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getInt(key, defValue);
	}

	public SharedPreferencesUtil putInt(String key, int value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(key, value);
		editor.commit();
		return this;
	}

	public long getLong(String key, long defValue) {
		SharedPreferences preference = getSharedPreferences();
		return preference.getLong(key, defValue);
	}

	public SharedPreferencesUtil putLong(String key, long value) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		editor.putLong(key, value);
		editor.commit();
		return this;
	}

	public boolean contains(String key) {
		SharedPreferences preference = getSharedPreferences();
		return preference.contains(key);
	}

	public SharedPreferencesUtil remove(String key) {
		SharedPreferences preference = getSharedPreferences();
		SharedPreferences.Editor editor = preference.edit();
		// Removing an absent key still commits, without error.
		editor.remove(key);
		editor.commit();
		return this;
	}

	public void clear() {
		SharedPreferences.Editor editor = this.getSharedPreferences().edit();
		// Empties the whole file, including every key named below.
		editor.clear();
		editor.commit();
	}

	/**
	 * Changing a key's string orphans data already saved under the old name.
	 */
	public static final String IS_FAST_APP_VERSION_CODE = "is_fast_app_version_code";
	// 更新日期
	public static final String KEY_UPDATE_TIME = "key_update_time";
	// 保存用户信息
	public static final String KEY_USER_INFO = "key_user_info";
	// 保存登录获取唯一码
	public static final String KEY_LOGIN_CODE = "key_login_code";

}
