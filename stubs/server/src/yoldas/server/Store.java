// Stand-in replacement of the app's web service: its in-memory store and model.
package yoldas.server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The server's state, kept in memory. The fields are public so that tests in the same JVM can read
 * and set it; the server holds this object's lock while it answers a request.
 * <p>
 * Points: adding a road entry gives 10 (taken back when it is deleted); verifying another user's
 * entry gives the verifier 2 and the entry's owner 5. Rank follows points, except rank 0 (admin),
 * which stays: 1 lieutenant below 50, 2 captain below 150, 3 major below 300, 4 colonel below 600,
 * 5 major general below 1000, 6 general from 1000 on.
 */
public class Store {

    public static final int ADD_ENTRY_POINTS = 10, VERIFY_POINTS = 2, VERIFIED_POINTS = 5;
    public static final int REQUEST_PENDING = 0, REQUEST_ACCEPTED = 1, REQUEST_REFUSED = 2;
    private static final int[] RANK_LIMITS = {50, 150, 300, 600, 1000};

    public static class User {
        public int id, countryId, rank = 1, point;
        /** Password is the lowercase hex MD5 of the plain password. */
        public String userName, email, name, surname, phoneNumber, password, facebookId;
        public final Settings settings = new Settings();
    }

    public static class Settings {
        public double defaultLocationLatitude, defaultLocationLongitude;
        public String defaultLocationName, gcmRegistrationId;
        public int notificationRadius, appVersion, userMapVisibilityMode, mapMessagingMode;
        public boolean pushNotificationsAllowed = true, soundEnabled = true, vibrationEnabled = true;
    }

    public static class RoadEntry {
        public int id, userId, type, verifyCount;
        public double latitude, longitude;
        public String comment, address;
        public Date onTime;
        public final Set<Integer> verifiedBy = new HashSet<>();
    }

    /** Last reported position of a user; id stays the same for the user. */
    public static class OnlineState {
        public int id, userId;
        public double latitude, longitude, speed;
        public Date onTime;
        public boolean online;
    }

    public static class FriendshipRequest {
        public int id, requesterId, receiverId, status;
        public Date onTime;
    }

    public static class Friendship {
        public int userId, friendId;
        public Date onTime;
    }

    /** chatMessageType: 0 private chat, 1 map message. */
    public static class Message {
        public int id, senderId, receiverId, chatMessageType;
        public String text;
        public Date onTime;
    }

    public static class Vehicle {
        public int id, userId, modelId, colorId, engineTypeId, modelYear, seatCount;
        /** The JPEG sent by save-vehicle-image, decoded. */
        public byte[] image;
    }

    public static class Expense {
        public int id, userId, vehicleId, expenseTypeId;
        public BigDecimal amount;
        public String description;
        public Date createdOn;
    }

    /** A mail the server would have sent (reset-user-password). */
    public static class Mail {
        public String to, subject, body, newPassword;
        public Date sentOn;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, RoadEntry> roadEntries = new LinkedHashMap<>();
    /** By user id. */
    public final Map<Integer, OnlineState> onlineStates = new LinkedHashMap<>();
    public final List<FriendshipRequest> friendshipRequests = new ArrayList<>();
    public final List<Friendship> friendships = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    public final Map<Integer, Expense> expenses = new LinkedHashMap<>();
    /** Last mail per address. */
    public final Map<String, Mail> lastMails = new LinkedHashMap<>();
    /** Calls per service path, such as "/rest/email-exists". */
    public final Map<String, Integer> calls = new HashMap<>();
    /** Service paths that fail as an unreachable server would, for the app's error paths. */
    public final Set<String> failing = new HashSet<>();
    private final Map<String, Integer> _lastIds = new HashMap<>();

    /** Empties the store and puts the seed accounts back (see StubServer). */
    public synchronized void reset(Data data) {
        users.clear();
        roadEntries.clear();
        onlineStates.clear();
        friendshipRequests.clear();
        friendships.clear();
        messages.clear();
        vehicles.clear();
        expenses.clear();
        lastMails.clear();
        calls.clear();
        failing.clear();
        _lastIds.clear();
        seedUser(data, "ahmet", "sifre123", "Ahmet", "Yılmaz", "ahmet@example.com", "05321234567", "İstanbul");
        seedUser(data, "ayse", "sifre456", "Ayşe", "Demir", "ayse@example.com", "05427654321", "İstanbul");
    }

    private void seedUser(Data data, String userName, String password, String name, String surname, String email,
                          String phoneNumber, String cityName) {
        User user = newUser(userName, email, name, surname, phoneNumber, md5(password));
        user.countryId = 1;
        JSONObject city = data.cityByName(cityName);
        user.settings.defaultLocationLatitude = city.optDouble("Latitude");
        user.settings.defaultLocationLongitude = city.optDouble("Longitude");
        user.settings.defaultLocationName = city.optString("Name");
        user.settings.notificationRadius = 20;
    }

    /** Adds a user with the default settings (no radius yet), rank 1 and no points. */
    public synchronized User newUser(String userName, String email, String name, String surname, String phoneNumber,
                                     String passwordMd5) {
        User user = new User();
        user.id = nextId("user");
        user.userName = userName;
        user.email = email;
        user.name = name;
        user.surname = surname;
        user.phoneNumber = phoneNumber;
        user.password = passwordMd5;
        users.put(user.id, user);
        return user;
    }

    public synchronized int nextId(String kind) {
        int id = _lastIds.getOrDefault(kind, 0) + 1;
        _lastIds.put(kind, id);
        return id;
    }

    public synchronized User findByUserName(String userName) {
        for (User user : users.values()) {
            if (user.userName != null && user.userName.equalsIgnoreCase(userName)) return user;
        }
        return null;
    }

    public synchronized User findByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && !user.email.isEmpty() && user.email.equalsIgnoreCase(email)) return user;
        }
        return null;
    }

    public synchronized User findByPhoneNumber(String phoneNumber) {
        for (User user : users.values()) {
            if (user.phoneNumber != null && user.phoneNumber.equals(phoneNumber)) return user;
        }
        return null;
    }

    public synchronized User findByFacebookId(String facebookId) {
        for (User user : users.values()) {
            if (facebookId.equals(user.facebookId)) return user;
        }
        return null;
    }

    public synchronized Friendship friendship(int userId, int otherId) {
        for (Friendship friendship : friendships) {
            if ((friendship.userId == userId && friendship.friendId == otherId)
                    || (friendship.userId == otherId && friendship.friendId == userId)) return friendship;
        }
        return null;
    }

    public boolean areFriends(int userId, int otherId) {
        return friendship(userId, otherId) != null;
    }

    /** The user's vehicle (the one saved last), or null. */
    public synchronized Vehicle vehicleOf(int userId) {
        Vehicle found = null;
        for (Vehicle vehicle : vehicles.values()) {
            if (vehicle.userId == userId) found = vehicle;
        }
        return found;
    }

    /** Adds (or takes back) points and works out the rank again. */
    public void addPoints(User user, int points) {
        user.point = Math.max(0, user.point + points);
        if (user.rank == 0) return;
        int rank = 1;
        while (rank <= RANK_LIMITS.length && user.point >= RANK_LIMITS[rank - 1]) rank++;
        user.rank = rank;
    }

    /** Lowercase hex MD5 of the UTF-8 text, as the app sends passwords. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Great-circle (haversine) distance in km. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
