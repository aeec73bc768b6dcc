// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    /**
     * Target and zoom only; the SDK also sets bearing and tilt.
     */
    public static CameraUpdate newCameraPosition(CameraPosition p) { return new CameraUpdate(p.target, p.zoom); }
    public static CameraUpdate newLatLngZoom(LatLng l, float zoom) { return new CameraUpdate(l, zoom); }
    public static CameraUpdate newLatLng(LatLng l) { return new CameraUpdate(l, null); }
}
