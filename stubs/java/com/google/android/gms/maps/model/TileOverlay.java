// Stand-in for the Google Maps Android API: a tile overlay kept on the stand-in GoogleMap
// (no tile is fetched or drawn); keeps its TileProvider.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> onMap;
    private final TileProvider tileProvider;
    private final float transparency;
    private boolean fadeIn = true;

    /** Made by GoogleMap.addTileOverlay; onMap is the map's own list of tile overlays. */
    public TileOverlay(List<TileOverlay> onMap, TileOverlayOptions options) {
        this.onMap = onMap;
        this.tileProvider = options.getTileProvider();
        this.transparency = options.getTransparency();
    }

    /** Read-out for the stand-in: the provider the overlay was added with. */
    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void remove() {
        onMap.remove(this);
    }
}
