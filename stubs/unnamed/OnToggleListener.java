/*
 * Called after the state flips.
 */
package unnamed;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * Stand-in part of the toggle switch library (not served): told when a switch flips.
 */
public interface OnToggleListener {
    void onSwitched(ToggleableView toggleableView, boolean isOn);
}
