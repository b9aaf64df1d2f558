package com.melvelix.badan4thai;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known position from the location providers, GPS first, then network.
 */
public class GPSTracker {
    Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * Returns the last GPS fix, else the last network fix, or null when there is none or the
     * location permission is missing.
     */
    public Location getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }
}
