/*
 * Lets the signed-in user edit name, surname, username, email, phone number and country, starting
 * from the values held by UserHelper. On creation it binds the views, attaches listeners, starts a
 * background country load that also preselects the stored country, and fills the text fields.
 * Leaving the username or email field starts a background duplicate check, and its answer is kept
 * in a flag that the submit handler reads. Submitting runs the checks in a fixed order. If all
 * pass, a background task sends the update, saves the returned user and closes the screen on
 * success.
 */
package com.telsalio.yoldas;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.common.Country;
import com.telsalio.yoldas.helpers.FieldValidator;
import com.telsalio.yoldas.helpers.UserHelper;

import java.util.List;

public class UpdateProfileActivity extends BaseActionBarActivity {

    EditText _etName = null;
    EditText _etSurname = null;
    EditText _etUserName = null;
    EditText _etEmail = null;
    EditText _etPhoneNumber = null;
    AutoCompleteTextView _actvCountries = null;

    Button _btnUpdateProfile = null;

    /**
     * Latest answers from CheckUserNameTask and CheckEmailTask. They start false and keep the most
     * recent answer, so a submit made before a check returns is not blocked by that check.
     */
    boolean _userNameExists = false;
    boolean _emailExists = false;

    /**
     * Set either by the preselection in GetCountriesTask or by picking an item from the drop-down.
     * Submit refuses to go on while it is null, and its id is the country sent to the repository.
     */
    Country _selectedCountry = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        // Views must be bound before listeners are attached or data is loaded, since both use the
        // fields. The country result is delivered on the main thread after onCreate returns, so
        // the text fields are always filled before the countries arrive.
        getUIControls();
        setTextChangedListeners();
        getCountries();
        // Runs after setTextChangedListeners, so setting each text also fires that field's
        // watcher, which only clears an error that is not set yet.
        loadUserData();
    }

    //region Helpers

    private void getUIControls() {
        _etName = (EditText) findViewById(R.id.etUpdateProfileName);
        _etSurname = (EditText) findViewById(R.id.etUpdateProfileSurname);
        _etUserName = (EditText) findViewById(R.id.etUpdateProfileUsername);
        _etEmail = (EditText) findViewById(R.id.etUpdateProfileEmail);
        _etPhoneNumber = (EditText) findViewById(R.id.etUpdateProfilePhoneNumber);
        _btnUpdateProfile = (Button) findViewById(R.id.btnUpdateProfile);
        _actvCountries = (AutoCompleteTextView) findViewById(R.id.actvCountry);

        // Opens the whole suggestion list on a tap, so a country can be picked without typing a
        // prefix first.
        _actvCountries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!_actvCountries.isPopupShowing()) {
                    _actvCountries.showDropDown();
                }
            }
        });

        _actvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the Country object from the adapter rather than the typed text, so typing
                // alone does not change the selection.
                _selectedCountry = (Country) parent.getAdapter().getItem(position);
            }
        });
    }

    //endregion

    //region User Data

    private void loadUserData() {

        _etName.setText(UserHelper.GetUser().get_name());
        _etSurname.setText(UserHelper.GetUser().get_surname());
        _etUserName.setText(UserHelper.GetUser().get_userName());
        _etPhoneNumber.setText(UserHelper.GetUser().get_phoneNumber());
        _etEmail.setText(UserHelper.GetUser().get_email());
    }

    private void getCountries() {
        new GetCountriesTask(this).execute();
    }

    /**
     * Loads the country list and preselects the user's stored country. When the service call
     * throws, the result is null and the user is told that the request failed.
     */
    private class GetCountriesTask extends AsyncTask<Void, Void, OperationResult> {

        private Context _context = null;

        public GetCountriesTask(Context context) {
            _context = context;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {

            OperationResult operationResult = null;

            try {
                // An exception leaves operationResult null, and onPostExecute reports that as a
                // failed request.
                operationResult = _locationService.GetCountries();
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            if (operationResult != null) {

                try {

                    // A false status means the service answered but refused, and its own message
                    // is shown to the user.
                    if (!operationResult.get_resultStatus()) {
                        _visualizerService.showUserNotification(_context, _context.getString(R.string.error_message_error), operationResult.get_message());
                    } else {

                        // Unchecked cast: when the status is true, the result value is treated as
                        // a list of Country.
                        List<Country> countryList = (List<Country>)operationResult.get_resultValue();

                        // Preselection happens only when the stored user has a country with a
                        // positive id. Otherwise the field stays empty and _selectedCountry keeps
                        // whatever it already held.
                        if (UserHelper.GetUser().get_country() != null && UserHelper.GetUser().get_country().getId() > 0) {
                            for (Country country : countryList) {
                                // Matches by id, and the first entry with that id wins. For
                                // example, if the stored country has id 7, the list entry with id
                                // 7 becomes the selection and its name is shown.
                                if (country.getId() == UserHelper.GetUser().get_country().getId()) {
                                    _selectedCountry = country;
                                    break;
                                }
                            }

                            if (_selectedCountry != null) {
                                // Set before the adapter is attached, so this text change has no
                                // list to filter.
                                _actvCountries.setText(_selectedCountry.getName());
                            }
                        }

                        // ArrayAdapter shows each Country through its toString().
                        ArrayAdapter<Country> adapter = new ArrayAdapter<>(UpdateProfileActivity.this, android.R.layout.simple_list_item_1, countryList);
                        _actvCountries.setAdapter(adapter);
                    }

                } catch (Exception e) {
                    // Any error while binding the list is only logged at debug level, and the
                    // field is left without suggestions.
                    Log.d("yoldas", String.valueOf(e.getMessage()));
                }

            } else {
                // A null result comes only from an exception in doInBackground.
                _visualizerService.showUserNotification(_context, _context.getString(R.string.error_message_error), _context.getString(R.string.error_message_request_fail));
            }

        }
    }

    /**
     * Each watcher only clears the error on its own field after an edit. A warning set by the
     * submit handler or a duplicate check therefore disappears as soon as the user changes the
     * text.
     */
    private void setTextChangedListeners() {

        _etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                _etName.setError(null);
            }
        });

        _etSurname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                _etSurname.setError(null);
            }
        });

        _etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                _etEmail.setError(null);
            }
        });

        _etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when focus leaves the field and controlFields accepts its
                // content. The current user's id is sent along with the typed email.
                if (!hasFocus) {
                    if (controlFields(_etEmail)) {
                        new CheckEmailTask(UserHelper.GetUser().get_id(), _etEmail.getText().toString(), UpdateProfileActivity.this).execute();
                    }
                }
            }
        });

        _etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                _etUserName.setError(null);
            }
        });

        _etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Same pattern as the email field, using CheckUserNameTask.
                    if (controlFields(_etUserName)) {
                        new CheckUserNameTask(UserHelper.GetUser().get_id(), _etUserName.getText().toString(), UpdateProfileActivity.this).execute();
                    }
                }
            }
        });

        _etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                _etPhoneNumber.setError(null);
            }
        });
    }

    /**
     * Asks the repository whether the username is taken for this user id. It then stores the
     * answer in _userNameExists and flags the field when it is taken.
     */
    private class CheckUserNameTask extends AsyncTask<Void, Void, Boolean> {

        int _userId = 0;
        String _userName = "";
        Context _context;

        public CheckUserNameTask(int id, String userName, Context context) {
            _userId = id;
            _userName = userName;
            _context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean userNameExists = false;
            try {
                // An exception leaves the answer false, so a failed check never blocks submitting.
                userNameExists = _repositoryService.CheckIfUserNameAlreadyExists(_userId, _userName);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return userNameExists;
        }

        @Override
        protected void onPostExecute(Boolean userNameExists) {
            super.onPostExecute(userNameExists);

            // Overwritten by every answer, so a later check that finds the name free clears an
            // earlier duplicate.
            _userNameExists = userNameExists;

            if (userNameExists) {
                // The watcher clears this error as soon as the text changes, but _userNameExists
                // stays true until the next check completes.
                _etUserName.setError(_context.getString(R.string.dialog_message_user_name_already_registered));
                _visualizerService.showUserNotification(_context, _context.getString(R.string.dialog_message_user_name_already_registered), _context.getString(R.string.dialog_message_try_another_username));
            }
        }
    }

    /**
     * Email counterpart of CheckUserNameTask, storing its answer in _emailExists.
     */
    private class CheckEmailTask extends AsyncTask<Void, Void, Boolean> {

        int _userId = 0;
        String _email = "";
        Context _context;

        public CheckEmailTask(int id, String email, Context context) {
            _userId = id;
            _email = email;
            _context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            boolean emailExists = false;
            try {
                // As with the username check, an exception leaves the answer false.
                emailExists = _repositoryService.CheckIfEmailAlreadyExists(_userId, _email);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return emailExists;
        }

        @Override
        protected void onPostExecute(Boolean emailExists) {
            super.onPostExecute(emailExists);

            _visualizerService.closeWaitPanel();

            _emailExists = emailExists;

            if (emailExists) {
                _etEmail.setError(_context.getString(R.string.dialog_message_email_already_registered));
                _visualizerService.showUserNotification(_context, _context.getString(R.string.dialog_message_email_already_registered), _context.getString(R.string.dialog_message_try_another_email));
                _emailExists = emailExists;
            }
        }
    }

    //endregion

    //region Button

    public void onbtnUpdateProfileClicked(View view) {

        // The else-if chain stops at the first failing check, so one click reports one problem.
        // For example, an empty surname with no country selected shows only the surname error, and
        // the country error appears on the next click.
        try {

            if (!controlFields(_etName))
                _etName.setError(getString(R.string.warn_message_fill_name));
            else if (!controlFields(_etSurname))
                _etSurname.setError(getString(R.string.warn_message_fill_surname));
            else if (!controlFields(_etEmail))
                _etEmail.setError(getString(R.string.warn_message_fill_email));
            else if (!controlFields(_etUserName))
                _etUserName.setError(getString(R.string.warn_message_fill_username));
            else if (_selectedCountry == null)
                _actvCountries.setError(getString(R.string.warn_message_select_country));
            else if (!controlFields(_etPhoneNumber))
                _etPhoneNumber.setError(getString(R.string.warn_message_fill_phone_number));
            else if (_userNameExists) {

                // The duplicate flags are consulted only after every field is filled, and before
                // the email format is checked.
                _visualizerService.showUserNotification(getString(R.string.dialog_message_user_name_already_registered), getString(R.string.dialog_message_try_another_username));
                _etUserName.requestFocus();

            } else if (_emailExists) {

                _visualizerService.showUserNotification(getString(R.string.dialog_message_email_already_registered), getString(R.string.dialog_message_try_another_email));
                _etEmail.requestFocus();

            } else if (!FieldValidator.CheckEmailFormat(_etEmail.getText().toString())) {
                // The format is checked last, after the duplicate flags.
                _visualizerService.showUserNotification(getString(R.string.error_message_invalid_email_address), getString(R.string.dialog_message_fill_valid_email_address));
                _etEmail.setError(getString(R.string.error_message_invalid_email_address));
            } else {

                // Reached only when every check passed, so _selectedCountry is non-null inside
                // updateUserProfile.
                updateUserProfile();
            }

        } catch (Exception e) {
            // An exception from any check is logged, and the click does nothing else.
            Log.e("yoldas", String.valueOf(e.getMessage()));
        }
    }

    //endregion

    //region Update User Profile

    private void updateUserProfile() {

        // Values are trimmed here, while the checks in the click handler saw the untrimmed text.
        String name = _etName.getText().toString().trim();
        String surname = _etSurname.getText().toString().trim();
        String userName = _etUserName.getText().toString().trim();
        String email = _etEmail.getText().toString().trim();
        String phoneNumber = _etPhoneNumber.getText().toString().trim();
        // Non-null here, because the click handler stops earlier when no country is selected.
        int countryId = _selectedCountry.getId();

        // The stored username and password go in as the first two arguments, and the edited
        // username goes separately as the new one. Here the phone number comes before the email in
        // the argument order.
        new UpdateUserProfileTask(UserHelper.GetUser().get_userName(), UserHelper.GetUser().get_password(), name, surname, userName, phoneNumber, email, countryId, this).execute();
    }

    /**
     * Shows a wait panel and sends the update off the main thread. It then closes the panel and
     * either saves the returned user and finishes, or reports the failure and stays open.
     */
    private class UpdateUserProfileTask extends AsyncTask<Void, Void, OperationResult> {

        String _userName;
        String _password;
        String _name;
        String _surname;
        String _newUserName;
        String _phoneNumber;
        String _email;
        int _countryId;
        Context _context;

        public UpdateUserProfileTask(String userName, String password, String name, String surname, String newUserName, String phoneNumber, String email, int countryId, Context context) {
            _userName = userName;
            _password = password;
            _name = name;
            _surname = surname;
            _newUserName = newUserName;
            _phoneNumber = phoneNumber;
            _email = email;
            _countryId = countryId;
            _context = context;
        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(_context, _context.getString(R.string.dialog_message_updating_profile), _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params) {

            OperationResult operationResult = null;

            try {
                // The repository call takes the email and country id before the phone number,
                // which is a different order from the constructor.
                operationResult = _repositoryService.UpdateUserProfile(_userName, _password, _name, _surname, _newUserName, _email, _countryId, _phoneNumber);
            } catch (Exception e) {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }

            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            // Closed before any branch, so every outcome below leaves the panel dismissed.
            _visualizerService.closeWaitPanel();

            // The request failed with an exception in the background
            if (operationResult == null) {
                // The activity stays open and tells the user, so the user can submit again.
                _visualizerService.showUserNotification(_context, _context.getString(R.string.error_message_error), _context.getString(R.string.error_message_request_fail));
                return;
            }

            if (operationResult.get_resultStatus()) {

                User user = (User) operationResult.get_resultValue();

                if (user != null) {
                    // The returned user replaces and persists the stored one before finish.
                    // UserProfileActivity reloads in onResume, so it then shows the new values.
                    UserHelper.SetUser(user, true);
                    UserHelper.SaveUserSettings();

                    finish();
                }

            } else {
                // The service's own message is shown under a request-failed title.
                _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail), operationResult.get_message());
            }
        }
    }

    //endregion

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_update_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean result = true;

        int id = item.getItemId();

        // Change password and About open new activities, and logout goes to the base class's
        // logOut. Any other item is passed to the base class, and its result is returned.
        if (id == R.id.menu_change_password) {

            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);

        } else if (id == R.id.menu_about) {

            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_logout) {
            logOut();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    //endregion
}
