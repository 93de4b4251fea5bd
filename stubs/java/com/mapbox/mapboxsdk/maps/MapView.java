package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;

/**
 * Stand-in for the Mapbox Maps SDK 5.x map view, a renderer that is not rebuilt here: no style,
 * tiles or gestures. It holds a MapboxMap (markers, camera), draws a plain background with each
 * marker as a dot (selected ones in another colour) and each selected marker's info window (from
 * the InfoWindowAdapter) above it, and dispatches taps: on an info window to the info-window click
 * listener, near a marker to the nearest one's marker click listener (selecting it when that returns false),
 * elsewhere to the map click listener.
 */
public class MapView extends FrameLayout {

    private static final int MARKER_RADIUS_DP = 8;

    private final MapboxMap map = new MapboxMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector tapDetector;
    private String styleUrl;
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xEC, 0xE4));
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                // If this posted runnable runs before onCreate, the callback is dropped for good,
                // whereas Mapbox keeps a callback queued until the map is ready.
                if (created) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    /**
     * These lifecycle calls do nothing here, while in Mapbox they start, pause and release the
     * map's rendering.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        created = false;
        map.clear();
    }

    /**
     * Writes nothing to outState, unlike Mapbox, which saves the camera and map settings there;
     * onCreate also ignores its bundle, so nothing is restored.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    private float markerRadius() {
        return MARKER_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    /** Rebuilds the info windows and redraws the markers after a change of the map. */
    void refresh() {
        removeAllViews();
        if (map.infoWindowAdapter != null) {
            for (final Marker marker : map.getSelectedMarkers()) {
                View window = map.infoWindowAdapter.getInfoWindow(marker);
                if (window == null) {
                    continue;
                }
                window.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map.onInfoWindowClickListener == null || !map.onInfoWindowClickListener.onInfoWindowClick(marker)) {
                            map.deselectMarker(marker);
                        }
                    }
                });
                addView(window);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int i = 0;
        for (Marker marker : map.getSelectedMarkers()) {
            if (map.infoWindowAdapter == null || i >= getChildCount()) {
                break;
            }
            View window = getChildAt(i++);
            PointF p = map.getProjection().toScreenLocation(marker.getPosition());
            int w = window.getMeasuredWidth();
            int h = window.getMeasuredHeight();
            int x = (int) (p.x - w / 2f);
            int y = (int) (p.y - markerRadius() - h);
            window.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = markerRadius();
        for (Marker marker : map.getMarkers()) {
            PointF p = map.getProjection().toScreenLocation(marker.getPosition());
            paint.setColor(map.getSelectedMarkers().contains(marker) ? Color.rgb(0xF5, 0x7C, 0x00) : Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p.x, p.y, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        float r = markerRadius() * 2;
        Marker nearest = null;
        double nearestDistance = r;
        for (Marker marker : map.getMarkers()) {
            PointF p = map.getProjection().toScreenLocation(marker.getPosition());
            double distance = Math.hypot(p.x - x, p.y - y);
            if (distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            if (map.onMarkerClickListener == null || !map.onMarkerClickListener.onMarkerClick(nearest)) {
                map.selectMarker(nearest);
            }
            return;
        }
        if (map.onMapClickListener != null) {
            map.onMapClickListener.onMapClick(map.getProjection().fromScreenLocation(new PointF(x, y)));
        }
    }
}
