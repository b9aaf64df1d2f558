/*
 * Robolectric tests for the map screen's controls, built on the MapSearchTest helpers that open
 * the screen, fake a location fix, step the looper and list the found wells. They cover the
 * location-off prompt and both of its answers, and back and home closing the find panel and list
 * mode one layer at a time. They also cover opening without the location grant, recentering the
 * camera, and resetting to the around-me search. Most start from a GPS fix whose searches have
 * settled.
 */
package com.melvelix.badan4thai;

import static com.melvelix.badan4thai.MapSearchTest.AROUND;
import static com.melvelix.badan4thai.MapSearchTest.fix;
import static com.melvelix.badan4thai.MapSearchTest.open;
import static com.melvelix.badan4thai.MapSearchTest.stepUntil;
import static com.melvelix.badan4thai.MapSearchTest.wells;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

public class MapControlsTest extends BadanTestBase {

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The map screen with a GPS fix at ต.ศรีภูมิ, Chiang Mai, after its searches settled. */
    private static MapActivity openAtSriPhum() throws Exception {
        // Setting the fix before open lets the first search run around it. Waiting for the dialog
        // to close and the three wells to appear keeps later assertions from racing that search.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.7953, 98.9886));
        final MapActivity activity = open();
        waitUntil(() -> !activity.pDialog.isShowing() && wells(activity).containsAll(Arrays.asList("1001", "1003", "1011")));
        return activity;
    }

    @Test
    public void locationOffAsksForSettingsAndTurningGpsOnSearchesAroundTheFix() throws Exception {
        // With both GPS and network providers off, opening the map raises a location prompt that
        // cannot be cancelled. The fix is set anyway, so a later enable has a location to search
        // around.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(18.7953, 98.9886));

        MapActivity refused = open();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("เปิดการเข้าถึงตำแหน่ง", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(prompt).isCancelable());
        // Refusing finishes the activity, so a second activity is opened for the accepting path.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
        assertTrue(refused.isFinishing());

        final MapActivity activity = open();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting opens the system location settings and starts no search yet, so the list has
        // no adapter.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.listView.getAdapter() == null);

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true); // PROVIDERS_CHANGED
        // Turning GPS on must start the around-me search by itself, and the result line then shows
        // three, matching the three wells openAtSriPhum waits for.
        stepUntil(() -> AROUND.equals(activity.text_head_detail.getText().toString()));
        assertEquals(" : 3", activity.text_r_1.getText().toString());
    }

    @Test
    public void backAndHomeUndoListModeAndTheFindPanelOneLayerAtATime() throws Exception {
        MapActivity activity = openAtSriPhum();
        // The find panel is the second child of viewFlipper and hides buttonFloat while shown;
        // back flips to the first child and shows the button again.
        activity.layout_find.performClick();
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertEquals(View.GONE, activity.buttonFloat.getVisibility());
        activity.onBackPressed();
        assertEquals(0, activity.viewFlipper.getDisplayedChild());
        assertEquals(View.VISIBLE, activity.buttonFloat.getVisibility());

        // buttonFloat switches viewFlipper2 to its list child and hides buttonFloat2; back
        // restores both floating buttons and the compass icon on currentFloat.
        activity.buttonFloat.performClick();
        assertEquals(1, activity.viewFlipper2.getDisplayedChild());
        assertEquals(View.GONE, activity.buttonFloat2.getVisibility());
        activity.onBackPressed();
        assertEquals(0, activity.viewFlipper2.getDisplayedChild());
        assertEquals(View.VISIBLE, activity.buttonFloat2.getVisibility());
        assertEquals(View.VISIBLE, activity.buttonFloat.getVisibility());
        assertEquals(R.mipmap.ic_compass, shadowOf(activity.currentFloat.getDrawable()).getCreatedFromResId());

        activity.buttonFloat.performClick();
        // Home and the recenter button each close list mode the same way back does, and only a
        // back press with no layer open finishes the activity.
        activity.layout_home.performClick();
        assertEquals(0, activity.viewFlipper2.getDisplayedChild());
        assertEquals(View.VISIBLE, activity.buttonFloat.getVisibility());
        assertEquals(R.mipmap.ic_compass, shadowOf(activity.currentFloat.getDrawable()).getCreatedFromResId());

        activity.buttonFloat.performClick();
        activity.currentFloat.performClick();
        assertEquals(0, activity.viewFlipper2.getDisplayedChild());
        assertEquals(View.VISIBLE, activity.buttonFloat.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithoutTheLocationGrantAndLetsGoOfTheProviderReceiverAtDestroy() {
        Application app = RuntimeEnvironment.getApplication();
        // With the location permission denied the map must still open, without the my-location
        // layer.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.get().googleMap.isMyLocationEnabled());

        // After destroy no registered receiver may be the GPS provider receiver, so the activity
        // does not leave it registered beyond its life.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(registered.getBroadcastReceiver() instanceof MapActivity.GpsLocationReceiver);
        }
    }

    @Test
    public void recenterMovesTheCameraBackToTheFix() throws Exception {
        MapActivity activity = openAtSriPhum();
        activity.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17.0, 100.0), 8)); // the user pans away
        // Recenter returns the camera to the fix at zoom 15, wherever the user had moved it.
        activity.currentFloat.performClick();
        CameraPosition camera = activity.googleMap.getCameraPosition();
        assertEquals(new LatLng(18.7953, 98.9886), camera.target);
        assertEquals(15f, camera.zoom, 0f);
    }

    @Test
    public void resetReturnsToAroundMe() throws Exception {
        final MapActivity activity = openAtSriPhum();
        MapSearchTest.findNaiMueang(activity);
        // After a district search, buttonFloat2 resets the find panel to its around-me radius
        // text, and the search runs around the fix again with three results.
        activity.buttonFloat2.performClick();
        assertEquals("ระยะรอบตัว 2 กม.", activity.text_find1.getText().toString());
        stepUntil(() -> AROUND.equals(activity.text_head_detail.getText().toString()));
        assertEquals(" : 3", activity.text_r_1.getText().toString());
    }
}
