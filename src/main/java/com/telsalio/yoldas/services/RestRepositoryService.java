package com.telsalio.yoldas.services;

import android.content.Context;
import android.util.Log;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.UserSetting;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.JSONHelper;
import com.telsalio.yoldas.helpers.LanguageHelper;
import com.telsalio.yoldas.helpers.ServiceHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RestRepositoryService implements IRestRepositoryService {
    
    private Context _context = null;
    private ServiceHelper _serviceHelper = null;
    private String _webServiceUrl = null;
    private String _servicePrefix = "/rest";

    public RestRepositoryService(Context context, ServiceHelper serviceHelper) {
        _context = context;
        _serviceHelper = serviceHelper;
        // set the service url
        setServiceUrl();
    }

    private void setServiceUrl() {
        // build the service url
        _webServiceUrl = _serviceHelper.GetServiceUrl() + _servicePrefix;
    }

    @Override
    public User signUp(User user) {
        User returnUser = null;
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for sign up
                String signUpServiceUrl = _webServiceUrl + "/sign-up";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(signUpServiceUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the sign up parameter
                JSONObject signUpJson = new JSONObject();
                signUpJson.put("UserName", user.get_userName());
                signUpJson.put("Email", user.get_email());
                signUpJson.put("Name", user.get_name());
                signUpJson.put("Surname", user.get_surname());
                signUpJson.put("PhoneNumber", user.get_phoneNumber());
                signUpJson.put("Password", user.get_password());
                signUpJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(signUpJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONObject jsonUser = new JSONObject(strResponse);
                // get the user result
                returnUser = JSONHelper.ConvertJSONObjectToUser(jsonUser);
            }
        }
        catch (Exception ex) {
            Log.d("Yoldas", String.valueOf(ex.getMessage()));
        }
        return returnUser;
    }

    @Override
    public OperationResult UpdateUserProfile(String oldUserName, String password, String name, String surname, String newUserName, String newEmail, int countryId, String phoneNumber) {
        OperationResult returnResult = new OperationResult();
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for profile update
                String profileUpdateServiceUrl = _webServiceUrl + "/update-user-profile";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(profileUpdateServiceUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserName", oldUserName);
                requestJson.put("Password", password);
                requestJson.put("Name", name);
                requestJson.put("Surname", surname);
                requestJson.put("NewUserName", newUserName);
                requestJson.put("Email", newEmail);
                requestJson.put("CountryId", countryId);
                requestJson.put("PhoneNumber", phoneNumber);
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONObject jsonResponse = new JSONObject(strResponse);
                // check the result object is not null
                if (jsonResponse != null) {
                    // get the operation result status
                    boolean resultStatus = jsonResponse.getBoolean("ResultStatus");
                    // set the result status
                    returnResult.set_resultStatus(resultStatus);
                    if (resultStatus == Boolean.FALSE) {
                        // operation detailed message
                        String strMessage = jsonResponse.getString("Message");
                        returnResult.set_message(strMessage);
                    }
                    else {
                        // user profile update action successful
                        // get the json object of user
                        JSONObject userJsonObject = jsonResponse.getJSONObject("ResultValue");
                        // convert to user entity
                        User user = JSONHelper.ConvertJSONObjectToUser(userJsonObject);
                        // add user object to results
                        returnResult.set_resultValue(user);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return returnResult;
    }

    @Override
    public OperationResult LoginWithFacebook(String facebookId, String firstName, String lastName, String email) {
        OperationResult returnResult = new OperationResult();
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for facebook login
                String loginFacebookServiceUrl = _webServiceUrl + "/login-with-facebook";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(loginFacebookServiceUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject facebookJson = new JSONObject();
                facebookJson.put("FacebookId", facebookId);
                facebookJson.put("Email", email);
                facebookJson.put("Name", firstName);
                facebookJson.put("Surname", lastName);
                facebookJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(facebookJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONObject jsonResponse = new JSONObject(strResponse);
                // check the result object is not null
                if (jsonResponse != null) {
                    // get the operation result status
                    boolean resultStatus = jsonResponse.getBoolean("ResultStatus");
                    // set the result status
                    returnResult.set_resultStatus(resultStatus);
                    if (resultStatus == Boolean.FALSE) {
                        // operation detailed message
                        String strMessage = jsonResponse.getString("Message");
                        returnResult.set_message(strMessage);
                    }
                    else {
                        // facebook login successful
                        // get the json object of user
                        JSONObject userJsonObject = jsonResponse.getJSONObject("ResultValue");
                        // convert to user entity
                        User user = JSONHelper.ConvertJSONObjectToUser(userJsonObject);
                        // add user object to results
                        returnResult.set_resultValue(user);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.d("yoldas", String.valueOf(ex.getMessage()));
        }
        return returnResult;
    }

    @Override
    public User login(String username, String password) {
        User returnUser = null;
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for login
                String loginServiceUrl = _webServiceUrl + "/login";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(loginServiceUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the login parameters
                JSONObject loginJson = new JSONObject();
                loginJson.put("UserName", username);
                loginJson.put("Password", password);
                loginJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(loginJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONObject jsonUser = new JSONObject(strResponse);
                // get the user result
                returnUser = JSONHelper.ConvertJSONObjectToUser(jsonUser);
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return returnUser;
    }

    @Override
    public boolean CheckIfUserNameAlreadyExists(int userId, String userName) {
        boolean returnValue = false;
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for user name check
                String isUserNameExistsUrl = _webServiceUrl + "/username-exists";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(isUserNameExistsUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", userId);
                requestJson.put("UserName", userName);
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF-8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // get the result string
                returnValue = Boolean.parseBoolean(strResponse);
            }
        }
        catch (Exception ex) {
            Log.d("yoldas", String.valueOf(ex.getMessage()));
        }
        return returnValue;
    }

    @Override
    public boolean CheckIfEmailAlreadyExists(int userId, String email) {
        boolean returnValue = false;
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for email check
                String isEmailExistsUrl = _webServiceUrl + "/email-exists";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(isEmailExistsUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", userId);
                requestJson.put("Email", email);
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // get the result string
                returnValue = Boolean.parseBoolean(strResponse);
            }
        }
        catch (Exception ex) {
            Log.d("yoldas", String.valueOf(ex.getMessage()));
        }
        return returnValue;
    }

    @Override
    public boolean ResetUserPassword(String email) {
        boolean returnValue = false;
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for password reset
                String passwordResetServiceUrl = _webServiceUrl + "/reset-user-password";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(passwordResetServiceUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("Email", email);
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // get the result status
                returnValue = Boolean.parseBoolean(strResponse);
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
        return returnValue;
    }

    @Override
    public boolean ChangeUserPassword(String oldPassword, String newPassword) {
        boolean returnValue = false;
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for password change
                String changeUserPasswordUrl = _webServiceUrl + "/change-user-password";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(changeUserPasswordUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", UserHelper.GetUser().get_id());
                requestJson.put("UserName", UserHelper.GetUser().get_userName());
                requestJson.put("Password", oldPassword);
                requestJson.put("NewPassword", newPassword);
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // get the result status
                returnValue = Boolean.parseBoolean(strResponse);
            }
        }
        catch (Exception ex) {
            Log.d("yoldas", String.valueOf(ex.getMessage()));
        }
        return returnValue;
    }

    @Override
    public String GetCityNameByLatLng(double latitude, double longitude) {
        String returnValue = "";
        try {
            // build the service url
            String serviceUrl = AppConstants.GEOCODING_URL + "?latlng=";
            String cityInfoServiceUrl = serviceUrl + latitude + "," + longitude + "&sensor=true&language=" + LanguageHelper.GetLanguageCode();
            // create http client and get object
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(cityInfoServiceUrl);
            // set the header content
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("Content-Type", "application/json");
            // execute the get
            HttpResponse response = httpClient.execute(httpGet);
            // get the response string
            String strResponse = EntityUtils.toString(response.getEntity());
            // create json from response string
            JSONObject jsonAddress = new JSONObject(strResponse);
            // get cities info structure
            if (jsonAddress.has("results")) {
                // get the results array
                JSONArray jsonAddressArray = jsonAddress.getJSONArray("results");
                if (jsonAddressArray.length() > 0) {
                    // get the first object
                    jsonAddress = jsonAddressArray.getJSONObject(0);
                    // get the address components
                    if (jsonAddress.has("address_components")){
                        jsonAddressArray = jsonAddress.getJSONArray("address_components");
                        for (int i = 0; i < jsonAddressArray.length(); i++) {
                            // get the city: the component typed as the first-level administrative area
                            jsonAddress = jsonAddressArray.getJSONObject(i);
                            JSONArray jsonTypes = jsonAddress.optJSONArray("types");
                            for (int t = 0; jsonTypes != null && t < jsonTypes.length(); t++) {
                                if ("administrative_area_level_1".equals(jsonTypes.getString(t)) && jsonAddress.has("long_name")) {
                                    returnValue = jsonAddress.getString("long_name");
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return returnValue;
    }

    @Override
    public boolean UpdateUserSettings(UserSetting userSetting) {
        boolean returnValue = false;
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for user settings update
                String userSettingsUpdateUrl = _webServiceUrl + "/update-user-settings";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(userSettingsUpdateUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", userSetting.get_user().get_id());
                requestJson.put("UserName", userSetting.get_user().get_userName());
                requestJson.put("Password", userSetting.get_user().get_password());
                requestJson.put("DefaultLocationLatitude", userSetting.get_defaultLocationLatitude());
                requestJson.put("DefaultLocationLongitude", userSetting.get_defaultLocationLongitude());
                requestJson.put("DefaultLocationName", userSetting.get_defaultLocationName());
                requestJson.put("NotificationRadius", userSetting.get_notificationRadius());
                requestJson.put("PushNotificationsAllowed", userSetting.get_notificationsAllowed() ? 1 : 0);
                requestJson.put("SoundEnabled", userSetting.is_soundEnabled() ? 1 : 0);
                requestJson.put("VibrationEnabled", userSetting.is_vibrationEnabled() ? 1 : 0);
                requestJson.put("UserMapVisibilityMode", userSetting.getMapVisibility().getValue());
                requestJson.put("MapMessagingMode", userSetting.getMapMessagingMode().getValue());
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                returnValue = Boolean.parseBoolean(strResponse);
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return returnValue;
    }

    @Override
    public OperationResult AddNewRoadEntry(RoadEntry roadEntry) {
        OperationResult operationResult = new OperationResult();
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for adding a road entry
                String addRoadEntryUrl = _webServiceUrl + "/add-new-road-entry";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(addRoadEntryUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", UserHelper.GetUser().get_id());
                requestJson.put("UserName", UserHelper.GetUser().get_userName());
                requestJson.put("Password", UserHelper.GetUser().get_password());
                requestJson.put("Latitude", roadEntry.get_latitude());
                requestJson.put("Longitude", roadEntry.get_longitude());
                requestJson.put("EntryType", roadEntry.get_entryType());
                requestJson.put("Comment", roadEntry.get_comment());
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONObject jsonResponse = new JSONObject(strResponse);
                // check the result object is not null
                if (jsonResponse != null) {
                    // get the operation result status
                    boolean resultStatus = jsonResponse.getBoolean("ResultStatus");
                    // set the result status
                    operationResult.set_resultStatus(resultStatus);
                    if (resultStatus == Boolean.FALSE) {
                        // operation detailed message
                        String strMessage = jsonResponse.getString("Message");
                        operationResult.set_message(strMessage);
                    }
                    else {
                        RoadEntry addedRoadEntry = JSONHelper.ConvertJSONObjectToRoadEntry(jsonResponse.getJSONObject("ResultValue"));
                        operationResult.set_resultValue(addedRoadEntry);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return operationResult;
    }

    @Override
    public OperationResult DeleteRoadEntry(RoadEntry roadEntry) {
        OperationResult operationResult = new OperationResult();
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for deleting a road entry
                String deleteRoadEntryUrl = _webServiceUrl + "/delete-road-entry";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(deleteRoadEntryUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", UserHelper.GetUser().get_id());
                requestJson.put("UserName", UserHelper.GetUser().get_userName());
                requestJson.put("Password", UserHelper.GetUser().get_password());
                requestJson.put("RoadEntryId", roadEntry.getId());
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONObject jsonResponse = new JSONObject(strResponse);
                // check the result object is not null
                if (jsonResponse != null) {
                    // get the operation result status
                    boolean resultStatus = jsonResponse.getBoolean("ResultStatus");
                    // set the result status
                    operationResult.set_resultStatus(resultStatus);
                    if (resultStatus == Boolean.FALSE) {
                        // operation detailed message
                        String strMessage = jsonResponse.getString("Message");
                        operationResult.set_message(strMessage);
                    }
                    else {
                        JSONObject jsonUser = jsonResponse.getJSONObject("ResultValue");
                        if (jsonUser != null) {
                            // convert json to user
                            User returnUser = JSONHelper.ConvertJSONObjectToUser(jsonUser);
                            operationResult.set_resultValue(returnUser);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return operationResult;
    }

    @Override
    public OperationResult VerifyRoadEntry(RoadEntry roadEntry) {
        OperationResult operationResult = new OperationResult();
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for verifying a road entry
                String verifyRoadEntryUrl = _webServiceUrl + "/verify-road-entry";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(verifyRoadEntryUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", UserHelper.GetUser().get_id());
                requestJson.put("UserName", UserHelper.GetUser().get_userName());
                requestJson.put("Password", UserHelper.GetUser().get_password());
                requestJson.put("RoadEntryId", roadEntry.getId());
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONObject jsonResponse = new JSONObject(strResponse);
                // check the result object is not null
                if (jsonResponse != null) {
                    // get the operation result status
                    boolean resultStatus = jsonResponse.getBoolean("ResultStatus");
                    // set the result status
                    operationResult.set_resultStatus(resultStatus);
                    if (resultStatus == Boolean.FALSE) {
                        // operation detailed message
                        String strMessage = jsonResponse.getString("Message");
                        operationResult.set_message(strMessage);
                    }
                    else {
                        List<Object> returnList = new ArrayList<Object>();
                        JSONObject jsonResultValue = jsonResponse.getJSONObject("ResultValue");
                        // get verified road entry object
                        RoadEntry returnRoadEntry = JSONHelper.ConvertJSONObjectToRoadEntry(jsonResultValue.getJSONObject("VerifiedRoadEntry"));
                        returnList.add(returnRoadEntry);
                        // get the user points
                        int userPoints = jsonResultValue.getInt("UserPoint");
                        returnList.add(userPoints);
                        // get the user rank
                        int userRank = jsonResultValue.getInt("UserRank");
                        returnList.add(userRank);
                        // set the result value
                        operationResult.set_resultValue(returnList);
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return operationResult;
    }

    @Override
    public List<RoadEntry> GetRoadEntries(double latitude, double longitude, int notificationRadius, int totalEntryCount) {
        List<RoadEntry> roadEntries = new ArrayList<RoadEntry>();
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for road entries
                String roadEntriesServiceUrl = _webServiceUrl + "/get-road-entries";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(roadEntriesServiceUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", UserHelper.GetUser().get_id());
                requestJson.put("UserName", UserHelper.GetUser().get_userName());
                requestJson.put("Password", UserHelper.GetUser().get_password());
                requestJson.put("Latitude", latitude);
                requestJson.put("Longitude", longitude);
                requestJson.put("NotificationRadius", notificationRadius);
                requestJson.put("TotalEntryCount", totalEntryCount);
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONArray jsonResponse = new JSONArray(strResponse);
                roadEntries = JSONHelper.ConvertJSONArrayToRoadEntryList(jsonResponse);
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return roadEntries;
    }

    @Override
    public List<RoadEntry> GetRoadEntriesWithPaging(double latitude, double longitude, int notificationRadius, int fromRoadEntryId, int totalEntryCount) {
        List<RoadEntry> roadEntries = new ArrayList<RoadEntry>();
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for paged road entries
                String roadEntriesServiceUrl = _webServiceUrl + "/get-road-entries-paged";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(roadEntriesServiceUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", UserHelper.GetUser().get_id());
                requestJson.put("UserName", UserHelper.GetUser().get_userName());
                requestJson.put("Password", UserHelper.GetUser().get_password());
                requestJson.put("Latitude", latitude);
                requestJson.put("Longitude", longitude);
                requestJson.put("NotificationRadius", notificationRadius);
                requestJson.put("FromRoadEntryId", fromRoadEntryId);
                requestJson.put("TotalEntryCount", totalEntryCount);
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                // create json from response string
                JSONArray jsonResponse = new JSONArray(strResponse);
                roadEntries = JSONHelper.ConvertJSONArrayToRoadEntryList(jsonResponse);
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return roadEntries;
    }

    @Override
    public boolean UpdateUserGCMRegId(UserSetting userSetting) {
        boolean returnValue = false;
        try {
            if (_webServiceUrl != null && !_webServiceUrl.isEmpty()) {
                // service url for GCM registration id update
                String userSettingsUpdateUrl = _webServiceUrl + "/update-user-gcm-reg-id";
                // create http client and post object
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(userSettingsUpdateUrl);
                // set the header content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-Type", "application/json");
                // create the request parameters
                JSONObject requestJson = new JSONObject();
                requestJson.put("UserId", userSetting.get_user().get_id());
                requestJson.put("UserName", userSetting.get_user().get_userName());
                requestJson.put("Password", userSetting.get_user().get_password());
                requestJson.put("GCMRegistrationId", userSetting.get_gcmRegistrationId());
                requestJson.put("AppVersion", userSetting.get_appVersion());
                requestJson.put("Language", LanguageHelper.GetLanguageCode());
                // create string entity with UTF8 format
                StringEntity stringEntity = new StringEntity(requestJson.toString(), "UTF8");
                httpPost.setEntity(stringEntity);
                // execute the post
                HttpResponse response = httpClient.execute(httpPost);
                // get the response string
                String strResponse = EntityUtils.toString(response.getEntity());
                returnValue = Boolean.parseBoolean(strResponse);
            }
        }
        catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
        return returnValue;
    }
}
