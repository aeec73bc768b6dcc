// Plain stand-in for the Google Maps SDK (no renderer here).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude, longitude;

    /**
     * Stored as given; the SDK clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }

    @Override public boolean equals(Object o) {
        return o instanceof LatLng && Double.compare(((LatLng) o).latitude, latitude) == 0
                && Double.compare(((LatLng) o).longitude, longitude) == 0;
    }

    @Override public int hashCode() { return Double.hashCode(latitude) * 31 + Double.hashCode(longitude); }

    @Override public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }
}
