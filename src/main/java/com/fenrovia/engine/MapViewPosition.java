/*
 * Holds the map's center and zoom level under this object's monitor, and turns each change into
 * matching translate or scale operations on the map view's overlay controller before asking the
 * view to redraw. Center changes go through setCenterInternal, which measures the shift in pixels.
 * Zoom changes go through updateZoom, which clamps the level and returns the scale factor between
 * old and new level. The getBoundingBox overloads turn a center and the view size into the
 * latitude and longitude range on screen.
 */
package com.fenrovia.engine;

import android.graphics.Point;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapPosition;
import com.fenrovia.engine.core.util.MercatorProjection;
import com.fenrovia.engine.overlay.ScreenDensity;

public class MapViewPosition {

	private final MapView mapView;
	private double latitude;
	private double longitude;
	private byte zoomLevel;

	MapViewPosition(MapView m) {
		this.mapView = m;
		this.latitude = 0;
		this.longitude = 0;
		this.zoomLevel = 0;
	}


	/**
	 * Limits the level to between the zoom controls' minimum and the view's maximum.
	 */
	private byte clampZoom(byte zoomLevel) {
		byte minZoom = this.mapView.getMapZoomControls().getZoomLevelMin();
		return (byte) Math.max(Math.min(zoomLevel, this.mapView.getZoomLevelMax()), minZoom);
	}

	private void setCenterInternal(GeoPoint geoPoint) {
		// The old position is read before the fields change so both centers can be projected at
		// the old zoom; e.g. a new center 10 px east of the old gives prev.x - next.x = -10,
		// shifting drawn content 10 px left.
		MapPosition oldMapPosition = getMapPosition();
		synchronized (this) {
			this.latitude = geoPoint.latitude;
			this.longitude = geoPoint.longitude;
		}

		Projection proj = this.mapView.getProjection();
		Point prev = proj.toPoint(oldMapPosition.geoPoint, null, oldMapPosition.zoomLevel);
		Point next = proj.toPoint(getCenter(), null, oldMapPosition.zoomLevel);
		this.mapView.getOverlayController().postTranslate(prev.x - next.x, prev.y - next.y);
	}

	private synchronized float zoomBy(byte zoomLevelDiff) {
		return updateZoom((byte) (this.zoomLevel + zoomLevelDiff));
	}


	private void applyZoomScale(final byte zoomLevel) {
		float scaleFactor = updateZoom(zoomLevel);
		int x = this.mapView.getWidth() / 2;
		int y = this.mapView.getHeight() / 2;
		this.mapView.getOverlayController().postScale(scaleFactor, scaleFactor, x, y);
	}


	/**
	 * Returns the scale from old to new level, 2^(new - old): 12 to 14 gives 4, 14 to 12 gives
	 * 0.25. An unchanged or fully clamped level returns 1 and notifies no one.
	 */
	private synchronized float updateZoom(byte zoomLevel) {
		byte oldZoomLevel = this.zoomLevel;
		byte newZoomLevel = clampZoom(zoomLevel);

		if (newZoomLevel == oldZoomLevel)
			return 1;

		this.zoomLevel = newZoomLevel;
		this.mapView.onZoomLevelChange(newZoomLevel);
		this.mapView.getMapZoomControls().onZoomLevelChange(newZoomLevel);
		float scaleFactor = (float) Math.pow(2, newZoomLevel - oldZoomLevel);
		return scaleFactor;
	}


	public synchronized BoundingBox getBoundingBox() {
		double pixelX = MercatorProjection.longitudeToPixelX(this.longitude, this.zoomLevel);
		double pixelY = MercatorProjection.latitudeToPixelY(this.latitude, this.zoomLevel);

		int halfWidth = mapView.getWidth() / 2;
		int halfHeight = mapView.getHeight() / 2;
		long mapSize = MercatorProjection.getMapSize(this.zoomLevel);

		// The box is the view's half size around the center pixel, clipped to 0..mapSize so it
		// stays on the map.
		double left = Math.max(0, pixelX - halfWidth);
		double top = Math.max(0, pixelY - halfHeight);
		double right = Math.min(mapSize, pixelX + halfWidth);
		double bottom = Math.min(mapSize, pixelY + halfHeight);

		// Pixel y grows southward, so the bottom edge gives the minimum latitude.
		double minLatitude = MercatorProjection.pixelYToLatitude(bottom, this.zoomLevel);
		double minLongitude = MercatorProjection.pixelXToLongitude(left, this.zoomLevel);
		double maxLatitude = MercatorProjection.pixelYToLatitude(top, this.zoomLevel);
		double maxLongitude = MercatorProjection.pixelXToLongitude(right, this.zoomLevel);

		return new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}


	public synchronized BoundingBox getBoundingBox(byte z) {
		double pixelX = MercatorProjection.longitudeToPixelX(this.longitude, z);
		double pixelY = MercatorProjection.latitudeToPixelY(this.latitude, z);

		int halfWidth = mapView.getWidth() / 2;
		int halfHeight = mapView.getHeight() / 2;
		long mapSize = MercatorProjection.getMapSize(z);

		// Unlike the no-argument overload, screen half sizes are divided by ScreenDensity.density;
		// e.g. width 1080 at density 2 spans 270 map pixels on each side.
		double left = Math.max(0, pixelX - (double) halfWidth / (double) ScreenDensity.density);
		double top = Math.max(0, pixelY - (double) halfHeight / (double)ScreenDensity.density);
		double right = Math.min(mapSize, pixelX + (double) halfWidth / (double)ScreenDensity.density);
		double bottom = Math.min(mapSize, pixelY + (double) halfHeight / (double)ScreenDensity.density);

		double minLatitude = MercatorProjection.pixelYToLatitude(bottom, z);
		double minLongitude = MercatorProjection.pixelXToLongitude(left, z);
		double maxLatitude = MercatorProjection.pixelYToLatitude(top, z);
		double maxLongitude = MercatorProjection.pixelXToLongitude(right, z);


		return new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}

	/**
	 * Same computation as getBoundingBox(byte), but around the given center instead of the current
	 * one.
	 */
	public synchronized BoundingBox getBoundingBox(double lat, double lon, byte z) {
		double pixelX = MercatorProjection.longitudeToPixelX(lon, z);
		double pixelY = MercatorProjection.latitudeToPixelY(lat, z);

		int halfWidth = mapView.getWidth() / 2;
		int halfHeight = mapView.getHeight() / 2;
		long mapSize = MercatorProjection.getMapSize(z);

		double left = Math.max(0, pixelX - (double) halfWidth / (double) ScreenDensity.density);
		double top = Math.max(0, pixelY - (double) halfHeight / (double) ScreenDensity.density);
		double right = Math.min(mapSize, pixelX + (double) halfWidth / (double) ScreenDensity.density);
		double bottom = Math.min(mapSize, pixelY + (double) halfHeight / (double) ScreenDensity.density);

		double minLatitude = MercatorProjection.pixelYToLatitude(bottom, z);
		double minLongitude = MercatorProjection.pixelXToLongitude(left, z);
		double maxLatitude = MercatorProjection.pixelYToLatitude(top, z);
		double maxLongitude = MercatorProjection.pixelXToLongitude(right, z);

		return new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}

	public synchronized GeoPoint getCenter() {
		return new GeoPoint(this.latitude, this.longitude);
	}

	public synchronized MapPosition getMapPosition() {
		return new MapPosition(getCenter(), this.zoomLevel);
	}

	public synchronized byte getZoomLevel() {
		return this.zoomLevel;
	}

	public void moveCenter(float moveX, float moveY) {
		synchronized (this) {
			double longitudeX = MercatorProjection.longitudeToPixelX(this.longitude, this.zoomLevel);
			// Subtracting the drag moves the center opposite to the finger, so the map follows it:
			// dragging right by 50 px moves the center 50 px west.
			longitudeX -= moveX;
			double latitudeY = MercatorProjection.latitudeToPixelY(this.latitude, this.zoomLevel);
			latitudeY -= moveY;

			long mapSize = MercatorProjection.getMapSize(this.zoomLevel);

			// keep the new center inside the map
			double newLongX = Math.min(Math.max(0, longitudeX), mapSize);
			double newLatY = Math.min(Math.max(0, latitudeY), mapSize);

			double newLatitude = MercatorProjection.pixelYToLatitude(newLatY, this.zoomLevel);
			double newLongitude = MercatorProjection.pixelXToLongitude(newLongX, this.zoomLevel);

			this.setCenterInternal(new GeoPoint(newLatitude, newLongitude));
		}
		this.mapView.redraw();
	}


	public void setCenter(GeoPoint geoPoint) {
		setCenterInternal(geoPoint);
		this.mapView.redraw();
	}

	public void setMapPosition(MapPosition mapPosition) {
		synchronized (this) {
			// The center is set first so its translation is measured at the old zoom; the scale is
			// then posted about the view center.
			setCenterInternal(mapPosition.geoPoint);
			applyZoomScale(mapPosition.zoomLevel);
		}
		this.mapView.redrawMapItems();
	}

	public void setMapScale(float factor) {
		synchronized (this) {
			int x = this.mapView.getWidth() / 2;
			int y = this.mapView.getHeight() / 2;
			// Scales the drawn content about the view center without changing zoomLevel.
			this.mapView.getOverlayController().postScale(factor, factor, x, y);
		}
		this.mapView.redraw();
	}

	public void setZoomLevel(byte zoomLevel) {
		applyZoomScale(zoomLevel);
		this.mapView.redrawMapItems();
	}


	public void zoom(byte zoomLevelDiff, float scale) {
		// The level change is clamped like every other zoom change. scale is what the view is
		// already scaled by (a pinch), so only the rest of the level's factor is posted.
		float scaleFactor = zoomBy(zoomLevelDiff);
		int x = this.mapView.getWidth() / 2;
		int y = this.mapView.getHeight() / 2;
		this.mapView.getOverlayController().postScale(scaleFactor / scale, scaleFactor / scale, x, y);
		this.mapView.redraw();
	}

	public void zoomIn() {
		// scale 1 means nothing has been applied yet, so the full factor of 2 is posted.
		zoom((byte) 1, 1);
	}

	public void zoomOut() {
		this.zoom((byte) -1, 1);
	}
}
