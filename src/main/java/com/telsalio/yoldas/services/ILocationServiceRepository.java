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
     * The visible area is given by its south, west, north and east edges, plus the most users to
     * return.
     */
    OperationResult GetOnlineUsers(double southLatitude, double westLongitude, double northLatitude, double eastLongitude, int totalResultCount);
    OperationResult MakeUserOffline();
}
