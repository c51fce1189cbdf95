/*
 * Holds the API and H5 base URLs and picks the test or online one on each call by asking
 * AppEnvHelper, so a change to the public fields takes effect on the next call.
 */
package com.pelvitec.seventeenassitant.application;

public class Urls {

	public static String BASE_URL_TEST = "http://test.app.example/";
	public static String BASE_URL_ONLINE = "https://api.app.example/";
	public static String H5_URL_TEST = "http://test.app.example/";
	public static String H5_URL_ONLINE = "https://m.app.example/";

	//首页
	private static String homepageUrl = "module/community.html";

	//我的
	private static String myUrl = "module/mine.html";


	public static String dynamicBaseUrl() {
		return AppEnvHelper.currentEnv() == AppEnvEnum.ONLINE ? BASE_URL_ONLINE : BASE_URL_TEST;
	}

	public static String dynamicBaseUrlForH5() {
		return AppEnvHelper.currentEnv() == AppEnvEnum.ONLINE ? H5_URL_ONLINE : H5_URL_TEST;
	}

	public static String refererUrl() {
		return AppEnvHelper.currentEnv() == AppEnvEnum.ONLINE ? BASE_URL_ONLINE : BASE_URL_TEST;
	}

	/**
	 * Example: in ONLINE this returns H5_URL_ONLINE followed by module/community.html.
	 */
	public static String getHomepageUrl() {
		return dynamicBaseUrlForH5() + homepageUrl;
	}

	public static String getMyUrl() {
		return dynamicBaseUrlForH5() + myUrl;
	}

}
