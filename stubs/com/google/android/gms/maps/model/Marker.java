// Stand-in for the Google Maps API, which renders through Google Play services and cannot run here:
// it keeps what the app gives the map and draws nothing (see README).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    /**
     * Set once from the options, as this stub has no setPosition, which the real Marker has.
     */
    private final LatLng position;
    private final BitmapDescriptor icon;
    private String title;
    private String snippet;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    @Override
    public String toString() {
        return "Marker " + position + " " + icon + " \"" + title + "\""
                + (snippet == null ? "" : " \"" + snippet.trim().replace('\n', ';') + "\"");
    }
}
