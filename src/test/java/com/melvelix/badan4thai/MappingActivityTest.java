/*
 * Drives MappingActivity under Robolectric against the test service and the Realm cache of
 * Province rows. It checks the province list, the search filter, and how PDF, image and video rows
 * open. It also checks how a reply is cached, replaced or dropped. open() waits for the activity's
 * province request to finish, and rows() and click() idle the main looper before touching the
 * list. Tests that must act before the reply lands hold the request through
 * ShadowPausedAsyncTask's executor and run it later themselves.
 */
package com.melvelix.badan4thai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import db.Province;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MappingActivityTest extends BadanTestBase {

    /**
     * One cached entry in the listMenu form, of type video with a single link whose fileSize "1"
     * shows in its row as "1 MB".
     */
    private static final String CACHED = "{\"listMenu\":[{\"name\":\"จังหวัดในแคช\",\"type\":\"video\","
            + "\"url\":[{\"name\":\"v\",\"link\":\"http://video.example/v.mp4\",\"fileSize\":\"1\"}]}]}";

    /**
     * Queries the default Realm on every call, so counts and rows reflect what the activity has
     * saved, replaced or deleted so far.
     */
    private static RealmResults<Province> cache() {
        return Realm.getInstance(RuntimeEnvironment.getApplication()).where(Province.class).findAll();
    }

    /**
     * Realm only lets objects be created inside a write transaction, hence the begin/commit pair
     * around the single Province row.
     */
    private static void putCache(String json) {
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.beginTransaction();
        realm.createObject(Province.class).setJsons(json);
        realm.commitTransaction();
    }

    /**
     * setup() runs create, start and resume. The double cast reads serviceProvince as a plain
     * AsyncTask. AsyncTask only reports FINISHED after onPostExecute has run, so the reply has
     * been applied when this returns.
     */
    private static MappingActivity open() throws Exception {
        final MappingActivity activity = Robolectric.buildActivity(MappingActivity.class).setup().get();
        final AsyncTask<?, ?, ?> reply = (AsyncTask<?, ?, ?>) (Object) activity.serviceProvince;
        waitUntil(() -> reply.getStatus() == AsyncTask.Status.FINISHED);
        return activity;
    }

    /** The province rows shown, as "name size". */
    private static List<String> rows(ListView list) {
        // List updates are posted to the main looper; without idling, getChildCount would still
        // count the rows from before the change.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text_province)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.text_size)).getText());
        }
        return rows;
    }

    /**
     * Passes the position as the row id too, and clicks the laid-out child at that position, so
     * the row must be on screen.
     */
    private static void click(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void provinceRowsOpenTheirPdfPickerImagesAndVideo() throws Exception {
        addPdfViewer();
        // page files an earlier ImageActivity left go, so it reuses none of them for other images
        File page0 = new File(Environment.getExternalStorageDirectory(), "downloadedfile0.png");
        File page1 = new File(Environment.getExternalStorageDirectory(), "downloadedfile1.png");
        assertTrue(page0.createNewFile() && page1.createNewFile());

        MappingActivity activity = open();
        // Opening the screen removed both leftover page files.
        assertTrue(!page0.exists() && !page1.exists());
        assertEquals(1, cache().size());
        // Rows keep the service's order, each with its size in MB.
        assertEquals("[แผนที่น้ำบาดาล จังหวัดเชียงใหม่ 0.0006 MB, แผนที่น้ำบาดาล จังหวัดขอนแก่น 0.0006 MB,"
                + " ภาพแผนที่น้ำบาดาล 0.0001 MB, วีดิทัศน์ แผนที่น้ำบาดาล 0 MB]", rows(activity.list_province).toString());

        // one PDF: downloaded with progress to external storage, then handed to the viewer
        click(activity.list_province, 0);
        Intent view = started(activity);
        File pdf = new File(Environment.getExternalStorageDirectory(), "downloadedfile.pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertArrayEquals(served("map-chiangmai.pdf"), Files.readAllBytes(pdf.toPath()));
        // Progress reached 100 and the dialog was dismissed once the file was written.
        assertEquals(100, activity.pDialog.getProgress());
        assertFalse(activity.pDialog.isShowing());

        // two PDFs: a list to pick from, the pick is downloaded
        click(activity.list_province, 1);
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(2, picker.getAdapter().getCount());
        assertEquals("แผนที่บ่อน้ำบาดาล ขอนแก่น", picker.getAdapter().getItem(1));
        // The pick reuses downloadedfile.pdf, so the bytes checked next are the second wells map,
        // overwriting the first download.
        click(picker, 1);
        assertEquals(Uri.fromFile(pdf), started(activity).getData());
        assertArrayEquals(served("map-khonkaen-wells.pdf"), Files.readAllBytes(pdf.toPath()));

        // images: confirm the size, then ImageActivity pages over the links
        click(activity.list_province, 2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm text carries the same size as the image row.
        assertEquals("ดาวน์โหลดไฟล์ขนาด 0.0001 MB ใช่หรือไม่", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ImageActivity.class.getName(), started(activity).getComponent().getClassName());
        Global global = (Global) activity.getApplication();
        // Global holds the image links and their names in matching order for ImageActivity to page
        // over.
        assertArrayEquals(new String[]{service.base() + "/files/map-chiangmai.png", service.base() + "/files/map-khonkaen.png"}, global.Image);
        assertArrayEquals(new String[]{"เชียงใหม่", "ขอนแก่น"}, global.NameOfImage);

        // one video link: viewed directly
        click(activity.list_province, 3);
        view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://video.badan.example/badan4thai/map-reading.mp4", view.getDataString());

        // home leaves the screen
        activity.layout_home.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersByPartOfTheNameAndAFilteredRowOpensItsOwnFiles() throws Exception {
        MappingActivity activity = open();
        // Filtering follows the text as it changes; there is no submit step before reading the
        // rows.
        activity.find.setText("ขอนแก่น");
        assertEquals("[แผนที่น้ำบาดาล จังหวัดขอนแก่น 0.0006 MB]", rows(activity.list_province).toString());
        click(activity.list_province, 0);
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Row 0 of the filtered list opens Khon Kaen's files, not those of row 0 of the full list,
        // so clicks map through the filtered data.
        assertEquals("แผนที่น้ำบาดาล ขอนแก่น", picker.getAdapter().getItem(0));

        // Only the image row's name contains this text.
        activity.find.setText("ภาพ");
        click(activity.list_province, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ImageActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("ขอนแก่น", ((Global) activity.getApplication()).NameOfImage[1]);

        // no PDF viewer: the download ends on the viewer's store page
        activity.find.setText("เชียงใหม่");
        click(activity.list_province, 0);
        assertEquals("market://details?id=com.adobe.reader", started(activity).getDataString());

        // Clearing the box brings back all four rows.
        activity.find.setText("");
        assertEquals(4, rows(activity.list_province).size());
    }

    @Test
    public void cachedListShowsFirstAndAnUnchangedReplyIsNotSavedAgain() throws Exception {
        putCache(CACHED);
        final List<Runnable> held = new ArrayList<>();
        // The refresh request is held instead of run, so the first screen can show only the cached
        // list.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        final MappingActivity first = Robolectric.buildActivity(MappingActivity.class).setup().get();
        assertEquals("[จังหวัดในแคช 1 MB]", rows(first.list_province).toString());
        // The default executor is restored before the held request runs, so later tasks such as
        // the second open() run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the held task on its own thread finishes the background part; its onPostExecute
        // is still queued on the unidled main looper.
        Thread refresh = new Thread(held.get(0));
        refresh.start();
        refresh.join();
        // the newer reply is parsed but not yet shown: the cached row still opens its own video
        first.list_province.performItemClick(first.list_province.getChildAt(0), 0, 0);
        assertEquals("http://video.example/v.mp4", shadowOf(first).getNextStartedActivity().getDataString());
        waitUntil(() -> first.list_province.getAdapter().getCount() == 4);
        // The newer reply replaced the cached row rather than adding a second one.
        assertEquals(1, cache().size());
        Province saved = cache().get(0);
        assertTrue(saved.getJsons().contains("map-khonkaen-wells.pdf"));

        // the same reply again: the cached row is kept as it is
        MappingActivity second = open();
        assertEquals(4, rows(second.list_province).size());
        assertSame(saved, cache().get(0));
        assertEquals(1, cache().size());
    }

    @Test
    public void aReplyThatDoesNotParseDropsTheCacheAndShowsNoContent() throws Exception {
        putCache(CACHED);
        // the service answers /contact (no listMenu) instead of /ProvinceMapping
        System.setProperty("badan.service", service.base() + "/contact?path=");
        try {
            MappingActivity activity = open();
            // A reply without listMenu counts as no content: the message shows, the list hides,
            // and the cache is emptied.
            assertEquals(View.VISIBLE, activity.text_nocontent.getVisibility());
            assertEquals("ไม่พบข้อมูล", activity.text_nocontent.getText().toString());
            assertEquals(View.GONE, activity.list_province.getVisibility());
            assertEquals(0, cache().size());
        } finally {
            // Restoring the address in finally keeps later tests pointed at the real test service
            // even if an assertion fails.
            System.setProperty("badan.service", service.base());
        }
    }

    @Test
    public void aListThatArrivesWhileTheSearchBoxHoldsTextShowsTheMatchesOnly() throws Exception {
        List<Runnable> held = holdRequests();
        final MappingActivity activity = Robolectric.buildActivity(MappingActivity.class).setup().get();
        // The text is typed while the request is still held, so the reply arrives into a non-empty
        // search box.
        activity.find.setText("ขอนแก่น");
        ShadowPausedAsyncTask.overrideExecutor(null);
        new Thread(held.get(0)).start();
        // The list only becomes visible once the reply has been applied, so its visibility marks
        // when the rows can be read.
        waitUntil(() -> activity.list_province.getVisibility() == View.VISIBLE);
        assertEquals("[แผนที่น้ำบาดาล จังหวัดขอนแก่น 0.0006 MB]", rows(activity.list_province).toString());
        click(activity.list_province, 0);
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals("แผนที่น้ำบาดาล ขอนแก่น", picker.getAdapter().getItem(0));
    }

    @Test
    public void aFailedDownloadOpensNoPdfAndSaysSo() throws Exception {
        addPdfViewer();
        // an earlier download's file, and a link the service does not serve
        Files.write(new File(Environment.getExternalStorageDirectory(), "downloadedfile.pdf").toPath(), served("map-chiangmai.pdf"));
        putCache(CACHED.replace("video", "pdf").replace("http://video.example/v.mp4", service.base() + "/files/gone.pdf"));
        holdRequests();
        // With requests held, the screen shows only the cached PDF entry, and clicking it starts
        // the download of a link the service does not serve.
        final MappingActivity activity = Robolectric.buildActivity(MappingActivity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        click(activity.list_province, 0);
        waitUntil(() -> activity.downloadFileFromURL.getStatus() == AsyncTask.Status.FINISHED);
        // The earlier downloadedfile.pdf is left unopened after the failed download.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("ดาวน์โหลดไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkOrCacheTheScreenSaysThereIsNoContent() throws Exception {
        // With the address pointed at NOWHERE and nothing cached, the request fails.
        System.setProperty("badan.service", NOWHERE);
        try {
            MappingActivity activity = open();
            // The loading spinner is hidden on failure too, not only on success.
            assertEquals(View.GONE, activity.progress_bar2.getVisibility());
            assertEquals(View.VISIBLE, activity.text_nocontent.getVisibility());
        } finally {
            System.setProperty("badan.service", service.base());
        }
    }

    @Test
    public void aFirstLoadCutShortByLeavingRunsAgainOnReturn() throws Exception {
        holdRequests();
        ActivityController<MappingActivity> controller = Robolectric.buildActivity(MappingActivity.class).setup();
        // The screen is left while its first request is still held, so that load never completes.
        controller.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The executor is restored before returning, so the request made again on restart runs and
        // fills all four rows.
        final MappingActivity activity = controller.restart().resume().get();
        waitUntil(() -> activity.list_province.getVisibility() == View.VISIBLE);
        assertEquals(4, rows(activity.list_province).size());
        assertEquals(View.GONE, activity.progress_bar2.getVisibility());
    }
}
