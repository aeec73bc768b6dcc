// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps;

// Renderer widgets only; nothing stored.
public final class UiSettings {
    UiSettings() {}

    public void setCompassEnabled(boolean on) {}
    public void setRotateGesturesEnabled(boolean on) {}
    public void setMyLocationButtonEnabled(boolean on) {}
}
