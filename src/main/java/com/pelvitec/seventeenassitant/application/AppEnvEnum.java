/*
 * Lists the run environments that AppEnvHelper chooses between.
 */
package com.pelvitec.seventeenassitant.application;

/**
 * 如果新增一个环境 在此添加
 */

public enum AppEnvEnum {
    DEBUG, ONLINE
}
