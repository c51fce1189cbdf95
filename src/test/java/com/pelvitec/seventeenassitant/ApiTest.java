/*
 * Calls the token and fingerprint endpoints through HttpUtils against the per-test backend,
 * blocking for each reply. It checks that both return status 0 and that the backend recorded the
 * returned token and the uploaded code.
 */
package com.pelvitec.seventeenassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvitec.seventeenassitant.bean.ResultBean;
import com.pelvitec.seventeenassitant.http.AppApi;
import com.pelvitec.seventeenassitant.http.HttpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class ApiTest extends AppTestBase {

    @Test
    public void tokenAndFingerprintCallsReachTheServer() {
        AppApi api = new HttpUtils().getPost("", false, RuntimeEnvironment.getApplication());
        // toBlocking().first() waits on the test thread, so no main-looper idling is needed.
        ResultBean token = api.generateToken(Collections.<String, Object>singletonMap("device", "Android")).toBlocking().first();
        assertEquals(0, token.status);
        assertTrue(backend.tokens.containsKey(token.data));
        ResultBean finger = api.uploadFinger(Collections.<String, Object>singletonMap("code", "f1")).toBlocking().first();
        assertEquals(0, finger.status);
        assertTrue(backend.fingerprints.containsKey("f1"));
    }
}
