/*
 * A single view that draws every tab itself: equal-width columns of centred titles, with a line
 * under the selected one. setTitles replaces the titles, and setTabIndex, called directly or from
 * a tap, changes the selection, redraws and calls the listener's two methods back to back. Height
 * is exact when the parent fixes it and 40 dp otherwise.
 */
package com.ralvovo.gulou.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvovo.gulou.R;

/**
 * A row of text tabs of equal width with a line under the selected one. A tap selects a tab and tells
 * the listener (onStartTabSelected, then onEndTabSelected once selected).
 */
public class NavigationTabStrip extends View {
    private String[] titles = new String[0];
    /**
     * -1 means no tab is selected: all titles use the inactive colour and no line is drawn.
     */
    private int tabIndex = -1;
    private OnTabStripSelectedIndexListener listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int activeColor, inactiveColor;
    private final float density;

    public interface OnTabStripSelectedIndexListener {
        void onStartTabSelected(String title, int index);

        void onEndTabSelected(String title, int index);
    }

    public NavigationTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        activeColor = getResources().getColor(R.color.color_theme);
        inactiveColor = getResources().getColor(R.color.textColorNormal);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(activeColor);
    }

    public void setTitles(String... titles) {
        this.titles = titles;
        requestLayout();
        invalidate();
    }

    /** Selects tab index; with force the listener is told even when index is already selected. */
    public void setTabIndex(int index, boolean force) {
        // Out-of-range indices are ignored, and so is reselecting the current tab unless force is
        // set.
        if (index < 0 || index >= titles.length || (index == tabIndex && !force)) return;
        tabIndex = index;
        invalidate();
        if (listener != null) {
            // Start and end are called synchronously, one after the other, with no animation
            // between them.
            listener.onStartTabSelected(titles[index], index);
            listener.onEndTabSelected(titles[index], index);
        }
    }

    public void setOnTabStripSelectedIndexListener(OnTabStripSelectedIndexListener l) {
        listener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY spec is honoured; wrap_content or an unspecified height gets 40 dp, e.g.
        // 120 px at density 3.
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) (40 * density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles.length == 0) return;
        // Each tab gets an equal share of the width: 300 px over 3 titles gives 100 px per tab.
        float w = (float) getWidth() / titles.length;
        // Centres the text vertically: ascent is negative, so with height 120, ascent -30 and
        // descent 8 the baseline is 60 + 11 = 71.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < titles.length; i++) {
            textPaint.setColor(i == tabIndex ? activeColor : inactiveColor);
            // A null title is drawn as an empty string, but it still takes its column.
            canvas.drawText(titles[i] == null ? "" : titles[i], w * i + w / 2, baseline, textPaint);
        }
        if (tabIndex >= 0) {
            // The line covers the middle half of the tab and is 2 dp high at the bottom edge: tab
            // 1 at width 100 spans x 125 to 175.
            canvas.drawRect(w * tabIndex + w / 4, getHeight() - 2 * density, w * (tabIndex + 1) - w / 4, getHeight(), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no titles lets the touch pass to the parent; otherwise true keeps
        // the gesture, so the UP event arrives.
        if (titles.length == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) (event.getX() / ((float) getWidth() / titles.length));
            // Clamped because an UP after a drag can land outside the view, e.g. an x past the
            // right edge maps to the last tab.
            setTabIndex(Math.min(Math.max(index, 0), titles.length - 1), false);
        }
        return true;
    }
}
