// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps.model;

// Only position and snippet reach the Marker.
public final class MarkerOptions {
    LatLng position;
    String snippet;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    /**
     * These drop their argument; the SDK keeps it.
     */
    public MarkerOptions draggable(boolean d) { return this; }
    public MarkerOptions icon(BitmapDescriptor i) { return this; }
    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions snippet(String s) { snippet = s; return this; }
}
