// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps.model;

/**
 * Compares by identity, unlike the SDK's value equality.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) { this.target = target; this.zoom = zoom; }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        public Builder target(LatLng t) { target = t; return this; }
        public Builder zoom(float z) { zoom = z; return this; }
        public CameraPosition build() { return new CameraPosition(target, zoom); }
    }
}
