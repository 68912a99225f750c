/*
 * Draws a flat green or grey fill with no label or thumb, unlike the library's labelled switch.
 */
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

import unnamed.OnToggleListener;

/**
 * Stand-in for the toggle switch library (not served): a tap flips it and tells the listener.
 * Drawn as one solid bar, green when on and grey when off.
 */
public class LabeledSwitch extends ToggleableView {
    private OnToggleListener onToggledListener;

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnToggledListener(OnToggleListener listener) {
        this.onToggledListener = listener;
    }

    @Override
    public boolean performClick() {
        isOn = !isOn;
        invalidate();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(isOn ? Color.rgb(76, 175, 80) : Color.rgb(158, 158, 158));
    }
}
