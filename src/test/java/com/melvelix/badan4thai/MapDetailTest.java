/*
 * Robolectric tests of the map screen's well detail dialog, the long-press drilling pin and its
 * estimate dialog, the permission callbacks, camera-driven province reloads and the drilling-cost
 * link. Most tests open MapActivity with permissions granted and a last known GPS fix, wait until
 * that province's wells are both listed and drawn, then drive the screen through list rows, marker
 * taps, info windows and dialogs. Markers are told apart by title: a well marker packs four fields
 * joined by "l_l" with the well id third, while the pin's title is a plain place name. The helpers
 * keep no state of their own and read the activity's public fields (PointWellId, mClusterManager,
 * googleMap, pDialog) directly.
 */
package com.melvelix.badan4thai;

import static com.melvelix.badan4thai.MapSearchTest.fix;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * waitUntil, finishRequests, addPdfViewer, NOWHERE and service are not declared or imported here,
 * so they are inherited from BadanTestBase; fix is the static helper from MapSearchTest.
 */
public class MapDetailTest extends BadanTestBase {

    /** Opens the map with GPS on and the given last known fix (or none). */
    private static MapActivity open(Location fix, String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is always granted; any extra permissions come from the varargs, and an
        // empty array grants nothing more.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(permissions);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider and fix must be in place before setup(), which runs the activity's create,
        // start and resume callbacks, so the activity sees them from its first callback.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null fix leaves no last known location, which the cost-link test uses to start without
        // a search.
        if (fix != null) shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    /** Opens the map at a fix and waits until the wells of the province there are listed and drawn. */
    private static MapActivity start(double lat, double lon, String... permissions) throws Exception {
        final MapActivity activity = open(fix(lat, lon), permissions);
        // A non-empty place label shows that the province lookup has answered; drawn() adds the
        // list and the markers, which arrive later.
        waitUntil(() -> activity.text_location.length() > 0 && drawn(activity));
        return activity;
    }

    /**
     * Whether the last search is listed and drawn: one marker per well in the current cluster
     * manager (the one whose markers get the info window; an earlier manager may still be rendering).
     */
    private static boolean drawn(MapActivity activity) {
        // Each guard means "not yet": no adapter means nothing has been listed, a showing progress
        // dialog means a request is still running, and a null cluster manager means nothing has
        // been drawn.
        if (activity.listView.getAdapter() == null || activity.pDialog.isShowing() || activity.mClusterManager == null) {
            return false;
        }
        // Every listed well id needs its own marker in the current manager, not merely the right
        // number of markers.
        for (int wellId : activity.PointWellId) {
            if (well(activity, wellId) == null) return false;
        }
        // The count must also match exactly, so leftover markers fail the check; for example, 8
        // listed wells need exactly 8 markers.
        return activity.mClusterManager.getMarkerCollection().getMarkers().size() == activity.PointWellId.length;
    }

    /** The current marker of a well (its title packs name, location, well id and type), or null. */
    private static Marker well(MapActivity activity, int wellId) {
        for (Marker marker : activity.mClusterManager.getMarkerCollection().getMarkers()) {
            // A null title gives an empty array, which never matches; "l_l" contains no regex
            // characters, so it splits literally, e.g. "บ่อสังเกตการณ์l_lไม่ทราบl_l9999l_l2" gives
            // four parts with "9999" at index 2.
            String[] title = marker.getTitle() == null ? new String[0] : marker.getTitle().split("l_l");
            // The length check keeps a pin, whose title has no separator and splits into one part,
            // from matching.
            if (title.length == 4 && title[2].equals(Integer.toString(wellId))) return marker;
        }
        return null;
    }

    /** Taps the list row of a well. */
    private static void clickRow(MapActivity activity, int wellId) {
        // Row i of the list is taken to be well PointWellId[i], so the index found here is also
        // the list position.
        for (int i = 0; i < activity.PointWellId.length; i++) {
            if (activity.PointWellId[i] == wellId) {
                // The row view is built fresh from the adapter, and the position is passed as both
                // position and id.
                activity.listView.performItemClick(activity.listView.getAdapter().getView(i, null, activity.listView), i, i);
                return;
            }
        }
        // Fails the test when the well is not part of the current search, rather than silently
        // clicking nothing.
        throw new AssertionError("no row for well " + wellId);
    }

    /** The long-press pin on the map (its title is a place, not a packed well). */
    private static Marker pin(MapActivity activity) {
        // Searches every marker on the map rather than the cluster manager's, returning the first
        // non-null title without the separator.
        for (Marker marker : activity.googleMap.getMarkers()) {
            if (marker.getTitle() != null && !marker.getTitle().contains("l_l")) return marker;
        }
        return null;
    }

    /** Long-presses the map at a point and waits for the pin. */
    private static Marker longPress(final MapActivity activity, double lat, double lon) throws Exception {
        activity.googleMap.longClickMap(new LatLng(lat, lon));
        // The pin is added only after an asynchronous place lookup, so the helper waits for it and
        // then looks it up again.
        waitUntil(() -> pin(activity) != null);
        return pin(activity);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Opens observer well 1003 from its list row, checks every detail line and the enabled picture
     * row, then opens a public well's detail from its info window and expects no picture row.
     */
    @Test
    public void wellRowAndInfoWindowOpenTheDetailAndObserverPictures() throws Exception {
        final MapActivity activity = start(18.7953, 98.9886, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("เชียงใหม่", text(activity.text_location));
        activity.buttonFloat.performClick();
        clickRow(activity, 1003);
        waitUntil(() -> activity.DetailDialog.isShowing() && text(activity.text_2).contains("ชม-0003"));
        assertEquals("ที่ตั้ง : บ้านช้างม่อย ต.ศรีภูมิ อ.เมืองเชียงใหม่ จ.เชียงใหม่", text(activity.text_1));
        assertEquals("ความลึก : 80 เมตร", text(activity.text_3));
        assertEquals("สร้างเสร้จเมื่อ : 21/09/2556", text(activity.text_4));
        assertEquals("ประเภทบ่อน้ำบาดาล : บ่อสังเกตการณ์", text(activity.text_5));
        assertEquals("ประเภทโครงการ : โครงการเครือข่ายบ่อสังเกตการณ์", text(activity.text_6));
        assertEquals("สถานะของบ่อน้ำบาดาล : ใช้งานได้", text(activity.text_7));
        assertEquals("ศักยภาพน้ำบาดาล : ปานกลาง", text(activity.text_8));
        assertEquals(View.VISIBLE, activity.layout_pic.getVisibility());
        assertTrue(activity.layout_pic.isEnabled());

        activity.layout_pic.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), opened.getComponent().getClassName());
        // The pictures for ImageActivity are read from the Global application object, not from the
        // intent's extras.
        Global global = (Global) activity.getApplication();
        assertEquals(2, global.Image.length);
        assertTrue(global.Image[0].endsWith("/files/observe-1.png"));
        assertEquals("ชม-สังเกต-2", global.NameOfImage[1]);

        activity.DetailDialog.dismiss();
        activity.currentFloat.performClick();
        Marker marker = well(activity, 1001);
        // Clicking the marker first makes its info window view available to inspect.
        activity.googleMap.clickMarker(marker);
        assertEquals("บ่อน้ำบาดาลสาธารณะ", text((TextView) marker.getInfoWindowView().findViewById(R.id.tv_1)));
        activity.googleMap.clickInfoWindow(marker);
        waitUntil(() -> activity.DetailDialog.isShowing() && text(activity.text_2).contains("ชม-0001"));
        assertEquals(View.GONE, activity.layout_pic.getVisibility());
    }

    /**
     * Well 1004 shows the picture row but disabled, well 1012 hides it and prints a dash for its
     * missing project type, and an id the service does not know empties the dialog.
     */
    @Test
    public void detailShowsDashesNoDataAndThePictureRowOnlyForObserverWellsWithImages() throws Exception {
        final MapActivity activity = start(16.433, 102.825);
        assertEquals("ขอนแก่น", text(activity.text_location));
        clickRow(activity, 1004);
        waitUntil(() -> activity.DetailDialog.isShowing() && text(activity.text_2).contains("ขก-0004"));
        assertEquals(View.VISIBLE, activity.layout_pic.getVisibility());
        assertFalse(activity.layout_pic.isEnabled());

        clickRow(activity, 1012);
        waitUntil(() -> text(activity.text_2).contains("ขก-0012"));
        assertEquals("ประเภทโครงการ : -", text(activity.text_6));
        assertEquals("ศักยภาพน้ำบาดาล : ต่ำ", text(activity.text_8));
        assertEquals(View.GONE, activity.layout_pic.getVisibility());
        assertEquals(View.VISIBLE, activity.scrollView.getVisibility());

        // a marker whose well the service does not know
        Marker unknown = activity.googleMap.addMarker(new MarkerOptions().position(new LatLng(16.44, 102.83))
                .title("บ่อสังเกตการณ์l_lไม่ทราบl_l9999l_l2"));
        // Its packed title carries id 9999, so this info-window tap asks the service for a well it
        // has no data on.
        activity.googleMap.clickInfoWindow(unknown);
        // The no-content text takes the place of the detail scroll view, which the next assertions
        // confirm is hidden.
        waitUntil(() -> activity.text_nocontent.getVisibility() == View.VISIBLE);
        assertTrue(activity.DetailDialog.isShowing());
        assertEquals(View.GONE, activity.scrollView.getVisibility());
        assertEquals(View.GONE, activity.layout_pic.getVisibility());
    }

    /**
     * Long-presses in Khon Kaen, checks the pin's info window and the estimate dialog's figures
     * and office, then calls that office after confirming.
     */
    @Test
    public void longPressPinOpensTheDrillEstimateAndCallsTheOffice() throws Exception {
        final MapActivity activity = start(16.47, 102.82, Manifest.permission.CALL_PHONE);
        Marker pin = longPress(activity, 16.47, 102.82);
        assertEquals("ต.ศิลา อ.เมืองขอนแก่น จ.ขอนแก่น", pin.getTitle());
        activity.googleMap.clickMarker(pin);
        View window = pin.getInfoWindowView();
        assertEquals(pin.getTitle(), text((TextView) window.findViewById(R.id.tv_1)));
        // trim() drops the padding around the text, so only the wording is compared.
        assertEquals("ต้องการเจาะบ่อ คลิก", text((TextView) window.findViewById(R.id.tv_2)).trim());

        activity.googleMap.clickInfoWindow(pin);
        // Only the estimate dialog has text_1_d, so an earlier dialog such as the progress one
        // cannot satisfy this wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_1_d) != null);
        Dialog estimate = ShadowDialog.getLatestDialog();
        assertEquals(pin.getTitle(), text((TextView) estimate.findViewById(R.id.text_head)));
        assertEquals("108 เมตร", text((TextView) estimate.findViewById(R.id.text_1_d)));
        assertEquals("43,200 บาท", text((TextView) estimate.findViewById(R.id.text_2_d)));
        assertEquals("4 วัน", text((TextView) estimate.findViewById(R.id.text_3_d)));
        assertEquals("6.3 ลบ.ม./ชม.", text((TextView) estimate.findViewById(R.id.text_4_d)));
        assertEquals("พอใช้", text((TextView) estimate.findViewById(R.id.text_5_d)));
        assertEquals("สำนักงานทรัพยากรน้ำบาดาล เขต 4 (ขอนแก่น)", text((TextView) estimate.findViewById(R.id.text_who)));
        final ImageView quality = estimate.findViewById(R.id.image_quality);
        // Picasso hands decoded images over in batches after a delay on the (paused) clock
        waitUntil(() -> {
            // Each poll moves the paused main-looper clock 100 ms so Picasso's delayed hand-over
            // becomes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return quality.getDrawable() != null;
        });

        estimate.findViewById(R.id.iv_telephone).performClick();
        // The phone icon opens a confirmation AlertDialog first; only its positive button leads to
        // the call.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("โทร 043000104 ใช่หรือไม่", text((TextView) confirm.findViewById(android.R.id.message)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call is started from work the click posts, so the looper must run before the intent
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:043000104", call.getDataString());
    }

    /**
     * A place the service has no data for gets a "no data" pin with an empty snippet whose info
     * window opens nothing; with the service unreachable, no pin is added at all.
     */
    @Test
    public void aPlaceWithoutDataGetsANoDataPinThatOpensNothing() throws Exception {
        final MapActivity activity = start(18.7953, 98.9886);
        // Kept to prove by identity that tapping the no-data pin creates no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Marker pin = longPress(activity, 13.75, 100.5);
        assertEquals("ไม่มีข้อมูล", pin.getTitle());
        assertEquals("", pin.getSnippet());
        activity.googleMap.clickInfoWindow(pin);
        assertFalse(activity.pDialog.isShowing());
        assertTrue(before == ShadowDialog.getLatestDialog());

        // with the service out of reach the loading dialog still closes, and no pin is added
        int pins = activity.googleMap.getMarkers().size();
        // Pointing the service property at NOWHERE makes the lookup fail; the finally block
        // restores the real base so later steps and tests use it.
        System.setProperty("badan.service", NOWHERE);
        try {
            activity.googleMap.longClickMap(new LatLng(16.47, 102.82));
            // The progress dialog appears as soon as the press is handled, before any reply.
            assertTrue(activity.pDialog.isShowing());
            // Lets the failed request's reply run on the main thread, which is what closes the
            // dialog.
            finishRequests();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setProperty("badan.service", service.base());
        }
        assertFalse(activity.pDialog.isShowing());
        assertEquals(pins, activity.googleMap.getMarkers().size());
    }

    /**
     * Both the picture row and the call ask for a permission; a denied answer must start nothing,
     * and a granted one must carry out the action that asked.
     */
    @Test
    public void permissionAnswerCarriesOutTheActionThatAsked() throws Exception {
        final MapActivity activity = start(18.7953, 98.9886);
        Application app = activity.getApplication();
        ShadowActivity shadow = shadowOf(activity);
        clickRow(activity, 1003);
        waitUntil(() -> activity.DetailDialog.isShowing() && activity.layout_pic.isEnabled());
        activity.layout_pic.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, so it is taken off
        // here and the next check sees only what the answer starts.
        shadow.getNextStartedActivity(); // the permission dialog
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadow.getNextStartedActivity());
        // The permission is also granted in the shadow application, so the app's own state agrees
        // with the GRANTED answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(ImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.DetailDialog.dismiss();

        Marker pin = longPress(activity, 18.7953, 98.9886);
        activity.googleMap.clickInfoWindow(pin);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_telephone) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_telephone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CALL_PHONE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.getNextStartedActivity(); // the permission dialog
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertNull(shadow.getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        Intent call = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The Chiang Mai office number, unlike the Khon Kaen one in the earlier test, shows the
        // call follows the pin's place.
        assertEquals("tel:053000101", call.getDataString());
    }

    /**
     * Replays the last request as if the user had answered: the permissions asked for and one
     * result go to onRequestPermissionsResult under request code 123.
     */
    private static void answer(MapActivity activity, int result) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        activity.onRequestPermissionsResult(123, asked, new int[]{result});
    }

    /**
     * A zoom-8 move changes nothing, and a zoom-12 move inside the same province keeps the same
     * search object, while zoom 12 over Khon Kaen reloads the list with its 8 wells.
     */
    @Test
    public void cameraPastZoomTenFollowsTheProvince() throws Exception {
        final MapActivity activity = start(18.7953, 98.9886);
        // Held to compare by identity: the same object afterwards means no new search was started.
        Object search = activity.serviceBadan;
        // Zoom 8 is at or below the threshold of 10, so this move must not follow the province.
        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(16.47, 102.82), 8));
        // Past zoom 10, but still inside Chiang Mai, so the province does not change.
        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(18.85, 99.0), 12));
        // Once the pin exists, the lookups from both camera moves have been answered and any
        // search they started would already be visible.
        longPress(activity, 18.85, 99.0); // its lookup is answered after the camera's ones
        assertTrue(search == activity.serviceBadan);

        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(16.47, 102.82), 12));
        waitUntil(() -> "ขอนแก่น".equals(text(activity.text_location)) && drawn(activity));
        // Khon Kaen lists 8 wells, and the marker check in drawn() has already matched the same
        // count.
        assertEquals(8, activity.listView.getAdapter().getCount());
        assertEquals(8, activity.PointWellId.length);
        assertNotNull(well(activity, 1004));
    }

    /**
     * With a PDF viewer present, the bundled drilling sheet is copied to external storage as
     * downloadedfile.pdf and opened with ACTION_VIEW.
     */
    @Test
    public void costLinkOpensTheBundledDrillingSheetInAPdfViewer() throws Exception {
        final MapActivity activity = start(18.7953, 98.9886, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The last test registers no viewer and gets the store page instead.
        addPdfViewer();
        assertEquals("คลิกดูรายละเอียด", text(activity.text_r_4));
        activity.text_r_4.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        File sheet = new File(Environment.getExternalStorageDirectory(), "downloadedfile.pdf");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals(Uri.fromFile(sheet), opened.getData());
        // A byte-for-byte comparison with the asset, read relative to the module directory, proves
        // the copy is complete.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/standard_drill.pdf")),
                Files.readAllBytes(sheet.toPath()));
    }

    /**
     * With no fix the cost value is still a dash and tapping it does nothing; once a search has
     * filled it, the tap asks for storage and, with no PDF viewer, opens the store page.
     */
    @Test
    public void costLinkWaitsForAValueAndStorageAndFallsBackToTheStorePage() throws Exception {
        final MapActivity activity = open(null);
        ShadowActivity shadow = shadowOf(activity);
        // Without a fix, the map being ready is the only state to wait for.
        waitUntil(() -> activity.googleMap != null);
        assertEquals(" : -", text(activity.text_r_4));
        activity.text_r_4.performClick();
        // While the value is still a dash the tap neither asks for a permission nor starts
        // anything.
        assertNull(shadow.getLastRequestedPermission());
        assertNull(shadow.getNextStartedActivity());

        // The first fix arrives through the map's my-location callback, which starts the around-me
        // search.
        activity.googleMap.newMyLocation(fix(18.7953, 98.9886));
        waitUntil(() -> activity.text_location.length() > 0 && drawn(activity));
        activity.text_r_4.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.getNextStartedActivity(); // the permission dialog
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.adobe.reader", store.getDataString());
    }
}
