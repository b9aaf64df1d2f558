/*
 * Robolectric tests for the knowledge menu screen, which loads a nested menu from the test service
 * and keeps the reply in a single Realm Knowledge row. From its items it opens PDFs, image pages
 * or videos. Helpers read the menu as the visible texts in view order and tap a row by its text in
 * whichever nested list holds it, idling the main looper so posted adapter and click work is
 * applied. Tests seed the cache, hold the AsyncTask executor, point the service property
 * elsewhere, or stop and restart the activity; each change to the property is undone in a finally
 * block.
 */
package com.melvelix.badan4thai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import db.Knowledge;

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

public class KnowledgeActivityTest extends BadanTestBase {

    /**
     * A one-item menu of type video with one link and no submenu, stored as JSON in the cache row;
     * one test rewrites it into a PDF item whose link the service does not serve.
     */
    private static final String CACHED = "{\"listMenu\":[{\"name\":\"ความรู้ในแคช\",\"type\":\"video\","
            + "\"url\":[{\"name\":\"v\",\"link\":\"http://video.example/v.mp4\"}],\"subMenu\":[]}]}";

    private static RealmResults<Knowledge> cache() {
        return Realm.getInstance(RuntimeEnvironment.getApplication()).where(Knowledge.class).findAll();
    }

    /**
     * Reads serviceKnowledge as an AsyncTask so the test can wait until the first service reply is
     * fully handled, since FINISHED is set only after onPostExecute has run.
     */
    private static KnowledgeActivity open() throws Exception {
        KnowledgeActivity activity = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        final AsyncTask<?, ?, ?> reply = (AsyncTask<?, ?, ?>) (Object) activity.serviceKnowledge;
        waitUntil(() -> reply.getStatus() == AsyncTask.Status.FINISHED);
        return activity;
    }

    /** The texts the menu shows, top to bottom. */
    private static List<String> shown(View view) {
        // Idles the main looper on every call so views posted by adapters exist before they are
        // read. Only visible TextViews count, and a group's children are read in index order,
        // depth first.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Returns the first visible TextView with exactly this text, searching depth first, or null if
     * none matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row showing the text, in the (nested) list that holds it. */
    private static void tap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = find(root, text);
        // Walks up from the text to the direct child of the nearest list, because performItemClick
        // needs the row the list knows, not a view inside it. A text that is not shown makes find
        // return null and this loop throw.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void threeLevelMenuOpensPdfImagesAndVideo() throws Exception {
        addPdfViewer();

        KnowledgeActivity activity = open();
        // After the first load, exactly one Knowledge row holds the reply.
        assertEquals(1, cache().size());
        assertEquals("[ความรู้เรื่องน้ำบาดาล, การเจาะบ่อน้ำบาดาล]", shown(activity.listView).toString());

        // a top item with one PDF: downloaded with progress, then viewed
        tap(activity.listView, "ความรู้เรื่องน้ำบาดาล");
        // The view intent points at downloadedfile.pdf in external storage by file URI, and the
        // progress dialog ends at 100.
        Intent view = started(activity);
        File pdf = new File(Environment.getExternalStorageDirectory(), "downloadedfile.pdf");
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(pdf), view.getData());
        assertArrayEquals(served("knowledge.pdf"), Files.readAllBytes(pdf.toPath()));
        assertEquals(100, activity.pDialog.getProgress());

        // second and third levels open under their parents
        tap(activity.listView, "การเจาะบ่อน้ำบาดาล");
        assertEquals("[ความรู้เรื่องน้ำบาดาล, การเจาะบ่อน้ำบาดาล, ขั้นตอนและเครื่องมือ, สื่อความรู้]",
                shown(activity.listView).toString());
        tap(activity.listView, "สื่อความรู้");
        assertEquals("[ความรู้เรื่องน้ำบาดาล, การเจาะบ่อน้ำบาดาล, ขั้นตอนและเครื่องมือ, สื่อความรู้, ภาพประกอบ, วีดิทัศน์การเจาะบ่อ]",
                shown(activity.listView).toString());

        // Tapping the image item opens ImageActivity and leaves its links and names in the Global
        // fields that ImageActivity reads.
        tap(activity.listView, "ภาพประกอบ");
        assertEquals(ImageActivity.class.getName(), started(activity).getComponent().getClassName());
        Global global = (Global) activity.getApplication();
        assertArrayEquals(new String[]{service.base() + "/files/knowledge-1.png", service.base() + "/files/knowledge-2.png"}, global.Image);
        assertArrayEquals(new String[]{"ชั้นหินอุ้มน้ำ", "การสูบน้ำ"}, global.NameOfImage);

        // The video item opens its link with a plain ACTION_VIEW intent.
        tap(activity.listView, "วีดิทัศน์การเจาะบ่อ");
        view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://video.badan.example/badan4thai/drilling.mp4", view.getDataString());

        // The home row ends the screen.
        activity.layout_home.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondLevelItemWithFilesOffersThemAndClosesTheOpenSibling() throws Exception {
        KnowledgeActivity activity = open();
        tap(activity.listView, "การเจาะบ่อน้ำบาดาล");
        tap(activity.listView, "สื่อความรู้");
        // Tapping the other second-level item hides the third-level rows of its open sibling,
        // leaving the four rows seen before that sibling was expanded.
        tap(activity.listView, "ขั้นตอนและเครื่องมือ");
        assertEquals("[ความรู้เรื่องน้ำบาดาล, การเจาะบ่อน้ำบาดาล, ขั้นตอนและเครื่องมือ, สื่อความรู้]",
                shown(activity.listView).toString());

        // two PDFs: a list to pick from; without a PDF viewer the download ends on its store page
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals("[ขั้นตอนการเจาะบ่อ, เครื่องมือเจาะบ่อ]", shown(picker).toString());
        // Picking the second PDF downloads that file, not the first. With no PDF viewer registered
        // in this test, the only intent started is the store link.
        tap(picker, "เครื่องมือเจาะบ่อ");
        assertEquals("market://details?id=com.adobe.reader", started(activity).getDataString());
        assertArrayEquals(served("drilling-tools.pdf"),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "downloadedfile.pdf").toPath()));
    }

    @Test
    public void cachedMenuShowsFirstAndAnUnchangedReplyIsNotSavedAgain() throws Exception {
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        // Seeds the cache with the one-item menu before the activity starts, so the screen can
        // show it without waiting for the service.
        realm.beginTransaction();
        realm.createObject(Knowledge.class).setJsons(CACHED);
        realm.commitTransaction();
        final List<Runnable> held = new ArrayList<>();
        // Holding tasks keeps the service request from running during setup, so the first listing
        // must come from the cache alone.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        final KnowledgeActivity first = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        assertEquals("[ความรู้ในแคช]", shown(first.listView).toString());
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The background part finishes on its own thread and is joined, but its result waits on
        // the paused main looper until something idles it, as shown does while polling.
        Thread refresh = new Thread(held.get(0));
        refresh.start();
        refresh.join();
        // the newer reply is parsed but not yet shown: the cached item still opens its own video
        first.listView.performItemClick(find(first.listView, "ความรู้ในแคช"), 0, 0);
        assertEquals("http://video.example/v.mp4", shadowOf(first).getNextStartedActivity().getDataString());
        waitUntil(() -> shown(first.listView).size() == 2);
        // Handling the reply replaced the cached row's JSON instead of adding a second row.
        assertEquals(1, cache().size());
        Knowledge saved = cache().get(0);
        assertTrue(saved.getJsons().contains("drilling-tools.pdf"));

        // the same reply again: the cached row is kept as it is
        KnowledgeActivity second = open();
        assertEquals("[ความรู้เรื่องน้ำบาดาล, การเจาะบ่อน้ำบาดาล]", shown(second.listView).toString());
        assertSame(saved, cache().get(0));
        assertEquals(1, cache().size());

        // a reply that does not parse (the service answers /contact): no content, cache dropped
        System.setProperty("badan.service", service.base() + "/contact?path=");
        try {
            KnowledgeActivity third = open();
            assertEquals(View.VISIBLE, third.text_nocontent.getVisibility());
            assertEquals(View.GONE, third.listView.getVisibility());
            assertEquals(0, cache().size());
        } finally {
            // Restored in finally so a failed assertion does not leave later tests pointed at the
            // contact path.
            System.setProperty("badan.service", service.base());
        }
    }

    @Test
    public void aFailedDownloadOpensNoPdfAndSaysSo() throws Exception {
        addPdfViewer();
        // an earlier download's file, and a link the service does not serve
        Files.write(new File(Environment.getExternalStorageDirectory(), "downloadedfile.pdf").toPath(), served("knowledge.pdf"));
        Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
        realm.beginTransaction();
        realm.createObject(Knowledge.class).setJsons(CACHED.replace("video", "pdf").replace("http://video.example/v.mp4", service.base() + "/files/gone.pdf"));
        realm.commitTransaction();
        holdRequests();
        final KnowledgeActivity activity = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        // The default executor is restored before the tap, so the download task the tap starts
        // runs normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        tap(activity.listView, "ความรู้ในแคช");
        waitUntil(() -> activity.downloadFileFromURL.getStatus() == AsyncTask.Status.FINISHED);
        // Nothing is started, so the older downloadedfile.pdf is not shown in place of the failed
        // download.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("ดาวน์โหลดไม่สำเร็จ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkOrCacheTheScreenSaysThereIsNoContent() throws Exception {
        // With the service unreachable and no cached row, loading must end with the spinner hidden
        // and the no-content text shown.
        System.setProperty("badan.service", NOWHERE);
        try {
            KnowledgeActivity activity = open();
            assertEquals(View.GONE, activity.progress_bar.getVisibility());
            assertEquals(View.VISIBLE, activity.text_nocontent.getVisibility());
        } finally {
            System.setProperty("badan.service", service.base());
        }
    }

    @Test
    public void aFirstLoadCutShortByLeavingRunsAgainOnReturn() throws Exception {
        holdRequests();
        ActivityController<KnowledgeActivity> controller = Robolectric.buildActivity(KnowledgeActivity.class).setup();
        // Stopping before any request could run cuts the first load short; the executor is
        // restored so the load started again on return completes and shows the two top items.
        controller.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        final KnowledgeActivity activity = controller.restart().resume().get();
        waitUntil(() -> shown(activity.listView).size() == 2);
        assertEquals(View.GONE, activity.progress_bar.getVisibility());
    }
}
