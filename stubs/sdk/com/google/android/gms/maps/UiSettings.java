// Stand-in for Google Maps' UiSettings (com.google.android.gms.maps): whether the map takes
// gestures.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean mAllGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }
}
