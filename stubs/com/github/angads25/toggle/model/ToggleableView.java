/*
 * Keeps only the on state.
 */
package com.github.angads25.toggle.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the toggle switch library (not served): a view that is on or off.
 */
public abstract class ToggleableView extends View {
    protected boolean isOn;

    public ToggleableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOn() {
        return isOn;
    }
}
