// Stand-in for the Google Maps API, which renders through Google Play services and cannot run here:
// it keeps what the app gives the map and draws nothing (see README).
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Holds no map and has no remove, unlike the real Polyline.
 */
public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    @Override
    public String toString() {
        return "Polyline " + options.points + " color 0x" + Integer.toHexString(options.color);
    }
}
