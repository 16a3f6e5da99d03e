package com.telsalio.yoldas.services;

import com.google.android.gms.maps.model.LatLng;
import com.telsalio.yoldas.entities.OperationResult;

/**
 * Location operations; each reports its outcome through an OperationResult.
 */
public interface ILocationServiceRepository {
    OperationResult GetCountries();
    OperationResult UpdateUserLocation(double currentLatitude, double currentLongitude);
    OperationResult CalculateRouteWithPlaceCoordinates(LatLng source, LatLng destination);
    OperationResult CalculateRouteWithPlaceNames(String source, String destination);
    /**
     * The visible area is given by its top-left and bottom-right corners, plus the zoom level.
     */
    OperationResult GetOnlineUsers(double topLeftLatitude, double topLeftLongitude, double bottomRightLatitude, double bottomRightLongitude, int zoomLevel);
    OperationResult MakeUserOffline();
}
