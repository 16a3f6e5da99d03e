// Stand-in replacement of the app's web service: answers each path the app calls.
package yoldas.server;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints. POST bodies are JSON; authenticated calls carry UserId, UserName and Password (the
 * stored MD5). Bool endpoints answer exactly "true"/"false", the road entry lists a bare array,
 * login and sign-up a bare user (or "null"), the others the envelope. Messages are Turkish for
 * Language "tr", English otherwise.
 */
final class Handlers {

    /** Average speed for route durations, km/h. */
    private static final double ROUTE_SPEED_KMH = 80;
    /** Routes go from city to city (a rough road network) in legs of at most this many km. */
    private static final double ROUTE_MAX_LEG_KM = 300;

    private final Store _store;
    private final Data _data;
    private final SecureRandom _random = new SecureRandom();

    Handlers(Store store, Data data) {
        _store = store;
        _data = data;
    }

    /** The answer to a POST under the service path, or null for an unknown path. */
    String post(String path, JSONObject req) throws Exception {
        String lang = req.optString("Language", "tr");
        return switch (path) {
            case "/rest/login" -> login(req);
            case "/rest/sign-up" -> signUp(req);
            case "/rest/login-with-facebook" -> loginWithFacebook(req);
            case "/rest/update-user-profile" -> updateUserProfile(req);
            case "/rest/username-exists" -> bool(taken(_store.findByUserName(req.optString("UserName")), req.optInt("UserId")));
            case "/rest/email-exists" -> bool(taken(_store.findByEmail(req.optString("Email")), req.optInt("UserId")));
            case "/rest/reset-user-password" -> bool(resetPassword(req));
            case "/rest/change-user-password" -> bool(changePassword(req));
            case "/rest/update-user-settings" -> bool(updateSettings(req));
            case "/rest/update-user-gcm-reg-id" -> bool(updateGcmRegistrationId(req));
            case "/rest/get-road-entries" -> roadEntries(req, false);
            case "/rest/get-road-entries-paged" -> roadEntries(req, true);
            case "/rest/add-new-road-entry" -> addRoadEntry(req);
            case "/rest/delete-road-entry" -> deleteRoadEntry(req);
            case "/rest/verify-road-entry" -> verifyRoadEntry(req);
            case "/social-service/get-friends" -> friends(req);
            case "/social-service/get-pending-friendship-requests" -> pendingRequests(req);
            case "/social-service/send-friendship-request" ->
                    sendRequest(req, _store.findByPhoneNumber(req.optString("FriendPhoneNumber")));
            case "/social-service/send-friendship-request-by-id" -> sendRequest(req, _store.users.get(req.optInt("FriendId")));
            case "/social-service/update-friendship-request-status" -> updateRequestStatus(req);
            case "/social-service/delete-friendship" -> deleteFriendship(req);
            case "/social-service/send-chat-message" -> sendMessage(req, 0);
            case "/social-service/send-map-message" -> sendMessage(req, 1);
            case "/vehicle-service/get-vehicle-types" ->
                    catalogue(req, "VehicleTypes", t -> true, t -> Json.vehicleType(t, lang));
            case "/vehicle-service/get-vehicle-brands-by-type" ->
                    catalogue(req, "Brands", b -> contains(b.optJSONArray("Types"), req.optInt("VehicleType")), Json::brand);
            case "/vehicle-service/get-vehicle-models-by-brand-and-type" -> catalogue(req, "Models",
                    m -> m.optInt("TypeId") == req.optInt("VehicleType") && m.optInt("BrandId") == req.optInt("VehicleBrand"),
                    m -> Json.model(m, _data, lang));
            case "/vehicle-service/get-colors" ->
                    catalogue(req, "Colors", c -> true, c -> Json.named(c, "Name", "colorML", lang));
            case "/vehicle-service/get-engine-types" ->
                    catalogue(req, "EngineTypes", e -> true, e -> Json.named(e, "Name", "engineTypeML", lang));
            case "/vehicle-service/get-vehicle-expense-types" ->
                    catalogue(req, "ExpenseTypes", e -> true, e -> Json.named(e, "Name", "expenseTypeML", lang));
            case "/vehicle-service/get-user-vehicle" -> userVehicle(req);
            case "/vehicle-service/save-user-vehicle" -> saveUserVehicle(req);
            case "/vehicle-service/save-vehicle-image" -> saveVehicleImage(req);
            case "/vehicle-service/save-vehicle-expense" -> saveExpense(req);
            case "/vehicle-service/delete-vehicle-expense" -> deleteExpense(req);
            case "/vehicle-service/get-vehicle-expenses" -> expenses(req, true);
            case "/vehicle-service/get-vehicle-expense-report-data" -> expenses(req, false);
            case "/location-service/update-user-location" -> updateLocation(req);
            case "/location-service/get-online-users" -> onlineUsers(req);
            case "/location-service/make-user-offline" -> makeOffline(req);
            case "/location-service/get-countries" -> Json.ok(Json.array(Data.items(_data.countries), c -> Json.country(c, lang)));
            case "/location-service/calculate-route-with-place-coordinates" -> route(req, false);
            case "/location-service/calculate-route-with-place-names" -> route(req, true);
            default -> null;
        };
    }

    // region Accounts

    /** The user the request's UserId (or, without it, UserName) names, if UserName and Password match. */
    private Store.User auth(JSONObject req) {
        Store.User user = req.has("UserId") ? _store.users.get(req.optInt("UserId")) : _store.findByUserName(req.optString("UserName"));
        return user != null && user.userName.equalsIgnoreCase(req.optString("UserName"))
                && user.password.equalsIgnoreCase(req.optString("Password")) ? user : null;
    }

    private static String denied(JSONObject req) throws JSONException {
        return Json.fail(msg(req, "Kullanıcı doğrulanamadı.", "The user could not be verified."));
    }

    private static String msg(JSONObject req, String turkish, String english) {
        return "tr".equals(req.optString("Language", "tr")) ? turkish : english;
    }

    private static String bool(boolean value) {
        return value ? "true" : "false";
    }

    /** True when the user found belongs to someone other than userId. */
    private static boolean taken(Store.User found, int userId) {
        return found != null && found.id != userId;
    }

    private String login(JSONObject req) throws JSONException {
        Store.User user = _store.findByUserName(req.optString("UserName"));
        return user != null && user.password.equalsIgnoreCase(req.optString("Password")) ? Json.user(user, true).toString() : "null";
    }

    private String signUp(JSONObject req) throws JSONException {
        String userName = req.optString("UserName"), email = req.optString("Email");
        if (_store.findByUserName(userName) != null || _store.findByEmail(email) != null) return "null";
        Store.User user = _store.newUser(userName, email, req.optString("Name"), req.optString("Surname"),
                req.optString("PhoneNumber"), req.optString("Password").toLowerCase(Locale.ROOT));
        return Json.user(user, true).toString();
    }

    /** Finds the account by FacebookId (or links the one with the same e-mail), else creates it. */
    private String loginWithFacebook(JSONObject req) throws JSONException {
        String facebookId = req.optString("FacebookId"), email = req.optString("Email");
        Store.User user = _store.findByFacebookId(facebookId);
        if (user == null) user = _store.findByEmail(email);
        if (user == null) {
            String base = Data.plain(req.optString("Name") + req.optString("Surname")).replaceAll("[^a-z0-9]", "");
            String userName = base.isEmpty() ? "user" : base;
            for (int i = 2; _store.findByUserName(userName) != null; i++) userName = base + i;
            user = _store.newUser(userName, email, req.optString("Name"), req.optString("Surname"), null,
                    Store.md5(randomPassword()));
        }
        user.facebookId = facebookId;
        return Json.ok(Json.user(user, true));
    }

    private String updateUserProfile(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        if (taken(_store.findByUserName(req.optString("NewUserName")), me.id)) {
            return Json.fail(msg(req, "Bu kullanıcı adı başka bir kullanıcıya ait.", "This user name belongs to another user."));
        }
        if (taken(_store.findByEmail(req.optString("Email")), me.id)) {
            return Json.fail(msg(req, "Bu e-posta adresi başka bir kullanıcıya ait.", "This e-mail address belongs to another user."));
        }
        me.userName = req.optString("NewUserName");
        me.email = req.optString("Email");
        me.name = req.optString("Name");
        me.surname = req.optString("Surname");
        me.phoneNumber = req.optString("PhoneNumber");
        me.countryId = req.optInt("CountryId");
        return Json.ok(Json.user(me, true));
    }

    /** Sets a new random password and "mails" it: printed and kept in lastMails. */
    private boolean resetPassword(JSONObject req) {
        Store.User user = _store.findByEmail(req.optString("Email"));
        if (user == null) return false;
        Store.Mail mail = new Store.Mail();
        mail.to = user.email;
        mail.newPassword = randomPassword();
        mail.sentOn = new Date();
        mail.subject = msg(req, "Yeni şifreniz", "Your new password");
        mail.body = String.format(msg(req, "Merhaba %s, yeni şifreniz: %s", "Hello %s, your new password is: %s"),
                user.name, mail.newPassword);
        user.password = Store.md5(mail.newPassword);
        _store.lastMails.put(user.email, mail);
        System.out.println("[mail] To: " + mail.to + "\n[mail] Subject: " + mail.subject + "\n[mail] " + mail.body);
        return true;
    }

    private String randomPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) password.append(letters.charAt(_random.nextInt(letters.length())));
        return password.toString();
    }

    /** Password is MD5 of the old password; NewPassword comes plain and its MD5 is stored. */
    private boolean changePassword(JSONObject req) {
        Store.User me = auth(req);
        if (me == null) return false;
        me.password = Store.md5(req.optString("NewPassword"));
        return true;
    }

    private boolean updateSettings(JSONObject req) {
        Store.User me = auth(req);
        if (me == null) return false;
        Store.Settings s = me.settings;
        s.defaultLocationLatitude = req.optDouble("DefaultLocationLatitude", s.defaultLocationLatitude);
        s.defaultLocationLongitude = req.optDouble("DefaultLocationLongitude", s.defaultLocationLongitude);
        s.defaultLocationName = req.isNull("DefaultLocationName") ? null : req.optString("DefaultLocationName");
        s.notificationRadius = req.optInt("NotificationRadius");
        s.pushNotificationsAllowed = req.optInt("PushNotificationsAllowed") == 1;
        s.soundEnabled = req.optInt("SoundEnabled") == 1;
        s.vibrationEnabled = req.optInt("VibrationEnabled") == 1;
        s.userMapVisibilityMode = req.optInt("UserMapVisibilityMode");
        s.mapMessagingMode = req.optInt("MapMessagingMode");
        return true;
    }

    private boolean updateGcmRegistrationId(JSONObject req) {
        Store.User me = auth(req);
        if (me == null) return false;
        me.settings.gcmRegistrationId = req.optString("GCMRegistrationId");
        me.settings.appVersion = req.optInt("AppVersion");
        return true;
    }

    // endregion

    // region Road entries

    /** Entries within NotificationRadius km, newest first, at most TotalEntryCount; paged: Id below FromRoadEntryId. */
    private String roadEntries(JSONObject req, boolean paged) throws JSONException {
        JSONArray result = new JSONArray();
        if (auth(req) == null) return result.toString();
        double latitude = req.optDouble("Latitude", 0), longitude = req.optDouble("Longitude", 0);
        int radius = req.optInt("NotificationRadius"), count = req.optInt("TotalEntryCount"), fromId = req.optInt("FromRoadEntryId");
        List<Store.RoadEntry> entries = new ArrayList<>(_store.roadEntries.values());
        entries.sort(Comparator.comparingInt((Store.RoadEntry e) -> e.id).reversed());
        for (Store.RoadEntry entry : entries) {
            if (count > 0 && result.length() >= count) break;
            if ((paged && entry.id >= fromId)
                    || Store.distanceKm(latitude, longitude, entry.latitude, entry.longitude) > radius) continue;
            result.put(Json.roadEntry(entry, _store.users.get(entry.userId)));
        }
        return result.toString();
    }

    private String addRoadEntry(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.RoadEntry entry = new Store.RoadEntry();
        entry.id = _store.nextId("roadEntry");
        entry.userId = me.id;
        entry.latitude = req.optDouble("Latitude", 0);
        entry.longitude = req.optDouble("Longitude", 0);
        entry.type = req.optInt("EntryType");
        entry.comment = req.optString("Comment");
        entry.onTime = new Date();
        entry.address = _data.nearestCity(entry.latitude, entry.longitude).optString("Name");
        _store.roadEntries.put(entry.id, entry);
        _store.addPoints(me, Store.ADD_ENTRY_POINTS);
        return Json.ok(Json.roadEntry(entry, me));
    }

    private String deleteRoadEntry(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.RoadEntry entry = _store.roadEntries.get(req.optInt("RoadEntryId"));
        if (entry == null) return Json.fail(msg(req, "Yol bildirimi bulunamadı.", "The road entry was not found."));
        if (entry.userId != me.id) {
            return Json.fail(msg(req, "Yalnızca kendi bildirimlerinizi silebilirsiniz.", "You can only delete your own entries."));
        }
        _store.roadEntries.remove(entry.id);
        _store.addPoints(me, -Store.ADD_ENTRY_POINTS);
        return Json.ok(Json.user(me, true));
    }

    private String verifyRoadEntry(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.RoadEntry entry = _store.roadEntries.get(req.optInt("RoadEntryId"));
        if (entry == null) return Json.fail(msg(req, "Yol bildirimi bulunamadı.", "The road entry was not found."));
        if (entry.userId == me.id) {
            return Json.fail(msg(req, "Kendi bildiriminizi doğrulayamazsınız.", "You cannot verify your own entry."));
        }
        if (!entry.verifiedBy.add(me.id)) {
            return Json.fail(msg(req, "Bu bildirimi zaten doğruladınız.", "You have already verified this entry."));
        }
        entry.verifyCount++;
        Store.User owner = _store.users.get(entry.userId);
        _store.addPoints(me, Store.VERIFY_POINTS);
        _store.addPoints(owner, Store.VERIFIED_POINTS);
        return Json.ok(new JSONObject().put("VerifiedRoadEntry", Json.roadEntry(entry, owner))
                .put("UserPoint", me.point).put("UserRank", me.rank));
    }

    // endregion

    // region Friends and messages

    private String friends(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        JSONArray friends = new JSONArray();
        for (Store.Friendship friendship : _store.friendships) {
            if (friendship.userId != me.id && friendship.friendId != me.id) continue;
            int friendId = friendship.userId == me.id ? friendship.friendId : friendship.userId;
            friends.put(new JSONObject().put("FriendId", friendId).put("OnTime", Json.date(friendship.onTime))
                    .put("friend", Json.user(_store.users.get(friendId), false)));
        }
        return Json.ok(friends);
    }

    private String pendingRequests(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        JSONArray requests = new JSONArray();
        for (Store.FriendshipRequest request : _store.friendshipRequests) {
            if (request.receiverId != me.id || request.status != Store.REQUEST_PENDING) continue;
            requests.put(new JSONObject().put("Id", request.id).put("RequesterId", request.requesterId)
                    .put("OnTime", Json.date(request.onTime)).put("requester", Json.user(_store.users.get(request.requesterId), false)));
        }
        return Json.ok(requests);
    }

    private String sendRequest(JSONObject req, Store.User target) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        if (target == null) return Json.fail(msg(req, "Kullanıcı bulunamadı.", "The user was not found."));
        if (target.id == me.id) return Json.fail(msg(req, "Kendinize istek gönderemezsiniz.", "You cannot send a request to yourself."));
        if (_store.areFriends(me.id, target.id)) return Json.fail(msg(req, "Bu kullanıcı zaten arkadaşınız.", "This user is already your friend."));
        for (Store.FriendshipRequest request : _store.friendshipRequests) {
            if (request.status == Store.REQUEST_PENDING && ((request.requesterId == me.id && request.receiverId == target.id)
                    || (request.requesterId == target.id && request.receiverId == me.id))) {
                return Json.fail(msg(req, "Bu kullanıcıyla bekleyen bir arkadaşlık isteği var.",
                        "There is already a pending friendship request with this user."));
            }
        }
        Store.FriendshipRequest request = new Store.FriendshipRequest();
        request.id = _store.nextId("friendshipRequest");
        request.requesterId = me.id;
        request.receiverId = target.id;
        request.onTime = new Date();
        _store.friendshipRequests.add(request);
        return Json.envelope(true, msg(req, "Arkadaşlık isteği gönderildi.", "The friendship request was sent."), request.id);
    }

    /** FriendshipRequestStatus 1 accepts (both become friends), 2 refuses. */
    private String updateRequestStatus(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        for (Store.FriendshipRequest request : _store.friendshipRequests) {
            if (request.id != req.optInt("FriendshipRequestId") || request.receiverId != me.id
                    || request.status != Store.REQUEST_PENDING) continue;
            request.status = req.optInt("FriendshipRequestStatus");
            if (request.status == Store.REQUEST_ACCEPTED) {
                Store.Friendship friendship = new Store.Friendship();
                friendship.userId = request.requesterId;
                friendship.friendId = me.id;
                friendship.onTime = new Date();
                _store.friendships.add(friendship);
            }
            return Json.ok(request.id);
        }
        return Json.fail(msg(req, "Arkadaşlık isteği bulunamadı.", "The friendship request was not found."));
    }

    private String deleteFriendship(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.Friendship friendship = _store.friendship(me.id, req.optInt("FriendId"));
        if (friendship == null) return Json.fail(msg(req, "Bu kullanıcı arkadaşınız değil.", "This user is not your friend."));
        _store.friendships.remove(friendship);
        return Json.ok(req.optInt("FriendId"));
    }

    /** Stores a chat (type 0) or map (type 1) message; map messages honour the receiver's MapMessagingMode. */
    private String sendMessage(JSONObject req, int type) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.User receiver = _store.users.get(req.optInt("FriendId"));
        if (receiver == null) return Json.fail(msg(req, "Kullanıcı bulunamadı.", "The user was not found."));
        if (type == 1 && receiver.settings.mapMessagingMode == 1 && !_store.areFriends(me.id, receiver.id)) {
            return Json.fail(msg(req, "Bu kullanıcı yalnızca arkadaşlarından mesaj alıyor.", "This user only accepts messages from friends."));
        }
        Store.Message message = new Store.Message();
        message.id = _store.nextId("message");
        message.senderId = me.id;
        message.receiverId = receiver.id;
        message.chatMessageType = type;
        message.text = req.optString("Message");
        message.onTime = new Date();
        _store.messages.add(message);
        return Json.ok(message.id);
    }

    // endregion

    // region Vehicles

    private String catalogue(JSONObject req, String key, Predicate<JSONObject> filter, Json.Shape<JSONObject> shape) throws JSONException {
        if (auth(req) == null) return denied(req);
        return Json.ok(Json.array(Data.items(_data.list(key)).stream().filter(filter).toList(), shape));
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optInt(i) == value) return true;
        }
        return false;
    }

    private String userVehicle(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.Vehicle vehicle = _store.vehicleOf(me.id);
        return Json.ok(vehicle == null ? null : Json.vehicle(vehicle, _data, req.optString("Language", "tr")));
    }

    /** VehicleId 0 creates the user's vehicle, otherwise updates it. */
    private String saveUserVehicle(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        int vehicleId = req.optInt("VehicleId");
        Store.Vehicle vehicle = vehicleId == 0 ? new Store.Vehicle() : _store.vehicles.get(vehicleId);
        if (vehicle == null || (vehicleId != 0 && vehicle.userId != me.id)) {
            return Json.fail(msg(req, "Araç bulunamadı.", "The vehicle was not found."));
        }
        if (Data.byId(_data.list("Models"), req.optInt("ModelId")) == null || Data.byId(_data.list("Colors"), req.optInt("ColorId")) == null
                || Data.byId(_data.list("EngineTypes"), req.optInt("EngineTypeId")) == null) {
            return Json.fail(msg(req, "Araç bilgileri geçersiz.", "The vehicle details are not valid."));
        }
        if (vehicleId == 0) {
            vehicle.id = _store.nextId("vehicle");
            vehicle.userId = me.id;
            _store.vehicles.put(vehicle.id, vehicle);
        }
        vehicle.modelId = req.optInt("ModelId");
        vehicle.colorId = req.optInt("ColorId");
        vehicle.engineTypeId = req.optInt("EngineTypeId");
        vehicle.modelYear = req.optInt("ModelYear");
        vehicle.seatCount = req.optInt("SeatCount");
        return Json.ok(Json.vehicle(vehicle, _data, req.optString("Language", "tr")));
    }

    /** Keeps the Base64 JPEG (with line breaks) decoded on the user's vehicle. */
    private String saveVehicleImage(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.Vehicle vehicle = _store.vehicleOf(me.id);
        if (vehicle == null) return Json.fail(msg(req, "Önce aracınızı kaydedin.", "Save your vehicle first."));
        vehicle.image = java.util.Base64.getMimeDecoder().decode(req.optString("VehicleImage"));
        return Json.ok(vehicle.image.length);
    }

    /** VehicleExpenseId 0 adds an expense to the user's vehicle with CreatedOn now, otherwise updates it. */
    private String saveExpense(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        int expenseId = req.optInt("VehicleExpenseId");
        Store.Vehicle vehicle = _store.vehicleOf(me.id);
        Store.Expense expense = expenseId == 0 ? new Store.Expense() : _store.expenses.get(expenseId);
        if (expense == null || (expenseId != 0 && expense.userId != me.id)) {
            return Json.fail(msg(req, "Masraf bulunamadı.", "The expense was not found."));
        }
        if (expenseId == 0 && vehicle == null) return Json.fail(msg(req, "Önce aracınızı kaydedin.", "Save your vehicle first."));
        if (Data.byId(_data.list("ExpenseTypes"), req.optInt("ExpenseTypeId")) == null) {
            return Json.fail(msg(req, "Masraf türü geçersiz.", "The expense type is not valid."));
        }
        if (expenseId == 0) {
            expense.id = _store.nextId("expense");
            expense.userId = me.id;
            expense.vehicleId = vehicle.id;
            expense.createdOn = new Date();
            _store.expenses.put(expense.id, expense);
        }
        expense.expenseTypeId = req.optInt("ExpenseTypeId");
        expense.amount = new BigDecimal(req.optString("Amount", "0"));
        expense.description = req.isNull("Description") ? null : req.optString("Description");
        return Json.ok(Json.expense(expense, _store.vehicles.get(expense.vehicleId), _data, req.optString("Language", "tr")));
    }

    private String deleteExpense(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.Expense expense = _store.expenses.get(req.optInt("VehicleExpenseId"));
        if (expense == null || expense.userId != me.id) return Json.fail(msg(req, "Masraf bulunamadı.", "The expense was not found."));
        _store.expenses.remove(expense.id);
        return Json.ok(expense.id);
    }

    /** The user's expenses, oldest first; byDate: FromDate to ToDate ("dd.MM.yyyy"), the whole ToDate included. */
    private String expenses(JSONObject req, boolean byDate) throws Exception {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);
        Date from = byDate ? format.parse(req.optString("FromDate")) : new Date(Long.MIN_VALUE);
        Date to = byDate ? new Date(format.parse(req.optString("ToDate")).getTime() + 24L * 3600 * 1000) : new Date(Long.MAX_VALUE);
        List<Store.Expense> found = _store.expenses.values().stream()
                .filter(e -> e.userId == me.id && !e.createdOn.before(from) && e.createdOn.before(to))
                .sorted(Comparator.comparing((Store.Expense e) -> e.createdOn).thenComparingInt(e -> e.id)).toList();
        String lang = req.optString("Language", "tr");
        return Json.ok(Json.array(found, e -> Json.expense(e, _store.vehicles.get(e.vehicleId), _data, lang)));
    }

    // endregion

    // region Location

    /** Marks the user online at the position; Speed (km/h) from the previous fix while online. */
    private String updateLocation(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        double latitude = req.optDouble("Latitude", 0), longitude = req.optDouble("Longitude", 0);
        Store.OnlineState state = _store.onlineStates.get(me.id);
        if (state == null) {
            state = new Store.OnlineState();
            state.id = _store.nextId("onlineState");
            state.userId = me.id;
            _store.onlineStates.put(me.id, state);
        }
        Date now = new Date();
        double hours = state.online ? (now.getTime() - state.onTime.getTime()) / 3600000.0 : 0;
        state.speed = hours > 0 ? Store.distanceKm(state.latitude, state.longitude, latitude, longitude) / hours : 0;
        state.latitude = latitude;
        state.longitude = longitude;
        state.onTime = now;
        state.online = true;
        return Json.ok(state.id);
    }

    /** Online users inside the bounds, not the caller, visible to the caller (mode 0 all, 1 friends, 2 nobody). */
    private String onlineUsers(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        double south = req.optDouble("SouthLatitude", 0), west = req.optDouble("WestLongitude", 0);
        double north = req.optDouble("NorthLatitude", 0), east = req.optDouble("EastLongitude", 0);
        int count = req.optInt("TotalResultCount");
        List<Store.OnlineState> found = _store.onlineStates.values().stream()
                .filter(s -> s.online && s.userId != me.id && s.latitude >= south && s.latitude <= north
                        && (west <= east ? s.longitude >= west && s.longitude <= east : s.longitude >= west || s.longitude <= east))
                .filter(s -> {
                    int mode = _store.users.get(s.userId).settings.userMapVisibilityMode;
                    return mode == 0 || (mode == 1 && _store.areFriends(me.id, s.userId));
                })
                .sorted(Comparator.comparing((Store.OnlineState s) -> s.onTime).reversed())
                .limit(count > 0 ? count : Long.MAX_VALUE).toList();
        return Json.ok(Json.array(found, s -> Json.mapUser(s, _store.users.get(s.userId))));
    }

    private String makeOffline(JSONObject req) throws JSONException {
        Store.User me = auth(req);
        if (me == null) return denied(req);
        Store.OnlineState state = _store.onlineStates.get(me.id);
        if (state != null) state.online = false;
        return Json.ok(me.id);
    }

    /**
     * A route from start to end through the cities on the way: the chain of legs (fewest km) of at most
     * ROUTE_MAX_LEG_KM through the city list, or the direct leg when there is none. Start and end are
     * given cities, or coordinates named after their nearest city. Distances are the great-circle km
     * of the legs, durations at ROUTE_SPEED_KMH.
     */
    private String route(JSONObject req, boolean byNames) throws JSONException {
        if (auth(req) == null) return denied(req);
        String lang = req.optString("Language", "tr");
        JSONObject start, end;
        if (byNames) {
            JSONObject startCity = _data.cityByName(req.optString("StartPlaceName")), endCity = _data.cityByName(req.optString("EndPlaceName"));
            if (startCity == null || endCity == null) return Json.fail(msg(req, "Yer bulunamadı.", "The place was not found."));
            start = location(startCity.optDouble("Latitude"), startCity.optDouble("Longitude"), lang);
            end = location(endCity.optDouble("Latitude"), endCity.optDouble("Longitude"), lang);
        } else {
            start = location(req.optDouble("StartLatitude", 0), req.optDouble("StartLongitude", 0), lang);
            end = location(req.optDouble("EndLatitude", 0), req.optDouble("EndLongitude", 0), lang);
        }
        List<JSONObject> nodes = new ArrayList<>(List.of(start));
        for (JSONObject city : Data.items(_data.cities)) {
            String name = city.optString("Name");
            if (!name.equals(start.optString("Name")) && !name.equals(end.optString("Name"))) {
                nodes.add(location(city.optDouble("Latitude"), city.optDouble("Longitude"), lang));
            }
        }
        nodes.add(end);
        List<JSONObject> points = bestWay(nodes);
        JSONArray steps = new JSONArray();
        double totalKm = 0;
        for (int i = 1; i < points.size(); i++) {
            double legKm = km(points.get(i - 1), points.get(i));
            String to = points.get(i).optString("Name");
            totalKm += legKm;
            steps.put(new JSONObject().put("StartLocation", points.get(i - 1)).put("EndLocation", points.get(i))
                    .put("Distance", distance(legKm)).put("Duration", duration(legKm, req))
                    .put("Instructions", msg(req, "<b>" + to + "</b> yönünde ilerleyin", "Head towards <b>" + to + "</b>")));
        }
        return Json.ok(new JSONObject().put("StartLocation", start).put("EndLocation", end)
                .put("Distance", distance(totalKm)).put("Duration", duration(totalKm, req)).put("Steps", steps));
    }

    /** The way of fewest km from the first node to the last in legs of at most ROUTE_MAX_LEG_KM, or the direct leg. */
    private static List<JSONObject> bestWay(List<JSONObject> nodes) {
        int n = nodes.size();
        double[] best = new double[n];
        int[] previous = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(best, Double.MAX_VALUE);
        Arrays.fill(previous, -1);
        best[0] = 0;
        for (int u = 0; u >= 0 && u != n - 1; ) {
            done[u] = true;
            for (int v = 0; v < n; v++) {
                double legKm = km(nodes.get(u), nodes.get(v));
                if (!done[v] && legKm <= ROUTE_MAX_LEG_KM && best[u] + legKm < best[v]) {
                    best[v] = best[u] + legKm;
                    previous[v] = u;
                }
            }
            u = -1;
            for (int v = 0; v < n; v++) {
                if (!done[v] && best[v] < Double.MAX_VALUE && (u < 0 || best[v] < best[u])) u = v;
            }
        }
        if (previous[n - 1] < 0) return List.of(nodes.get(0), nodes.get(n - 1));
        List<JSONObject> way = new ArrayList<>();
        for (int i = n - 1; i >= 0; i = previous[i]) way.add(0, nodes.get(i));
        return way;
    }

    /** A route point named after its nearest city. */
    private JSONObject location(double latitude, double longitude, String lang) throws JSONException {
        JSONObject city = _data.nearestCity(latitude, longitude);
        JSONObject country = _data.countryByIso(city.optString("CountryIso"));
        return new JSONObject().put("Latitude", latitude).put("Longitude", longitude).put("Name", city.optString("Name"))
                .put("Address", city.optString("Name") + ", " + Data.name(country, lang));
    }

    private static double km(JSONObject from, JSONObject to) {
        return Store.distanceKm(from.optDouble("Latitude"), from.optDouble("Longitude"), to.optDouble("Latitude"), to.optDouble("Longitude"));
    }

    private static JSONObject distance(double km) throws JSONException {
        return new JSONObject().put("DistanceText", String.format(Locale.ROOT, km < 10 ? "%.1f km" : "%.0f km", km))
                .put("Value", (int) Math.round(km * 1000));
    }

    private static JSONObject duration(double km, JSONObject req) throws JSONException {
        int seconds = (int) Math.round(km / ROUTE_SPEED_KMH * 3600), hours = seconds / 3600, minutes = (seconds % 3600 + 59) / 60;
        String text = hours > 0 ? String.format(msg(req, "%d sa %d dk", "%d h %d min"), hours, minutes)
                : String.format(msg(req, "%d dk", "%d min"), minutes);
        return new JSONObject().put("DurationText", text).put("Value", seconds);
    }

    /** Reverse geocoding of "latlng=LAT,LNG&language=xx": the nearest city, as the component typed administrative_area_level_1. */
    String geocode(String query) throws JSONException {
        Map<String, String> params = new HashMap<>();
        // Only latlng and language are read from the query. The Google Geocoding API also requires
        // a key and answers REQUEST_DENIED without one, which this stub never checks.
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String[] latLng = params.getOrDefault("latlng", "").split(",");
        // A missing or malformed latlng throws here instead of answering status INVALID_REQUEST as
        // the Google Geocoding API does. An empty value fails in parseDouble, and a value without
        // a comma fails on index 1.
        double latitude = Double.parseDouble(latLng[0].trim()), longitude = Double.parseDouble(latLng[1].trim());
        String lang = params.getOrDefault("language", "tr");
        JSONObject city = _data.nearestCity(latitude, longitude);
        JSONObject country = _data.countryByIso(city.optString("CountryIso"));
        String countryName = Data.name(country, lang);
        // as the real service orders them: the district, the city (province), the country, then the postal code
        JSONArray components = new JSONArray()
                .put(component(city.optString("District"), city.optString("District"), "administrative_area_level_2"))
                .put(component(city.optString("Name"), city.optString("Name"), "administrative_area_level_1"))
                .put(component(countryName, country.optString("Iso"), "country"))
                .put(component(city.optString("PostalCode"), city.optString("PostalCode"), "postal_code"));
        // The answer holds one result with only address_components. The Google Geocoding API's
        // results also carry formatted_address, geometry, place_id and types, and a reverse lookup
        // usually lists several results.
        JSONObject result = new JSONObject().put("address_components", components);
        // Every answer that gets this far has status OK. The Google Geocoding API instead gives
        // ZERO_RESULTS when no address is found.
        return new JSONObject().put("results", new JSONArray().put(result)).put("status", "OK").toString();
    }

    private static JSONObject component(String longName, String shortName, String type) throws JSONException {
        // Each component gets a single type here. The Google Geocoding API also tags
        // administrative areas and countries with political.
        return new JSONObject().put("long_name", longName).put("short_name", shortName).put("types", new JSONArray().put(type));
    }

    // endregion
}
