// Stand-in for Google Play services' LatLngBounds (com.google.android.gms:play-services-maps), not served
// here: a latitude/longitude rectangle; it may cross the 180th meridian (southwest.longitude > northeast.longitude).
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Grows a rectangle over the included points, east or west whichever way adds less longitude. */
    public static final class Builder {
        private double _south = Double.POSITIVE_INFINITY, _north = Double.NEGATIVE_INFINITY;
        private double _west = Double.NaN, _east = Double.NaN;

        public Builder include(LatLng point) {
            _south = Math.min(_south, point.latitude);
            _north = Math.max(_north, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(_west)) {
                _west = lng;
                _east = lng;
            } else if (!(_west <= _east ? _west <= lng && lng <= _east : lng >= _west || lng <= _east)) {
                if ((_west - lng + 360.0) % 360.0 < (lng - _east + 360.0) % 360.0) {
                    _west = lng;
                } else {
                    _east = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(_west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(_south, _west), new LatLng(_north, _east));
        }
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
