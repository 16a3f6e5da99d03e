package com.telsalio.yoldas.helpers;

import android.util.Log;

import com.telsalio.yoldas.dal.dao.Friend;
import com.telsalio.yoldas.dal.dao.FriendshipRequest;
import com.telsalio.yoldas.entities.MapMessagingMode;
import com.telsalio.yoldas.entities.MapUserObject;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.UserMapVisibility;
import com.telsalio.yoldas.entities.UserSetting;
import com.telsalio.yoldas.entities.common.Color;
import com.telsalio.yoldas.entities.common.Country;
import com.telsalio.yoldas.entities.geomodels.Direction;
import com.telsalio.yoldas.entities.geomodels.Distance;
import com.telsalio.yoldas.entities.geomodels.Duration;
import com.telsalio.yoldas.entities.geomodels.Location;
import com.telsalio.yoldas.entities.geomodels.Route;
import com.telsalio.yoldas.entities.vehicle.EngineType;
import com.telsalio.yoldas.entities.vehicle.UserVehicle;
import com.telsalio.yoldas.entities.vehicle.VehicleBrand;
import com.telsalio.yoldas.entities.vehicle.VehicleExpense;
import com.telsalio.yoldas.entities.vehicle.VehicleExpenseType;
import com.telsalio.yoldas.entities.vehicle.VehicleModel;
import com.telsalio.yoldas.entities.vehicle.VehicleType;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHelper {

    public static User ConvertJSONObjectToUser(JSONObject objectUser){

        User user=new User();

        try {
            if (!objectUser.isNull("Id")){
                user.set_id(objectUser.getInt("Id"));
            }

            if (!objectUser.isNull("UserName")){
                user.set_userName(objectUser.getString("UserName"));
            }

            if (!objectUser.isNull("Email")){
                user.set_email(objectUser.getString("Email"));
            }

            if (!objectUser.isNull("Name")){
                user.set_name(objectUser.getString("Name"));
            }

            if (!objectUser.isNull("Surname")){
                user.set_surname(objectUser.getString("Surname"));
            }

            if (!objectUser.isNull("BirthDay")){
                user.set_birthDay(new SimpleDateFormat("yyyy-MM-dd").parse(objectUser.getString("BirthDay")));
            }

            if (!objectUser.isNull("Nation")){
                user.set_nation(objectUser.getString("Nation"));
            }

            if (!objectUser.isNull("Sex")){
                user.set_sex(objectUser.getString("Sex"));
            }

            if (!objectUser.isNull("PhoneNumber")){
                user.set_phoneNumber(objectUser.getString("PhoneNumber"));
            }

            if (!objectUser.isNull("Password")){
                user.set_password(objectUser.getString("Password"));
            }

            if (!objectUser.isNull("Rank")){
                user.set_rank(objectUser.getInt("Rank"));
            }

            if (!objectUser.isNull("Point")){
                user.set_point(objectUser.getInt("Point"));
            }

            if (!objectUser.isNull("CountryId")){
                Country country=new Country();
                country.setId(objectUser.getInt("CountryId"));
                user.set_country(country);
            }

            if (!objectUser.isNull("settings")){
                JSONObject objectSettings=objectUser.getJSONObject("settings");
                if (objectSettings!=null){
                    UserSetting settings=ConvertJSONObjectToUserSetting(objectSettings);
                    settings.set_user(user);
                    user.set_settings(settings);
                }
            }

        }catch (Exception ex) {
            Log.d("yoldas",String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return user;
    }

    public static UserSetting ConvertJSONObjectToUserSetting(JSONObject objectUserSettings){

        UserSetting settings=new UserSetting();

        try {
            if (!objectUserSettings.isNull("Id")){
                settings.set_id(objectUserSettings.getInt("Id"));
            }

            if (!objectUserSettings.isNull("UserId")){
                settings.set_userId(objectUserSettings.getInt("UserId"));
            }

            if (!objectUserSettings.isNull("DefaultLocationLatitude")){
                settings.set_defaultLocationLatitude(objectUserSettings.getDouble("DefaultLocationLatitude"));
            }

            if (!objectUserSettings.isNull("DefaultLocationLongitude")){
                settings.set_defaultLocationLongitude(objectUserSettings.getDouble("DefaultLocationLongitude"));
            }

            if (!objectUserSettings.isNull("DefaultLocationName")){
                settings.set_defaultLocationName(objectUserSettings.getString("DefaultLocationName"));
            }

            if (!objectUserSettings.isNull("NotificationRadius")){
                settings.set_notificationRadius(objectUserSettings.getInt("NotificationRadius"));
            }

            if (!objectUserSettings.isNull("GCMRegistrationId")){
                settings.set_gcmRegistrationId(objectUserSettings.getString("GCMRegistrationId"));
            }

            if (!objectUserSettings.isNull("PushNotificationsAllowed")){
                String pushNotificationsAllowed=objectUserSettings.getString("PushNotificationsAllowed");
                if (pushNotificationsAllowed!=null && !pushNotificationsAllowed.isEmpty()){
                    settings.set_notificationsAllowed(pushNotificationsAllowed.equals("\u0001"));
                }
            }

            if (!objectUserSettings.isNull("SoundEnabled")){
                String soundEnabled=objectUserSettings.getString("SoundEnabled");
                if (soundEnabled!=null && !soundEnabled.isEmpty()){
                    settings.set_soundEnabled(soundEnabled.equals("\u0001"));
                }
            }

            if (!objectUserSettings.isNull("VibrationEnabled")){
                String vibrationEnabled=objectUserSettings.getString("VibrationEnabled");
                if (vibrationEnabled!=null && !vibrationEnabled.isEmpty()){
                    settings.set_vibrationEnabled(vibrationEnabled.equals("\u0001"));
                }
            }

            if (!objectUserSettings.isNull("UserMapVisibilityMode")){
                int mapVisibilityMode=objectUserSettings.getInt("UserMapVisibilityMode");
                settings.setMapVisibility(new UserMapVisibility(mapVisibilityMode, UserHelper.getMapVisibilityDescription(mapVisibilityMode)));
            }

            if (!objectUserSettings.isNull("MapMessagingMode")){
                int mapMessagingMode=objectUserSettings.getInt("MapMessagingMode");
                settings.setMapMessagingMode(new MapMessagingMode(mapMessagingMode, UserHelper.getMapMessagingModeDescription(mapMessagingMode)));
            }

        } catch (Exception e) {
            Log.d("yoldas",String.valueOf(e.getMessage()));
        }
        return settings;
    }

    public static RoadEntry ConvertJSONObjectToRoadEntry(JSONObject objectRoadEntry){

        RoadEntry roadEntry=new RoadEntry();

        try {

            if (!objectRoadEntry.isNull("Id")){
            roadEntry.setId(objectRoadEntry.getInt("Id"));
            }

            if (!objectRoadEntry.isNull("Latitude")){
                roadEntry.set_latitude(objectRoadEntry.getDouble("Latitude"));
            }

            if (!objectRoadEntry.isNull("Longitude")){
                roadEntry.set_longitude(objectRoadEntry.getDouble("Longitude"));
            }

            if (!objectRoadEntry.isNull("Type")){
                roadEntry.set_entryType(objectRoadEntry.getInt("Type"));
            }

            if (!objectRoadEntry.isNull("OnTime")){
                roadEntry.set_onTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(objectRoadEntry.getString("OnTime")));
            }

            if (!objectRoadEntry.isNull("Comment")){
                roadEntry.set_comment(objectRoadEntry.getString("Comment"));
            }

            if (!objectRoadEntry.isNull("Address")){
                roadEntry.set_address(objectRoadEntry.getString("Address"));
            }

            if (!objectRoadEntry.isNull("VerifyCount")){
                roadEntry.set_verifyCount(objectRoadEntry.getInt("VerifyCount"));
            }

            if (!objectRoadEntry.isNull("user")){
                JSONObject objectUser=objectRoadEntry.getJSONObject("user");
                roadEntry.set_user(JSONHelper.ConvertJSONObjectToUser(objectUser));
            }

        } catch (Exception ex) {
            Log.d("Error",String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return roadEntry;
    }

    public static List<RoadEntry> ConvertJSONArrayToRoadEntryList(JSONArray arrayRoadEntry){

        List<RoadEntry> roadEntryList=new ArrayList<>();

        try {
            for (int i=0;i<arrayRoadEntry.length();i++)
            {
             RoadEntry roadEntry=JSONHelper.ConvertJSONObjectToRoadEntry(arrayRoadEntry.getJSONObject(i));
                roadEntryList.add(roadEntry);
            }
        } catch (Exception e) {
            Log.d("Yoldas",String.valueOf(e.getMessage()));
        }
        return roadEntryList;
    }

    public static Route ConvertJSONObjectToRoute(JSONObject objectRoute) {
        Route route = new Route();

        try {

            if (!objectRoute.isNull("StartLocation")) {
                JSONObject objStartLocation = objectRoute.getJSONObject("StartLocation");
                Location startLocation = JSONHelper.ConvertJSONObjectToLocation(objStartLocation);
                route.set_startLocation(startLocation);
            }

            if (!objectRoute.isNull("EndLocation")) {
                JSONObject objEndLocation = objectRoute.getJSONObject("EndLocation");
                Location endLocation = JSONHelper.ConvertJSONObjectToLocation(objEndLocation);
                route.set_endLocation(endLocation);
            }

            if (!objectRoute.isNull("Distance")) {
                JSONObject objDistance = objectRoute.getJSONObject("Distance");
                Distance distance = JSONHelper.ConvertJSONObjectToDistance(objDistance);
                route.set_distance(distance);
            }

            if (!objectRoute.isNull("Duration")) {
                JSONObject objDuration = objectRoute.getJSONObject("Duration");
                Duration duration = JSONHelper.ConvertJSONObjectToDuration(objDuration);
                route.set_duration(duration);
            }

            if (!objectRoute.isNull("Steps")) {

                List<Direction> steps = new ArrayList<>();
                JSONArray arrSteps = objectRoute.getJSONArray("Steps");

                if (null != arrSteps && arrSteps.length() > 0) {

                    for (int i = 0; i < arrSteps.length(); i++) {
                        JSONObject objStep = arrSteps.getJSONObject(i);
                        Direction direction = JSONHelper.ConvertJSONObjectToDirection(objStep);
                        steps.add(direction);
                    }
                }
                route.set_steps(steps);
            }

            if (!objectRoute.isNull("PolylinePoints")){
                route.set_polylinePoints(objectRoute.getString("PolylinePoints"));
            }

        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return route;
    }

    public static Direction ConvertJSONObjectToDirection(JSONObject objectDirection) {
        Direction direction = new Direction();

        try {

            if (!objectDirection.isNull("StartLocation")) {
                JSONObject objStartLocation = objectDirection.getJSONObject("StartLocation");
                Location startLocation = JSONHelper.ConvertJSONObjectToLocation(objStartLocation);
                direction.set_startLocation(startLocation);
            }

            if (!objectDirection.isNull("EndLocation")) {
                JSONObject objEndLocation = objectDirection.getJSONObject("EndLocation");
                Location endLocation = JSONHelper.ConvertJSONObjectToLocation(objEndLocation);
                direction.set_endLocation(endLocation);
            }

            if (!objectDirection.isNull("Distance")) {
                JSONObject objDistance = objectDirection.getJSONObject("Distance");
                Distance distance = JSONHelper.ConvertJSONObjectToDistance(objDistance);
                direction.set_distance(distance);
            }

            if (!objectDirection.isNull("Duration")) {
                JSONObject objDuration = objectDirection.getJSONObject("Duration");
                Duration duration = JSONHelper.ConvertJSONObjectToDuration(objDuration);
                direction.set_duration(duration);
            }

            if (!objectDirection.isNull("Instructions")) {
                direction.set_instructions(objectDirection.getString("Instructions"));
            }

        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return direction;
    }

    public static Location ConvertJSONObjectToLocation(JSONObject objectLocation) {
        Location location = new Location();

        try {

            if (!objectLocation.isNull("Latitude")) {
                location.set_latitude(objectLocation.getDouble("Latitude"));
            }

            if (!objectLocation.isNull("Longitude")) {
                location.set_longitude(objectLocation.getDouble("Longitude"));
            }

            if (!objectLocation.isNull("Name")) {
                location.set_name(objectLocation.getString("Name"));
            }

            if (!objectLocation.isNull("Address")) {
                location.set_address(objectLocation.getString("Address"));
            }


        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return location;
    }

    public static Duration ConvertJSONObjectToDuration(JSONObject objectDuration) {

        Duration duration = new Duration();

        try {

            if (!objectDuration.isNull("DurationText")) {
                duration.set_durationText(objectDuration.getString("DurationText"));
            }

            if (!objectDuration.isNull("Value")) {
                duration.set_durationValue(objectDuration.getInt("Value"));
            }

        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return duration;
    }

    public static Distance ConvertJSONObjectToDistance(JSONObject objectDistance) {

        Distance distance = new Distance();

        try {

            if (!objectDistance.isNull("DistanceText")) {
                distance.set_distanceText(objectDistance.getString("DistanceText"));
            }

            if (!objectDistance.isNull("Value")) {
                distance.set_distanceValue(objectDistance.getInt("Value"));
            }

        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return distance;
    }

    //region Friendship
    public static FriendshipRequest ConvertJSONObjectToFriendshipRequest(JSONObject objectFriendshipRequest) {

        FriendshipRequest fr = new FriendshipRequest();

        try {
            if (!objectFriendshipRequest.isNull("Id")) {
                fr.setRequestId(Integer.parseInt(objectFriendshipRequest.getString("Id")));
            }

            if (!objectFriendshipRequest.isNull("RequesterId")) {
                fr.setRequesterId(Integer.parseInt(objectFriendshipRequest.getString("RequesterId")));
            }

            if (!objectFriendshipRequest.isNull("OnTime")) {
                fr.setOnTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(objectFriendshipRequest.getString("OnTime")));
            }

            if (!objectFriendshipRequest.isNull("requester")) {
                User user = JSONHelper.ConvertJSONObjectToUser(objectFriendshipRequest.getJSONObject("requester"));
                if (user != null) {
                    fr.setRequesterUserName(user.get_userName());
                    fr.setRequesterName(user.get_name());
                    fr.setRequesterSurname(user.get_surname());
                    fr.setRequesterPhoneNumber(user.get_phoneNumber());
                }
            }

        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
        return fr;
    }

    public static List<FriendshipRequest> ConvertJSONArrayToFriendshipRequestList(JSONArray arrayFriendshipRequest) {

        List<FriendshipRequest> requestList = new ArrayList<>();

        try {
            for (int i = 0; i < arrayFriendshipRequest.length(); i++) {
                FriendshipRequest fr = JSONHelper.ConvertJSONObjectToFriendshipRequest(arrayFriendshipRequest.getJSONObject(i));
                requestList.add(fr);
            }
        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return requestList;
    }

    public static Friend ConvertJSONObjectToFriend(JSONObject objectFriend) {

        Friend friend = new Friend();

        try {

            if (!objectFriend.isNull("FriendId")) {
                friend.setFriendId(Integer.parseInt(objectFriend.getString("FriendId")));
            }

            if (!objectFriend.isNull("OnTime")) {
                friend.setFriendshipStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(objectFriend.getString("OnTime")));
            }

            if (!objectFriend.isNull("friend")) {
                User user = JSONHelper.ConvertJSONObjectToUser(objectFriend.getJSONObject("friend"));
                if (user != null) {
                    friend.setName(user.get_name());
                    friend.setSurname(user.get_surname());
                    friend.setUserName(user.get_userName());
                    friend.setPhoneNumber(user.get_phoneNumber());
                }
            }

        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return friend;
    }

    public static List<Friend> ConvertJSONArrayToFriendList(JSONArray arrayFriend) {

        List<Friend> friendList = new ArrayList<>();

        try {
            for (int i = 0; i < arrayFriend.length(); i++) {
                Friend friend = JSONHelper.ConvertJSONObjectToFriend(arrayFriend.getJSONObject(i));
                friendList.add(friend);
            }
        } catch (Exception ex) {
            Log.d("Error", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }

        return friendList;
    }
    //endregion

    //region Vehicle

    public static VehicleType ConvertJSONObjectToVehicleType(JSONObject objVehicleType){
        VehicleType vehicleType = new VehicleType();
        if(objVehicleType!=null){

            try {
                if(!objVehicleType.isNull("Id")){
                    vehicleType.setId(objVehicleType.getInt("Id"));
                }
                if(!objVehicleType.isNull("Type")){
                    vehicleType.setType(objVehicleType.getString("Type"));
                }
                if(!objVehicleType.isNull("vehicleTypeML")){
                    JSONObject objVehicleTypeML = objVehicleType.getJSONObject("vehicleTypeML");
                    if(objVehicleTypeML!=null){
                        vehicleType.setType(objVehicleTypeML.getString("Value"));
                    }
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleType;
    }

    public static List<VehicleType> ConvertJSONArrayToVehicleTypeList(JSONArray arrayVehicleTypes){
        List<VehicleType> vehicleTypesList = new ArrayList<>();
        if(arrayVehicleTypes!=null){
            try {
                for(int i=0;i<arrayVehicleTypes.length();i++){
                    VehicleType vehicleType = JSONHelper.ConvertJSONObjectToVehicleType(arrayVehicleTypes.getJSONObject(i));
                    vehicleTypesList.add(vehicleType);
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleTypesList;
    }

    public static List<VehicleBrand> ConvertJSONArrayToVehicleBrandList(JSONArray arrVehicleBrands){
        List<VehicleBrand> vehicleBrandList = new ArrayList<>();
        if(arrVehicleBrands!=null){
            try {
                for(int i=0;i<arrVehicleBrands.length();i++){
                    VehicleBrand vehicleBrand = JSONHelper.ConvertJSONObjectToVehicleBrand(arrVehicleBrands.getJSONObject(i));
                    vehicleBrandList.add(vehicleBrand);
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleBrandList;
    }

    private static VehicleBrand ConvertJSONObjectToVehicleBrand(JSONObject jsonObject) {
        VehicleBrand vehicleBrand = new VehicleBrand();
        if(jsonObject!=null){
            try {
                if(!jsonObject.isNull("Id")){
                    vehicleBrand.setId(jsonObject.getInt("Id"));
                }
                if(!jsonObject.isNull("Name")){
                    vehicleBrand.setName(jsonObject.getString("Name"));
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleBrand;
    }

    public static List<VehicleModel> ConvertJSONArrayToVehicleModelList(JSONArray arrVehicleModels) {
        List<VehicleModel> vehicleModelList = new ArrayList<>();
        if(arrVehicleModels!=null){
            try {
                for(int i=0;i<arrVehicleModels.length();i++){
                    VehicleModel vehicleModel = JSONHelper.ConvertJSONObjectToVehicleModel(arrVehicleModels.getJSONObject(i));
                    vehicleModelList.add(vehicleModel);
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleModelList;
    }

    public static VehicleModel ConvertJSONObjectToVehicleModel(JSONObject jsonObject) {
        VehicleModel vehicleModel = new VehicleModel();
        if(jsonObject!=null){
            try {
                if(!jsonObject.isNull("Id")){
                    vehicleModel.setId(jsonObject.getInt("Id"));
                }
                if(!jsonObject.isNull("type")){
                    VehicleType vehicleType = JSONHelper.ConvertJSONObjectToVehicleType(jsonObject.getJSONObject("type"));
                    vehicleModel.setType(vehicleType);
                }
                if(!jsonObject.isNull("brand")){
                    VehicleBrand vehicleBrand = JSONHelper.ConvertJSONObjectToVehicleBrand(jsonObject.getJSONObject("brand"));
                    vehicleModel.setBrand(vehicleBrand);
                }
                if(!jsonObject.isNull("Name")){
                    vehicleModel.setName(jsonObject.getString("Name"));
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleModel;
    }

    public static List<Color> ConvertJSONArrayToColorList(JSONArray arrColors) {
        List<Color> colorList = new ArrayList<>();
        if (arrColors!=null){
            try {
                for (int i=0;i<arrColors.length();i++){
                    Color color = JSONHelper.ConvertJSONObjectToColor(arrColors.getJSONObject(i));
                    colorList.add(color);
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return colorList;
    }

    public static Color ConvertJSONObjectToColor(JSONObject jsonObject) {
        Color color = new Color();
        if(jsonObject!=null){
            try {
                if(!jsonObject.isNull("Id")){
                    color.setId(jsonObject.getInt("Id"));
                }
                if(!jsonObject.isNull("Name")){
                    color.setName(jsonObject.getString("Name"));
                }
                if (!jsonObject.isNull("colorML")){
                    JSONObject objColorML = jsonObject.getJSONObject("colorML");
                    if (objColorML!=null){
                            color.setName(objColorML.getString("Value"));
                    }
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return color;
    }

    public static EngineType ConvertJSONObjectToEngineType(JSONObject jsonObject) {
        EngineType engineType = new EngineType();
        if(jsonObject!=null){
            try {
                if(!jsonObject.isNull("Id")){
                    engineType.setId(jsonObject.getInt("Id"));
                }
                if(!jsonObject.isNull("Name")){
                    engineType.setName(jsonObject.getString("Name"));
                }
                if (!jsonObject.isNull("engineTypeML")){
                    JSONObject objEngineTypeML = jsonObject.getJSONObject("engineTypeML");
                    if(objEngineTypeML!=null){
                        engineType.setName(objEngineTypeML.getString("Value"));
                    }
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return engineType;
    }

    public static List<EngineType> ConvertJSONArrayToEngineTypeList(JSONArray arrEngineTypes) {
        List<EngineType> engineTypeList = new ArrayList<>();
        if(arrEngineTypes!=null){
            try {
                for(int i=0;i<arrEngineTypes.length();i++){
                    EngineType engineType = JSONHelper.ConvertJSONObjectToEngineType(arrEngineTypes.getJSONObject(i));
                    engineTypeList.add(engineType);
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return engineTypeList;
    }

    public static UserVehicle ConvertJSONObjectToUserVehicle(JSONObject objectUserVehicle) {
        UserVehicle userVehicle = new UserVehicle();
        if (objectUserVehicle!=null){
            try {
                if(!objectUserVehicle.isNull("Id")){
                    userVehicle.setId(objectUserVehicle.getInt("Id"));
                }
                if (!objectUserVehicle.isNull("ModelYear")){
                    userVehicle.setModelYear(objectUserVehicle.getInt("ModelYear"));
                }
                if (!objectUserVehicle.isNull("SeatCount")){
                    userVehicle.setSeatCount(objectUserVehicle.getInt("SeatCount"));
                }
                if (!objectUserVehicle.isNull("model")){
                    JSONObject objModel = objectUserVehicle.getJSONObject("model");
                    VehicleModel model = JSONHelper.ConvertJSONObjectToVehicleModel(objModel);
                    userVehicle.setModel(model);
                }
                if (!objectUserVehicle.isNull("engineType")){
                    JSONObject objEngineType = objectUserVehicle.getJSONObject("engineType");
                    EngineType engineType = JSONHelper.ConvertJSONObjectToEngineType(objEngineType);
                    userVehicle.setEngineType(engineType);
                }
                if (!objectUserVehicle.isNull("color")){
                    JSONObject objColor = objectUserVehicle.getJSONObject("color");
                    Color color = JSONHelper.ConvertJSONObjectToColor(objColor);
                    userVehicle.setColor(color);
                }
            }catch (Exception ex){}
        }
        return userVehicle;
    }

    public static VehicleExpenseType ConvertJSONObjectToVehicleExpenseType(JSONObject objectVehicleExpenseType){
        VehicleExpenseType vehicleExpenseType = new VehicleExpenseType();
        if (objectVehicleExpenseType!=null){
            try {
                if (!objectVehicleExpenseType.isNull("Id")){
                    vehicleExpenseType.setId(objectVehicleExpenseType.getInt("Id"));
                }
                if (!objectVehicleExpenseType.isNull("Name")){
                    vehicleExpenseType.setName(objectVehicleExpenseType.getString("Name"));
                }
                if (!objectVehicleExpenseType.isNull("expenseTypeML")){
                    JSONObject objExpenseTypeML = objectVehicleExpenseType.getJSONObject("expenseTypeML");
                    if(objExpenseTypeML!=null){
                        vehicleExpenseType.setName(objExpenseTypeML.getString("Value"));
                    }
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleExpenseType;
    }

    public static List<VehicleExpenseType> ConvertJSONArrayToVehicleExpenseTypeList(JSONArray arrExpenseTypes){
        List<VehicleExpenseType> vehicleExpenseTypeList = new ArrayList<>();
        if (arrExpenseTypes!=null){
            try {
                for (int i=0;i<arrExpenseTypes.length();i++){
                    VehicleExpenseType vehicleExpenseType = JSONHelper.ConvertJSONObjectToVehicleExpenseType(arrExpenseTypes.getJSONObject(i));
                    vehicleExpenseTypeList.add(vehicleExpenseType);
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleExpenseTypeList;
    }

    public static VehicleExpense ConvertJSONObjectToVehicleExpense(JSONObject objectVehicleExpense){
        VehicleExpense vehicleExpense = new VehicleExpense();
        if (objectVehicleExpense!=null){
            try {
                if (!objectVehicleExpense.isNull("Id")){
                    vehicleExpense.setId(objectVehicleExpense.getInt("Id"));
                }
                if (!objectVehicleExpense.isNull("vehicle")){
                    JSONObject objVehicle = objectVehicleExpense.getJSONObject("vehicle");
                    UserVehicle vehicle = JSONHelper.ConvertJSONObjectToUserVehicle(objVehicle);
                    vehicleExpense.setVehicle(vehicle);
                }
                if (!objectVehicleExpense.isNull("expenseType")){
                    JSONObject objExpenseType = objectVehicleExpense.getJSONObject("expenseType");
                    VehicleExpenseType expenseType = JSONHelper.ConvertJSONObjectToVehicleExpenseType(objExpenseType);
                    vehicleExpense.setExpenseType(expenseType);
                }
                if (!objectVehicleExpense.isNull("Amount")){
                    vehicleExpense.setAmount(new BigDecimal(objectVehicleExpense.getString("Amount")));
                }
                if (!objectVehicleExpense.isNull("Description")){
                    vehicleExpense.setDescription(objectVehicleExpense.getString("Description"));
                }
                if (!objectVehicleExpense.isNull("CreatedOn")){
                    vehicleExpense.setCreatedOn(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(objectVehicleExpense.getString("CreatedOn")));
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
        return vehicleExpense;
    }

    public static List<VehicleExpense> ConvertJSONArrayToVehicleExpenseList(JSONArray arrVehicleExpenses){
        List<VehicleExpense> vehicleExpenseList = new ArrayList<>();

        if(arrVehicleExpenses!=null){
            try {
                for (int i=0;i<arrVehicleExpenses.length();i++){
                    VehicleExpense vehicleExpense = JSONHelper.ConvertJSONObjectToVehicleExpense(arrVehicleExpenses.getJSONObject(i));
                    vehicleExpenseList.add(vehicleExpense);
                }
            }catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }

        return vehicleExpenseList;
    }

    //endregion

    public static MapUserObject ConvertJSONObjectToMapUserObject(JSONObject objectMapUser) {
        MapUserObject mou = new MapUserObject();
        if(objectMapUser!=null){
            try {
                if(!objectMapUser.isNull("Id")){
                    mou.setId(objectMapUser.getInt("Id"));
                }
                if(!objectMapUser.isNull("UserId")){
                    mou.setUserId(objectMapUser.getInt("UserId"));
                }
                if(!objectMapUser.isNull("Latitude")){
                    mou.setLatitude(objectMapUser.getDouble("Latitude"));
                }
                if(!objectMapUser.isNull("Longitude")){
                    mou.setLongitude(objectMapUser.getDouble("Longitude"));
                }
                if(!objectMapUser.isNull("OnTime")){
                    mou.setOnTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(objectMapUser.getString("OnTime")));
                }
                if(!objectMapUser.isNull("Speed")){
                    mou.setSpeed(objectMapUser.getDouble("Speed"));
                }
                if(!objectMapUser.isNull("user")){
                    JSONObject objectUser = objectMapUser.getJSONObject("user");
                    if(objectUser!=null){
                        User user = JSONHelper.ConvertJSONObjectToUser(objectUser);
                        mou.setUser(user);
                    }
                }
            }catch (Exception ex){
                Log.e("yoldas", ex.getMessage(), ex);
            }
        }
        return mou;
    }

    public static List<MapUserObject> ConvertJSONArrayToMapUserObjectList(JSONArray objectOnlineUsers) {
        List<MapUserObject> mapUserObjectList = new ArrayList<>();
        if(objectOnlineUsers!=null){
            try {
                for(int i=0;i<objectOnlineUsers.length();i++){
                    MapUserObject mou = JSONHelper.ConvertJSONObjectToMapUserObject(objectOnlineUsers.getJSONObject(i));
                    mapUserObjectList.add(mou);
                }
            }catch (Exception ex){
                Log.e("yoldas", ex.getMessage(), ex);
            }
        }
        return mapUserObjectList;
    }

    public static Country ConvertJSONObjectToCountry(JSONObject objectCountry) {
        Country country = new Country();
        if(objectCountry!=null){
            try {
                if(!objectCountry.isNull("Id")){
                    country.setId(objectCountry.getInt("Id"));
                }
                if(!objectCountry.isNull("countryML")){
                    JSONObject objectCountryML = objectCountry.getJSONObject("countryML");
                    if(objectCountryML!=null){
                        country.setName(objectCountryML.getString("Value"));
                    }
                }
                if (!objectCountry.isNull("Iso")){
                    country.setIso(objectCountry.getString("Iso"));
                }
                if(!objectCountry.isNull("Iso3")){
                    country.setIso3(objectCountry.getString("Iso3"));
                }
                if(!objectCountry.isNull("NumberCode")){
                    country.setNumberCode(objectCountry.getInt("NumberCode"));
                }
                if (!objectCountry.isNull("PhoneCode")){
                    country.setPhoneCode(objectCountry.getInt("PhoneCode"));
                }
            }catch (Exception ex){
                Log.e("yoldas", ex.getMessage(), ex);
            }
        }
        return country;
    }

    public static List<Country> ConvertJSONArrayToCountryList(JSONArray arrCountries) {
        List<Country> countryList = new ArrayList<>();
        if(arrCountries!=null){
            try {
                for (int i=0;i<arrCountries.length();i++){
                    Country country = JSONHelper.ConvertJSONObjectToCountry(arrCountries.getJSONObject(i));
                    countryList.add(country);
                }
            }catch (Exception ex){
                Log.e("yoldas", ex.getMessage(), ex);
            }
        }
        return countryList;
    }

}
