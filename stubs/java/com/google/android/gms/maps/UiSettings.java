/*
 * Stand-in for Google Maps' UiSettings: only whether the gestures are on.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean gesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
