/*
 * Creates one visualizer, wraps it with the activity in a ServiceHelper, and hands that one helper
 * to all four repositories, so each subclass gets its services built fresh in its own onCreate.
 * Subclasses must call super.onCreate before they touch any of the five service fields. The
 * options menu inflates menu_base and routes its four items to the profile, password change, about
 * and logout paths, and any other item falls through to the superclass. The two field helpers and
 * logOut are shared by the screens that extend this class.
 */
package com.telsalio.yoldas;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.telsalio.yoldas.helpers.ServiceHelper;
import com.telsalio.yoldas.helpers.UserHelper;
import com.telsalio.yoldas.services.ILocationServiceRepository;
import com.telsalio.yoldas.services.IRestRepositoryService;
import com.telsalio.yoldas.services.ISocialServiceRepository;
import com.telsalio.yoldas.services.IVehicleServiceRepository;
import com.telsalio.yoldas.services.IVisualizerService;
import com.telsalio.yoldas.services.LocationServiceRepository;
import com.telsalio.yoldas.services.RestRepositoryService;
import com.telsalio.yoldas.services.SocialServiceRepository;
import com.telsalio.yoldas.services.VehicleServiceRepository;
import com.telsalio.yoldas.services.VisualizerService;

/**
 * Base of every screen: builds the services on the activity and holds the shared menu and helpers.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * All five are null until onCreate runs; they belong to this activity instance and are rebuilt
     * for each new one.
     */
    protected IVisualizerService _visualizerService = null;
    protected IRestRepositoryService _repositoryService = null;
    protected ILocationServiceRepository _locationService = null;
    protected ISocialServiceRepository _socialService = null;
    protected IVehicleServiceRepository _vehicleService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // the visualizer needs the activity itself, its dialogs are built on this context
        _visualizerService = new VisualizerService(this);
        // One helper is shared by all four repositories, so they work through the same visualizer
        // and context.
        ServiceHelper serviceHelper = new ServiceHelper(this, _visualizerService);

        _repositoryService = new RestRepositoryService(this, serviceHelper);
        _locationService = new LocationServiceRepository(this, serviceHelper);
        _socialService = new SocialServiceRepository(this, serviceHelper);
        _vehicleService = new VehicleServiceRepository(this, serviceHelper);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        // Returning true is what makes the inflated menu appear.
        return true;
    }

    // the shared menu's items; screens with their own menu handle theirs first
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_user_profile) {
            startActivity(new Intent(this, UserProfileActivity.class));
        } else if (id == R.id.menu_change_password) {
            startActivity(new Intent(this, ChangePassword.class));
        } else if (id == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.menu_logout) {
            logOut();
        } else {
            // Ids not listed here go to the superclass; a handled item returns true below, so no
            // other handler acts on it.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // true when the field holds text
    protected boolean controlFields(EditText editText) {
        // Whitespace-only text counts as empty: "   " trims to length 0 and gives false. A null
        // EditText throws.
        return editText.getText().toString().trim().length() > 0;
    }

    /**
     * With no arguments the loop does nothing; each field is set to empty text, not null.
     */
    protected void clearFields(EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setText("");
        }
    }

    // clears the saved login and goes back to the login screen
    protected void logOut() {
        UserHelper.Logout();

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task before the login
        // screen starts, so Back from it cannot return to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
