// Stand-in for the Google Maps API, which renders through Google Play services and cannot run here:
// it keeps what the app gives the map and draws nothing (see README).
package com.google.android.gms.maps;

import android.util.Log;

public final class UiSettings {
    private boolean zoomControlsEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        Log.d(GoogleMap.TAG, "zoom controls " + enabled);
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
