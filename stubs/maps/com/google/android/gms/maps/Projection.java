// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

// Web Mercator; the camera target sits at the view centre.
public final class Projection {
    private final View view;
    private final CameraPosition camera;

    Projection(View view, CameraPosition camera) { this.view = view; this.camera = camera; }

    public Point toScreenLocation(LatLng p) {
        // Bearing and tilt, which the SDK's projection takes into account, play no part here.
        double s = 256 * Math.pow(2, camera.zoom);
        double w = view == null ? 0 : view.getWidth(), h = view == null ? 0 : view.getHeight();
        return new Point((int) Math.round(w / 2 + (x(p) - x(camera.target)) * s),
                (int) Math.round(h / 2 + (y(p) - y(camera.target)) * s));
    }

    private static double x(LatLng l) { return (l.longitude + 180) / 360; }

    private static double y(LatLng l) {
        double s = Math.sin(Math.toRadians(l.latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
