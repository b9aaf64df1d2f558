/*
 * Robolectric tests for the image pager screen. Each test fills the shared Global fields with
 * links and names, builds the activity, and reads its pages through the pager's children: every
 * page holds the zoomable image first and its status text second. Downloads come from the test
 * service, from a hand-built socket server that breaks off mid-body, or from nowhere when a PNG
 * saved under the page position already sits in external storage. Some tests hold the AsyncTask
 * executor so they can look at the screen before any download runs. They then release the held
 * tasks on their own threads and poll until the status texts are gone.
 */
package com.melvelix.badan4thai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ImageActivityTest extends BadanTestBase {

    private static ImageActivity open(String[] links, String[] names) {
        return opening(links, names).get();
    }

    /**
     * Global is read back through the application, so the links, the names and an orientation flag
     * of 0 must be in place before setup() runs the activity's create, start and resume. One test
     * passes null names here.
     */
    private static ActivityController<ImageActivity> opening(String[] links, String[] names) {
        Global global = (Global) RuntimeEnvironment.getApplication();
        global.Image = links;
        global.NameOfImage = names;
        global.orientation = 0;
        return Robolectric.buildActivity(ImageActivity.class).setup();
    }

    /**
     * Looks up a page by the pager's child index, which these tests take to match the page
     * position; the image is child 0 of that page and the status text is child 1.
     */
    private static ViewGroup page(ImageActivity activity, int position) {
        return (ViewGroup) activity.view_pager.getChildAt(position);
    }

    private static TouchImageView image(ImageActivity activity, int position) {
        return (TouchImageView) page(activity, position).getChildAt(0);
    }

    private static TextView status(ImageActivity activity, int position) {
        return (TextView) page(activity, position).getChildAt(1);
    }

    private static Bitmap bitmap(TouchImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * The file the activity writes for page position n, for example downloadedfile1.png for the
     * second page. Its presence makes the activity skip the download, and its absence after a
     * failure shows that nothing partial was kept.
     */
    private static File saved(int position) {
        return new File(Environment.getExternalStorageDirectory(), "downloadedfile" + position + ".png");
    }

    @Test
    public void eachPageDownloadsWithProgressAndShowsItsNameAndNumber() throws Exception {
        final List<Runnable> held = new ArrayList<>();
        // Queues each AsyncTask instead of running it, so the first page states (status text,
        // portrait lock) can be checked and a listener attached before any progress is published.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        final ImageActivity activity = open(new String[]{service.base() + "/files/map-chiangmai.png", service.base() + "/files/map-khonkaen.png"},
                new String[]{"เชียงใหม่", "ขอนแก่น"});
        assertEquals("กำลังดาวน์โหลด..", status(activity, 1).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        final List<String> shown = new ArrayList<>();
        // Records every text the second page's status takes, so the progress steps can be checked
        // after the downloads end.
        status(activity, 1).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Each held runnable starts on its own thread, so both pages download at the same time.
        for (Runnable task : held) {
            new Thread(task).start();
        }
        waitUntil(() -> status(activity, 0).getVisibility() == View.GONE && status(activity, 1).getVisibility() == View.GONE);
        // The served maps are small enough that the final progress text reads 100% with 0 of 0
        // megabytes; if that step is missing, the whole recorded list is printed.
        assertTrue(shown.toString(), shown.contains("100%  ( 0 / 0 MB )"));
        for (int i = 0; i < 2; i++) {
            // Each saved file must match, byte for byte, the test resource at the path its link
            // names, and the shown bitmap must be the 64-pixel-wide image it holds.
            assertArrayEquals(Files.readAllBytes(Paths.get(getClass().getResource(i == 0 ? "/files/map-chiangmai.png" : "/files/map-khonkaen.png").toURI())),
                    Files.readAllBytes(saved(i).toPath()));
            assertEquals(64, bitmap(image(activity, i)).getWidth());
        }
        // the last page done: rotation is free, also for the next opening
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        assertEquals(1, activity.global.orientation);

        // Page number and name follow the current pager item: item 1 of two shows "2 of 2" and the
        // second name.
        assertEquals("1 of 2", activity.text_num.getText().toString());
        assertEquals("เชียงใหม่", activity.text_name.getText().toString());
        activity.view_pager.setCurrentItem(1);
        assertEquals("2 of 2", activity.text_num.getText().toString());
        assertEquals("ขอนแก่น", activity.text_name.getText().toString());
    }

    @Test
    public void aSavedPageIsDecodedToScreenSizeWithoutDownloadAndAnEmptyLinkShowsThePlaceholder() throws Exception {
        // A 1600 by 2400 PNG saved beforehand stands in for an earlier download of page 0; its
        // length is kept to prove the activity does not write over it.
        ImageIO.write(new BufferedImage(1600, 2400, BufferedImage.TYPE_INT_RGB), "png", saved(0));
        long size = saved(0).length();
        ImageActivity activity = open(new String[]{service.base() + "/files/map-chiangmai.png", ""}, new String[]{"a", "b"});

        assertEquals(View.GONE, status(activity, 0).getVisibility());
        Bitmap shown = bitmap(image(activity, 0));
        // The decoded bitmap must be narrower than the 1600-pixel file and at most twice the
        // screen width held in activity.set, so it was scaled down while decoding.
        assertTrue(shown.getWidth() + "x" + shown.getHeight(), shown.getWidth() < 1600 && shown.getWidth() <= 2 * activity.set.width);
        assertEquals(size, saved(0).length());

        // An empty link leaves the placeholder drawable and creates no download task for that
        // slot.
        assertEquals(R.mipmap.placeholder, shadowOf(image(activity, 1).getDrawable()).getCreatedFromResId());
        assertNull(activity.downloadFileFromURL[1]);
    }

    @Test
    public void aBrokenDownloadKeepsThePlaceholderAndIsFetchedAgainNextTime() throws Exception {
        // sends ten bytes of a longer chunked body, then drops the connection
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads request header lines up to the blank line that ends them, so the reply
                    // goes out only after the whole request has arrived.
                    while (!request.readLine().isEmpty()) {
                    }
                    // The chunk size 64 is hexadecimal and announces 100 bytes, but only ten
                    // follow before try-with-resources closes the socket, so the client sees the
                    // body end early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n0123456789".getBytes());
                } catch (Exception e) {
                    // Closing the server in the finally block makes accept throw, and this check
                    // then ends the thread; any other error only drops the current connection and
                    // the loop accepts again.
                    if (server.isClosed()) return;
                }
            }
        }).start();
        try {
            final ImageActivity activity = open(new String[]{"http://127.0.0.1:" + server.getLocalPort() + "/map.png"}, new String[]{"a"});
            waitUntil(() -> status(activity, 0).getVisibility() == View.GONE);
            // After the broken body the page keeps the placeholder and writes no file, so nothing
            // partial is shown or reused.
            assertEquals(R.mipmap.placeholder, shadowOf(image(activity, 0).getDrawable()).getCreatedFromResId());
            assertFalse(saved(0).exists());
        } finally {
            server.close();
        }
        // Because no file was saved, a fresh opening with a working link downloads again and shows
        // the 64-pixel-wide image.
        final ImageActivity again = open(new String[]{service.base() + "/files/map-chiangmai.png"}, new String[]{"a"});
        waitUntil(() -> status(again, 0).getVisibility() == View.GONE);
        assertEquals(64, bitmap(image(again, 0)).getWidth());
    }

    @Test
    public void downloadsStoppedByLeavingStartAgainOnReturnAndPagingNeedsNoNames() throws Exception {
        holdRequests();
        // Names are null here, so paging and the downloads must work without them.
        ActivityController<ImageActivity> controller = opening(new String[]{service.base() + "/files/map-chiangmai.png",
                service.base() + "/files/map-khonkaen.png"}, null);
        final ImageActivity activity = controller.get();
        activity.view_pager.setCurrentItem(1);
        // Pausing and stopping while on the second page cuts the loads short. The default executor
        // is restored before the restart so the loads started on return can run.
        controller.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.restart().resume();
        waitUntil(() -> status(activity, 0).getVisibility() == View.GONE && status(activity, 1).getVisibility() == View.GONE);
        assertEquals(64, bitmap(image(activity, 1)).getWidth());
    }

    /**
     * Builds one event with a finger pointer for each x value, with ids counting up from 0 and
     * every pointer at y 200. Times, meta and button state, device, edge flags, source and flags
     * are all zero, and precision is 1.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsThePageUpToItsMaxZoom() throws Exception {
        final ImageActivity activity = open(new String[]{service.base() + "/files/map-chiangmai.png"}, new String[]{"a"});
        waitUntil(() -> status(activity, 0).getVisibility() == View.GONE);
        TouchImageView image = image(activity, 0);
        // Two fingers 200 pixels apart start the pinch; the pointer-down action carries pointer
        // index 1 in its index bits.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        // The first move widens the span to 300 and starts the scale gesture with that span as its
        // base. The next move to a 600 span therefore doubles the zoom to 2, and the focus stays
        // at x 160 throughout.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 310));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -140, 460));
        assertEquals(2f, image.getCurrentZoom(), 0.01f);
        // A 4000-pixel span would scale by about 6.7, to over 13, so the zoom stops at the maximum
        // of 10.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -2000, 2000));
        assertEquals(10f, image.getCurrentZoom(), 0.01f);
    }
}
