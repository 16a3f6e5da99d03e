package com.telsalio.yoldas;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telsalio.yoldas.entities.MapMessagingMode;
import com.telsalio.yoldas.entities.UserMapVisibility;
import com.telsalio.yoldas.entities.UserSetting;
import com.telsalio.yoldas.entities.enums.MapMessagingModeType;
import com.telsalio.yoldas.entities.enums.UserMapVisibilityType;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActionBarActivity {

    /**
     * Shown when the stored radius is zero or negative. For example, a stored 0 shows "20", and
     * saving without edits stores 20.
     */
    private int _defaultNotificationRadius = 20;

    /**
     * These stay 0 until loadSettings fills them, and SelectLocationActivity treats 0 as "no
     * initial position".
     */
    double _selectedLatitude = 0;
    double _selectedLongitude = 0;
    String _selectedLocationName = null; // Name of selected location.
    boolean _notificationsAllowed = false; // User specifies if notifications are allowed.
    int _notificationRadius = 0; // User specifies notification radius for warnings.
    boolean _soundEnabled = false; // User specifies if notifications sound will be allowed.
    boolean _vibrationEnabled = false; // User specifies if vibration is allowed.

    TextView _tvUserDefaultLocationName = null; // Name of the selected location.
    EditText _etNotificationRadius = null; // User typed integer value for notification radius.
    CheckBox _chkNotificationsEnabled = null; // Notification settings are enabled.
    CheckBox _chkSoundEnabled = null; // Notification sound feature is enabled.
    CheckBox _chkVibrationEnabled = null; // Notification vibration feature is enabled.
    Button _btnSelectDefaultLocation = null; // User clicks this button to select default location.

    AutoCompleteTextView _actvMapVisibility = null; // User settings location visibility with autocomplete control.
    AutoCompleteTextView _actMapChatMessageMode = null; // User settings chat message visiblity via map messaging mode.

    List<UserMapVisibility> _userMapVisibilityOptions = null; // Autocomplete control`s binding data source.
    List<MapMessagingMode> _mapMessagingModes = null; // Autocomplete control`s binding data source.

    UserMapVisibility _selectedMapVisibility = null; // User`s current selected map visibility option.
    MapMessagingMode _selectedMapMessagingMode = null; // User`s current mode of map messaging.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. The option lists must exist before loadSettings builds adapters from
        // them, and the controls must be looked up before loadSettings writes to them.
        setContentView(R.layout.activity_settings);

        //Load initial datas for the components of the activity.
        loadInitialData();

        // Get all of the UI controls from the layout.
        getUIControls();

        // Load user`s current settings and assign local variables to them.
        loadSettings();

        // Set focus on location select button to decrease automate keyboard open mechanism.
        this._btnSelectDefaultLocation.requestFocus();
    }

    /**
     * Load initial datas for the UI components of the activity.
     * User visiblity datas for the location will be loaded and this data will
     * be bound to one of the auto complete text box on the screen!
     */
    private void loadInitialData() {

        // Both lists must exist before loadSettings builds adapters from them.
        loadUserMapVisibilityOptions();
        loadMapMessagingOptions();
    }

    /**
     * User visiblity datas for the location will be loaded and this data will
     * be bound to one of the auto complete text box on the screen!
     */
    private void loadUserMapVisibilityOptions() {
        _userMapVisibilityOptions = new ArrayList<UserMapVisibility>();

        UserMapVisibility visibility = new UserMapVisibility();
        // Each value is paired with its label here, in list order 0, 1, 2.
        visibility.setValue(UserMapVisibilityType.VISIBLE_TO_ALL);
        visibility.setDescription(getString(R.string.lbl_everyone));
        _userMapVisibilityOptions.add(visibility);

        visibility = new UserMapVisibility();
        visibility.setValue(UserMapVisibilityType.VISIBLE_TO_FRIENDS);
        visibility.setDescription(getString(R.string.lbl_only_friends));
        _userMapVisibilityOptions.add(visibility);

        visibility = new UserMapVisibility();
        visibility.setValue(UserMapVisibilityType.INVISIBLE);
        visibility.setDescription(getString(R.string.lbl_invisible));
        _userMapVisibilityOptions.add(visibility);
    }

    /**
     * Values of the messaging modes are loaded for the one of the combobox
     * controls on the screen: Everyone and Only Friends.
     */
    private void loadMapMessagingOptions() {
        _mapMessagingModes = new ArrayList<MapMessagingMode>();

        MapMessagingMode mode = new MapMessagingMode();
        // Messaging modes offer only values 0 and 1.
        mode.setValue(MapMessagingModeType.EVERY_ONE);
        mode.setDescription(getString(R.string.lbl_everyone));
        _mapMessagingModes.add(mode);

        mode = new MapMessagingMode();
        mode.setValue(MapMessagingModeType.ONLY_FRIENDS);
        mode.setDescription(getString(R.string.lbl_only_friends));
        _mapMessagingModes.add(mode);
    }

    /**
     * Gets all of the UI controls from the layout.
     */
    private void getUIControls() {
        // These lookups must run before loadSettings writes values into the controls.
        _tvUserDefaultLocationName = (TextView) findViewById(R.id.tvSettingsLocationNameValue);
        _etNotificationRadius = (EditText) findViewById(R.id.etSettingsNotificationRadius);
        _chkNotificationsEnabled = (CheckBox) findViewById(R.id.chkSettingsNotificationsAllowed);
        _chkSoundEnabled = (CheckBox) findViewById(R.id.chkSettingsEnableSound);
        _chkVibrationEnabled = (CheckBox) findViewById(R.id.chkSettingsVibrationEnabled);
        _btnSelectDefaultLocation = (Button) findViewById(R.id.btnSettingsSelectLocation);
        _actvMapVisibility = (AutoCompleteTextView) findViewById(R.id.actMapUserVisibility);

        /**
         * Auto complete control is managed with custom click event to show drop down menu when an user tries to click on the control!
         * If map visibility menu is not showing before, show it.
         * Otherwise, ignore this event.
         */
        _actvMapVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An AutoCompleteTextView normally opens its list only after typing. A tap opens
                // it here, and the guard avoids reopening a list that is already showing.
                if (!_actvMapVisibility.isPopupShowing()) {
                    _actvMapVisibility.showDropDown();
                }
            }
        });

        /**
         * When an user selects a value from map visibility dropdown, selected value
         * should be stored for later use.
         */
        _actvMapVisibility.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The item is taken from the adapter because the position refers to the adapter's
                // current, possibly filtered, items.
                _selectedMapVisibility = (UserMapVisibility) parent.getAdapter().getItem(position);
            }
        });

        /**
         * If an user clicks on the textview of the map visibility, then show dropdown menu.
         */
        findViewById(R.id.tvMapUserVisibility).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_actvMapVisibility.isPopupShowing()) {
                    _actvMapVisibility.showDropDown();
                }
            }
        });

        // Present auto complete control to select chat messaging style.
        _actMapChatMessageMode = (AutoCompleteTextView) findViewById(R.id.actMapChatMessageMode);
        _actMapChatMessageMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!_actMapChatMessageMode.isPopupShowing()) {
                    _actMapChatMessageMode.showDropDown();
                }
            }
        });

        // After selecting a messaging mode, store selected item to selecteditem field.
        // This field will be used during saving settings operation.
        _actMapChatMessageMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The selection is read from the adapter for the same reason, since the position
                // indexes its current items.
                _selectedMapMessagingMode = (MapMessagingMode) parent.getAdapter().getItem(position);
            }
        });

        // If user clicks on the messaging mode label, then open combobox dropdown.
        findViewById(R.id.tvMapChatMessageMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!_actMapChatMessageMode.isPopupShowing()) {
                    _actMapChatMessageMode.showDropDown();
                }
            }
        });
    }

    /**
     * Loads existing Global User settings to local variables.
     */
    private void loadSettings() {

        // Any failure stops the remaining steps. Controls after the failing line keep their layout
        // values, and the error is only logged.
        try {
            // Assing global variables to appropriate local class members.
            this._selectedLatitude = UserHelper.GetUser().get_settings().get_defaultLocationLatitude();
            this._selectedLongitude = UserHelper.GetUser().get_settings().get_defaultLocationLongitude();
            this._notificationsAllowed = UserHelper.GetUser().get_settings().get_notificationsAllowed();
            this._soundEnabled = UserHelper.GetUser().get_settings().is_soundEnabled();
            this._vibrationEnabled = UserHelper.GetUser().get_settings().is_vibrationEnabled();
            this._notificationRadius = UserHelper.GetUser().get_settings().get_notificationRadius();
            this._selectedLocationName = UserHelper.GetUser().get_settings().get_defaultLocationName();

            // Show the location name on the screen.
            if (this._selectedLocationName != null && !this._selectedLocationName.isEmpty()) {
                // When there is no stored name, the label keeps its layout text.
                this._tvUserDefaultLocationName.setText(this._selectedLocationName);
            }

            // If user has some value for notification radius for warnings,
            // then set those value on the screen.
            if(this._notificationRadius > 0)
                this._etNotificationRadius.setText(String.valueOf(_notificationRadius));
            else
                this._etNotificationRadius.setText(String.valueOf(_defaultNotificationRadius));

            // Set cursor position to the end of instance to prevent partially selected text of the control.
            this._etNotificationRadius.setSelection(this._etNotificationRadius.getText().toString().length());

            this._chkNotificationsEnabled.setChecked(this._notificationsAllowed);
            this._chkSoundEnabled.setChecked(this._soundEnabled);
            this._chkVibrationEnabled.setChecked(this._vibrationEnabled);

            // A null stored option leaves the field empty, and it stays null until the user picks
            // an item.
            this._selectedMapVisibility = UserHelper.GetUser().get_settings().getMapVisibility();
            if(this._selectedMapVisibility != null) {
                this._actvMapVisibility.setText(this._selectedMapVisibility.getDescription());
            }

            // ArrayAdapter shows and filters each option by its toString().
            ArrayAdapter<UserMapVisibility> mapVisibilityAdapter = new ArrayAdapter<UserMapVisibility>
                    (this, android.R.layout.simple_list_item_1, this._userMapVisibilityOptions);
            this._actvMapVisibility.setAdapter(mapVisibilityAdapter);

            // Show UI clue to an user about his/her current map messaging mode.
            this._selectedMapMessagingMode = UserHelper.GetUser().get_settings().getMapMessagingMode();
            if(this._selectedMapMessagingMode != null) {
                this._actMapChatMessageMode.setText(this._selectedMapMessagingMode.getDescription());
            }

            // Autocomplete control is a kind of dropdown selection for the user to choose one of the items.
            ArrayAdapter<MapMessagingMode> mapMessagingAdapater = new ArrayAdapter<MapMessagingMode>
                    (this, android.R.layout.simple_list_item_1, this._mapMessagingModes);
            this._actMapChatMessageMode.setAdapter(mapMessagingAdapater);
        } catch(Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
    }

    /**
     * Applications global UserSetting instance will be set by current values
     * of the screen.
     * After updating settings on the screen, application will try to save
     * user`s settings to the backend service.
     */
    private void saveSettings() {

        // The checkboxes are read at save time, so toggles made since loading are included.
        this._notificationsAllowed = this._chkNotificationsEnabled.isChecked();
        this._soundEnabled = this._chkSoundEnabled.isChecked();
        this._vibrationEnabled = this._chkVibrationEnabled.isChecked();

        // Update global object with new settings.
        UserHelper.GetUser().get_settings().set_defaultLocationLatitude(this._selectedLatitude);
        UserHelper.GetUser().get_settings().set_defaultLocationLongitude(this._selectedLongitude);
        // An empty field is rejected by onbtnSaveSettinsClicked before this runs. For example, the
        // text "20" is stored as 20.
        UserHelper.GetUser().get_settings().set_notificationRadius(Integer.valueOf(this._etNotificationRadius.getText().toString()));
        // The name may have been replaced by GetCityNameTask after a new location was picked.
        UserHelper.GetUser().get_settings().set_defaultLocationName(this._selectedLocationName);
        UserHelper.GetUser().get_settings().set_notificationsAllowed(this._notificationsAllowed);
        UserHelper.GetUser().get_settings().set_soundEnabled(this._soundEnabled);
        UserHelper.GetUser().get_settings().set_vibrationEnabled(this._vibrationEnabled);

        // Update user`s setting for map visibility.
        UserHelper.GetUser().get_settings().setMapVisibility(this._selectedMapVisibility);
        // The settings are cached on the device first and sent to the backend second. If the
        // backend save fails, the local cache already holds the new values.
        UserHelper.GetUser().get_settings().setMapMessagingMode(this._selectedMapMessagingMode);
        // Save settings to device`s cache.
        UserHelper.SaveUserSettings();

        // Save settings to backend service by using asynchronous method.
        new SaveUserSettingsTask(UserHelper.GetUser().get_settings(), this).execute();
    }

    /**
     * This event handler is fired when an user clicks on save button of the layout.
     * @param view: Control that triggers this event handler.
     */
    public void onbtnSaveSettinsClicked(View view) {
        // Chekc if user has defined notification redius. If he/she not, inform user about this situation.
        if(this._etNotificationRadius.getText().toString() == null ||
                this._etNotificationRadius.getText().toString().isEmpty()) {
            // An empty radius stops the save before saveSettings parses the field as an integer.
            this._visualizerService.showUserNotification(
                    getString(R.string.warn_message_notification_radius),
                    getString(R.string.warn_message_notification_radius_desc));
            return;
        }

        this.saveSettings();
    }

    /**
     * Starts a new activity to select location from a map view.
     * After selecting location on map. Selected location name is shown
     * on the screen.
     * @param view: Control that triggers this event handler.
     */
    public void onbtnSettingsSelectLocationClicked(View view) {

        Intent myIntent = new Intent(this, SelectLocationActivity.class);

        // Get initial latitude and langitude values from field values.
        myIntent.putExtra("InitialLatitude", this._selectedLatitude);
        myIntent.putExtra("InitialLongitude",   this._selectedLongitude);
        // SelectLocationActivity uses this zoom unless both coordinates are 0. Then it shows its
        // default view at zoom 2.
        myIntent.putExtra("InitialZoomLevel", AppConstants.USER_DEFAULT_LOCATION_ZOOM_LEVEL);

        // Request code 1 must match the check in onActivityResult, or the result is ignored.
        this.startActivityForResult(myIntent, 1);//Start SelectLocation Activity with default parameters.
    }

    /**
     * Results from sub activity is processed by this event handler.
     * If select location activity finishes with selected result,
     * then latitude and langitude values are taken from the result.
     * Also name of the selected location is shown on the screen.
     * @param requestCode: Unique code for the requesting activity.
     * @param resultCode: Result code of the started activity.
     * @param data: Intent data passed from the started activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {

                // Get selected latitude and langitude values.
                this._selectedLatitude = data.getDoubleExtra("SelectedLatitude", AppConstants.DEFAULT_LATITUDE);
                // The fallbacks are the same default coordinates SelectLocationActivity uses, so a
                // result without extras behaves like an unselected location.
                this._selectedLongitude = data.getDoubleExtra("SelectedLongitude", AppConstants.DEFAULT_LONGITUDE);

                // Find selected longitude and langitude values` matching city name and show it on the screen.
                GetCityNameTask getCityNameTask = new GetCityNameTask(this._selectedLatitude, this._selectedLongitude, this);
                // The name lookup runs off the UI thread behind a wait panel.
                getCityNameTask.execute();
            }
        }
    }

    //Class is responsible to get city name by latitude and langitude values asynchronously.
    private class GetCityNameTask extends AsyncTask<Void, Void, String> {
        double _lat = 0;
        double _lng = 0;

        Context _context = null;

        public GetCityNameTask(double lat, double lng, Context context) {
            this._lat = lat;
            this._lng = lng;
            this._context = context;
        }

        @Override
        protected void onPreExecute() {
            // The wait panel is closed in onPostExecute, whether or not a name was found.
            _visualizerService.showWaitPanel(_context, _context.getString(R.string.dialog_message_finding_location),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected String doInBackground(Void... params) {
            // Starts empty so that a failed lookup makes onPostExecute skip the update.
            String cityName = "";
            try {
                // Get name of a city from its coordinates.
                cityName = _repositoryService.GetCityNameByLatLng(this._lat, this._lng);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return cityName;
        }

        @Override
        protected void onPostExecute(String cityName) {
            super.onPostExecute(cityName);
            // The panel is closed before the early return so that it never stays open.
            _visualizerService.closeWaitPanel();

            // The coordinates were already updated in onActivityResult. On an empty or null name
            // only the label is kept as it was, so the stored name can describe an earlier
            // location.
            if(cityName == null || cityName.isEmpty()) {
                // If no name result exists for the selected coordinates, then bypass rest of the methods.
                return;
            }

            // Set global field value to use it during saving.
            _selectedLocationName = cityName;
            // The name goes into the global settings right away, before the user presses save.
            UserHelper.GetUser().get_settings().set_defaultLocationName(_selectedLocationName);
            _tvUserDefaultLocationName.setText(_selectedLocationName);
        }
    }

    /**
     * Class is responsible for saving user settings in background thread asynchronously.
     */
    private class SaveUserSettingsTask extends AsyncTask<Void, Void, Boolean> {
        UserSetting _settings = null;

        Context _context = null;

        public SaveUserSettingsTask(UserSetting settings, Context context) {
            this._settings = settings;
            this._context = context;
        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(_context, _context.getString(R.string.dialog_message_saving),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // An exception in the request is logged and counted as not saved.
            boolean isSaved = false;
            try {
                isSaved = _repositoryService.UpdateUserSettings(this._settings);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return isSaved;
        }

        @Override
        protected void onPostExecute(Boolean isSettingsSaved) {
            super.onPostExecute(isSettingsSaved);
            // The panel is closed before either outcome is reported.
            _visualizerService.closeWaitPanel();
            // On failure the activity stays open so the user can save again.
            if(!isSettingsSaved) {
                // Inform user that the settings couldn't be saved.
                _visualizerService.showUserNotification(this._context, this._context.getString(R.string.error_message_request_fail),
                        this._context.getString(R.string.error_message_saving_settings));
                return;
            }

            // The settings screen closes only after the backend reports success.
            finish();
        }
    }


    /**
     * Add the menu items to the app bar if it is present.
     * @param menu Menu displayed on the app bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Command handler of menu items on app bar.
     * First checks categorized commands and if these are failed to find something,
     * then routes command to the parent class handler.
     * @param item Menu item to process click event.
     * @return Returns true if command is handled, otherwise the parent class result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection.
        int id = item.getItemId();
        // Stays false for unknown items so that they are passed on to the parent handler.
        boolean handled = false;

        if (id == R.id.menu_user_profile) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            startActivity(intent);
            handled = true;
        } else if (id == R.id.menu_change_password) {
            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);
            handled = true;
        } else if (id == R.id.menu_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            handled = true;
        } else if (id == R.id.menu_logout) {
            logOut();
            handled = true;
        }

        // If item is not processed by this method, then send it to the fathers behaviour.
        if(!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

}
