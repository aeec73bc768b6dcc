// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

// A null field keeps the camera's current value.
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) { this.target = target; this.zoom = zoom; }
}
