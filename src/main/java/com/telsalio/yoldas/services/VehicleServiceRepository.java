/*
 * Wraps the vehicle endpoints of a remote JSON web service: reference lists (vehicle types,
 * brands, models, colors, engine and expense types), the user's vehicle and its image, and expense
 * records. Every public method runs the same steps: build a URL from the base fixed in the
 * constructor, POST a JSON body that starts with the current user's id, name and password from
 * UserHelper, read the reply as a JSON object and copy it into a fresh OperationResult. The reply
 * must hold a boolean ResultStatus, a Message when that status is false, and a ResultValue when a
 * method reads one, which JSONHelper turns into entity objects. Any exception is logged and ends
 * the method, and whatever the OperationResult holds at that point is returned, so callers get a
 * result object and no exception.
 */
package com.telsalio.yoldas.services;

import android.content.Context;
import android.util.Log;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.common.Color;
import com.telsalio.yoldas.entities.vehicle.EngineType;
import com.telsalio.yoldas.entities.vehicle.UserVehicle;
import com.telsalio.yoldas.entities.vehicle.VehicleBrand;
import com.telsalio.yoldas.entities.vehicle.VehicleExpense;
import com.telsalio.yoldas.entities.vehicle.VehicleExpenseType;
import com.telsalio.yoldas.entities.vehicle.VehicleModel;
import com.telsalio.yoldas.entities.vehicle.VehicleType;
import com.telsalio.yoldas.helpers.JSONHelper;
import com.telsalio.yoldas.helpers.LanguageHelper;
import com.telsalio.yoldas.helpers.ServiceHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state between requests apart from the base URL built at construction; each call creates
 * its own HTTP client, request and result, so one instance can serve many calls in a row.
 */
public class VehicleServiceRepository implements IVehicleServiceRepository{
    private Context _context = null;
    private ServiceHelper _serviceHelper = null;
    /**
     * Base address for every endpoint in this class, set only by setServiceUrl; each method
     * appends its own path, such as "/get-colors".
     */
    private String _webServiceUrl = null;
    /**
     * Path segment placed after the helper's service URL, so a base of X gives X +
     * "/vehicle-service", and every endpoint path is appended after that.
     */
    private String _servicePrefix = "/vehicle-service";

    public VehicleServiceRepository(Context context, ServiceHelper serviceHelper)
    {
        _context = context;
        _serviceHelper = serviceHelper;
        // Must run after _serviceHelper is assigned, because setServiceUrl reads it; moving this
        // call above that assignment would throw a NullPointerException in the constructor.
        setServiceUrl();
    }

    private void setServiceUrl()
    {
        // Computed once, so a later change to the helper's service URL is not seen by an existing
        // instance; a new repository must be built to pick it up.
        _webServiceUrl = _serviceHelper.GetServiceUrl() + _servicePrefix;
    }

    /**
     * Fetches the list of vehicle types; on success the result value is a List<VehicleType> built
     * from the ResultValue array, on a false status it carries the server's Message instead.
     */
    @Override
    public OperationResult GetVehicleTypes()
    {
        OperationResult operationResult = new OperationResult();

        try {
            // When no base URL is set, no request is made and the OperationResult is returned
            // exactly as its constructor left it.
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                String queryUrl = _webServiceUrl + "/get-vehicle-types";

                // A new client per call means no connection or cookie state is shared between
                // calls or methods.
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                // The body is sent as JSON and the reply is parsed as JSON below, so both headers
                // match what the rest of the method does.
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                // The user is read from UserHelper on every put, so credentials always reflect the
                // user at call time; if GetUser returns null this throws, no request is sent, and
                // the catch block returns the untouched result.
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                // The lookup calls for types, colors, engine types, expense types, the user
                // vehicle, the report data and the expense list send a Language code; the brand,
                // model, save and delete calls do not.
                postData.put("Language", LanguageHelper.GetLanguageCode());

                // The UTF-8 charset makes non-ASCII characters in names or text reach the server
                // as UTF-8 bytes.
                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                // Blocks the calling thread until the reply arrives; the HTTP status code is never
                // inspected, so an error page is parsed like any other body.
                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                // A body that is empty or not a JSON object makes this constructor throw a
                // JSONException, which ends the method through the catch block.
                JSONObject resultObject = new JSONObject(responseString);

                if (resultObject != null) {

                    // getBoolean throws when ResultStatus is missing or not boolean-like, in which
                    // case nothing has been copied into the result yet.
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    // The status is stored before the value is parsed, so if the ResultValue step
                    // throws, the caller sees a true status with no result value.
                    operationResult.set_resultStatus(resultStatus);

                    if (!resultStatus) {
                        // On a false status only the message is filled in; a reply without a
                        // Message key throws here after the false status has already been stored.
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    } else {
                        // getJSONArray throws if ResultValue is missing, null or not an array,
                        // which leaves the true status set and no value.
                        JSONArray arrVehicleTypes = resultObject.getJSONArray("ResultValue");
                        List<VehicleType> vehicleTypeList = JSONHelper.ConvertJSONArrayToVehicleTypeList(arrVehicleTypes);

                        operationResult.set_resultValue(vehicleTypeList);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // String.valueOf turns a null exception message into the text "null", so Log.e always
            // receives a string; the exception itself is not passed on.
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        // Reached on every path: success, server-reported failure, skipped request and caught
        // exception all return the same object.
        return operationResult;
    }

    /**
     * Asks for the brands that belong to one vehicle type; the id is forwarded unchecked, so zero
     * or an unknown id is left for the server to answer, typically with a false status or an empty
     * array.
     */
    @Override
    public OperationResult GetVehicleBrands(int vehicleTypeId)
    {
        OperationResult operationResult = new OperationResult();

        try{
            if(_webServiceUrl != null && !_webServiceUrl.isEmpty())
            {
                String queryUrl = _webServiceUrl + "/get-vehicle-brands-by-type";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                // Unlike GetVehicleTypes this body carries no Language code, only credentials and
                // the type filter.
                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                // The key is "VehicleType" but the value is the numeric type id, sent as a JSON
                // number.
                postData.put("VehicleType", vehicleTypeId);

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if(resultObject != null)
                {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    operationResult.set_resultStatus(resultStatus);

                    if(!resultStatus)
                    {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                    else
                    {
                        JSONArray arrVehicleBrands = resultObject.getJSONArray("ResultValue");
                        // Conversion of each array element is delegated to JSONHelper; an empty
                        // array gives whatever JSONHelper returns for no elements.
                        List<VehicleBrand> vehicleBrandList = JSONHelper.ConvertJSONArrayToVehicleBrandList(arrVehicleBrands);

                        operationResult.set_resultValue(vehicleBrandList);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Narrows models by both vehicle type and brand, so a caller first picks a type, then a brand
     * from GetVehicleBrands, then passes both ids here.
     */
    @Override
    public OperationResult GetVehicleModels(int vehicleTypeId, int vehicleBrandId)
    {
        OperationResult operationResult = new OperationResult();

        try{
            if(_webServiceUrl != null && !_webServiceUrl.isEmpty())
            {
                String queryUrl = _webServiceUrl + "/get-vehicle-models-by-brand-and-type";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("VehicleType", vehicleTypeId);
                // Both filters are sent together; the server receives them as separate numbers and
                // no check is made here that the brand belongs to the type.
                postData.put("VehicleBrand", vehicleBrandId);

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if(resultObject != null)
                {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    operationResult.set_resultStatus(resultStatus);

                    if(!resultStatus)
                    {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                    else
                    {
                        JSONArray arrVehicleModels = resultObject.getJSONArray("ResultValue");
                        List<VehicleModel> vehicleModelList = JSONHelper.ConvertJSONArrayToVehicleModelList(arrVehicleModels);

                        operationResult.set_resultValue(vehicleModelList);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Same request shape as GetVehicleTypes, including the Language code; on success the value is
     * a List<Color> converted by JSONHelper.
     */
    @Override
    public OperationResult GetColors()
    {
        OperationResult operationResult = new OperationResult();

        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                String queryUrl = _webServiceUrl + "/get-colors";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if (resultObject != null) {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    operationResult.set_resultStatus(resultStatus);

                    if (!resultStatus) {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    } else {
                        JSONArray arrColors = resultObject.getJSONArray("ResultValue");
                        List<Color> colorList = JSONHelper.ConvertJSONArrayToColorList(arrColors);

                        operationResult.set_resultValue(colorList);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Same request shape as GetColors; on success the value is a List<EngineType>.
     */
    @Override
    public OperationResult GetEngineTypes()
    {
        OperationResult operationResult = new OperationResult();

        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                String queryUrl = _webServiceUrl + "/get-engine-types";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if (resultObject != null) {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    operationResult.set_resultStatus(resultStatus);

                    if (!resultStatus) {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    } else {
                        JSONArray arrEngineTypes = resultObject.getJSONArray("ResultValue");
                        List<EngineType> engineTypeList = JSONHelper.ConvertJSONArrayToEngineTypeList(arrEngineTypes);

                        operationResult.set_resultValue(engineTypeList);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Reads the current user's single vehicle; the reply's ResultValue is one JSON object rather
     * than an array.
     */
    @Override
    public OperationResult GetUserVehicle()
    {
        OperationResult operationResult = new OperationResult();

        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                String queryUrl = _webServiceUrl + "/get-user-vehicle";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if (resultObject != null) {

                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    operationResult.set_resultStatus(resultStatus);

                    if (!resultStatus) {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    } else if(!resultObject.isNull("ResultValue")){
                        JSONObject objectUserVehicle = resultObject.getJSONObject("ResultValue");
                        // The converted UserVehicle is stored as the result value; callers must
                        // cast it back from the OperationResult.
                        UserVehicle userVehicle = JSONHelper.ConvertJSONObjectToUserVehicle(objectUserVehicle);

                        operationResult.set_resultValue(userVehicle);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Sends a UserVehicle to the server by flattening it into ids and plain numbers, and on
     * success returns the vehicle object the server sends back.
     */
    @Override
    public OperationResult SaveUserVehicle(UserVehicle userVehicle)
    {
        OperationResult operationResult = new OperationResult();

        try{
            if(_webServiceUrl != null && !_webServiceUrl.isEmpty())
            {
                String queryUrl = _webServiceUrl + "/save-user-vehicle";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                // The vehicle's own id is sent as it is; the server decides how to treat it.
                postData.put("VehicleId", userVehicle.getId());
                // Model, color and engine type must all be non-null: a null one throws a
                // NullPointerException while the body is built, so no request is sent and the
                // result is returned unchanged.
                postData.put("ModelId", userVehicle.getModel().getId());
                postData.put("ColorId", userVehicle.getColor().getId());
                postData.put("EngineTypeId", userVehicle.getEngineType().getId());
                // Model year and seat count are sent as plain numbers, without any range check
                // here.
                postData.put("ModelYear", userVehicle.getModelYear());
                postData.put("SeatCount", userVehicle.getSeatCount());

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if(resultObject != null)
                {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);

                    if(!resultStatus)
                    {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                    else
                    {
                        // Unlike GetUserVehicle there is no isNull check, so a success reply whose
                        // ResultValue is null or absent throws here, leaving a true status and no
                        // value.
                        JSONObject objectUserVehicle = resultObject.getJSONObject("ResultValue");
                        operationResult.set_resultValue(JSONHelper.ConvertJSONObjectToUserVehicle(objectUserVehicle));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Uploads an image for the user's vehicle as one string field; success is reported only
     * through the status, and no result value is ever set.
     */
    @Override
    public OperationResult SaveUserVehicleImage(String imageString)
    {
        OperationResult operationResult = new OperationResult();

        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                String queryUrl = _webServiceUrl + "/save-vehicle-image";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                // The string is placed in the JSON body unchanged, so the caller decides its
                // encoding; with Android's org.json a null string removes the key instead of
                // sending a JSON null.
                postData.put("VehicleImage", imageString);

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                // Only the status and, on failure, the message are read; any ResultValue in the
                // reply is ignored.
                if (resultObject != null) {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);

                    if (!resultStatus) {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Same request shape as GetColors; on success the value is a List<VehicleExpenseType>
     * converted from the ResultValue array.
     */
    @Override
    public OperationResult GetVehicleExpenseTypes()
    {
        OperationResult operationResult = new OperationResult();

        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                String queryUrl = _webServiceUrl + "/get-vehicle-expense-types";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if (resultObject != null) {

                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    operationResult.set_resultStatus(resultStatus);

                    if (!resultStatus) {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    } else {
                        JSONArray arrExpenseTypes = resultObject.getJSONArray("ResultValue");
                        List<VehicleExpenseType> vehicleExpenseTypes = JSONHelper.ConvertJSONArrayToVehicleExpenseTypeList(arrExpenseTypes);

                        operationResult.set_resultValue(vehicleExpenseTypes);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Saves one expense by sending its id, the id of its expense type, its amount and its
     * description; like the image upload, a success reply sets only the status.
     */
    @Override
    public OperationResult SaveVehicleExpense(VehicleExpense vehicleExpense)
    {
        OperationResult operationResult = new OperationResult();

        try{
            if(_webServiceUrl != null && !_webServiceUrl.isEmpty())
            {
                String queryUrl = _webServiceUrl + "/save-vehicle-expense";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("VehicleExpenseId", vehicleExpense.getId());
                // The expense type must be non-null, or the body cannot be built and the method
                // returns without sending anything.
                postData.put("ExpenseTypeId", vehicleExpense.getExpenseType().getId());
                postData.put("Amount", vehicleExpense.getAmount());
                // With Android's org.json, a null description removes the Description key from the
                // body rather than sending an empty value.
                postData.put("Description", vehicleExpense.getDescription());

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if(resultObject != null)
                {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);

                    if(!resultStatus)
                    {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Requests the expense list used for the report; the body carries no date range, only
     * credentials and the Language code.
     */
    @Override
    public OperationResult GetVehicleExpenseReportData()
    {
        OperationResult operationResult = new OperationResult();

        try{
            if(_webServiceUrl != null && !_webServiceUrl.isEmpty())
            {
                String queryUrl = _webServiceUrl + "/get-vehicle-expense-report-data";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if(resultObject != null)
                {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    operationResult.set_resultStatus(resultStatus);

                    if(!resultStatus)
                    {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                    else
                    {
                        JSONArray arrExpenses = resultObject.getJSONArray("ResultValue");
                        // Uses the same converter as GetVehicleExpenses, so both methods return
                        // List<VehicleExpense> values of the same shape.
                        List<VehicleExpense> vehicleExpenses = JSONHelper.ConvertJSONArrayToVehicleExpenseList(arrExpenses);

                        operationResult.set_resultValue(vehicleExpenses);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Fetches the expenses between two dates; the dates are sent as text and any filtering is done
     * by the server, with no check here that fromDate comes before toDate.
     */
    @Override
    public OperationResult GetVehicleExpenses(Date fromDate, Date toDate)
    {
        OperationResult operationResult = new OperationResult();

        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                String queryUrl = _webServiceUrl + "/get-vehicle-expenses";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("Language", LanguageHelper.GetLanguageCode());

                // The pattern yields a two-digit day, a two-digit month and a four-digit year
                // separated by dots, with leading zeros, in the device's default time zone; a new
                // formatter is made per call, so no formatter is shared between calls.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                // A null fromDate or toDate throws here, before the request is sent, and the
                // method returns the unchanged result through the catch block.
                postData.put("FromDate", dateFormat.format(fromDate));
                postData.put("ToDate", dateFormat.format(toDate));

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                if (resultObject != null) {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");

                    operationResult.set_resultStatus(resultStatus);

                    if (!resultStatus) {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    } else {
                        // A success reply must carry an array even when no expenses fall in the
                        // range; a null ResultValue throws and leaves the true status set.
                        JSONArray arrExpenses = resultObject.getJSONArray("ResultValue");
                        List<VehicleExpense> vehicleExpenses = JSONHelper.ConvertJSONArrayToVehicleExpenseList(arrExpenses);

                        operationResult.set_resultValue(vehicleExpenses);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }

    /**
     * Deletes one expense by its id; as with the other write calls, success is signalled only by
     * the status, and a failure carries the server's Message.
     */
    @Override
    public OperationResult DeleteVehicleExpense(int vehicleExpenseId)
    {
        OperationResult operationResult = new OperationResult();

        try{
            if(_webServiceUrl != null && !_webServiceUrl.isEmpty())
            {
                String queryUrl = _webServiceUrl + "/delete-vehicle-expense";

                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);

                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");

                JSONObject postData = new JSONObject();
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                // Only the id is sent; the expense itself is not looked up or checked locally
                // before the request.
                postData.put("VehicleExpenseId", vehicleExpenseId);

                StringEntity entity = new StringEntity(postData.toString(), "UTF-8");

                post.setEntity(entity);

                HttpResponse response = client.execute(post);

                String responseString = EntityUtils.toString(response.getEntity());

                JSONObject resultObject = new JSONObject(responseString);

                // No ResultValue is read for a delete, so a successful result never carries a
                // value.
                if(resultObject != null)
                {
                    boolean resultStatus = resultObject.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);

                    if(!resultStatus)
                    {
                        String resultMessage = resultObject.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Network failures, malformed replies and missing keys all end here with the same log
            // line, so the log message is the only way to tell them apart.
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }

        return operationResult;
    }
}
