/*
 * Robolectric tests of the map screen's searching: the around-me search on the first fix, the
 * place name built from a geocoded address, the province/amphoe/tambon picker, a failed search,
 * the cached province list, the well-type filters and the splitting of province outlines into
 * rings. The static helpers are shared by both test classes: open and fix build the screen and a
 * location, pick and findNaiMueang drive the picker, and rows and wells read back the list rows
 * and the well ids of the markers. Tests swap the service address through the "badan.service"
 * system property and restore it in a finally block.
 */
package com.melvelix.badan4thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import db.SpinProvince;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

public class MapSearchTest extends BadanTestBase {

    /**
     * The header expected for the around-me search; the picker's first row carries the same "2 km
     * around" wording.
     */
    static final String AROUND = "ข้อมูลการขุดเจาะ (ระยะรอบตัว 2 กม.)";

    /** The map screen with the location permission and no location fix yet. */
    static MapActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the permission is granted, with no provider or fix, so nothing is searched until a
        // test hands the map a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(MapActivity.class).setup().get();
    }

    static Location fix(double lat, double lon) {
        // Only latitude and longitude are set; every other field of the Location keeps its
        // default.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /** Runs the main looper one message at a time until the condition holds (to see passing states). */
    static void stepUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 15-second wall-clock limit fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            if (looper.isIdle()) {
                // An idle looper has nothing to run, so a short sleep gives background threads
                // time to post their replies.
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** The texts of one TextView (by id) in each row of the list. */
    static List<String> rows(ListView list, int id) {
        List<String> rows = new ArrayList<>();
        // A null adapter yields an empty list; a null convertView makes the adapter inflate a new
        // row for each position.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return rows;
    }

    /** The well ids of the markers on the map (the renderer titles them type l_l place l_l id l_l type). */
    static List<String> wells(MapActivity activity) {
        List<String> wells = new ArrayList<>();
        for (Marker marker : activity.googleMap.getMarkers()) {
            // With the renderer's packed title, part 2 is the well id, e.g. "1003".
            wells.add(marker.getTitle().split("l_l")[2]);
        }
        return wells;
    }

    static boolean settled(MapActivity activity) {
        // A search counts as done once its progress dialog is gone.
        return !activity.pDialog.isShowing();
    }

    /** A find button: opens the picker, waits for its rows, picks the named one. */
    static void pick(final MapActivity activity, View findButton, final String name) throws Exception {
        findButton.performClick();
        assertTrue(activity.SpinnerDialog.isShowing());
        // The picker's rows load asynchronously, so it waits for loading to end and the name to
        // appear.
        waitUntil(() -> !activity.pDialog.isShowing() && rows(activity.list_spinner, R.id.text_spin).contains(name));
        int row = rows(activity.list_spinner, R.id.text_spin).indexOf(name);
        // No row view is passed, only the position as both position and id.
        activity.list_spinner.performItemClick(null, row, row);
        // Choosing a row must close the picker.
        assertFalse(activity.SpinnerDialog.isShowing());
    }

    /** Finds ต.ในเมือง, อ.เมืองขอนแก่น, จ.ขอนแก่น (wells 1004, 1010, 1016) and waits for its markers. */
    static void findNaiMueang(final MapActivity activity) throws Exception {
        activity.layout_find.performClick();
        pick(activity, activity.find_button1, "ขอนแก่น");
        pick(activity, activity.find_button2, "เมืองขอนแก่น");
        pick(activity, activity.find_button3, "ในเมือง");
        activity.search_button.performClick();
        // This tambon has three wells, so three markers mark the end of the search.
        waitUntil(() -> settled(activity) && activity.googleMap.getMarkers().size() == 3);
        // the camera fit asked GeoLocate (the camera follow) too: let those replies land
        finishRequests();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first fix centres the camera at zoom 15 and lists the three wells within 2 km with their
     * outline and one tile overlay; a second fix starts nothing.
     */
    @Test
    public void aroundMeShowsTheWellsWithin2KmOfTheFirstFix() throws Exception {
        final MapActivity activity = open();
        activity.googleMap.newMyLocation(fix(18.7953, 98.9886));
        // The header is checked at the first task that sets it, before the rest of the search
        // runs.
        stepUntil(() -> AROUND.equals(activity.text_head_detail.getText().toString()));
        // Three wells lie within 2 km of this fix: 1001, 1003 and 1011.
        assertEquals(" : 3", activity.text_r_1.getText().toString());
        assertEquals("คลิกดูรายละเอียด", activity.text_r_4.getText().toString());
        assertEquals(Arrays.asList("บ่อน้ำบาดาลสาธารณะ", "บ่อสังเกตการณ์", "บ่อน้ำบาดาลส่วนบุคคล"),
                rows(activity.listView, R.id.text_1));
        assertEquals(18.7953, activity.googleMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(15f, activity.googleMap.getCameraPosition().zoom, 0f);

        waitUntil(() -> settled(activity) && wells(activity).containsAll(Arrays.asList("1001", "1003", "1011")));
        assertFalse(activity.googleMap.getPolygons().isEmpty());
        assertEquals(1, activity.googleMap.getTileOverlays().size());
        // later fixes of the map are ignored
        activity.googleMap.newMyLocation(fix(16.4322, 102.8236));
        // No progress dialog and an unmoved camera show the later fix started no new search.
        assertFalse(activity.pDialog.isShowing());
        assertEquals(18.7953, activity.googleMap.getCameraPosition().target.latitude, 1e-6);
    }

    /** A geocoder that finds a three-line address in Chiang Mai. */
    @Implements(Geocoder.class)
    public static class ShadowThreeLineGeocoder {
        /**
         * Replaces Geocoder.getFromLocation whatever the coordinates and maxResults, always
         * returning one Thai address with three lines and a province.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(new Locale("th"));
            address.setAddressLine(0, "99 ถ.ศรีภูมิ");
            address.setAddressLine(1, "ต.ศรีภูมิ");
            address.setAddressLine(2, "อ.เมืองเชียงใหม่");
            address.setAdminArea("เชียงใหม่");
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = ShadowThreeLineGeocoder.class)
    public void placeNameLeavesOutOnlyTheFirstAddressLine() {
        MapActivity activity = open();
        assertEquals("ต.ศรีภูมิ อ.เมืองเชียงใหม่ ", activity.getLocName(fix(18.7953, 98.9886)));
        assertEquals("เชียงใหม่", activity.CurrentProvince);
    }

    @Test
    public void findSearchesTheChosenTambonAndFitsTheCameraToItsWells() throws Exception {
        MapActivity activity = open();
        activity.layout_find.performClick();
        activity.find_button2.performClick(); // no province yet: the amphoe picker stays shut
        assertFalse(activity.SpinnerDialog.isShowing());
        activity.layout_find.performClick();

        findNaiMueang(activity);
        assertEquals("ขอนแก่น", activity.text_find1.getText().toString());
        assertEquals("เมืองขอนแก่น", activity.text_find2.getText().toString());
        assertEquals("ในเมือง", activity.text_find3.getText().toString());
        assertEquals("จ.ขอนแก่น", activity.text_location.getText().toString());
        assertEquals("ข้อมูลการขุดเจาะ", activity.text_head_detail.getText().toString());
        assertEquals(" : 3", activity.text_r_1.getText().toString());
        assertEquals(Arrays.asList("1004", "1010", "1016"), sorted(wells(activity)));
        assertEquals(3, activity.listView.getAdapter().getCount());
        LatLng target = activity.googleMap.getCameraPosition().target;
        // The camera fit is checked loosely, inside a small box around the three wells.
        assertTrue(target.latitude > 16.430 && target.latitude < 16.435);
        assertTrue(target.longitude > 102.821 && target.longitude < 102.826);
    }

    private static List<String> sorted(List<String> list) {
        // Sorting a copy leaves the map's marker list untouched and makes the comparison
        // independent of marker order.
        List<String> copy = new ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    @Test
    public void failedSearchHidesTheListAndBlanksTheSummary() throws Exception {
        final MapActivity activity = open();
        findNaiMueang(activity);
        // The real base is saved so the finally block can put it back.
        String base = System.getProperty("badan.service");
        System.setProperty("badan.service", NOWHERE);
        try {
            // The panel is reopened and the same choices are searched again, this time against the
            // unreachable service.
            activity.layout_find.performClick();
            activity.search_button.performClick();
            waitUntil(() -> !activity.pDialog.isShowing());
        } finally {
            System.setProperty("badan.service", base);
        }
        assertEquals(View.GONE, activity.listView.getVisibility());
        for (TextView value : new TextView[]{activity.text_r_1, activity.text_r_2, activity.text_r_3,
                activity.text_r_4, activity.text_r_5, activity.text_r_6}) {
            // Every summary value falls back to a dash after the failure.
            assertEquals(" : -", value.getText().toString());
        }
    }

    /**
     * With the service unreachable, the province picker shows the Realm-cached list after its
     * fixed around-me row; once the service is back it shows the live list and replaces the cached
     * JSON.
     */
    @Test
    public void provincePickerFallsBackToTheCachedListAndRefreshesIt() throws Exception {
        final MapActivity activity = open();
        Realm realm = Realm.getInstance(activity);
        realm.beginTransaction();
        // Seeds the cache with one province, so its rows can be told apart from the service's.
        realm.createObject(SpinProvince.class).setJsons(
                "{\"province_list\":[{\"province_name\":\"ลำพูน\",\"province_code\":51,\"province_id\":3}]}");
        realm.commitTransaction();
        String base = System.getProperty("badan.service");
        System.setProperty("badan.service", NOWHERE);
        try {
            activity.find_button1.performClick();
            waitUntil(() -> !activity.pDialog.isShowing());
        } finally {
            System.setProperty("badan.service", base);
        }
        assertEquals(Arrays.asList("ระยะรอบตัว 2 กม.", "ลำพูน"), rows(activity.list_spinner, R.id.text_spin));
        // Closes the picker so the next tap opens it afresh.
        activity.layout_dissmis.performClick();

        activity.find_button1.performClick();
        waitUntil(() -> !activity.pDialog.isShowing() && rows(activity.list_spinner, R.id.text_spin).size() == 3);
        assertEquals(Arrays.asList("ระยะรอบตัว 2 กม.", "เชียงใหม่", "ขอนแก่น"), rows(activity.list_spinner, R.id.text_spin));
        List<SpinProvince> cached = realm.where(SpinProvince.class).findAll();
        // Still one cached object, so the refresh replaces the cached list rather than adding
        // another.
        assertEquals(1, cached.size());
        assertTrue(cached.get(0).getJsons().contains("ขอนแก่น"));
    }

    /**
     * Each filter toggle hides its well types; filter 4 hides only the tile overlay. Toggling
     * filter 4 or 3 a second time brings back what it hid.
     */
    @Test
    public void filtersHideTheirWellTypesAndFilter4OnlyTheOverlay() throws Exception {
        final MapActivity activity = open();
        activity.layout_find.performClick();
        pick(activity, activity.find_button1, "เชียงใหม่");
        activity.search_button.performClick();
        // Chiang Mai has one well of each type: 1001/1015 t1, 1003 t2, 1005 t3, 1007 t4, 1009 t5, 1011 t6, 1013 t7
        waitUntil(() -> settled(activity) && activity.googleMap.getMarkers().size() == 8);

        activity.layout_filter4.performClick();
        waitUntil(() -> settled(activity));
        // Filter 4 leaves all 8 markers in place and removes only the overlay.
        assertEquals(8, activity.googleMap.getMarkers().size());
        assertTrue(activity.googleMap.getTileOverlays().isEmpty());

        activity.layout_filter1.performClick(); // types 1, 4, 5, 6
        waitUntil(() -> settled(activity) && activity.googleMap.getMarkers().size() == 3);
        // With types 1, 4, 5 and 6 hidden, the wells left are 1003 (type 2), 1005 (type 3) and
        // 1013 (type 7).
        assertEquals(Arrays.asList("1003", "1005", "1013"), sorted(wells(activity)));
        activity.layout_filter2.performClick(); // type 7
        waitUntil(() -> settled(activity) && activity.googleMap.getMarkers().size() == 2);
        assertEquals(Arrays.asList("1003", "1005"), sorted(wells(activity)));
        activity.layout_filter3.performClick(); // type 2
        waitUntil(() -> settled(activity) && activity.googleMap.getMarkers().size() == 1);
        assertEquals(Arrays.asList("1005"), wells(activity));
        activity.layout_filter5.performClick(); // type 3: nothing left
        waitUntil(() -> settled(activity) && activity.googleMap.getMarkers().isEmpty());
        // The province outline stays even with every well type hidden.
        assertFalse(activity.googleMap.getPolygons().isEmpty());
        assertTrue(activity.googleMap.getTileOverlays().isEmpty());

        activity.layout_filter4.performClick();
        waitUntil(() -> settled(activity));
        // A second tap on filter 3 shows type 2 again, bringing back 1003.
        activity.layout_filter3.performClick();
        waitUntil(() -> settled(activity) && activity.googleMap.getMarkers().size() == 1);
        assertEquals(Arrays.asList("1003"), wells(activity));
        assertEquals(1, activity.googleMap.getTileOverlays().size());
        // filter 4's redraw again, as when a quick second tap cancelled the first one's task
        activity.OnlyPolygon = true;
        activity.setFilter();
        // Redrawing the overlay while one is already shown still leaves exactly one.
        assertEquals(1, activity.googleMap.getTileOverlays().size());
        activity.layout_filter4.performClick();
        waitUntil(() -> settled(activity));
        assertTrue(activity.googleMap.getTileOverlays().isEmpty());
    }

    /**
     * The outline is cut wherever two consecutive points lie too far apart, and an empty colour
     * falls back to a green stroke.
     */
    @Test
    public void outlinePointsFarApartStartANewRing() {
        MapActivity activity = open();
        // No wells, so setFilter draws only the outline.
        activity.PointLat = new double[0];
        activity.PolygonColor = "";
        // 18.00 -> 18.05 is 5.6 km (same ring); 18.05 -> 18.11 is 6.7 km (new ring)
        activity.PolygonLat = new double[]{18.00, 18.05, 18.11, 18.15};
        activity.PolygonLng = new double[]{99.0, 99.0, 99.0, 99.0};
        activity.setFilter();
        List<Polygon> rings = activity.googleMap.getPolygons();
        assertEquals(2, rings.size());
        assertEquals(Arrays.asList(new LatLng(18.00, 99.0), new LatLng(18.05, 99.0)), rings.get(0).getPoints());
        assertEquals(Arrays.asList(new LatLng(18.11, 99.0), new LatLng(18.15, 99.0)), rings.get(1).getPoints());
        assertEquals(0xFF17C717, rings.get(0).getStrokeColor());

        // A "#RRGGBB" colour is drawn fully opaque: "#1565C0" gives 0xFF1565C0.
        activity.PolygonColor = "#1565C0";
        activity.setFilter();
        rings = activity.googleMap.getPolygons();
        assertEquals(2, rings.size());
        assertEquals(0xFF1565C0, rings.get(1).getStrokeColor());
    }
}
