/*
 * Holds the markers, the selected markers and the camera for MapView. Camera changes jump straight
 * to their end position, unlike Mapbox, which moves the camera through intermediate frames over an
 * animation's duration.
 */
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Mapbox 5.x MapboxMap (see MapView): holds the markers, the selected ones (their
 * info windows are open) and the camera; animations end after their duration on the main looper,
 * then the camera-idle listener runs. Clicks come from MapView.
 */
public final class MapboxMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        boolean onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Marker> selected = new ArrayList<>();
    private final Projection projection;
    private CameraPosition camera = new CameraPosition.Builder().build();
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;
    private long nextMarkerId;
    private boolean allowConcurrentInfoWindows;

    InfoWindowAdapter infoWindowAdapter;
    OnCameraIdleListener onCameraIdleListener;
    OnInfoWindowClickListener onInfoWindowClickListener;
    OnMapClickListener onMapClickListener;
    OnMarkerClickListener onMarkerClickListener;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(mapView, this);
    }

    public void setAllowConcurrentMultipleOpenInfoWindows(boolean allow) {
        allowConcurrentInfoWindows = allow;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Projection getProjection() {
        return projection;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = update.getCameraPosition();
        cameraChanged();
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        animateCamera(update, durationMs, null);
    }

    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelAnimation();
        pendingCallback = callback;
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                pendingAnimation = null;
                pendingCallback = null;
                camera = update.getCameraPosition();
                cameraChanged();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        // Nothing moves during the delay. The whole camera change lands at once when this runnable
        // runs, unlike Mapbox, which animates the camera frame by frame across durationMs.
        handler.postDelayed(pendingAnimation, durationMs);
    }

    private void cancelAnimation() {
        if (pendingAnimation != null) {
            handler.removeCallbacks(pendingAnimation);
            pendingAnimation = null;
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    private void cameraChanged() {
        mapView.refresh();
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(nextMarkerId++, options);
        markers.add(marker);
        mapView.refresh();
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Marker> getSelectedMarkers() {
        return new ArrayList<>(selected);
    }

    public void selectMarker(Marker marker) {
        if (!markers.contains(marker) || selected.contains(marker)) {
            return;
        }
        if (!allowConcurrentInfoWindows) {
            selected.clear();
        }
        selected.add(marker);
        mapView.refresh();
    }

    public void deselectMarker(Marker marker) {
        if (selected.remove(marker)) {
            mapView.refresh();
        }
    }

    public void clear() {
        markers.clear();
        selected.clear();
        mapView.refresh();
    }
}
