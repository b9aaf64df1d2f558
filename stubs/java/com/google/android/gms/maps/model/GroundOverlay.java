// Stand-in for the Google Maps Android API: a ground overlay kept on the stand-in GoogleMap
// (nothing is drawn).
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
    private final List<GroundOverlay> onMap;
    private boolean visible;

    /** Made by GoogleMap.addGroundOverlay; onMap is the map's own list of ground overlays. */
    public GroundOverlay(List<GroundOverlay> onMap, GroundOverlayOptions options) {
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
