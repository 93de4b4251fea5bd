/*
 * Row of four equal-width number boxes, each limited to one character, read together as one code.
 * A text watcher on each box moves focus to the next box once it holds a digit; getValue joins the
 * boxes' text in order.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Four one-digit boxes for a group's join code; typing a digit moves to the next box.
 */
public class Pinview extends LinearLayout {
    private static final int LENGTH = 4;
    private final EditText[] boxes = new EditText[LENGTH];

    public Pinview(Context context) {
        this(context, null);
    }

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < LENGTH; i++) {
            // Copied into a final local so each watcher refers to its own box's successor.
            final int next = i + 1;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s) {
                    // The last box has no successor, and deleting a digit leaves focus where it
                    // is.
                    if (s.length() == 1 && next < LENGTH) boxes[next].requestFocus();
                }
            });
            boxes[i] = box;
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** the digits entered so far */
    public String getValue() {
        StringBuilder sb = new StringBuilder();
        // Empty boxes add nothing, so boxes "1", "", "3", "" give "13"; check for length 4 before
        // using the code.
        for (EditText box : boxes) sb.append(box.getText());
        return sb.toString();
    }

    /** clears the boxes (called when the join dialog closes) */
    public void a() {
        // Clearing leaves each box empty, so the watcher moves no focus; focus is then put back on
        // the first box.
        for (EditText box : boxes) box.setText("");
        boxes[0].requestFocus();
    }
}
