package com.telsalio.yoldas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.telsalio.yoldas.helpers.UserHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Start, login and the account screens, through the app's own screens and the replacement server. */
public class AccountTest extends AppTestBase {

    /** The launcher's activity, as the device's launcher finds it. */
    static Activity startFromLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return launch(type, launcher.setClassName(RuntimeEnvironment.getApplication(), type.getName()));
    }

    @Test
    public void launcherShowsTheLoginFields() throws Exception {
        Activity login = startFromLauncher();

        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.etUserName) instanceof EditText);
        assertTrue(login.findViewById(R.id.etPassword) instanceof EditText);
        assertTrue(login.findViewById(R.id.btnLogin).isShown());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginWithUserNameAndPasswordOpensTheMainScreen() throws Exception {
        Activity login = startFromLauncher();
        type(login, R.id.etUserName, "ahmet");
        type(login, R.id.etPassword, "sifre123");
        click(login, R.id.btnLogin);

        follow(login, MainActivity.class);
        assertEquals(1, UserHelper.GetUser().get_id());
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.telsalio.yoldas", 0).getBoolean("IsUserLoggedIn", false));
    }
}
