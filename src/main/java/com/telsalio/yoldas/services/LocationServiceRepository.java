/*
 * Wraps the location web service. Each public method builds a JSON request and sends it through
 * postToService, which adds the current user's credentials and language and posts it to the
 * service URL plus an operation path. readResultStatus then copies the reply's status, and on
 * failure its message, into a new OperationResult. When the status is true and the reply carries
 * data, a JSONHelper converter turns ResultValue into countries, map users or a route. Any
 * exception is logged, and the OperationResult goes back holding whatever was set before the
 * failure.
 */
package com.telsalio.yoldas.services;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.helpers.JSONHelper;
import com.telsalio.yoldas.helpers.LanguageHelper;
import com.telsalio.yoldas.helpers.ServiceHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Location web service calls: user location, online users, countries and routes.
 */
public class LocationServiceRepository implements ILocationServiceRepository {

    private Context _context = null;
    private ServiceHelper _serviceHelper = null;
    /**
     * Holds the base URL plus the prefix. setServiceUrl builds it once, and each call appends its
     * own operation path to it.
     */
    private String _webServiceUrl = null;
    private String _servicePrefix = "/location-service";

    public LocationServiceRepository(Context context, ServiceHelper serviceHelper) {
        _context = context;
        _serviceHelper = serviceHelper;
        // This call must follow the assignment of _serviceHelper, which setServiceUrl reads.
        // Reversed, it would throw a NullPointerException.
        setServiceUrl();
    }

    private void setServiceUrl() {
        // If GetServiceUrl returns a base B, countries are fetched from
        // B/location-service/get-countries and routes from
        // B/location-service/calculate-route-with-....
        _webServiceUrl = _serviceHelper.GetServiceUrl() + _servicePrefix;
    }

    @Override
    public OperationResult GetCountries() {
        OperationResult operationResult = new OperationResult();
        try {
            // The body starts empty, but postToService still adds the language and, when a user is
            // logged in, the credentials.
            JSONObject resultObject = postToService("/get-countries", new JSONObject());
            // ResultValue is read only when the status is true. On false the message is set
            // instead and no value is set.
            if (readResultStatus(resultObject, operationResult))
                operationResult.set_resultValue(JSONHelper.ConvertJSONArrayToCountryList(resultObject.getJSONArray("ResultValue")));
        } catch (Exception ex) {
            // A network, JSON or conversion failure ends here. For example, if only the list
            // conversion throws, the caller gets a result whose status is already true but which
            // has no value.
            Log.e("yoldas", "GetCountries failed", ex);
        }
        return operationResult;
    }

    @Override
    public OperationResult UpdateUserLocation(double currentLatitude, double currentLongitude) {
        OperationResult operationResult = new OperationResult();
        try {
            JSONObject postData = new JSONObject();
            postData.put("Latitude", currentLatitude);
            postData.put("Longitude", currentLongitude);
            // Only the status is read here; any ResultValue in the reply is ignored.
            readResultStatus(postToService("/update-user-location", postData), operationResult);
        } catch (Exception ex) {
            Log.e("yoldas", "UpdateUserLocation failed", ex);
        }
        return operationResult;
    }

    @Override
    public OperationResult CalculateRouteWithPlaceCoordinates(LatLng source, LatLng destination) {
        OperationResult operationResult = new OperationResult();
        try {
            JSONObject postData = new JSONObject();
            postData.put("StartLatitude", source.latitude);
            postData.put("StartLongitude", source.longitude);
            postData.put("EndLatitude", destination.latitude);
            postData.put("EndLongitude", destination.longitude);
            // readRoute sets the status and, on success, converts the route object.
            readRoute(postToService("/calculate-route-with-place-coordinates", postData), operationResult);
        } catch (Exception ex) {
            Log.e("yoldas", "CalculateRouteWithPlaceCoordinates failed", ex);
        }
        return operationResult;
    }

    @Override
    public OperationResult CalculateRouteWithPlaceNames(String source, String destination) {
        OperationResult operationResult = new OperationResult();
        try {
            JSONObject postData = new JSONObject();
            postData.put("StartPlaceName", source);
            postData.put("EndPlaceName", destination);
            readRoute(postToService("/calculate-route-with-place-names", postData), operationResult);
        } catch (Exception ex) {
            Log.e("yoldas", "CalculateRouteWithPlaceNames failed", ex);
        }
        return operationResult;
    }

    /**
     * The caller passes the visible area as south, west, north and east edges and the most users
     * to return.
     */
    @Override
    public OperationResult GetOnlineUsers(double southLatitude, double westLongitude, double northLatitude, double eastLongitude, int totalResultCount) {
        OperationResult operationResult = new OperationResult();
        try {
            JSONObject postData = new JSONObject();
            postData.put("SouthLatitude", southLatitude);
            postData.put("WestLongitude", westLongitude);
            postData.put("NorthLatitude", northLatitude);
            postData.put("EastLongitude", eastLongitude);
            postData.put("TotalResultCount", totalResultCount);
            JSONObject resultObject = postToService("/get-online-users", postData);
            if (readResultStatus(resultObject, operationResult))
                operationResult.set_resultValue(JSONHelper.ConvertJSONArrayToMapUserObjectList(resultObject.getJSONArray("ResultValue")));
        } catch (Exception ex) {
            Log.e("yoldas", "GetOnlineUsers failed", ex);
        }
        return operationResult;
    }

    @Override
    public OperationResult MakeUserOffline() {
        OperationResult operationResult = new OperationResult();
        try {
            // The body starts empty; the user is identified only by the credentials that
            // postToService adds.
            readResultStatus(postToService("/make-user-offline", new JSONObject()), operationResult);
        } catch (Exception ex) {
            Log.e("yoldas", "MakeUserOffline failed", ex);
        }
        return operationResult;
    }

    private void readRoute(JSONObject resultObject, OperationResult operationResult) throws Exception {
        // ResultValue is a single JSON object here, not an array as it is for countries and users.
        if (readResultStatus(resultObject, operationResult))
            operationResult.set_resultValue(JSONHelper.ConvertJSONObjectToRoute(resultObject.getJSONObject("ResultValue")));
    }

    // sets the status, and the message when it failed; true when it succeeded
    private boolean readResultStatus(JSONObject resultObject, OperationResult operationResult) throws Exception {
        // getBoolean throws if ResultStatus is missing. The calling method's catch then returns a
        // result with nothing set.
        boolean resultStatus = resultObject.getBoolean("ResultStatus");
        operationResult.set_resultStatus(resultStatus);
        if (!resultStatus)
            operationResult.set_message(resultObject.getString("Message"));
        return resultStatus;
    }

    // posts the user's credentials and language with the given data, returns the reply
    private JSONObject postToService(String operation, JSONObject postData) throws Exception {
        // A new client is created for each call, so no connection state is shared between calls.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(_webServiceUrl + operation);
        post.setHeader("Accept", "application/json");
        post.setHeader("Content-Type", "application/json");

        // the countries are also asked for on the register screen, before any login
        User user = UserHelper.GetUser();
        if (user != null) {
            // The credentials go into the body, not the headers. They overwrite any same-named
            // keys the caller put in postData, which is changed in place.
            postData.put("UserId", user.get_id());
            postData.put("UserName", user.get_userName());
            postData.put("Password", user.get_password());
        }
        // The language is added whether or not a user is logged in.
        postData.put("Language", LanguageHelper.GetLanguageCode());
        // The body is encoded as UTF-8 so non-ASCII text, such as place names, reaches the server
        // unchanged.
        post.setEntity(new StringEntity(postData.toString(), "UTF-8"));

        // Whatever the status code, the body is parsed as JSON. A body that is not a JSON object
        // throws JSONException into the calling method's catch.
        HttpResponse response = client.execute(post);
        return new JSONObject(EntityUtils.toString(response.getEntity()));
    }
}
