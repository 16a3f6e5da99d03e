// Stand-in for Google Play services' MarkerOptions (com.google.android.gms:play-services-maps), not
// served here.
package com.google.android.gms.maps.model;

/**
 * A null position is kept here; Google's MarkerOptions throws IllegalArgumentException instead.
 */
public final class MarkerOptions {
    private LatLng _position;
    private String _title;
    private BitmapDescriptor _icon;

    public MarkerOptions position(LatLng position) {
        _position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        _title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        _icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return _position;
    }

    public String getTitle() {
        return _title;
    }

    public BitmapDescriptor getIcon() {
        return _icon;
    }
}
