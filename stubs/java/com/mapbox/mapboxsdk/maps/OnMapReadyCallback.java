package com.mapbox.mapboxsdk.maps;

/** Stand-in for Mapbox 5.x OnMapReadyCallback (see MapView). */
public interface OnMapReadyCallback {

    void onMapReady(MapboxMap mapboxMap);
}
