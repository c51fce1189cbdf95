/*
 * Prints the application class and builds SplashActivity with the launcher intent from the
 * manifest. It then advances past the splash delay, builds whichever activity was started next,
 * and prints that activity's name and the text of its btn_start button. Nothing is asserted;
 * LaunchTest checks that a first launch leads to GuidePageActivity.
 */
package com.pelvitec.seventeenassitant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvitec.seventeenassitant.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host, Robolectric: the application and the launcher activity as the
 * manifest declares them, run until the screen that the launcher opens next.
 * Run with: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The launcher intent resolved from the manifest is passed in as the splash's starting
        // intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("shows: " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(SplashActivity.DEFAULT_SPLASH_TIME, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next screen's class is read from the started intent, not fixed in the test.
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println("after " + SplashActivity.DEFAULT_SPLASH_TIME + " ms opens: " + screen.getClass().getSimpleName());
        System.out.println("its button reads: " + ((TextView) screen.findViewById(R.id.btn_start)).getText());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
