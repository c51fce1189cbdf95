/*
 * Drives SplashActivity under Robolectric. After the splash delay, a first launch opens the guide.
 * Tapping the guide's button stores the version code and opens the web shell on the home page, and
 * a following launch skips the guide. A splash that is not the task root finishes at once and
 * starts nothing.
 */
package com.pelvitec.seventeenassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvitec.seventeenassitant.activity.GuidePageActivity;
import com.pelvitec.seventeenassitant.activity.SplashActivity;
import com.pelvitec.seventeenassitant.activity.WebViewActivity;
import com.pelvitec.seventeenassitant.application.Urls;
import com.pelvitec.seventeenassitant.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class LaunchTest extends AppTestBase {

    /**
     * Builds a splash and advances the main looper by DEFAULT_SPLASH_TIME so its delayed step
     * runs. It then checks the splash is finishing and returns the intent it started.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(SplashActivity.DEFAULT_SPLASH_TIME, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheGuideOnceThenTheWebShell() {
        Intent next = launch();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        guide.findViewById(R.id.btn_start).performClick();
        // 10 is the version code the test build reports. Once it is stored, the next launch skips
        // the guide.
        assertEquals(10, SharedPreferencesUtil.getInstance().getInt(SharedPreferencesUtil.IS_FAST_APP_VERSION_CODE, 0));
        Intent web = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        WebViewActivity shell = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(Urls.getHomepageUrl(), shadowOf(shell.<android.webkit.WebView>findViewById(R.id.web_main)).getLastLoadedUrl());

        // Preferences persist within a test, so this second launch goes straight to
        // WebViewActivity.
        assertEquals(WebViewActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void aSecondLaunchInsideARunningTaskClosesAtOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        // This must be set before setup(), so that creation already sees a non-root task.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.setup();
        assertTrue(controller.get().isFinishing());
        // Even after the full delay, no next screen is started.
        ShadowLooper.idleMainLooper(SplashActivity.DEFAULT_SPLASH_TIME, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }
}
