/*
 * Plain user profile, returned as the data of the login call's ResultBean.
 */
package com.pelvitec.seventeenassitant.bean;

public class UserInfo {
    public String phone;
    public String idNumber;
    public String openId;
    public String birthDay;
    public String headImgUrl;
    public String realName;
    public int isVerified;
    public String nickName;

    public int isVolunteer;
    public int isPartner;
    public int isFounder;
    public String shareKey;
    public int doctorId;
}
