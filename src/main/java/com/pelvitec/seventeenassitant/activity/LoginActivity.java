/*
 * Phone-number login screen with an image captcha and an SMS code. On creation it asks the server
 * for a code; generateCodeObserver stores it and loads the captcha picture for it. The same code
 * is then sent with both the SMS request and the login request, so all three steps share one
 * server-issued value. Three text watchers copy the phone, captcha and SMS fields into members and
 * update the login button. A successful SMS request starts a 60-second countdown on the get-code
 * button, and a successful login saves the code and user info to preferences and finishes with
 * RESULT_OK.
 */
package com.pelvitec.seventeenassitant.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.pelvitec.seventeenassitant.R;
import com.pelvitec.seventeenassitant.application.Urls;
import com.pelvitec.seventeenassitant.bean.ResultBean;
import com.pelvitec.seventeenassitant.bean.UserInfo;
import com.pelvitec.seventeenassitant.http.HttpUtils;
import com.pelvitec.seventeenassitant.utils.CommonUtil;
import com.pelvitec.seventeenassitant.utils.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.imv_login_logo)
    ImageView imvLoginLogo;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.tv_get_code)
    TextView tvGetCode;
    @Bind(R.id.tv_login)
    TextView tvLogin;
    @Bind(R.id.imv_code)
    ImageView imvCode;
    @Bind(R.id.tv_image_code)
    TextView tvImageCode;
    @Bind(R.id.et_image_code)
    EditText etImageCode;

    private String phoneNo;
    private String verifyCode;
    /**
     * This stays null until generateCode succeeds, which is why a get-code click checks it before
     * sending anything.
     */
    private String code = null;
    /**
     * This is only checked for being non-empty; its length is never tested.
     */
    private String captchaCode = null;

    /**
     * 获取code ,根据这个code 获取图片
     */
    Observer<ResultBean> generateCodeObserver = new HttpUtils.RxObserver<ResultBean>() {

        // A null response is ignored. Status 0 means data holds the code as a String, which is
        // then used to load the captcha image. Any other status only shows the server message and
        // leaves code unchanged.
        @Override
        public void onSuccess(ResultBean response) {
            if (response != null) {
                if (response.status == 0) {
                    code = (String) response.data;
                    getImageCode();
                } else {
                    showToast(response.msg);
                }
            }
        }
    };

    /**
     * 获取验证码
     */
    Observer<ResultBean> sendCodeObserver = new HttpUtils.RxObserver<ResultBean>() {

        // On success the button stays disabled, since it was disabled on click, until the timer's
        // onFinish re-enables it. On a non-zero status the captcha is reloaded for the same code
        // and its field is cleared, so a new answer must be typed before retrying.
        @Override
        public void onSuccess(ResultBean response) {
            if (response != null) {
                if (response.status == 0) {
                    showToast("验证码获取成功");
                    timer.start();
                } else {
                    showToast(response.msg);
                    getImageCode();
                    tvGetCode.setEnabled(true);
                    etImageCode.setText("");
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed request gets the same recovery as a rejected one: the button is enabled
            // again, the captcha is reloaded and the typed answer is cleared.
            super.onError(e);
            tvGetCode.setEnabled(true);
            getImageCode();
            etImageCode.setText("");
        }
    };

    /**
     * 登录
     */
    Observer<ResultBean<UserInfo>> loginObserver = new HttpUtils.RxObserver<ResultBean<UserInfo>>() {
        @Override
        public void onSuccess(ResultBean<UserInfo> response) {
            if (response != null) {
                if (response.status == 0) {
                    // The stored user info is response.data serialized back to JSON by Gson, saved
                    // next to the code used for this login.
                    SharedPreferencesUtil.getInstance().putString(SharedPreferencesUtil.KEY_LOGIN_CODE, code);
                    SharedPreferencesUtil.getInstance().putString(SharedPreferencesUtil.KEY_USER_INFO, new Gson().toJson(response.data));
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    showToast(response.msg);
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity's setContentView calls initView here, so the views are bound before
        // generateCode's response can reach imvCode.
        setContentView(R.layout.activity_login);
        generateCode();
    }

    @Override
    public void initView() {
        // This must come first, because every view field used below stays null until ButterKnife
        // binds it.
        ButterKnife.bind(this);
        Glide.with(this).load("https://s1.assistant.example/www/assistant/default/logo-1.png").into(imvLoginLogo);
        tvGetCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        imvCode.setOnClickListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNo = s.toString();
                initButtonStatus();
            }
        });
        etImageCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                captchaCode = s.toString();
                initButtonStatus();
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifyCode = s.toString();
                initButtonStatus();
            }
        });
    }

    /**
     * The login button is enabled only when the phone has 11 characters, the SMS code has exactly
     * 6 and the captcha is non-empty. For example, an 11-character phone with code "12345" keeps
     * it disabled with 60%-white text. The isEmpty checks come first so that length is never
     * called on a field that is still null.
     */
    private void initButtonStatus() {
        if (!TextUtils.isEmpty(phoneNo) && !TextUtils.isEmpty(verifyCode) && phoneNo.length() == 11 && verifyCode.length() == 6 && !TextUtils.isEmpty(captchaCode)) {
            tvLogin.setEnabled(true);
            tvLogin.setTextColor(getResources().getColor(R.color.white));
        } else {
            tvLogin.setEnabled(false);
            tvLogin.setTextColor(getResources().getColor(R.color.color_white_60_persent));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_code:
                getImageCode();
                break;

            case R.id.tv_get_code:
                // If there is no code yet, a new fetch starts and reloads the captcha; this click
                // sends nothing, as the typed captcha belongs to the old image.
                if (TextUtils.isEmpty(code)) {
                    generateCode();
                    break;
                }
                MobclickAgent.onEvent(this, "GetVerificationCode");
                if (TextUtils.isEmpty(phoneNo)) {
                    showToast(R.string.please_input_phone_no);
                } else if (!CommonUtil.isMobileNO(phoneNo)) {
                    showToast(R.string.please_input_phone_no2);
                } else if (TextUtils.isEmpty(captchaCode)) {
                    showToast("请输入图片校验码");
                } else if (CommonUtil.isNetworkConnected(this)) {
                    // The button is disabled before the request so that repeated taps cannot send
                    // again; sendCodeObserver or the timer enables it again.
                    tvGetCode.setEnabled(false);
                    sendGetVerificationCode();
                }
                break;
            case R.id.tv_login:
                MobclickAgent.onEvent(this, "login");
                if (TextUtils.isEmpty(phoneNo)) {
                    showToast(R.string.please_input_phone_no);
                } else if (TextUtils.isEmpty(etCode.getText().toString())) {
                    showToast(R.string.please_input_verification_code);
                } else if (etCode.getText().toString().length() < 6) {
                    showToast(R.string.please_input_verification_code_tip);
                } else if (!CommonUtil.isMobileNO(phoneNo)) {
                    showToast(R.string.please_input_phone_no2);
                } else if (CommonUtil.isNetworkConnected(this)) {
                    login();
                } else {
                    showToast(R.string.net_ungelivable_tip);
                }
                break;
        }
    }


    /**
     * The request body is empty. The call runs on the io scheduler and delivers on the main
     * thread, because the observers update views.
     */
    public void generateCode() {
        Map<String, Object> requestContent = new HashMap<>();
        subscription = new HttpUtils().getPost("", false, this).generateCode(requestContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(generateCodeObserver);

    }

    private void getImageCode() {
        // The time-based signature gives Glide a new cache key on each call, so the same URL is
        // fetched again rather than served from cache; this is what lets a tap on imvCode show a
        // fresh picture.
        String url = Urls.dynamicBaseUrl() + "wxapi/user/wap/showCaptchPic?code=" + code;
        Glide.with(this).load(url).signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                .into(imvCode);
    }

    public void sendGetVerificationCode() {
        Map<String, Object> requestContent = new HashMap<>();
        requestContent.put("userphone", phoneNo);
        requestContent.put("captchaCode", captchaCode);
        requestContent.put("code", code);
        subscription = new HttpUtils().getPost("", true, this).sendCode(requestContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sendCodeObserver);
    }

    /**
     * The phone number is read directly from etPhone, while verifyCode comes from the watcher-kept
     * member; the shared code, a fixed "Android" device value and the channel name are sent with
     * them.
     */
    private void login() {
        Map<String, Object> requestContent = new HashMap<>();
        requestContent.put("userphone", etPhone.getText().toString());
        requestContent.put("verifycode", verifyCode);
        requestContent.put("code", code);
        requestContent.put("device", "Android");
        requestContent.put("channel", CommonUtil.getChannelName(this));
        subscription = new HttpUtils().getPost("", true, this).login(requestContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginObserver);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending timer callbacks that would otherwise update tvGetCode after the
        // screen is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * The timer runs for 60,000 ms in 1,000 ms ticks, so the label shows seconds counting down
     * from about 59秒. onFinish then restores the label and enables the button.
     */
    CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setText((millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            tvGetCode.setEnabled(true);
            tvGetCode.setText(getResources().getString(R.string.get_verification_code));
        }
    };


}
