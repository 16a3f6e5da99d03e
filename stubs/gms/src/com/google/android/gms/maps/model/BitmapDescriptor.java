// Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms:play-services-maps), not
// served here: a marker image, held as a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int _resourceId;

    BitmapDescriptor(int resourceId) {
        _resourceId = resourceId;
    }

    /** The drawable the map shows for a marker with this icon (stand-in only). */
    public int getResourceId() {
        return _resourceId;
    }
}
