// Stand-in for the Google Maps Android API: a Web-Mercator projection (256 px tiles) of the
// camera onto the stand-in map's fixed viewport of GoogleMap.WIDTH x GoogleMap.HEIGHT pixels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private static final double MAX_LATITUDE = 85.05112878;
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double world = worldSize(camera.zoom);
        double cx = x(camera.target.longitude) * world;
        double cy = y(camera.target.latitude) * world;
        double north = latitude(Math.max(0, cy - GoogleMap.HEIGHT / 2.0) / world);
        double south = latitude(Math.min(world, cy + GoogleMap.HEIGHT / 2.0) / world);
        double west = -180.0;
        double east = 179.999999;
        if (GoogleMap.WIDTH < world) {
            west = longitude((cx - GoogleMap.WIDTH / 2.0) / world);
            east = longitude((cx + GoogleMap.WIDTH / 2.0) / world);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** Width of the whole world in pixels at this zoom. */
    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    /** Longitude to a 0..1 share of the world's width. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to a 0..1 share of the world's height (0 at the top). */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double x) {
        return x * 360.0 - 180.0;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
