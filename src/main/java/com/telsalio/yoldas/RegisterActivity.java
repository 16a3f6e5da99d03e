/*
 * Runs the sign-up screen. On creation it checks Play Services, binds the form views, attaches
 * listeners and starts a background fetch that fills the country autocomplete. When focus leaves
 * the email or user name field, a background existence check runs, and its answer is kept in
 * _emailExists or _userNameExists for the confirm handler to read. The confirm handler checks the
 * fields in a fixed order and stops at the first failure. Only when every check passes does it
 * build a User and send it through a background sign-up task, which on success stores the user and
 * opens MainActivity for a result.
 */
package com.telsalio.yoldas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.common.Country;
import com.telsalio.yoldas.gcm.GCMHelper;
import com.telsalio.yoldas.helpers.FieldValidator;
import com.telsalio.yoldas.helpers.SecurityHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import java.util.List;

/**
 * The fields _visualizerService, _repositoryService and _locationService are not declared here, so
 * they come from BaseActionBarActivity or its ancestors.
 */
public class RegisterActivity extends BaseActionBarActivity {

    /**
     * The view fields stay null until getUIControls runs in onCreate, so nothing may touch them
     * before that call.
     */
    EditText _etSurname = null;
    EditText _etUserName = null;
    EditText _etName = null;
    EditText _etEmail = null;
    EditText _etPassword = null;
    EditText _etPasswordAgain = null;
    EditText _etPhoneNumber = null;
    AutoCompleteTextView _actvCountries = null;

    /**
     * Only CheckUserNameTask.onPostExecute writes this flag. Editing the field clears its error
     * icon but leaves the flag as it was until the next focus-loss check completes.
     */
    boolean _userNameExists = false;
    boolean _emailExists = false;
    /**
     * Set only when the user picks an item from the dropdown; typing a country name alone leaves
     * it null, and a null value blocks registration.
     */
    Country _selectedCountry = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        checkPlayServices();
        // Must run before setTextChangedListeners and clearFields, because both dereference the
        // view fields this call assigns.
        getUIControls();
        setTextChangedListeners();
        clearFields();

        //Ülkeleri servisten çekelim.
        getCountries();
    }

    //Ülkeleri getirelim
    private void getCountries(){
        // The countries are fetched off the main thread; the adapter is attached later in
        // GetCountriesTask.onPostExecute on the UI thread.
        GetCountriesTask getCountriesTask = new GetCountriesTask(this);
        getCountriesTask.execute();
    }

    /**
     * When GCMHelper reports Play Services unavailable, a dialog is shown whose OK button finishes
     * the activity. onCreate does not wait for it and carries on setting up the form.
     */
    private void checkPlayServices(){
        if (!GCMHelper.CheckPlayServices(this)){
            new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                    .setTitle("Play Services!")
                    .setMessage(getString(R.string.dialog_message_play_services_not_installed))
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            RegisterActivity.this.finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Each TextWatcher clears its field's error as soon as the text changes, so a validation
     * message disappears once the user starts correcting it.
     */
    private void setTextChangedListeners() {

        _etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                _etName.setError(null);
            }
        });

        _etSurname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                _etSurname.setError(null);
            }
        });

        _etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                _etEmail.setError(null);
            }
        });

        _etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // The check runs only when focus leaves the field and controlFields accepts it, so
                // a field it rejects never reaches the server.
                if (!hasFocus) {
                    if (controlFields(_etEmail)) {
                        // The address is read at the moment focus is lost; later edits need
                        // another focus loss to be checked again.
                        CheckEmailTask checkEmailTask = new CheckEmailTask(_etEmail.getText().toString(), RegisterActivity.this);
                        checkEmailTask.execute();
                    }
                }
            }
        });

        _etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                _etUserName.setError(null);
            }
        });

        _etUserName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Same pattern as the email field: a non-focused, accepted user name starts a
                // background existence check.
                if (!hasFocus) {
                    if (controlFields(_etUserName)) {
                        CheckUserNameTask checkUserNameTask = new CheckUserNameTask(
                                _etUserName.getText().toString(),
                                RegisterActivity.this);

                        checkUserNameTask.execute();
                    }
                }
            }
        });

        _etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                _etPhoneNumber.setError(null);
            }
        });

        _etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                _etPassword.setError(null);
            }
        });

        _etPasswordAgain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                _etPasswordAgain.setError(null);
            }
        });
    }

    private void getUIControls() {
        _etName = (EditText) findViewById(R.id.etRegisterName);
        _etSurname = (EditText) findViewById(R.id.etRegisterSurname);
        _etEmail = (EditText) findViewById(R.id.etRegisterEmail);
        _etUserName = (EditText) findViewById(R.id.etRegisterUsername);
        _etPhoneNumber = (EditText) findViewById(R.id.etRegisterPhoneNumber);
        _etPassword = (EditText) findViewById(R.id.etRegisterPassword);
        _etPasswordAgain = (EditText) findViewById(R.id.etRegisterPasswordAgain);
        _actvCountries = (AutoCompleteTextView) findViewById(R.id.actvCountry);

        // Tapping the field opens the full list even with no text typed, since an
        // AutoCompleteTextView otherwise shows suggestions only after typing.
        _actvCountries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!_actvCountries.isPopupShowing()){
                    _actvCountries.showDropDown();
                }
            }
        });

        _actvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is a Country object, because the adapter set by GetCountriesTask holds
                // Country instances.
                _selectedCountry = (Country) adapterView.getAdapter().getItem(position);
            }
        });
    }

    /**
     * Delegates to the multi-argument clearFields overload inherited from the superclass with all
     * seven text fields.
     */
    private void clearFields() {

        clearFields(_etName,
                _etSurname,
                _etEmail,
                _etUserName,
                _etPassword,
                _etPasswordAgain,
                _etPhoneNumber);
    }

    /**
     * Kaydol butonuna tıklandığında tetiklenir.
     */
    public void onbtnConfirmRegisterationClicked(View view) {
        // The checks run in order and stop at the first failure, so only one problem is flagged
        // per tap. For example, with a name but an empty surname, only the surname gets an error
        // and the email, country and password checks are skipped.
        try {
            if (!controlFields(_etName)) {
                _etName.setError(getString(R.string.warn_message_fill_name));
            } else if (!controlFields(_etSurname)) {
                _etSurname.setError(getString(R.string.warn_message_fill_surname));
            } else if (!controlFields(_etEmail)) {
                _etEmail.setError(getString(R.string.warn_message_fill_email));
            } else if (!controlFields(_etUserName)) {
                _etUserName.setError(getString(R.string.warn_message_fill_username));
            } else if (_selectedCountry == null) {
                _actvCountries.setError(getString(R.string.warn_message_select_country));
            } else if (!controlFields(_etPhoneNumber)) {
                _etPhoneNumber.setError(getString(R.string.warn_message_fill_phone_number));
            } else if (!controlFields(_etPassword)) {
                _etPassword.setError(getString(R.string.warn_message_fill_password));
            } else if (!controlFields(_etPasswordAgain)) {
                _etPasswordAgain.setError(getString(R.string.warn_message_fill_password_again));
            } else if (_userNameExists) {
                _visualizerService.showUserNotification(getString(R.string.dialog_message_user_name_already_registered),
                        getString(R.string.dialog_message_try_another_username));

                _etUserName.requestFocus();
            } else if (_emailExists) {
                _visualizerService.showUserNotification(getString(R.string.dialog_message_email_already_registered),
                        getString(R.string.dialog_message_try_another_email));

                _etEmail.requestFocus();
            } else if (!FieldValidator.CheckEmailFormat(_etEmail.getText().toString())) {
                _visualizerService.showUserNotification(getString(R.string.error_message_invalid_email_address),
                        getString(R.string.dialog_message_fill_valid_email_address));

                _etEmail.setError(getString(R.string.error_message_invalid_email_address));
            } else if (!SecurityHelper.CheckIfGivenPasswordsAreEqual(_etPassword.getText().toString(), _etPasswordAgain.getText().toString())) {
                _visualizerService.showUserNotification(getString(R.string.warn_message_passwords_not_equal),
                        getString(R.string.warn_message_passwords_not_equal_desc));

                _etPassword.setError(getString(R.string.warn_message_passwords_not_equal));
                _etPasswordAgain.setError(getString(R.string.warn_message_passwords_not_equal));
            } else {
                registerUser();
            }
        } catch (Exception ex) {
            // Failures are only logged; the user sees no message from this handler.
            Log.e("yoldas", ex.getMessage(), ex);
        }
    }

    /**
     * Entityi doldurur ve RepositoryService üzerinden kaydedilir
     */
    private void registerUser() {
        try {
            // The User is filled from the current field texts and the country picked from the
            // dropdown.
            User user = new User();
            user.set_email(_etEmail.getText().toString());
            user.set_userName(_etUserName.getText().toString());
            user.set_phoneNumber(_etPhoneNumber.getText().toString());
            user.set_name(_etName.getText().toString());
            user.set_surname(_etSurname.getText().toString());
            user.set_country(_selectedCountry);

            // Only the value returned by SecurityHelper.MD5HashPassword is put into the User; the
            // typed password text is not set on it.
            String md5HashedPassword = SecurityHelper.MD5HashPassword(_etPassword.getText().toString());

            user.set_password(md5HashedPassword);

            // The sign-up request is sent off the main thread, and its result is handled in
            // RegisterUserTask.onPostExecute.
            RegisterUserTask registerUserTask = new RegisterUserTask(user, this);
            registerUserTask.execute();

        } catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code is not checked, so a cancelled result from any activity started for a
        // result closes this screen, including MainActivity started with code 0.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the about item is handled here; every other item goes to the superclass, whose
        // answer is returned.
        boolean result = false;

        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.menu_about) {
            Intent intent = new Intent(RegisterActivity.this, AboutActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }



    /**
     * Asks the repository whether an email is already registered and stores the answer in the
     * outer _emailExists flag.
     */
    private class CheckEmailTask extends AsyncTask<Void, Void, Boolean> {
        String _email = null;
        Context _context = null;

        public CheckEmailTask(String email, Context context) {
            this._email = email;
            this._context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean emailExists = false;
            try {
                // Passes 0 as the first argument, the same value CheckUserNameTask passes. On an
                // exception the result stays false, so the address is treated as free.
                emailExists = _repositoryService.CheckIfEmailAlreadyExists(0, _email);
            } catch (Exception e) {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }
            return emailExists;
        }

        @Override
        protected void onPostExecute(Boolean emailExists) {
            super.onPostExecute(emailExists);

            _visualizerService.closeWaitPanel();

            // Written on every result, so a flag set to true by an earlier taken address goes back
            // to false once a free address is checked.
            _emailExists = emailExists;

            if (emailExists) {
                _etEmail.setError(_context.getString(R.string.dialog_message_email_already_registered));

                //e-posta adresi daha önceden kayıtlı uyarısı gösterilir.
                _visualizerService.showUserNotification(_context, _context.getString(R.string.dialog_message_email_already_registered),
                        _context.getString(R.string.dialog_message_try_another_email));

                _emailExists = emailExists;
            }
        }
    }

    /**
     * Asks the repository whether a user name is taken and stores the answer in the outer
     * _userNameExists flag.
     */
    private class CheckUserNameTask extends AsyncTask<Void, Void, Boolean> {
        String _userName = null;
        Context _context = null;

        public CheckUserNameTask(String userName, Context context) {
            this._userName = userName;
            this._context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean userNameExists = false;
            try {
                // On an exception the result stays false, so the user name counts as available and
                // registration is not blocked by it.
                userNameExists = _repositoryService.CheckIfUserNameAlreadyExists(0, _userName);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return userNameExists;
        }

        @Override
        protected void onPostExecute(Boolean userNameExists) {
            super.onPostExecute(userNameExists);

            _visualizerService.closeWaitPanel();

            _userNameExists = userNameExists;

            // Besides the field error, a notification is shown, so the user sees the message even
            // if focus has already moved elsewhere.
            if (userNameExists) {

                _etUserName.setError(_context.getString(R.string.dialog_message_user_name_already_registered));

                //kullanıcı adı daha önceden kayıtlı uyarısı gösterilir.
                _visualizerService.showUserNotification(_context, _context.getString(R.string.dialog_message_user_name_already_registered),
                        _context.getString(R.string.dialog_message_try_another_username));

            }

        }
    }

    /**
     * Loads the country list from _locationService and binds it to the country autocomplete.
     */
    private class GetCountriesTask extends AsyncTask<Void, Void, OperationResult> {

        private Context _context = null;

        public GetCountriesTask(Context context){
            this._context = context;
        }

        @Override
        protected OperationResult doInBackground(Void... voids) {

            OperationResult operationResult = null;

            try{
                // If the call throws, null is returned, and onPostExecute then shows the generic
                // request-failure message.
                operationResult = _locationService.GetCountries();
            }
            catch(Exception ex){
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            if (operationResult != null){
                try {
                    // A false result status means the service answered with an error, and that
                    // error's message is shown to the user.
                    if (!operationResult.get_resultStatus()){
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.error_message_error),
                                operationResult.get_message());
                    }
                    else{
                        // The result value is cast to a list of Country. ArrayAdapter shows each
                        // item by its toString text, which is also what typing is matched against.
                        List<Country> countryList = (List<Country>) operationResult.get_resultValue();
                        ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(RegisterActivity.this, android.R.layout.simple_list_item_1, countryList);

                        _actvCountries.setAdapter(adapter);
                    }
                }
                catch(Exception e){
                    // An exception while reading or binding the result is logged at debug level
                    // and leaves the dropdown without an adapter.
                    Log.d("yoldas", String.valueOf(e.getMessage()));
                }
            }
            else{
                _visualizerService.showUserNotification(_context,
                        _context.getString(R.string.error_message_error),
                        _context.getString(R.string.error_message_request_fail));
            }
        }
    }

    /**
     * Sends the filled User to the repository's signUp and, on success, completes registration on
     * the UI thread.
     */
    private class RegisterUserTask extends AsyncTask<Void, Void, User> {

        User _newUser = null;
        Context _context = null;

        public RegisterUserTask(User user, Context context) {
            this._newUser = user;
            this._context = context;
        }

        @Override
        protected void onPreExecute() {
            // The wait panel opens here before the background work starts and is closed in
            // onPostExecute whatever the outcome.
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.dialog_message_registering),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected User doInBackground(Void... voids) {

            User user = null;

            try {
                // A null return, whether from signUp itself or because it threw, is treated as a
                // failed registration.
                user = _repositoryService.signUp(_newUser);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            super.onPostExecute(user);

            _visualizerService.closeWaitPanel();

            if (user == null) {
                _visualizerService.showUserNotification(_context,
                        _context.getString(R.string.error_message_request_fail),
                        _context.getString(R.string.error_message_register_error));
            } else {

                // GCM registration is started before the returned user is passed to
                // UserHelper.SetUser with true.
                GCMHelper gcmHelper = new GCMHelper();
                gcmHelper.RegisterUser();

                //Kayıt başarılı, kullanıcı bilgisini saklıyoruz.
                UserHelper.SetUser(user, true);

                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);

                // Started for a result with request code 0, so a cancelled return from
                // MainActivity reaches onActivityResult and finishes this screen.
                startActivityForResult(intent, 0);

            }
        }
    }

}
