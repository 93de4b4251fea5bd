package com.mapbox.mapboxsdk.camera;

/** Stand-in for Mapbox 5.x CameraUpdate (see maps.MapView): the camera a move or animation ends at. */
public interface CameraUpdate {

    CameraPosition getCameraPosition();
}
