/*
 * Converts between LatLng and view pixels using only the camera's target and zoom. Bearing and
 * tilt play no part, unlike Mapbox, whose projection also follows the camera's rotation and tilt.
 */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for Mapbox 5.x Projection (see MapView): Web Mercator between LatLng and the view's
 * pixels around the camera target (512-pixel world at zoom 0; tilt is not drawn).
 */
public class Projection {

    private final MapView mapView;
    private final MapboxMap map;

    Projection(MapView mapView, MapboxMap map) {
        this.mapView = mapView;
        this.map = map;
    }

    private static double worldX(double lng, double size) {
        return (lng + 180) / 360 * size;
    }

    private static double worldY(double lat, double size) {
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = map.getCameraPosition();
        double size = 512 * Math.pow(2, camera.zoom);
        float x = (float) (worldX(latLng.getLongitude(), size) - worldX(camera.target.getLongitude(), size)) + mapView.getWidth() / 2f;
        float y = (float) (worldY(latLng.getLatitude(), size) - worldY(camera.target.getLatitude(), size)) + mapView.getHeight() / 2f;
        return new PointF(x, y);
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double size = 512 * Math.pow(2, camera.zoom);
        double x = worldX(camera.target.getLongitude(), size) + point.x - mapView.getWidth() / 2f;
        double y = worldY(camera.target.getLatitude(), size) + point.y - mapView.getHeight() / 2f;
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(lat, lng);
    }
}
