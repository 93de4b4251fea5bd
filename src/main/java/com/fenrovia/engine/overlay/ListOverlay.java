package com.fenrovia.engine.overlay;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws its items in list order. The list may be changed from any thread.
 */
public class ListOverlay extends Overlay {
    private final List<OverlayItem> overlayItems = Collections.synchronizedList(new ArrayList<OverlayItem>());

    public List<OverlayItem> getOverlayItems() {
        return overlayItems;
    }

    @Override
    public void draw(Canvas canvas, Frame frame) {
        List<OverlayItem> items;
        synchronized (overlayItems) {
            items = new ArrayList<OverlayItem>(overlayItems);
        }
        for (OverlayItem item : items) {
            if (item != null) {
                item.draw(canvas, frame);
            }
        }
    }
}
