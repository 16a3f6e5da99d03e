// Stand-in for Google Play services' CameraPosition (com.google.android.gms:play-services-maps), not
// served here: the point the map is centred on and its zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng _target;
        private float _zoom;

        public Builder target(LatLng target) {
            _target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            _zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(_target, _zoom);
        }
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
