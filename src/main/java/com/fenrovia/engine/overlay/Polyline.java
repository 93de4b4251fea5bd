package com.fenrovia.engine.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A chain drawn as a line with one paint.
 */
public class Polyline extends OverlayItem {
    protected PolygonalChain polygonalChain;
    protected final Paint paint;

    public Polyline(PolygonalChain polygonalChain, Paint paint) {
        this.polygonalChain = polygonalChain;
        this.paint = paint;
    }

    public synchronized void setPolygonalChain(PolygonalChain polygonalChain) {
        this.polygonalChain = polygonalChain;
    }

    @Override
    public synchronized boolean draw(Canvas canvas, Frame frame) {
        Path path = polygonalChain == null || paint == null ? null : polygonalChain.draw(frame);
        if (path == null) {
            return false;
        }
        canvas.drawPath(path, paint);
        return true;
    }
}
