package com.pelvitec.seventeenassitant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvitec.seventeenassitant.application.Urls;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Every test runs against its own backend stand-in, which Urls.BASE_URL_ONLINE points at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStub();
        // Set before any request is built. A fresh stub per test means no server state carries
        // over between tests.
        Urls.BASE_URL_ONLINE = backend.url();
    }

    @After
    public void stopBackend() {
        // Once stopped, requests fail; LoginTest relies on this to reach the network error path.
        backend.stop();
    }

    /** Runs the main looper until the condition holds, while requests finish on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, then the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Idling runs the main-thread callbacks that observeOn(mainThread) posted.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
