// Stand-in for the Google Maps Android API: a camera move (new centre, new zoom, or a rectangle
// to fit in the viewport less a padding), applied by the stand-in GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** target null keeps the centre, zoom NaN keeps the zoom; with bounds both come from them. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (bounds != null) return fit();
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        return new CameraPosition(newTarget, clampZoom(newZoom));
    }

    /** Centre of the bounds (in projected space) and the largest zoom at which they fit. */
    private CameraPosition fit() {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double southY = Projection.y(bounds.southwest.latitude);
        double northY = Projection.y(bounds.northeast.latitude);
        double width = Math.max(1, GoogleMap.WIDTH - 2 * padding);
        double height = Math.max(1, GoogleMap.HEIGHT - 2 * padding);
        double zoomX = Math.log(width / (256.0 * lngSpan / 360.0)) / Math.log(2);
        double zoomY = Math.log(height / (256.0 * (southY - northY))) / Math.log(2);
        LatLng centre = new LatLng(Projection.latitude((southY + northY) / 2),
                bounds.southwest.longitude + lngSpan / 2);
        return new CameraPosition(centre, clampZoom((float) Math.min(zoomX, zoomY)));
    }

    private static float clampZoom(float zoom) {
        return Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
    }
}
