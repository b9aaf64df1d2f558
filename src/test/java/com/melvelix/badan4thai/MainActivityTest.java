/*
 * Robolectric tests for the home menu: each of the four buttons opens its own screen once the
 * needed permission is granted. A button pressed without the grant asks for it and opens its
 * screen only when a granted result arrives.
 */
package com.melvelix.badan4thai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends BadanTestBase {

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Takes the next intent the activity started, so each call consumes one; it throws if none was
     * started.
     */
    private static String opened(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuOpensEachScreenOnceItsPermissionIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        activity.bt1.performClick();
        assertEquals(MapActivity.class.getName(), opened(activity));
        activity.bt2.performClick();
        assertEquals(MappingActivity.class.getName(), opened(activity));
        activity.bt3.performClick();
        assertEquals(KnowledgeActivity.class.getName(), opened(activity));
        activity.bt4.performClick();
        assertEquals(ContactActivity.class.getName(), opened(activity));
    }

    @Test
    public void grantingOpensTheScreenThatAskedAndRefusingStaysOnTheMenu() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        activity.bt3.performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity, so it is taken off the
        // queue here; otherwise the denied check would see it.
        shadow.getNextStartedActivity(); // the permission dialog
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen opens only once the grant is in place and a granted result arrives for the
        // same request.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(KnowledgeActivity.class.getName(), opened(activity));
    }
}
