// Stand-in for the Google Maps Android API: a polyline kept on the stand-in GoogleMap (nothing
// is drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> onMap;
    private boolean visible;

    /** Made by GoogleMap.addPolyline; onMap is the map's own list of polylines. */
    public Polyline(List<Polyline> onMap, PolylineOptions options) {
        this.onMap = onMap;
        this.visible = options.isVisible();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        onMap.remove(this);
    }
}
