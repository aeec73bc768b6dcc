// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String snippet;

    // Public because GoogleMap is in another package.
    public Marker(MarkerOptions o) { position = o.position; snippet = o.snippet; }

    public String getSnippet() { return snippet; }
    /**
     * Fixed here; SDK markers can move.
     */
    public LatLng getPosition() { return position; }
}
