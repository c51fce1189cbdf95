package com.pelvitec.seventeenassitant.application;

/**
 * App 环境自动
 */

public class AppEnvHelper {

    /**
     * The string is fixed to "release", so this always returns ONLINE and the DEBUG paths are
     * never taken.
     */
    public static AppEnvEnum currentEnv() {
        String appEn = "release";
        return appEn.equals("release") ? AppEnvEnum.ONLINE : AppEnvEnum.DEBUG;
    }
}
