// Stand-in for the Google Maps API, which renders through Google Play services and cannot run here:
// it keeps what the app gives the map and draws nothing (see README).
package com.google.android.gms.maps;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Holds the markers, circles and lines on it and its camera, and logs each change. */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final String TAG = "GoogleMap";

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Object> shapes = new ArrayList<Object>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget;
    private float zoom;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(this, options));
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(this, options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options));
    }

    private <T> T add(T shape) {
        shapes.add(shape);
        Log.d(TAG, "add " + shape);
        return shape;
    }

    /** Called by Marker.remove() and Circle.remove(). */
    public void remove(Object shape) {
        // The real GoogleMap has no such public method.
        if (shapes.remove(shape)) {
            Log.d(TAG, "remove " + shape);
        }
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            // Any zoom is stored as given, while the real map clamps it to its minimum and maximum
            // zoom level.
            zoom = update.zoom;
        }
        Log.d(TAG, "camera " + cameraTarget + " zoom " + zoom);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        // Moves at once and calls onFinish before returning, while the real map animates and calls
        // back when done.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setMapType(int type) {
        mapType = type;
        Log.d(TAG, "map type " + type);
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        Log.d(TAG, "traffic " + enabled);
    }

    /** Nothing is drawn, so no info window is shown and the adapter is not kept. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** What the map holds now, in the order it was added: markers, circles and lines. */
    public List<Object> getShapes() {
        return new ArrayList<Object>(shapes);
    }

    /**
     * getCameraTarget and getZoom exist only in this stub; the real map gives getCameraPosition.
     */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    public int getMapType() {
        return mapType;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    @Override
    public String toString() {
        return "map type " + mapType + ", traffic " + trafficEnabled + ", camera " + cameraTarget
                + " zoom " + zoom + ", shapes " + shapes;
    }
}
