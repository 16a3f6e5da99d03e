// Stand-in for Google Play services' Projection (com.google.android.gms:play-services-maps), not served
// here: Web-Mercator maths between the map view's pixels and LatLng for one camera position; the world is
// 256 px * 2^zoom wide and the camera target sits at the centre of the view less the map padding.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final LatLng _target;
    private final double _worldSize, _centerX, _centerY;
    private final int _width, _height;

    Projection(CameraPosition camera, int width, int height, int[] padding) {
        _target = camera.target;
        _worldSize = 256.0 * Math.pow(2.0, camera.zoom);
        _width = width;
        _height = height;
        _centerX = padding[0] + (width - padding[0] - padding[2]) / 2.0;
        _centerY = padding[1] + (height - padding[1] - padding[3]) / 2.0;
    }

    /** Longitude as a fraction of the world width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the top (about 85.05 N). */
    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - worldX(_target.longitude);
        dx -= Math.floor(dx + 0.5); // the nearest copy of the world
        double dy = worldY(location.latitude) - worldY(_target.latitude);
        return new Point((int) Math.round(_centerX + dx * _worldSize), (int) Math.round(_centerY + dy * _worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    LatLng at(double x, double y) {
        double wx = worldX(_target.longitude) + (x - _centerX) / _worldSize;
        double wy = Math.max(0.0, Math.min(1.0, worldY(_target.latitude) + (y - _centerY) / _worldSize));
        return new LatLng(latitudeOf(wy), wx * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = at(0, _height), nearRight = at(_width, _height);
        LatLng farLeft = at(0, 0), farRight = at(_width, 0);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
