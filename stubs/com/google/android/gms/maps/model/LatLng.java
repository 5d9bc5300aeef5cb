// Stand-in for the Google Maps API, which renders through Google Play services and cannot run here:
// it keeps what the app gives the map and draws nothing (see README).
package com.google.android.gms.maps.model;

/**
 * Equality is by identity here; the real LatLng compares coordinates.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ")";
    }
}
