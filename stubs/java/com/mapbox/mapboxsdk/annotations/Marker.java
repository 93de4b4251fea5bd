package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/** Stand-in for Mapbox 5.x Marker (see maps.MapView): a point with a title and an id unique on its map. */
public class Marker {

    private final long id;
    private final LatLng position;
    private final String title;

    public Marker(long id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.title = options.title;
    }

    public long getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
