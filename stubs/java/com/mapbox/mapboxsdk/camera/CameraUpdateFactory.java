package com.mapbox.mapboxsdk.camera;

/** Stand-in for Mapbox 5.x CameraUpdateFactory (see maps.MapView). */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Mapbox offers more factories than this one, such as zoomTo.
     */
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            public CameraPosition getCameraPosition() {
                return position;
            }
        };
    }
}
