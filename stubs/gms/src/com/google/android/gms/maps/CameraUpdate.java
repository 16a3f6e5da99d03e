// Stand-in for Google Play services' CameraUpdate (com.google.android.gms:play-services-maps), not
// served here: a camera move that GoogleMap works out when it applies it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition _position;
    final LatLngBounds _bounds;
    final int _padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        _position = position;
        _bounds = bounds;
        _padding = padding;
    }
}
