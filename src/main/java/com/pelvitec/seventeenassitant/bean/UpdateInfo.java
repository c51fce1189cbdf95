/*
 * Version record from the server; ApkDownloadTools compares versionCode, downloads from addr, and
 * forces the update when forceUpdate is 1.
 */
package com.pelvitec.seventeenassitant.bean;

public class UpdateInfo {
    public String confirmDeleted;

    public int operatorId;

    public String publishTime;

    public String updateContent;

    public String platform;

    public int id;

    public int versionCode;

    public int status;

    public String device;

    public String versionStr;

    public String createTime;

    public String addr;

    public int forceUpdate;
}
