package com.fenrovia.engine;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.ScreenDensity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The pin a tap drops on the region under the finger, while a marker click listener is set. A
 * tap on nothing lifts the pin; a tap on the pin goes to the listener. The pin shows only on its
 * region's floor.
 */
public class PinMarkerManager {
    public interface OnMarkerClickListener {
        void OnClick(MarkerManager.LocationRegionMarker marker);
    }

    OnMarkerClickListener markerClickListener = null;

    private final SAILSMapView mapView;
    private final ListOverlay overlay = new ListOverlay();
    private MarkerManager.LocationRegionMarker pin;
    private boolean pinJustClicked = false;

    PinMarkerManager(SAILSMapView mapView) {
        this.mapView = mapView;
        mapView.getDynamicOverlays().add(overlay);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /**
     * The shown pin when raw view point (x, y) falls on it, else null.
     */
    public MarkerManager.LocationRegionMarker getMarkerAt(int x, int y) {
        MarkerManager.LocationRegionMarker shown = overlay.getOverlayItems().isEmpty() ? null : pin;
        if (shown == null) {
            return null;
        }
        Point p = mapView.getProjection().toPixels(shown.getGeoPoint(), null);
        // the pin stands upright at its point turned about the view centre
        double a = Math.toRadians(mapView.getRotationAngle());
        float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
        double sx = cx + (p.x - cx) * Math.cos(a) - (p.y - cy) * Math.sin(a);
        double sy = cy + (p.x - cx) * Math.sin(a) + (p.y - cy) * Math.cos(a);
        pinJustClicked = shown.hit((float) (x - sx), (float) (y - sy));
        return pinJustClicked ? shown : null;
    }

    /**
     * A tap at map-frame point (x, y): moves the pin to the innermost tappable region there.
     */
    public void onMapClick(int x, int y, SAILS sails) {
        if (pinJustClicked) {
            pinJustClicked = false;
            return;
        }
        if (markerClickListener == null) {
            return;
        }
        String floor = mapView.getCurrentBrowseFloorName();
        List<LocationRegion> regionList = floor == null ? null : sails.getLocationRegionList(floor);
        List<LocationRegion> hits = new ArrayList<LocationRegion>();
        if (regionList != null) {
            GeoPoint p = mapView.getProjection().fromPixels(x, y);
            for (LocationRegion region : regionList) {
                if (region.isInRegion(p.longitude, p.latitude) && (region.type == null || !(region.type.equals("boundary")
                        || region.type.equals("freedom") || region.type.equals("plaza") || region.type.equals("lock") || region.type.equals("parking")))) {
                    hits.add(region);
                }
            }
        }
        if (hits.isEmpty()) {
            pin = null;
        } else {
            Collections.sort(hits, new LocationRegion.RegionLevelComparator());
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            int size = Math.round(24 * ScreenDensity.density);
            drawable.setIntrinsicWidth(size);
            drawable.setIntrinsicHeight(size);
            drawable.getPaint().setColor(Color.rgb(229, 57, 53));
            pin = new MarkerManager.LocationRegionMarker(hits.get(0), drawable);
        }
        refreshMarker();
    }

    /**
     * Shows the pin when its region is on the browsed floor.
     */
    public void refreshMarker() {
        String floor = mapView.getCurrentBrowseFloorName();
        synchronized (overlay.getOverlayItems()) {
            overlay.getOverlayItems().clear();
            if (pin != null && floor != null && floor.equals(pin.getLocationRegion().getFloorName())) {
                overlay.getOverlayItems().add(pin);
            }
        }
        mapView.redraw();
    }
}
