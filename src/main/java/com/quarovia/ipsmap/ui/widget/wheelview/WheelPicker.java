/*
 * Draws three rows of its data: the selected item in black in the middle, and its previous and
 * next items in gray above and below. A finger lift on a row selects that item.
 * setSelectedItemPosition changes the selection silently, while pick, which touches use, also
 * notifies the listener; both ignore positions outside the data.
 */
package com.quarovia.ipsmap.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker (the map's floor list): the selected item sits in the middle row with its
 * neighbours above and below; tapping a row selects it and tells the listener.
 */
public class WheelPicker extends View {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int selected;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setData(List<?> data) {
        this.data = data;
        // Keeps the old selection if it still fits, otherwise clamps it. With 5 items, 7 becomes
        // 4; with an empty list it becomes 0, which onDraw and pick then skip.
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        invalidate();
    }

    public List<?> getData() {
        return data;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** selects without telling the listener */
    public void setSelectedItemPosition(int position) {
        if (position >= 0 && position < data.size()) {
            selected = position;
            invalidate();
        }
    }

    /** selects the row and tells the listener, as a tap does */
    public void pick(int position) {
        if (position < 0 || position >= data.size()) return;
        selected = position;
        invalidate();
        if (listener != null) listener.onItemSelected(this, data.get(position), position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The height is split into three equal bands; on a 300 px view, a lift at y 250 falls
            // in band 2.
            int row = (int) (event.getY() / (getHeight() / (float) VISIBLE));
            // Band 0 picks selected - 1, band 1 the current item again, and band 2 selected + 1;
            // pick drops indexes past either end.
            pick(selected + row - VISIBLE / 2);
            performClick();
        }
        // Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP coming
        // to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = getHeight() / (float) VISIBLE;
        for (int row = 0; row < VISIBLE; row++) {
            int i = selected + row - VISIBLE / 2;
            if (i < 0 || i >= data.size()) continue;
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            // Each baseline sits 65% of the way down its band, which roughly centres the text
            // vertically.
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, rowHeight * row + rowHeight * 0.65f, paint);
        }
    }
}
