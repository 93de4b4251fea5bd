package com.fenrovia.engine;

import android.graphics.drawable.Drawable;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.overlay.ListOverlay;
import com.fenrovia.engine.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers on location regions (such as the route's start and target), one per region, shown only
 * while the region's floor is the browsed floor.
 */
public class MarkerManager {
    /**
     * A marker standing on a region's centre.
     */
    public static class LocationRegionMarker extends Marker {
        private final LocationRegion region;

        LocationRegionMarker(LocationRegion region, Drawable drawable) {
            super(new GeoPoint(region.centerLatitude, region.centerLongitude), Marker.boundCenterBottom(drawable));
            this.region = region;
        }

        public LocationRegion getLocationRegion() {
            return region;
        }
    }

    private final SAILSMapView mapView;
    private final ListOverlay overlay = new ListOverlay();
    private final List<LocationRegionMarker> markers = new ArrayList<LocationRegionMarker>();

    MarkerManager(SAILSMapView mapView) {
        this.mapView = mapView;
        mapView.getDynamicOverlays().add(overlay);
    }

    /**
     * Puts the drawable on the region, replacing the region's earlier marker; a null region or
     * drawable sets nothing.
     */
    public synchronized void setLocationRegionMarker(LocationRegion region, Drawable drawable) {
        if (region == null || drawable == null) {
            return;
        }
        for (LocationRegionMarker marker : markers) {
            if (marker.getLocationRegion() == region) {
                if (marker.getDrawable() != drawable) {
                    marker.setDrawable(Marker.boundCenterBottom(drawable));
                }
                refreshMarkers();
                return;
            }
        }
        markers.add(new LocationRegionMarker(region, drawable));
        refreshMarkers();
    }

    /**
     * Shows the markers of the browsed floor.
     */
    public synchronized void refreshMarkers() {
        String floor = mapView.getCurrentBrowseFloorName();
        List<LocationRegionMarker> shown = new ArrayList<LocationRegionMarker>();
        for (LocationRegionMarker marker : markers) {
            if (floor != null && floor.equals(marker.getLocationRegion().getFloorName())) {
                shown.add(marker);
            }
        }
        synchronized (overlay.getOverlayItems()) {
            overlay.getOverlayItems().clear();
            overlay.getOverlayItems().addAll(shown);
        }
        mapView.redraw();
    }

    public synchronized void clear() {
        markers.clear();
        overlay.getOverlayItems().clear();
        mapView.redraw();
    }
}
