// Stand-in for the Google Maps API, which renders through Google Play services and cannot run here:
// it keeps what the app gives the map and draws nothing (see README).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {
    private final GoogleMap map;
    private final CircleOptions options;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }

    /**
     * Reads the CircleOptions live, so later edits to them show here, unlike a real Circle.
     */
    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    @Override
    public String toString() {
        return "Circle " + options.center + " radius " + options.radius;
    }
}
