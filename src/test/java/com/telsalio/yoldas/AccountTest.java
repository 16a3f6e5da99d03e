/*
 * Drives the account flows end to end through the app's real activities under Robolectric. Each
 * test starts from the launcher or a direct launch, types into fields, clicks, and follows the
 * intents the screens start. It then checks what the screens show, what the replacement server's
 * Store holds and what the app saved in its shared preferences. loggedInAs sets up a logged-in
 * user without passing through the login screen. restart clears the in-memory user and preference
 * handle while the preference file stays, so tests can check what a new process gets back.
 */
package com.telsalio.yoldas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telsalio.yoldas.helpers.DataHelper;
import com.telsalio.yoldas.helpers.PreferenceHelper;
import com.telsalio.yoldas.helpers.SecurityHelper;
import com.telsalio.yoldas.helpers.UserHelper;
import com.telsalio.yoldas.helpers.VehicleHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import yoldas.server.Store;

/** Start, login and the account screens, through the app's own screens and the replacement server. */
public class AccountTest extends AppTestBase {

    /** The launcher's activity, as the device's launcher finds it. */
    static Activity startFromLauncher() throws Exception {
        // Builds the intent a device launcher sends, limited to this app's package, so the entry
        // screen is found from the manifest instead of being named.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher activity is expected. None, or a second one, fails here.
        assertEquals(1, found.size());
        // The resolved class name is loaded and checked to be an Activity before it is launched.
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the intent explicit, so Robolectric builds that activity with the
        // launcher's action and category still on the intent.
        return launch(type, launcher.setClassName(RuntimeEnvironment.getApplication(), type.getName()));
    }

    @Test
    public void launcherShowsTheLoginFields() throws Exception {
        Activity login = startFromLauncher();

        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.etUserName) instanceof EditText);
        assertTrue(login.findViewById(R.id.etPassword) instanceof EditText);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        // Nothing was started: with no saved login, the app stays on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithUserNameAndPasswordOpensTheMainScreen() throws Exception {
        Activity login = startFromLauncher();
        type(login, R.id.etUserName, "ahmet");
        type(login, R.id.etPassword, "sifre123");
        click(login, R.id.btnLogin);

        // follow fails unless the last started intent targets MainActivity.
        follow(login, MainActivity.class);
        // The id comes from the server's login reply for this seed user.
        assertEquals(1, UserHelper.GetUser().get_id());
        // The login is stored in the app's preference file, which
        // savedLoginGoesStraightToTheMainScreen relies on after a restart.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.telsalio.yoldas", 0).getBoolean("IsUserLoggedIn", false));
    }

    /** A new process: what the app holds in memory is gone, its preferences stay. */
    private static void restart() throws Exception {
        // Only the two static caches are cleared. The preference file stays in Robolectric's
        // application, so the app has to reload the user from it.
        setStatic(UserHelper.class, "_user", null);
        setStatic(PreferenceHelper.class, "_sharedPreferences", null);
    }

    private static SharedPreferences prefs() {
        // Uses the same file name and mode 0 (private) as the app, so the test reads the app's own
        // saved values.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.telsalio.yoldas", 0);
    }

    private static String string(int id, Object... args) {
        // Assertions compare against resource strings rather than literals, so they hold in
        // whatever locale the resources resolve to.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Types into a field and leaves it: the live checks run when a field loses focus. */
    private static void typeAndLeave(Activity activity, int id, String text) {
        // Focus comes first so that clearing it afterwards counts as leaving the field and sets
        // off the check.
        activity.findViewById(id).requestFocus();
        type(activity, id, text);
        activity.findViewById(id).clearFocus();
        // idle runs what the check posted back to the main thread, so the field's error is in
        // place before the next assertion.
        idle();
    }

    /** Taps a drop-down field (the screens open its list on a tap) and picks the row at the position. */
    private static void pick(Activity activity, int id, int position) {
        AutoCompleteTextView field = activity.findViewById(id);
        field.performClick();
        idle();
        // setListSelection marks the row, and performCompletion commits it into the field as if
        // the user had tapped it.
        field.setListSelection(position);
        field.performCompletion();
        idle();
    }

    /** Clicks, then the message of the notification dialog that the click showed. */
    private static String notified(Activity activity, int id) {
        // The dialog from before the click is kept, so a dialog left over from an earlier step is
        // not taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(activity, id);
        // assertNotSame compares identity, so a new dialog with the same message still counts as
        // new.
        assertNotSame("no new notification", before, ShadowDialog.getLatestDialog());
        return notificationMessage();
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // A null result means the field shows no error.
        return error == null ? null : error.toString();
    }

    @Test
    public void savedLoginGoesStraightToTheMainScreen() throws Exception {
        // Logs in through the service and saves the login to preferences without opening the login
        // screen.
        loggedInAs("ahmet", "sifre123");
        restart();

        // With the in-memory user gone, the saved login alone takes the launcher past the login
        // screen.
        follow(startFromLauncher(), MainActivity.class);
        assertEquals("ahmet", UserHelper.GetUser().get_userName());
        // The seed user's radius of 20 comes back, which shows the settings were restored along
        // with the user.
        assertEquals(20, UserHelper.GetUser().get_settings().get_notificationRadius());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity login = startFromLauncher();
        type(login, R.id.etUserName, "ahmet");
        // This password is one character off the right one.
        type(login, R.id.etPassword, "sifre124");

        assertEquals(string(R.string.error_message_invalid_credentials), notified(login, R.id.btnLogin));
        // A refused login starts no screen and saves no login.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getBoolean("IsUserLoggedIn", false));
    }

    @Test
    public void facebookLoginOpensTheMainScreen() throws Exception {
        // The system property supplies the device account that the Facebook login reads. The
        // finally block clears it so it cannot leak into later tests.
        System.setProperty("facebook.device.account", "fb-77;Can;Öztürk;can@example.com");
        try {
            Activity login = startFromLauncher();
            click(login, R.id.btnLoginWithFacebook);
            follow(login, MainActivity.class);
        } finally {
            System.clearProperty("facebook.device.account");
        }
        // The server created a user for this account, found by the id given in the property.
        Store.User created = server.store().findByFacebookId("fb-77");
        assertEquals("Öztürk", created.surname);
        assertEquals(created.id, UserHelper.GetUser().get_id());
        assertEquals("can@example.com", prefs().getString("Email", ""));
        // The saved password is the one the server holds for the new account; the user never typed
        // one.
        assertEquals(created.password, prefs().getString("Password", ""));
    }

    @Test
    public void signUpAfterALogoutOpensTheMainScreenThenSettingsAndSurvivesARestart() throws Exception {
        loggedInAs("ayse", "sifre456");
        // This leaves the previous user's preference data on the device, so sign-up is tested from
        // a logged-out state rather than a fresh one.
        UserHelper.Logout(); // the device's previous user logged out
        Activity login = startFromLauncher();
        click(login, R.id.tvRegister);
        Activity register = follow(login, RegisterActivity.class);
        type(register, R.id.etRegisterName, "Mehmet");
        type(register, R.id.etRegisterSurname, "Kaya");
        type(register, R.id.etRegisterEmail, "mehmet@example.com");
        type(register, R.id.etRegisterUsername, "mehmet");
        type(register, R.id.etRegisterPhoneNumber, "05551112233");
        type(register, R.id.etRegisterPassword, "gizli789");
        type(register, R.id.etRegisterPasswordAgain, "gizli789");
        // Row 0 of the country list. The register screen fills this list before any login, which
        // is why postToService sends the language without credentials there.
        pick(register, R.id.actvCountry, 0);
        assertEquals("Türkiye", text(register, R.id.actvCountry));
        click(register, R.id.btnConfirmRegisteration);

        Activity main = follow(register, MainActivity.class);
        // A new account has no settings yet, so the main screen sends the user to Settings first.
        follow(main, SettingsActivity.class); // first start: no settings yet
        Store.User created = server.store().findByUserName("mehmet");
        // The server holds Store.md5 of the typed password, which matches what the app hashes
        // before sending it.
        assertEquals(Store.md5("gizli789"), created.password);
        assertEquals("Kaya", created.surname);

        restart();
        follow(startFromLauncher(), MainActivity.class);
        assertEquals(created.id, UserHelper.GetUser().get_id());
        // Nothing was saved on the Settings screen opened above, so the restored radius is still
        // 0.
        assertEquals(0, UserHelper.GetUser().get_settings().get_notificationRadius());
    }

    @Test
    public void signUpRefusesTakenNamesAndUnequalPasswords() throws Exception {
        // Launched directly, because the register screen does not need the login screen in front
        // of it.
        Activity register = launch(RegisterActivity.class);
        type(register, R.id.etRegisterName, "Mehmet");
        type(register, R.id.etRegisterSurname, "Kaya");
        type(register, R.id.etRegisterEmail, "mehmet@example.com");
        type(register, R.id.etRegisterPhoneNumber, "05551112233");
        type(register, R.id.etRegisterPassword, "gizli789");
        // The repeat password differs in its last digit, so the submit is refused at the end.
        type(register, R.id.etRegisterPasswordAgain, "gizli780");
        pick(register, R.id.actvCountry, 0);
        // This differs only in case from the seed user's name, and the test expects the check to
        // report it as taken.
        typeAndLeave(register, R.id.etRegisterUsername, "Ahmet");
        assertEquals(string(R.string.dialog_message_user_name_already_registered), error(register, R.id.etRegisterUsername));
        // A taken name blocks the submit before the passwords are compared.
        assertEquals(string(R.string.dialog_message_try_another_username), notified(register, R.id.btnConfirmRegisteration));

        // both taken, the focus moving from one field to the other: each is checked once and the screen comes to rest
        register.findViewById(R.id.etRegisterUsername).requestFocus();
        // Moving focus out of the user-name field runs its check a second time.
        register.findViewById(R.id.etRegisterEmail).requestFocus();
        type(register, R.id.etRegisterEmail, "ayse@example.com");
        // Moving focus out of the email field runs the email check once, now for an address a seed
        // user holds.
        register.findViewById(R.id.etRegisterUsername).requestFocus();
        // Capped at 100 tasks: if one check's result moved the focus and set off the other check
        // again, the looper would never rest, and the test fails here instead of hanging.
        assertTrue("the checks go on", idleAtMost(100));
        // Expects exactly two user-name checks (typeAndLeave plus the first focus move) and one
        // email check, so neither check set off another.
        assertEquals(List.of(2, 1), List.of(server.store().calls.get("/rest/username-exists"), server.store().calls.get("/rest/email-exists")));
        assertEquals(string(R.string.dialog_message_user_name_already_registered), error(register, R.id.etRegisterUsername));
        assertEquals(string(R.string.dialog_message_email_already_registered), error(register, R.id.etRegisterEmail));

        // A free name clears the name error, which leaves the email as the only block.
        typeAndLeave(register, R.id.etRegisterUsername, "mehmet");
        typeAndLeave(register, R.id.etRegisterEmail, "ayse@example.com");
        assertEquals(string(R.string.dialog_message_email_already_registered), error(register, R.id.etRegisterEmail));
        assertEquals(string(R.string.dialog_message_try_another_email), notified(register, R.id.btnConfirmRegisteration));

        typeAndLeave(register, R.id.etRegisterEmail, "mehmet@example.com");
        // With both name and email free, the unequal passwords are what the submit reports.
        assertEquals(string(R.string.warn_message_passwords_not_equal_desc), notified(register, R.id.btnConfirmRegisteration));

        // None of the refused submits created the account or left the screen.
        assertNull(server.store().findByUserName("mehmet"));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsResetByMail() throws Exception {
        Activity login = startFromLauncher();
        click(login, R.id.tvForgotPassword);
        Activity forgot = follow(login, ForgotPasswordActivity.class);
        // No seed user has this address.
        type(forgot, R.id.etForgotPasswordEmail, "kimse@example.com");
        assertEquals(string(R.string.error_message_registered_email_address_not_found), notified(forgot, R.id.btnResetPassword));

        type(forgot, R.id.etForgotPasswordEmail, "ahmet@example.com");
        assertEquals(string(R.string.dialog_message_new_password_sent), notified(forgot, R.id.btnResetPassword));
        // Confirming the success dialog also finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNotificationDialogConfirm).performClick();
        assertTrue(forgot.isFinishing());
        // The server's last mail to this address carries the generated password. Logging in with
        // it shows the reset took effect.
        loggedInAs("ahmet", server.store().lastMails.get("ahmet@example.com").newPassword);
    }

    @Test
    public void changePasswordRefusesAWrongOldOneThenTheNewOneLogsIn() throws Exception {
        loggedInAs("ahmet", "sifre123");
        Activity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_change_password);
        Activity change = follow(main, ChangePassword.class);
        // A wrong old password paired with a valid, matching new one.
        type(change, R.id.etChangePasswordOldPassword, "sifre124");
        type(change, R.id.etChangePasswordNewPassword, "yeni456");
        type(change, R.id.etChangePasswordNewPasswordAgain, "yeni456");
        assertEquals(string(R.string.error_message_password_change_error), notified(change, R.id.btnChangePassword));
        // The refused change left the stored hash unchanged.
        assertEquals(Store.md5("sifre123"), server.store().users.get(1).password);

        type(change, R.id.etChangePasswordOldPassword, "sifre123");
        assertEquals(string(R.string.success_message_password_changed_desc), notified(change, R.id.btnChangePassword));
        // the dialog closed with Back: the next call that sends the password goes through
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        // The app now keeps the hash of the new password, which later calls send.
        assertEquals(SecurityHelper.MD5HashPassword("yeni456"), prefs().getString("Password", ""));
        Activity settings = launch(SettingsActivity.class);
        type(settings, R.id.etSettingsNotificationRadius, "35");
        click(settings, R.id.btnSaveSettings);
        // Saving settings sends the stored credentials, so the server accepting the save shows the
        // new password is the one in use.
        assertEquals(35, server.store().users.get(1).settings.notificationRadius);
        loggedInAs("ahmet", "yeni456");
    }

    @Test
    public void profileShowsTheUser() throws Exception {
        // The store is locked while it is changed because the server's request handling uses the
        // same object.
        synchronized (server.store()) {
            server.store().users.get(1).point = 160;
            server.store().users.get(1).rank = 3;
        }
        loggedInAs("ahmet", "sifre123");
        Activity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_user_profile);
        Activity profile = follow(main, UserProfileActivity.class);

        assertEquals(string(R.string.lbl_username) + " ahmet", text(profile, R.id.tvUserProfileUsername));
        // The test expects rank 3 to be shown with the R.string.major label.
        assertEquals(string(R.string.lbl_rank) + " " + string(R.string.major), text(profile, R.id.tvUserProfileRank));
        assertEquals(string(R.string.lbl_point) + " 160", text(profile, R.id.tvUserProfilePoint));
        assertEquals("Ahmet", text(profile, R.id.tvUserProfileNameValue));
        assertEquals("Yılmaz", text(profile, R.id.tvUserProfileSurnameValue));
        assertEquals("ahmet@example.com", text(profile, R.id.tvUserProfileEmailValue));
        assertEquals("05321234567", text(profile, R.id.tvUserProfilePhoneNumberValue));
    }

    @Test
    public void updateProfileRefusesATakenNameThenSavesOnTheServer() throws Exception {
        loggedInAs("ahmet", "sifre123");
        Activity profile = launch(UserProfileActivity.class);
        click(profile, R.id.btnUserProfileUpdate);
        Activity update = follow(profile, UpdateProfileActivity.class);
        assertEquals("Türkiye", text(update, R.id.actvCountry)); // the user's country, from the country list
        typeAndLeave(update, R.id.etUpdateProfileUsername, "ayse");
        assertEquals(string(R.string.dialog_message_user_name_already_registered), error(update, R.id.etUpdateProfileUsername));
        assertEquals(string(R.string.dialog_message_try_another_username), notified(update, R.id.btnUpdateProfile));
        // The refused update left the server's user name unchanged.
        assertEquals("ahmet", server.store().users.get(1).userName);

        typeAndLeave(update, R.id.etUpdateProfileUsername, "ahmety");
        typeAndLeave(update, R.id.etUpdateProfileEmail, "ahmety@example.com");
        type(update, R.id.etUpdateProfileName, "Ahmet Can");
        // Row 1 of the country list, which the test expects to be country id 2.
        pick(update, R.id.actvCountry, 1);
        click(update, R.id.btnUpdateProfile);

        assertTrue(update.isFinishing());
        Store.User me = server.store().users.get(1);
        assertEquals("ahmety", me.userName);
        assertEquals("ahmety@example.com", me.email);
        assertEquals("Ahmet Can", me.name);
        assertEquals(2, me.countryId);
        // The new name and country are also written to preferences, so a restart keeps them.
        assertEquals("ahmety", prefs().getString("UserName", ""));
        assertEquals(2, prefs().getInt("CountryId", 0));
    }

    @Test
    public void settingsArePickedSavedAndComeBackAfterARestart() throws Exception {
        synchronized (server.store()) {
            // These are set on the server before login, so the login reply carries them to the
            // Settings screen.
            server.store().users.get(1).settings.userMapVisibilityMode = 2;
            server.store().users.get(1).settings.mapMessagingMode = 1;
        }
        loggedInAs("ahmet", "sifre123");
        Activity main = launch(MainActivity.class);
        click(main, R.id.btnMainSettings);
        Activity settings = follow(main, SettingsActivity.class);
        // as the server holds them right after login
        assertEquals("İstanbul", text(settings, R.id.tvSettingsLocationNameValue));
        assertEquals(string(R.string.lbl_invisible), text(settings, R.id.actMapUserVisibility));
        assertEquals(string(R.string.lbl_only_friends), text(settings, R.id.actMapChatMessageMode));

        // the device is in Bursa: the map's first location fix places the marker there
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location bursa = new Location(LocationManager.GPS_PROVIDER);
        bursa.setLatitude(40.19);
        bursa.setLongitude(29.06);
        // An enabled GPS provider with a last known location gives the map its first fix without a
        // real update.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, bursa);
        click(settings, R.id.btnSettingsSelectLocation);
        Activity select = follow(settings, SelectLocationActivity.class);
        click(select, R.id.btnSelectLocation);
        assertTrue(select.isFinishing());
        // The result is handed to settings explicitly, using the request intent and the code and
        // data that the select screen set when it finished.
        shadowOf(settings).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        idle();
        assertEquals("Bursa", text(settings, R.id.tvSettingsLocationNameValue));

        type(settings, R.id.etSettingsNotificationRadius, "35");
        // Sound is turned off here, given that it starts on for this user.
        click(settings, R.id.chkSettingsEnableSound);
        // Visibility row 1 is saved as mode 1 and reads back with the only-friends label.
        pick(settings, R.id.actMapUserVisibility, 1);
        click(settings, R.id.btnSaveSettings);
        assertTrue(settings.isFinishing());
        Store.Settings saved = server.store().users.get(1).settings;
        assertEquals(40.19, saved.defaultLocationLatitude, 1e-6);
        assertEquals("Bursa", saved.defaultLocationName);
        assertEquals(35, saved.notificationRadius);
        assertFalse(saved.soundEnabled);
        // Vibration was never touched, so it keeps its value.
        assertTrue(saved.vibrationEnabled);
        assertEquals(1, saved.userMapVisibilityMode);
        // The messaging mode stays as the server had it before login.
        assertEquals(1, saved.mapMessagingMode);

        restart();
        // With the in-memory user gone, everything this screen shows must come back from the saved
        // login.
        settings = launch(SettingsActivity.class);
        assertEquals("Bursa", text(settings, R.id.tvSettingsLocationNameValue));
        assertEquals("35", text(settings, R.id.etSettingsNotificationRadius));
        assertFalse(((CheckBox) settings.findViewById(R.id.chkSettingsEnableSound)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.chkSettingsNotificationsAllowed)).isChecked());
        assertEquals(string(R.string.lbl_only_friends), text(settings, R.id.actMapUserVisibility));
        assertEquals(string(R.string.lbl_only_friends), text(settings, R.id.actMapChatMessageMode));
        assertEquals(40.19, UserHelper.GetUser().get_settings().get_defaultLocationLatitude(), 1e-6);
    }

    @Test
    public void mainScreenOpensEachSection() throws Exception {
        loggedInAs("ahmet", "sifre123");
        Activity main = launch(MainActivity.class);
        assertNull(shadowOf(main).getNextStartedActivity()); // settings exist: Settings is not opened

        // The two arrays line up index by index. The map buttons and the new road entry button
        // open the same screen, and the extras asserted below tell them apart.
        int[] buttons = {R.id.btnMainMap, R.id.btnMainNewRoadEntry, R.id.btnMainLastRoadEntries, R.id.btnMainFriends,
                R.id.btnMainChatHistory, R.id.btnMainMyVehicle, R.id.btnMainSettings};
        Class<?>[] screens = {MainMapActivity.class, MainMapActivity.class, LastRoadEntriesActivity.class, FriendListActivity.class,
                ChatHistoryActivity.class, UserVehicleActivity.class, SettingsActivity.class};
        Intent[] opened = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only the
            // screen its own click started.
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        assertEquals(1, opened[0].getIntExtra("MapOperation", 0));
        assertEquals(2, opened[1].getIntExtra("MapOperation", 0));
        assertEquals(1, opened[2].getIntExtra("OperationType", 0));
    }

    @Test
    public void logoutFromTheMenuClearsTheSavedLogin() throws Exception {
        loggedInAs("ahmet", "sifre123");
        VehicleHelper.SetUserHasVehicle(true); // as the vehicle screen marks it once ahmet's vehicle is loaded
        assertTrue(VehicleHelper.UserHasVehicle());
        Activity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_logout);

        assertFalse(prefs().getBoolean("IsUserLoggedIn", true));
        // The logout stores empty values rather than removing the keys. Reading 0 instead of the
        // -1 default, and an empty string instead of null, shows the keys are still present.
        assertEquals(0, prefs().getInt("Id", -1));
        assertEquals("", prefs().getString("Password", null));
        assertEquals(0, DataHelper.GET_LAST_ADDED_ROAD_ENTRY_TIME()); // the cleared time reads back as the long it is
        assertFalse(VehicleHelper.UserHasVehicle()); // the next user to log in has no vehicle of ahmet's
        assertTrue(main.isFinishing());
        // Logging out finishes the main screen and opens the login screen, with nothing started
        // after it.
        Activity login = follow(main, LoginActivity.class);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() throws Exception {
        Activity login = startFromLauncher();
        shadowOf(login).clickMenuItem(R.id.menu_about);
        Activity about = follow(login, AboutActivity.class);

        assertEquals("Yoldaş", text(about, R.id.tvAboutAppName));
        // The version line is the lbl_version format string filled with 1.0.
        assertEquals(string(R.string.lbl_version, "1.0"), text(about, R.id.tvAboutVersion));
    }
}
