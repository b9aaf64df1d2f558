package com.melvelix.badan4thai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import badan.service.BadanService;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the web service replacement, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BadanTestBase {

    protected static BadanService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = BadanService.start();
        System.setProperty("badan.service", service.base());
    }

    @AfterClass
    public static void stopService() {
        service.stop();
        System.clearProperty("badan.service");
    }

    /** Lets background tasks finish and runs the main looper until the condition holds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
