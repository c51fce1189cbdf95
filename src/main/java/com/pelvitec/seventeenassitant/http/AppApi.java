/*
 * Retrofit interface for the server's form-posted endpoints. Each method sends its map as
 * URL-encoded form fields to a path relative to the Retrofit base URL. It returns an rx Observable
 * of the ResultBean envelope, typed as UserInfo for login, as UpdateInfo for version, and raw for
 * the rest. No request is made until the Observable is subscribed.
 */
package com.pelvitec.seventeenassitant.http;

import com.pelvitec.seventeenassitant.bean.ResultBean;
import com.pelvitec.seventeenassitant.bean.UpdateInfo;
import com.pelvitec.seventeenassitant.bean.UserInfo;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface AppApi {
    //注册短信验证码
    @FormUrlEncoded
    @POST("wxapi/user/wap/sendcode")
    Observable<ResultBean> sendCode(@FieldMap Map<String, Object> params);

    //用户注册
    @FormUrlEncoded
    @POST("wxapi/user/wap/generatecode")
    Observable<ResultBean> generateCode(@FieldMap Map<String, Object> params);

    //token生成
    @FormUrlEncoded
    @POST("wxapi/common/generatetoken")
    Observable<ResultBean> generateToken(@FieldMap Map<String, Object> params);

    //登陆
    @FormUrlEncoded
    @POST("wxapi/user/wap/login")
    Observable<ResultBean<UserInfo>> login(@FieldMap Map<String, Object> params);

    //app版本信息
    @FormUrlEncoded
    @POST("wxapi/appconfig/current")
    Observable<ResultBean<UpdateInfo>> version(@FieldMap Map<String, Object> params);

    //上传指纹
    @FormUrlEncoded
    @POST("wxapi/common/uploadfinger")
    Observable<ResultBean> uploadFinger(@FieldMap Map<String, Object> params);
}
