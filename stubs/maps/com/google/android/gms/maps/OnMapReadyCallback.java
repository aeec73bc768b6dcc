// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
