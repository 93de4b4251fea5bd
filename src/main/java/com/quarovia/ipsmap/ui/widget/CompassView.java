/*
 * Draws a ring of twelve 30° sectors, green for indices in the calibrated list and grey otherwise,
 * plus two needles from the centre: a longer red one for the sensor heading and a shorter blue one
 * for the gyro heading. setSouth only stores the values; they appear on the next draw.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Compass of the calibration dialog: a ring whose sectors fill as the engine reports them
 * calibrated, and two needles, the magnetic (sensor) heading and the gyro heading.
 */
public class CompassView extends View {
    private static final int SECTORS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float sensorDegree;
    private float gyroDegree;
    private List<Integer> sensors = new ArrayList<>();

    public CompassView(Context context) {
        super(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** sensors: indices of the calibrated sectors (0..11, 30° each) */
    public void setSouth(float sensorDegree, float gyroDegree, List<Integer> sensors) {
        this.sensorDegree = sensorDegree;
        this.gyroDegree = gyroDegree;
        // The list is kept by reference, not copied; null becomes an empty list so onDraw can call
        // contains.
        this.sensors = sensors == null ? new ArrayList<Integer>() : sensors;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 90% of the smaller half-size; with a stroke of r/6 the ring's outer edge
        // reaches 0.975 of it, so the ring stays inside the view.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
        ring.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 6);
        for (int i = 0; i < SECTORS; i++) {
            paint.setColor(sensors.contains(i) ? Color.GREEN : Color.GRAY);
            // Canvas angles run clockwise from three o'clock, so -90 puts sector 0 at twelve
            // o'clock; drawing 28 of each 30 degrees leaves a 2° gap.
            canvas.drawArc(ring, i * 30 - 90, 28, false, paint);
        }
        paint.setStrokeWidth(r / 20);
        drawNeedle(canvas, cx, cy, r * 0.8f, sensorDegree, Color.RED);
        drawNeedle(canvas, cx, cy, r * 0.6f, gyroDegree, Color.BLUE);
    }

    private void drawNeedle(Canvas canvas, float cx, float cy, float len, float degree, int color) {
        // Subtracting 90 makes 0° point up; with y growing downward, 90° points right.
        double a = Math.toRadians(degree - 90);
        paint.setColor(color);
        canvas.drawLine(cx, cy, cx + (float) (len * Math.cos(a)), cy + (float) (len * Math.sin(a)), paint);
    }
}
