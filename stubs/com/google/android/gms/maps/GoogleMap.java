// Stand-in for Google Maps' GoogleMap (play-services-maps; it needs the Google Play services app,
// which the device lacks here). Nothing is drawn or fetched: the map keeps its markers and camera
// target and zoom, and shows the markers' titles, one a line, in its fragment's TextView, updated
// on every clear and addMarker. Camera moves take effect at once (animateCamera does not animate).
package com.google.android.gms.maps;

import android.text.TextUtils;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private TextView view;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        render();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /** Set by SupportMapFragment when its view is made (null when it is destroyed). */
    void setView(TextView view) {
        this.view = view;
        render();
    }

    private void render() {
        if (view == null) {
            return;
        }
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle() == null ? "" : marker.getTitle());
        }
        view.setText(TextUtils.join("\n", titles));
    }
}
