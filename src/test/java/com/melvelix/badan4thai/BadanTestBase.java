package com.melvelix.badan4thai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import badan.service.BadanService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app under Robolectric against the web service replacement, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BadanTestBase {

    protected static BadanService service;

    /** A service address where nothing listens. */
    protected static final String NOWHERE = "http://127.0.0.1:1/badan4thai";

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

    /**
     * Lets the requests a test leaves behind, and those their replies start, finish before the
     * next test, so that no late reply lands in it.
     */
    @After
    public void finishBackgroundTasks() throws Exception {
        for (int round = 0; round < 3; round++) {
            finishRequests();
        }
    }

    /** Waits until the requests queued so far have run and handed their replies on. */
    protected static void finishRequests() throws Exception {
        final AtomicBoolean reached = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> reached.set(true));
        waitUntil(reached::get);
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

    /** Holds the requests the screen starts from now on, until the executor is reset. */
    protected static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Installs an app that views PDF files. */
    protected static void addPdfViewer() throws Exception {
        ComponentName viewer = new ComponentName("pdf.viewer", "pdf.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** The next activity the screen starts, once it has started one. */
    protected static Intent started(final Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A file the web service replacement serves. */
    protected static byte[] served(String file) throws Exception {
        return Files.readAllBytes(Paths.get(BadanTestBase.class.getResource("/files/" + file).toURI()));
    }
}
