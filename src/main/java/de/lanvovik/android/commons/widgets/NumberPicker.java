/*
 * A horizontal row of a minus button, a number text and a plus button. Clicks step the value by
 * one within the bounds. setCurrent only stores a clamped value, so callers must call
 * refreshDisplay to show it.
 */
package de.lanvovik.android.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A number between a lower and an upper bound, changed with a minus and a plus button. */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

    private final Button minus, plus;
    private final TextView text;
    private int start, end = 100, current;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(this);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setMinEms(3);
        plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(this);
        addView(minus);
        addView(text);
        addView(plus);
    }

    /** A range of percent, 0 to 100. */
    public void setupRange() {
        start = 0;
        end = 100;
        // Re-clamps the stored value into the new bounds.
        setCurrent(current);
    }

    public void setCurrent(int value) {
        // With bounds 0 and 100, 150 is stored as 100 and -5 is stored as 0.
        current = Math.max(start, Math.min(end, value));
    }

    public int getCurrent() {
        return current;
    }

    public void refreshDisplay() {
        text.setText(String.valueOf(current));
    }

    @Override
    public void onClick(View v) {
        // Any view other than plus counts as minus. At a bound the step is clamped away, so the
        // value stays.
        setCurrent(current + (v == plus ? 1 : -1));
        refreshDisplay();
    }
}
