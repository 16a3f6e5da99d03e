// Stand-in replacement of the app's web service: builds the JSON shapes the app's JSONHelper reads.
package yoldas.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON shapes of the replacement server: the envelope {ResultStatus, Message, ResultValue} and the
 * objects read by the app's JSONHelper. Dates are "yyyy-MM-dd HH:mm:ss"; settings flags are the
 * strings "\u0001" (true) and "\u0000" (false).
 */
final class Json {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private Json() {
    }

    static String date(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(date);
    }

    static String envelope(boolean status, String message, Object value) throws JSONException {
        return new JSONObject().put("ResultStatus", status).put("Message", message == null ? "" : message)
                .put("ResultValue", value == null ? JSONObject.NULL : value).toString();
    }

    static String ok(Object value) throws JSONException {
        return envelope(true, "", value);
    }

    static String fail(String message) throws JSONException {
        return envelope(false, message, null);
    }

    /** A user; the caller's own record also carries Password and settings. */
    static JSONObject user(Store.User user, boolean own) throws JSONException {
        JSONObject json = new JSONObject().put("Id", user.id).put("UserName", user.userName).put("Email", user.email)
                .put("Name", user.name).put("Surname", user.surname).put("PhoneNumber", user.phoneNumber)
                .put("Rank", user.rank).put("Point", user.point).put("CountryId", user.countryId);
        if (own) {
            Store.Settings s = user.settings;
            json.put("Password", user.password).put("settings", new JSONObject().put("Id", user.id).put("UserId", user.id)
                    .put("DefaultLocationLatitude", s.defaultLocationLatitude)
                    .put("DefaultLocationLongitude", s.defaultLocationLongitude)
                    .put("DefaultLocationName", s.defaultLocationName).put("NotificationRadius", s.notificationRadius)
                    .put("GCMRegistrationId", s.gcmRegistrationId)
                    .put("PushNotificationsAllowed", bit(s.pushNotificationsAllowed)).put("SoundEnabled", bit(s.soundEnabled))
                    .put("VibrationEnabled", bit(s.vibrationEnabled)).put("UserMapVisibilityMode", s.userMapVisibilityMode)
                    .put("MapMessagingMode", s.mapMessagingMode));
        }
        return json;
    }

    private static String bit(boolean value) {
        return value ? "\u0001" : "\u0000";
    }

    static JSONObject roadEntry(Store.RoadEntry entry, Store.User owner) throws JSONException {
        return new JSONObject().put("Id", entry.id).put("Latitude", entry.latitude).put("Longitude", entry.longitude)
                .put("Type", entry.type).put("OnTime", date(entry.onTime)).put("Comment", entry.comment)
                .put("Address", entry.address).put("VerifyCount", entry.verifyCount).put("user", user(owner, false));
    }

    static JSONObject mapUser(Store.OnlineState state, Store.User user) throws JSONException {
        return new JSONObject().put("Id", state.id).put("UserId", state.userId).put("Latitude", state.latitude)
                .put("Longitude", state.longitude).put("OnTime", date(state.onTime)).put("Speed", state.speed)
                .put("user", user(user, false));
    }

    /** A catalogue entry as {Id, key: Turkish name, mlKey: {Value: name in the language}}. */
    static JSONObject named(JSONObject entry, String key, String mlKey, String language) throws JSONException {
        return new JSONObject().put("Id", entry.optInt("Id")).put(key, entry.optString("Tr"))
                .put(mlKey, new JSONObject().put("Value", Data.name(entry, language)));
    }

    static JSONObject vehicleType(JSONObject type, String language) throws JSONException {
        return named(type, "Type", "vehicleTypeML", language);
    }

    static JSONObject brand(JSONObject brand) throws JSONException {
        return new JSONObject().put("Id", brand.optInt("Id")).put("Name", brand.optString("Name"));
    }

    static JSONObject model(JSONObject model, Data data, String language) throws JSONException {
        return new JSONObject().put("Id", model.optInt("Id")).put("Name", model.optString("Name"))
                .put("type", vehicleType(Data.byId(data.list("VehicleTypes"), model.optInt("TypeId")), language))
                .put("brand", brand(Data.byId(data.list("Brands"), model.optInt("BrandId"))));
    }

    static JSONObject vehicle(Store.Vehicle vehicle, Data data, String language) throws JSONException {
        return new JSONObject().put("Id", vehicle.id).put("ModelYear", vehicle.modelYear).put("SeatCount", vehicle.seatCount)
                .put("model", model(Data.byId(data.list("Models"), vehicle.modelId), data, language))
                .put("engineType", named(Data.byId(data.list("EngineTypes"), vehicle.engineTypeId), "Name", "engineTypeML", language))
                .put("color", named(Data.byId(data.list("Colors"), vehicle.colorId), "Name", "colorML", language));
    }

    static JSONObject expense(Store.Expense expense, Store.Vehicle vehicle, Data data, String language) throws JSONException {
        return new JSONObject().put("Id", expense.id)
                .put("vehicle", vehicle == null ? null : vehicle(vehicle, data, language))
                .put("expenseType", named(Data.byId(data.list("ExpenseTypes"), expense.expenseTypeId), "Name", "expenseTypeML", language))
                .put("Amount", expense.amount).put("Description", expense.description).put("CreatedOn", date(expense.createdOn));
    }

    static JSONObject country(JSONObject country, String language) throws JSONException {
        return new JSONObject().put("Id", country.optInt("Id")).put("countryML", new JSONObject().put("Value", Data.name(country, language)))
                .put("Iso", country.optString("Iso")).put("Iso3", country.optString("Iso3"))
                .put("NumberCode", country.optInt("NumberCode")).put("PhoneCode", country.optInt("PhoneCode"));
    }

    /** Each element of the array turned into its JSON shape. */
    interface Shape<T> {
        JSONObject of(T item) throws JSONException;
    }

    static <T> JSONArray array(Iterable<T> items, Shape<T> shape) throws JSONException {
        JSONArray array = new JSONArray();
        for (T item : items) array.put(shape.of(item));
        return array;
    }
}
