// Stand-in for the Google Maps Android API: a marker kept on the stand-in GoogleMap (nothing is
// drawn). Its info window is the View the map's InfoWindowAdapter gives, kept for getInfoWindowView().
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {
    private final GoogleMap map;
    private final List<Marker> onMap;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;
    private Object tag;
    private boolean infoWindowShown;
    private View infoWindowView;

    /** Made by GoogleMap.addMarker; onMap is the map's own list of markers. */
    public Marker(GoogleMap map, List<Marker> onMap, MarkerOptions options) {
        this.map = map;
        this.onMap = onMap;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
        this.visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Takes the marker off the map (and closes its info window). */
    public void remove() {
        hideInfoWindow();
        onMap.remove(this);
    }

    /**
     * Opens the info window: closes any other one, then asks the map's adapter for
     * getInfoWindow and, if that gives null, getInfoContents. Without an adapter (or when both
     * give null) the window is the default title/snippet one and getInfoWindowView() is null.
     */
    public void showInfoWindow() {
        if (!onMap.contains(this)) return;
        for (Marker other : onMap) {
            if (other != this) other.hideInfoWindow();
        }
        View view = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) view = adapter.getInfoContents(this);
        }
        infoWindowView = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindowView = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Read-out for the stand-in: the View the adapter gave for the open info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
