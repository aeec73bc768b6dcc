// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.google.android.gms.maps.model.*;
import java.util.*;

public class GoogleMap {
    public interface OnCameraChangeListener { void onCameraChange(CameraPosition position); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    View view; // set by SupportMapFragment
    private final Handler main = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraChangeListener cameraListener;
    private OnMarkerClickListener markerListener;

    GoogleMap(View view) { this.view = view; }

    public CameraPosition getCameraPosition() { return camera; }

    // The camera moves at once; as on a device, the listener and the end of an animation are told
    // afterwards, on the main thread.
    public void moveCamera(CameraUpdate u) { animateCamera(u, null); }

    public void animateCamera(CameraUpdate u) { animateCamera(u, null); }

    public void animateCamera(CameraUpdate u, CancelableCallback cb) {
        CameraPosition moved = new CameraPosition(u.target != null ? u.target : camera.target, u.zoom != null ? u.zoom : camera.zoom);
        camera = moved;
        main.post(() -> {
            if (cameraListener != null) cameraListener.onCameraChange(moved);
            if (cb != null) cb.onFinish();
        });
    }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerListener = l; }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o);
        markers.add(m);
        return m;
    }

    /**
     * Removes markers only. The SDK's clear also removes polylines, polygons, circles and
     * overlays, none of which this stub can add.
     */
    public void clear() { markers.clear(); }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationEnabled(boolean on) {} // no location layer to draw
    public Location getMyLocation() { return null; } // no location layer
    public Projection getProjection() { return new Projection(view, camera); }

    // For the launcher and tests: a user viewing and tapping the map.
    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }
    public boolean clickMarker(Marker m) { return markerListener != null && markerListener.onMarkerClick(m); }
}
