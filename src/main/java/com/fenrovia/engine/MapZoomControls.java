/*
 * Keeps a zoom range and the current level, and recomputes whether zooming in or out is allowed
 * whenever the level or either bound changes.
 */
package com.fenrovia.engine;

/**
 * The zoom range of a map view and whether it can still zoom in or out from its level.
 */
public class MapZoomControls {
    private byte zoomLevelMin = 0;
    private byte zoomLevelMax = 22;
    private byte zoomLevel = 0;
    private boolean zoomInEnabled = true;
    /**
     * These defaults agree with level 0 in range 0 to 22.
     */
    private boolean zoomOutEnabled = false;

    public byte getZoomLevelMin() {
        return zoomLevelMin;
    }

    public byte getZoomLevelMax() {
        return zoomLevelMax;
    }

    public void setZoomLevelMin(byte zoomLevelMin) {
        // Rejects a minimum above the current maximum, so the range never inverts.
        if (zoomLevelMin < 0 || zoomLevelMin > zoomLevelMax) {
            throw new IllegalArgumentException("bad minimum zoom level " + zoomLevelMin);
        }
        this.zoomLevelMin = zoomLevelMin;
        // Rechecks the flags against the new bound without clamping the level, e.g. level 22 with
        // the maximum lowered to 20 disables zooming in but stays 22.
        onZoomLevelChange(zoomLevel);
    }

    public void setZoomLevelMax(byte zoomLevelMax) {
        if (zoomLevelMax < zoomLevelMin) {
            throw new IllegalArgumentException("bad maximum zoom level " + zoomLevelMax);
        }
        this.zoomLevelMax = zoomLevelMax;
        onZoomLevelChange(zoomLevel);
    }

    public void onZoomLevelChange(byte zoomLevel) {
        this.zoomLevel = zoomLevel;
        // Strict comparisons: at level 22 of maximum 22 zooming in is off.
        this.zoomInEnabled = zoomLevel < zoomLevelMax;
        this.zoomOutEnabled = zoomLevel > zoomLevelMin;
    }

    boolean isZoomInEnabled() {
        return zoomInEnabled;
    }

    boolean isZoomOutEnabled() {
        return zoomOutEnabled;
    }
}
