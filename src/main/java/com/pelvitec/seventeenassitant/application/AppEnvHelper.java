package com.pelvitec.seventeenassitant.application;

import com.pelvitec.seventeenassitant.BuildConfig;

/**
 * App 环境自动
 */

public class AppEnvHelper {

    /**
     * BuildConfig.BUILD_TYPE is "release" in this build, so this always returns ONLINE and the
     * DEBUG paths are never taken.
     */
    public static AppEnvEnum currentEnv() {
        return BuildConfig.BUILD_TYPE.equals("release") ? AppEnvEnum.ONLINE : AppEnvEnum.DEBUG;
    }
}
