package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Stand-in for Mapbox 5.x MarkerOptions (see maps.MapView). */
public final class MarkerOptions {

    LatLng position;
    String title;
    Icon icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Only stored; MapView draws every marker as a dot and ignores the icon.
     */
    public MarkerOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }
}
