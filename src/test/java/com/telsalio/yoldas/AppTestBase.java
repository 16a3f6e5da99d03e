package com.telsalio.yoldas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.gcm.GCMHelper;
import com.telsalio.yoldas.helpers.DataHelper;
import com.telsalio.yoldas.helpers.PreferenceHelper;
import com.telsalio.yoldas.helpers.SecurityHelper;
import com.telsalio.yoldas.helpers.ServiceHelper;
import com.telsalio.yoldas.helpers.UserHelper;
import com.telsalio.yoldas.helpers.VehicleHelper;
import com.telsalio.yoldas.services.RestRepositoryService;
import com.telsalio.yoldas.services.VisualizerService;
import com.telsalio.yoldas.support.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;
import yoldas.server.StubServer;

/**
 * Shared set-up of the app's tests: the replacement server back at its seed data, no saved login,
 * AsyncTasks run in line so each step of a screen finishes before the test goes on.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {

    protected final StubServer server = AppTestRunner.server();

    @Before
    public void resetApp() throws Exception {
        server.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // static state outlives one test in the same class loader: start each test as a new process
        setStatic(UserHelper.class, "_user", null);
        setStatic(PreferenceHelper.class, "_sharedPreferences", null);
        setStatic(VehicleHelper.class, "USER_VEHICLE", null);
        setStatic(VehicleHelper.class, "_vehicleImagePath", null);
        setStatic(VehicleHelper.class, "_vehicleImage", null);
        setStatic(VehicleHelper.class, "_userHasVehicle", false);
        setStatic(DataHelper.class, "ShowOnMapRoadEntry", null);
        setStatic(VisualizerService.class, "_progressDialog", null);
        setStatic(GCMHelper.class, "_gcmInstance", null);
        setStatic(GoogleCloudMessaging.class, "_instance", null);
        setStatic(Session.class, "_activeSession", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    @After
    public void tearDownApp() {
        idleAtMost(1000); // bounded: a screen whose tasks never end fails its test instead of hanging the run
    }

    /** Runs the main looper's due tasks as idle() does, at most the given number; whether it came to rest. */
    protected static boolean idleAtMost(int tasks) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < tasks && !looper.isIdle(); task++) looper.runOneTask();
        return looper.isIdle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in the way LoginActivity does after the server accepts the user. */
    protected User loggedInAs(String userName, String password) {
        RestRepositoryService service = new RestRepositoryService(RuntimeEnvironment.getApplication(),
                new ServiceHelper(RuntimeEnvironment.getApplication(), new VisualizerService(RuntimeEnvironment.getApplication())));
        User user = service.login(userName, SecurityHelper.MD5HashPassword(password));
        assertNotNull(user);
        UserHelper.SetUser(user, true);
        UserHelper.SaveUserSettings();
        return user;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen the activity started last, checking it is the expected one. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The message of the notification dialog VisualizerService showed last. */
    protected static String notificationMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View message = dialog.findViewById(R.id.txtNotificationDialogMessage);
        assertNotNull("the last dialog is not a notification", message);
        return ((TextView) message).getText().toString();
    }
}
