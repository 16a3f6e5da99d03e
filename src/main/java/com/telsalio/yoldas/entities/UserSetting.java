/*
 * Holds one user's settings: a default location, a push registration id, the notification radius
 * and toggles, an app version, and the map visibility and messaging modes. Every member is a plain
 * getter or setter with no checks or defaults, so numbers start at zero, flags at false and
 * references at null until set.
 */
package com.telsalio.yoldas.entities;

public class UserSetting {
    /**
     * The record's own id, separate from the user id below.
     */
    private int _id;
    /**
     * The User object and the numeric user id are set separately, and nothing here keeps them in
     * agreement.
     */
    private User _user;
    private int _userId;
    private String _defaultLocationName;
    private double _defaultLocationLatitude;
    private double _defaultLocationLongitude;
    private String _gcmRegistrationId;
    /**
     * Plain int; no unit or range is enforced here.
     */
    private int _notificationRadius;
    private int _appVersion;
    /**
     * Its getter is named get_notificationsAllowed, unlike the is_ getters used for the sound and
     * vibration flags.
     */
    private boolean _notificationsAllowed;
    private boolean _soundEnabled;
    private boolean _vibrationEnabled;
    /**
     * Both this field and the next are typed by classes in this same package, so no import is
     * needed.
     */
    private UserMapVisibility mapVisibility;
    private MapMessagingMode mapMessagingMode;

    public User get_user() {
        return _user;
    }

    public String get_defaultLocationName() {
        return _defaultLocationName;
    }

    public void set_defaultLocationName(String _defaultLocationName) {
        this._defaultLocationName = _defaultLocationName;
    }

    public void set_user(User _user) {
        this._user = _user;
    }

    public int get_notificationRadius() {
        return _notificationRadius;
    }

    public void set_notificationRadius(int _notificationRadius) {
        this._notificationRadius = _notificationRadius;
    }

    public int get_userId() {
        return _userId;
    }

    public void set_userId(int _userId) {
        this._userId = _userId;
    }

    public boolean get_notificationsAllowed() {
        return _notificationsAllowed;
    }

    public void set_notificationsAllowed(boolean notificationsAllowed) {
        this._notificationsAllowed = notificationsAllowed;
    }

    public double get_defaultLocationLatitude() {
        return _defaultLocationLatitude;
    }

    public void set_defaultLocationLatitude(double _defaultLocationLatitude) {
        this._defaultLocationLatitude = _defaultLocationLatitude;
    }

    public double get_defaultLocationLongitude() {
        return _defaultLocationLongitude;
    }

    public void set_defaultLocationLongitude(double _defaultLocationLongitude) {
        this._defaultLocationLongitude = _defaultLocationLongitude;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_gcmRegistrationId() {
        return _gcmRegistrationId;
    }

    public void set_gcmRegistrationId(String _gcmRegistrationId) {
        this._gcmRegistrationId = _gcmRegistrationId;
    }

    public int get_appVersion() {
        return _appVersion;
    }

    public void set_appVersion(int _appVersion) {
        this._appVersion = _appVersion;
    }

    public boolean is_soundEnabled() {
        return _soundEnabled;
    }

    public void set_soundEnabled(boolean _soundEnabled) {
        this._soundEnabled = _soundEnabled;
    }

    public boolean is_vibrationEnabled() {
        return _vibrationEnabled;
    }

    public void set_vibrationEnabled(boolean _vibrationEnabled) {
        this._vibrationEnabled = _vibrationEnabled;
    }

    public UserMapVisibility getMapVisibility() {
        return mapVisibility;
    }

    public void setMapVisibility(UserMapVisibility mapVisibility) {
        this.mapVisibility = mapVisibility;
    }

    public MapMessagingMode getMapMessagingMode() {
        return mapMessagingMode;
    }

    public void setMapMessagingMode(MapMessagingMode mapMessagingMode) {
        this.mapMessagingMode = mapMessagingMode;
    }
}
