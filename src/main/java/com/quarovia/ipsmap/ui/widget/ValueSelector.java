/*
 * Stacks a plus button over a minus button and keeps an integer clamped to a range. Each press
 * steps the value by one through setValue, and the listener hears only of presses that actually
 * changed it.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * "+" and "−" buttons stepping an integer inside [min, max]; the map uses it for its zoom level.
 */
public class ValueSelector extends LinearLayout {
    public interface IntValueListener {
        void onValueChanged(int value);
    }

    /**
     * Only max is initialised here, to Integer.MAX_VALUE, so min and value both start at 0.
     */
    private int value, min, max = Integer.MAX_VALUE;
    private IntValueListener listener;

    public ValueSelector(Context context) {
        this(context, null);
    }

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> step(1));
        Button minus = new Button(context);
        minus.setText("\u2212");
        minus.setOnClickListener(v -> step(-1));
        addView(plus);
        addView(minus);
    }

    /**
     * The stored value is not re-clamped here; it moves into the new range on the next setValue or
     * button press.
     */
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void setValue(int value) {
        // With min 1 and max 18, 25 becomes 18 and -3 becomes 1; if min exceeds max, the result is
        // always min.
        this.value = Math.max(min, Math.min(max, value));
    }

    public int getValue() {
        return value;
    }

    public void setIntValueListener(IntValueListener listener) {
        this.listener = listener;
    }

    private void step(int delta) {
        int old = value;
        setValue(value + delta);
        // A press at either end of the range leaves the value unchanged and fires nothing;
        // setValue itself never notifies.
        if (value != old && listener != null) listener.onValueChanged(value);
    }
}
