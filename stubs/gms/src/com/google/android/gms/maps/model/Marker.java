// Stand-in for Google Play services' Marker (com.google.android.gms:play-services-maps), not served
// here: a marker on a GoogleMap, which shows it as a view; equality is identity.
package com.google.android.gms.maps.model;

public final class Marker {
    /** What a marker asks of the map that shows it (stand-in only). */
    public interface Host {
        void onMarkerMoved(Marker marker);

        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker, boolean show);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host _host;
    private final String _title;
    private LatLng _position;

    public Marker(Host host, MarkerOptions options) {
        _host = host;
        _title = options.getTitle();
        _position = options.getPosition();
    }

    public LatLng getPosition() {
        return _position;
    }

    public void setPosition(LatLng position) {
        _position = position;
        _host.onMarkerMoved(this);
    }

    public String getTitle() {
        return _title;
    }

    public void remove() {
        _host.removeMarker(this);
    }

    public void showInfoWindow() {
        _host.showInfoWindow(this, true);
    }

    public void hideInfoWindow() {
        _host.showInfoWindow(this, false);
    }

    public boolean isInfoWindowShown() {
        return _host.isInfoWindowShown(this);
    }
}
