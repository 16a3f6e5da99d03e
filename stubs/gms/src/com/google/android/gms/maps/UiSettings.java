// Stand-in for Google Play services' UiSettings (com.google.android.gms:play-services-maps), not served
// here: only the my-location button changes what the map view shows.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap _map;
    boolean _myLocationButtonEnabled = true;
    boolean _compassEnabled = true;
    boolean _rotateGesturesEnabled = true;
    boolean _zoomControlsEnabled = false;

    UiSettings(GoogleMap map) {
        _map = map;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        _myLocationButtonEnabled = enabled;
        _map.updateMyLocationButton();
    }

    public void setCompassEnabled(boolean enabled) {
        _compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        _rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        _zoomControlsEnabled = enabled;
    }
}
