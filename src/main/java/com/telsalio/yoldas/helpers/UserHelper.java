/*
 * Caches the signed-in user in a static field, rebuilding it from shared preferences through
 * PreferenceHelper the first time GetUser finds the cache empty, and writes it back with
 * PersistUserData and SaveUserSettings. The boolean stored under "IsUserLoggedIn" decides whether
 * a User is rebuilt at all, so IsUserLoggedIn is true only when that flag is set or a user was
 * placed in memory with SetUser. SetContext must be called before anything that reads string
 * resources or the package manager: loading settings, the description lookups and GetAppVersion
 * all go through the static context. Logout empties the cache, resets the stored user and settings
 * keys, and closes any active Facebook session.
 */
package com.telsalio.yoldas.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.facebook.Session;
import com.telsalio.yoldas.R;
import com.telsalio.yoldas.entities.MapMessagingMode;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.UserMapVisibility;
import com.telsalio.yoldas.entities.UserSetting;
import com.telsalio.yoldas.entities.common.Country;
import com.telsalio.yoldas.entities.enums.MapMessagingModeType;
import com.telsalio.yoldas.entities.enums.UserMapVisibilityType;

public class UserHelper {
    /**
     * Null means either not loaded yet or no stored login, so every GetUser call retries the load
     * until a user exists.
     */
    private static User _user=null;
    private static Context _context=null;

    /**
     * Returns the cached user, or null when nothing is cached and the stored login flag is false.
     */
    public static User GetUser(){

        // loadUserData assigns _user itself, which is why its return value is not used here.
        if(_user==null)
            loadUserData();

        return _user;
    }

    public static void SetContext(Context context)
    {
        _context=context;
    }
    /**
     *
     * @param user Kullanıcı Nesnesi
     */
    public static void SetUser(User user){
        // Replaces only the in-memory user; nothing is written to preferences.
        _user=user;
    }

    /**
     *
     * @param user Kullanıcı Nesnesi
     * @param persistPreferences Kullanıcı Tercihlerini Kaydet
     */
    public static void SetUser(User user,boolean persistPreferences){
        SetUser(user);
        // Persisting is optional, so a user can be swapped in for the session without touching
        // stored data.
        if(persistPreferences)
            PersistUserData();
    }

    /**
     * Kullanıcı Verilerini Yerel Veritabanina Kaydeder
     */
    public static void PersistUserData(){
        // Reads _user directly, so a user must have been set or loaded first, or a
        // NullPointerException is thrown; settings are not written here, SaveUserSettings does
        // that.
        PreferenceHelper.SetValue("UserName", _user.get_userName());
        PreferenceHelper.SetValue("Email", _user.get_email());
        PreferenceHelper.SetValue("Name", _user.get_name());
        PreferenceHelper.SetValue("Surname", _user.get_surname());
        // The country id is written only when a country is present; otherwise the previously
        // stored id stays in preferences.
        if(_user.get_country()!=null)
            PreferenceHelper.SetValue("CountryId", _user.get_country().getId());
        PreferenceHelper.SetValue("PhoneNumber", _user.get_phoneNumber());
        PreferenceHelper.SetValue("Id",_user.get_id());
        PreferenceHelper.SetValue("Password",_user.get_password());
        PreferenceHelper.SetValue("Rank",_user.get_rank());
        PreferenceHelper.SetValue("Point",_user.get_point());
        // loadUserData checks this flag to decide whether to rebuild a user on the next cold
        // start.
        PreferenceHelper.SetValue("IsUserLoggedIn", true);
    }

    public static boolean IsUserLoggedIn(){
        // Goes through GetUser, so a call may trigger a load from preferences.
        return GetUser()!=null;
    }

    /**
     * Cihaz uzerine kaydedilmis kullanici verilerini alir ve User nesnesi olusturur
     * @return User Nesnesi
     */
    private static User loadUserData()
    {
        // Without the flag nothing is built and the current _user is returned, which is null when
        // reached from GetUser.
        boolean userLoggedIn=PreferenceHelper.GetPreferences().getBoolean("IsUserLoggedIn",false);

        if(userLoggedIn) {
            _user=new User();
            // Missing keys fall back to 0 or the empty string.
            _user.set_id(PreferenceHelper.GetPreferences().getInt("Id",0));
            _user.set_userName(PreferenceHelper.GetPreferences().getString("UserName", ""));
            _user.set_email(PreferenceHelper.GetPreferences().getString("Email", ""));
            _user.set_name(PreferenceHelper.GetPreferences().getString("Name", ""));
            _user.set_surname(PreferenceHelper.GetPreferences().getString("Surname", ""));
            _user.set_phoneNumber(PreferenceHelper.GetPreferences().getString("PhoneNumber", ""));
            _user.set_password(PreferenceHelper.GetPreferences().getString("Password", ""));
            _user.set_rank(PreferenceHelper.GetPreferences().getInt("Rank", 0));
            _user.set_point(PreferenceHelper.GetPreferences().getInt("Point", 0));

            // Only the id is restored; a Country is created even when the id defaults to 0, so
            // get_country is non-null after a load.
            int countryId = PreferenceHelper.GetPreferences().getInt("CountryId", 0);
            Country country = new Country();
            country.setId(countryId);
            _user.set_country(country);

            // Settings keep a back-reference to the user being built.
            UserSetting settings = loadUserSettings();
            settings.set_user(_user);

            _user.set_settings(settings);

        }
        return _user;
    }

    /**
     * Kullaniciya ait ayarlari kaydedilmis oldugundan cihaz uzerindeki kaydedilmis verileri alir ve UserSettings nesnesi olusturur
     * @return Kullanici Ayarlari
     */
    private static UserSetting loadUserSettings(){

        UserSetting userSetting=new UserSetting();
        userSetting.set_id(PreferenceHelper.GetPreferences().getInt("UserSettingsId", 0));
        userSetting.set_gcmRegistrationId(PreferenceHelper.GetPreferences().getString("GCMRegistrationId", ""));
        // The version comes live from the package manager, not from the stored "AppVersion" key.
        userSetting.set_appVersion(GetAppVersion());

        // Coordinates are read as longs and reinterpreted bit-for-bit as doubles, so the stored
        // value must be the raw bit pattern of the double; a missing key gives 0, which becomes
        // 0.0.
        long defaultLatitude=PreferenceHelper.GetPreferences().getLong("UserDefaultLatitude", 0);
        long defaultLongitude=PreferenceHelper.GetPreferences().getLong("UserDefaultLongitude", 0);

        userSetting.set_defaultLocationLatitude(Double.longBitsToDouble(defaultLatitude));
        userSetting.set_defaultLocationLongitude(Double.longBitsToDouble(defaultLongitude));

        userSetting.set_notificationsAllowed(PreferenceHelper.GetPreferences().getBoolean("NotificationsAllowed", false));
        userSetting.set_soundEnabled(PreferenceHelper.GetPreferences().getBoolean("SoundEnabled", false));
        userSetting.set_vibrationEnabled(PreferenceHelper.GetPreferences().getBoolean("VibrationEnabled", false));

        userSetting.set_notificationRadius(PreferenceHelper.GetPreferences().getInt("NotificationRadius", 0));
        userSetting.set_defaultLocationName(PreferenceHelper.GetPreferences().getString("UserDefaultLocationName", ""));

        // The key spelling must stay identical to the one SaveUserSettings writes, or the mode
        // always loads as 0.
        int mapVisibilityMode=PreferenceHelper.GetPreferences().getInt("UserMapVisbilityMode", 0);
        // Resolving the label reads string resources, so _context must already be set.
        String mapVisibilityDescription=getMapVisibilityDescription(mapVisibilityMode);


        UserMapVisibility userMapVisibility=new UserMapVisibility(mapVisibilityMode,mapVisibilityDescription);
        userSetting.setMapVisibility(userMapVisibility);

        int mapMessagingMode=PreferenceHelper.GetPreferences().getInt("MapMessagingMode", 0);
        String mapMessagingModeDescription=getMapMessagingModeDescription(mapMessagingMode);

        MapMessagingMode mapMessagingModeObj=new MapMessagingMode(mapMessagingMode,mapMessagingModeDescription);
        userSetting.setMapMessagingMode(mapMessagingModeObj);

        return userSetting;
    }

    /**
     * Maps a messaging mode to its label; a value matching neither known mode yields the empty
     * string.
     */
    static String getMapMessagingModeDescription(int mapMessagingMode) {
        String desc="";

        if(mapMessagingMode==MapMessagingModeType.EVERY_ONE)
            desc=_context.getString(R.string.lbl_everyone);
        else if(mapMessagingMode==MapMessagingModeType.ONLY_FRIENDS)
            desc=_context.getString(R.string.lbl_only_friends);

        return desc;
    }

    /**
     * Maps a visibility value to one of three labels; any other value yields the empty string.
     */
    static String getMapVisibilityDescription(int mapVisibilityValue) {

        String desc="";

        if(mapVisibilityValue==UserMapVisibilityType.VISIBLE_TO_ALL)
            desc=_context.getString(R.string.lbl_everyone);
        else if(mapVisibilityValue==UserMapVisibilityType.VISIBLE_TO_FRIENDS)
            desc=_context.getString(R.string.lbl_only_friends);
        else if(mapVisibilityValue==UserMapVisibilityType.INVISIBLE)
            desc=_context.getString(R.string.lbl_invisible);

        return desc;
    }

    /**
     * Kullaniciya ait ayarlari kaydeder
     */
    public static void SaveUserSettings(){
        // Every getter goes through GetUser, so a user with non-null settings must exist; the GCM
        // registration id is not written here, SaveGCMRegistrationId handles it.
        PreferenceHelper.SetValue("UserSettingsId",GetUser().get_settings().get_id());
        PreferenceHelper.SetValue("NotificationsAllowed",GetUser().get_settings().get_notificationsAllowed());
        PreferenceHelper.SetValue("SoundEnabled", GetUser().get_settings().is_soundEnabled());
        PreferenceHelper.SetValue("VibrationEnabled",GetUser().get_settings().is_vibrationEnabled());
        PreferenceHelper.SetValue("NotificationRadius",GetUser().get_settings().get_notificationRadius());
        PreferenceHelper.SetValue("UserDefaultLatitude",GetUser().get_settings().get_defaultLocationLatitude());
        PreferenceHelper.SetValue("UserDefaultLongitude", GetUser().get_settings().get_defaultLocationLongitude());
        PreferenceHelper.SetValue("UserDefaultLocationName",GetUser().get_settings().get_defaultLocationName());

        // The mode values are written only when their objects exist; otherwise the previously
        // stored values remain.
        if(GetUser().get_settings().getMapVisibility()!=null)
            PreferenceHelper.SetValue("UserMapVisbilityMode", GetUser().get_settings().getMapVisibility().getValue());

        if(GetUser().get_settings().getMapMessagingMode()!=null)
            PreferenceHelper.SetValue("MapMessagingMode", GetUser().get_settings().getMapMessagingMode().getValue());

        PreferenceHelper.SetValue("AppVersion",GetAppVersion());

    }

    /**
     * SetUser metodu ile kaydedilen kullaniciya ait cihaz uzerindeki Google Cloud Messaging uygulamasindan alinmis olan registrationId degerini ozellik olarak ekler ve yerel depoya kaydeder
     */
    public static void SaveGCMRegistrationId(String regId){
        // Uses _user directly rather than GetUser, so the user and its settings must already be in
        // memory.
        _user.get_settings().set_gcmRegistrationId(regId);
        PreferenceHelper.SetValue("GCMRegistrationId",regId);
        int appVersion=GetAppVersion();
        _user.get_settings().set_appVersion(appVersion);
        PreferenceHelper.SetValue("AppVersion",appVersion);
    }

    /**
     * Yüklü uygulamanin guncel versiyon degerini dondurur
     * @return Uygulamanın Guncel Versiyonu
     */
    public static int GetAppVersion(){

        // Stays 0 when the lookup fails, e.g. with a null _context the NullPointerException is
        // caught and logged and 0 is returned.
        int versionCode=0;
        try {
            PackageInfo pInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            versionCode=pInfo.versionCode;
        }
        catch (Exception ex){
            Log.e("yoldas",String.valueOf(ex.getMessage()));
        }

        return versionCode;
    }

    /**
     * Kullanici bilgilerini ve ayarlarini yerel depodan siler ve cikis yapar
     */
    public static void Logout(){
        // Clearing the cache first and then setting the stored flag to false makes the next
        // GetUser return null instead of rebuilding the old user.
        _user=null;
        ClearUserData();
        ClearUserSettings();
        DestroyFacebookSession();
    }

    public static void DestroyFacebookSession(){
        // Only an active session is closed; its token information is cleared and the active
        // session unset so later lookups see none.
        if(Session.getActiveSession()!=null) {
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
    }

    /**
     * Resets the stored user keys and the login flag, together with the last road entry time and
     * the vehicle ownership flag.
     */
    public static void ClearUserData(){
        PreferenceHelper.SetValue("Id", 0);
        PreferenceHelper.SetValue("UserName", "");
        PreferenceHelper.SetValue("Email", "");
        PreferenceHelper.SetValue("Name", "");
        PreferenceHelper.SetValue("Surname", "");
        PreferenceHelper.SetValue("CountryId", 0);
        PreferenceHelper.SetValue("PhoneNumber", "");
        PreferenceHelper.SetValue("Password", "");
        PreferenceHelper.SetValue("IsUserLoggedIn", false);
        PreferenceHelper.SetLongValue("LAST_ADDED_ROAD_ENTRY_TIME", 0);
        VehicleHelper.SetUserHasVehicle(false);
    }

    public static void ClearUserSettings(){
        // Resets the settings keys, including the GCM registration id, to zero, false or empty
        // values.
        PreferenceHelper.SetValue("UserSettingsId",0);
        PreferenceHelper.SetValue("NotificationsAllowed",false);
        PreferenceHelper.SetValue("SoundEnabled", false);
        PreferenceHelper.SetValue("VibrationEnabled",false);
        PreferenceHelper.SetValue("NotificationRadius",0);
        PreferenceHelper.SetValue("UserDefaultLatitude",0d);
        PreferenceHelper.SetValue("PhoneNumber", "");
        PreferenceHelper.SetValue("UserDefaultLongitude", 0d);
        PreferenceHelper.SetValue("UserDefaultLocationName","");

        PreferenceHelper.SetValue("GCMRegistrationId","");
    }

    public static boolean CheckIfUserHasSettings(){
        // A radius above 0 counts as saved settings; never-saved or cleared settings load with
        // radius 0 and give false.
        return GetUser().get_settings().get_notificationRadius()>0;
    }

    public static String GetUserRankDescription(int rank) {

        String rankDesc="";
        // Codes 0 to 6 from UserRank map to their labels; any other value, e.g. 7 or -1, gives the
        // unknown label.
        switch(rank){
            case UserRank.ADMIN:
                rankDesc=_context.getString(R.string.admin);
                break;
            case UserRank.LIEUTENANT:
                rankDesc=_context.getString(R.string.lieutenant);
                break;
            case UserRank.CAPTAIN:
                rankDesc=_context.getString(R.string.captain);
                break;
            case UserRank.MAJOR:
                rankDesc=_context.getString(R.string.major);
                break;
            case UserRank.COLONEL:
                rankDesc=_context.getString(R.string.colonel);
                break;
            case UserRank.MAJOR_GENERAL:
                rankDesc=_context.getString(R.string.major_general);
                break;
            case UserRank.GENERAL:
                rankDesc=_context.getString(R.string.general);
                break;
            default:
                rankDesc=_context.getString(R.string.unknown);
                break;
        }

        return rankDesc;
    }
}
