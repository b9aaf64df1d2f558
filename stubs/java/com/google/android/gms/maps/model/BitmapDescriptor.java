// Stand-in for the Google Maps Android API: a marker or overlay image, kept by what it was made
// from (a resource id, a Bitmap, a file path or a default-marker hue); nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
