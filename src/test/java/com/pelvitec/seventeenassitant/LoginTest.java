/*
 * Walks the login flow end to end. The web shell's h5response login link starts LoginActivity for
 * a result, and LoginActivity fetches a code and loads its captcha from the backend. The tests
 * then refresh the captcha, request an SMS code, check the validation toasts, the countdown and
 * the button states, and log in. A successful login stores the code and the user info, finishes
 * with RESULT_OK, and makes the shell call loginSuccess in the page. A wrong SMS code stores
 * nothing and keeps the screen open.
 */
package com.pelvitec.seventeenassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvitec.seventeenassitant.activity.LoginActivity;
import com.pelvitec.seventeenassitant.activity.WebViewActivity;
import com.pelvitec.seventeenassitant.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class LoginTest extends AppTestBase {

    /**
     * Passes isMobileNO. The variant with one digit dropped, and the one with a second digit of 2,
     * both fail it.
     */
    private static final String PHONE = "13800138000";
    private WebViewActivity shell;
    private LoginActivity login;
    /**
     * LoginActivity's private code field, read by reflection. The backend keys its captchas and
     * the saved login by this value.
     */
    private String code;

    /** The page asks for the login, as WebViewActivity starts it; then the code and its captcha load. */
    private void openLogin() throws Exception {
        shell = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = shell.findViewById(R.id.web_main);
        // Feeds the page's login request straight to the WebViewClient, as a tap inside the page
        // would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "h5response://toApp?page=page_login");
        // The login screen is started for a result, which the success test later hands back to the
        // shell.
        Intent intent = shadowOf(shell).getNextStartedActivityForResult().intent;
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The code arrives asynchronously, so the test first waits for the field to be set, then
        // for the backend to hold a captcha for it.
        waitFor(() -> (code = ReflectionHelpers.getField(login, "code")) != null);
        waitFor(() -> !backend.captchaFor(code).isEmpty());
    }

    private void type(int id, String text) {
        login.<EditText>findViewById(id).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    @Test
    public void aNewUserLogsInWithCaptchaAndSmsCode() throws Exception {
        openLogin();
        String firstCaptcha = backend.captchaFor(code);
        // Tapping the captcha image requests a new one; waiting for a different value shows the
        // refresh reached the backend.
        click(R.id.imv_code);
        waitFor(() -> !backend.captchaFor(code).equals(firstCaptcha));

        type(R.id.et_phone, PHONE);
        type(R.id.et_image_code, backend.captchaFor(code));
        click(R.id.tv_get_code);
        TextView getCode = login.findViewById(R.id.tv_get_code);
        // The button is disabled as soon as it is tapped, before the server answers.
        assertFalse(getCode.isEnabled());
        waitFor(() -> backend.smsCodeFor(PHONE) != null && "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        // One second into the countdown, the label shows a count from 50 to 59 followed by the
        // seconds unit.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(getCode.getText().toString().matches("5\\d秒"));

        TextView loginButton = login.findViewById(R.id.tv_login);
        // Dropping the first digit makes the SMS code too short, so login stays disabled. The full
        // code enables it, and a 10-digit phone disables it again.
        type(R.id.et_code, backend.smsCodeFor(PHONE).substring(1));
        assertFalse(loginButton.isEnabled());
        type(R.id.et_code, backend.smsCodeFor(PHONE));
        assertTrue(loginButton.isEnabled());
        type(R.id.et_phone, "1380013800");
        assertFalse(loginButton.isEnabled());
        type(R.id.et_phone, PHONE);
        click(R.id.tv_login);
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(code, SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_LOGIN_CODE, ""));
        String user = SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_USER_INFO, "");
        assertTrue(user, user.contains("\"phone\":\"" + PHONE + "\""));
        // The login result is handed to the shell by hand, because each activity here was built
        // separately.
        shadowOf(shell).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        WebView web = shell.findViewById(R.id.web_main);
        // The page receives the code as a quoted string and the stored user info as raw JSON.
        assertEquals("javascript:loginSuccess('" + code + "'," + user + ")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void sendingTheSmsCodeChecksThePhoneTheCaptchaAndTheServer() throws Exception {
        openLogin();
        TextView getCode = login.findViewById(R.id.tv_get_code);
        click(R.id.tv_get_code);
        // An empty phone, an invalid phone and then a missing captcha each stop at a local toast.
        // The button stays enabled.
        assertEquals(login.getString(R.string.please_input_phone_no), ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, "12800138000");
        click(R.id.tv_get_code);
        assertEquals(login.getString(R.string.please_input_phone_no2), ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, PHONE);
        click(R.id.tv_get_code);
        assertEquals("请输入图片校验码", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());

        String captcha = backend.captchaFor(code);
        // Picks a captcha guaranteed to differ from the real one.
        type(R.id.et_image_code, "0000".equals(captcha) ? "1111" : "0000");
        click(R.id.tv_get_code);
        waitFor(() -> "图片校验码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(getCode.isEnabled());
        // After a wrong captcha, the input is cleared, a new captcha is fetched and no SMS code is
        // issued.
        assertEquals("", login.<EditText>findViewById(R.id.et_image_code).getText().toString());
        waitFor(() -> !backend.captchaFor(code).equals(captcha));
        assertNull(backend.smsCodeFor(PHONE));

        // With the backend stopped the request fails. The network tip appears and the button is
        // usable again.
        backend.stop();
        type(R.id.et_image_code, backend.captchaFor(code));
        click(R.id.tv_get_code);
        waitFor(() -> login.getString(R.string.net_ungelivable_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void aWrongSmsCodeStoresNothing() throws Exception {
        openLogin();
        type(R.id.et_phone, PHONE);
        type(R.id.et_image_code, backend.captchaFor(code));
        click(R.id.tv_get_code);
        waitFor(() -> backend.smsCodeFor(PHONE) != null);
        // Picks six digits guaranteed to differ from the code that was sent.
        type(R.id.et_code, backend.smsCodeFor(PHONE).equals("000000") ? "111111" : "000000");
        click(R.id.tv_login);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Nothing is saved under the login key after the rejected code.
        assertFalse(SharedPreferencesUtil.getInstance().contains(SharedPreferencesUtil.KEY_LOGIN_CODE));
    }
}
