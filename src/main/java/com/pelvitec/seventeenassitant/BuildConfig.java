package com.pelvitec.seventeenassitant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelvitec.seventeenassitant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tengxun01";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "2.0.1";
}
