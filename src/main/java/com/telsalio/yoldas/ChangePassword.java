/*
 * Lets a signed-in user change their password. When the button is pressed, three text fields are
 * checked in order. Only when all are filled and the two new entries match does an AsyncTask send
 * the MD5-hashed old password and the plain new password to the repository service. A wait panel
 * shows while the call runs; on success the new password's hash is stored in the current user
 * object and the "Password" preference, and a custom dialog closes the activity, while failure
 * shows an error notification. Edit-text listeners clear a field's error as soon as its text
 * changes.
 */
package com.telsalio.yoldas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telsalio.yoldas.helpers.PreferenceHelper;
import com.telsalio.yoldas.helpers.SecurityHelper;
import com.telsalio.yoldas.helpers.UserHelper;

public class ChangePassword extends BaseActionBarActivity
{
    /**
     * The three fields and the button stay null until getUIControls runs in onCreate, so nothing
     * may touch them before that.
     */
    EditText _etOldPassword = null;
    EditText _etNewPassword = null;
    EditText _etNewPasswordAgain = null;

    Button _btnChangePassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        getUIControls();

        // Must come after getUIControls, because the listeners are attached to the fields it looks
        // up and would hit null otherwise.
        setTextChangedListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled = true;
        int id = item.getItemId();
        // Profile, change password and about each start an activity; logout calls logOut, and any
        // other item goes to the base class.
        if (id == R.id.menu_user_profile)
        {
            Intent i = new Intent(this, UserProfileActivity.class);
            startActivity(i);
        }
        else if (id == R.id.menu_change_password)
        {
            // Starts a new instance of this same activity on top of the current one.
            Intent i = new Intent(this, ChangePassword.class);
            startActivity(i);
        }
        else if (id == R.id.menu_about)
        {
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        }
        else if(id == R.id.menu_logout)
        {
            this.logOut();
        }
        else
        {
            // Only unmatched items defer to the base class, so handled is true for the four menu
            // entries above.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Gets ui controls from layout.
     */
    private void getUIControls()
    {
        _etOldPassword = (EditText) findViewById(R.id.etChangePasswordOldPassword);
        _etNewPassword = (EditText) findViewById(R.id.etChangePasswordNewPassword);
        _etNewPasswordAgain = (EditText) findViewById(R.id.etChangePasswordNewPasswordAgain);
        _btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
    }

    /**
     * Sets text changed listeners to edit texts for controlling that if field has value or not...
     */
    private void setTextChangedListeners()
    {
        // Each watcher only uses afterTextChanged, so any edit removes the error icon a failed
        // submit left on that field.
        _etOldPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                _etOldPassword.setError(null);
            }
        });

        _etNewPassword.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                _etNewPassword.setError(null);
            }
        });

        _etNewPasswordAgain.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                _etNewPasswordAgain.setError(null);
            }
        });
    }

    /**
     * Handles onclick event of change password button.
     * @param view currently onclicked button.
     */
    public void onbtnChangePasswordClicked(View view)
    {
        try{
            // The checks run in order and stop at the first failure, so only one empty field gets
            // an error per press, and the equality check runs only when all three are filled.
            if(controlFields(_etOldPassword) == false)
            {
                _etOldPassword.setError(getString(R.string.warn_message_fill_old_pass));
            }
            else if(controlFields(_etNewPassword) == false)
            {
                _etNewPassword.setError(getString(R.string.warn_message_fill_new_pass));
            }
            else if(controlFields(_etNewPasswordAgain) == false)
            {
                _etNewPasswordAgain.setError(getString(R.string.warn_message_fill_new_pass_again));
            }
            else if (SecurityHelper.CheckIfGivenPasswordsAreEqual(_etNewPassword.getText().toString(), _etNewPasswordAgain.getText().toString()) == false)
            {
                // On a mismatch the user sees a notification and both new-password fields are
                // marked, since either one may hold the typo.
                _visualizerService.showUserNotification(getString(R.string.warn_message_passwords_not_equal),
                        getString(R.string.warn_message_passwords_not_equal_desc));

                _etNewPassword.setError(getString(R.string.warn_message_passwords_not_equal));
                _etNewPasswordAgain.setError(getString(R.string.warn_message_passwords_not_equal));
            }
            else
            {
                // The new password is passed as typed; it is hashed only after the server accepts
                // it, inside the task's onPostExecute.
                changePassword(_etNewPassword.getText().toString());
            }
        }
        catch (Exception ex)
        {
            // Any exception during validation or task start is only logged, so the screen stays as
            // it was with no message to the user.
            Log.e("yoldas", ex.getMessage(), ex);
        }
    }

    /**
     * Gets current password and delegates it to asynctask.
     * @param newPassword new password typed by user.
     */
    private void changePassword(String newPassword)
    {
        // The old password is hashed here on the UI thread, while the new one goes to the task
        // unhashed.
        String oldPasswordMd5Hashed = SecurityHelper.MD5HashPassword(_etOldPassword.getText().toString());
        (new ChangePasswordTask(oldPasswordMd5Hashed, newPassword, this)).execute();
    }

    /**
     * Provides changing password operation to async task.
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * The strings start as "" and the context as null, but the only constructor always
         * replaces all three.
         */
        String _oldPassword = "";
        String _newPassword = "";
        Context _context = null;

        public ChangePasswordTask(String oldPassword, String newPassword, Context context)
        {
            _oldPassword = oldPassword;
            _newPassword = newPassword;
            _context = context;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the wait panel is up for the whole
            // network call.
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.lbl_wait),
                    _context.getString(R.string.lbl_changing_password));
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean result = false;

            try
            {
                // A thrown exception leaves result false, so a failed call and a refused change
                // both reach the error branch of onPostExecute.
                result = _repositoryService.ChangeUserPassword(_oldPassword, _newPassword);
            }
            catch (Exception e)
            {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            _visualizerService.closeWaitPanel();

            // The Boolean unboxes safely because doInBackground always returns a non-null
            // primitive result.
            if(result == true)
            {
                // Şifre başarılı bir şekilde değiştirilirse, şifreyi shared preferences kısmında da güncellemek gerekiyor.
                String md5HashedPassword = SecurityHelper.MD5HashPassword(_newPassword);
                // The in-memory user is updated first, so the preference write below reads back
                // the same new hash instead of the old one.
                UserHelper.GetUser().set_password(md5HashedPassword);
                // Persisting the hash under "Password" keeps stored credentials in step with the
                // server after the change.
                PreferenceHelper.SetValue("Password", UserHelper.GetUser().get_password());

                // custom dialog
                final Dialog dialog = new Dialog(_context);
                // The dialog has no title bar, ignores touches outside it, and has a transparent
                // window so only the custom layout's shape shows.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customDialogView = inflater.inflate(R.layout.custom_notification_dialog_layout, null, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(customDialogView);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // set the custom dialog components - texts and button
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtNotificationDialogTitle);
                // getString here resolves through the enclosing activity, which is the same object
                // passed in as _context.
                txtTitle.setText(getString(R.string.success_message_password_changed));

                TextView txtMessage = (TextView) dialog.findViewById(R.id.txtNotificationDialogMessage);
                txtMessage.setText(getString(R.string.success_message_password_changed_desc));


                Button btnOk = (Button) dialog.findViewById(R.id.btnNotificationDialogConfirm);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Closing the activity only after the user confirms keeps the success
                        // message visible until it is acknowledged.
                        finish();
                    }
                });
                dialog.show();
            }
            else
            {
                // The user stays on the form with their input intact, so they can correct it and
                // press the button again.
                _visualizerService.showUserNotification(_context,
                        _context.getString(R.string.error_message_error),
                        _context.getString(R.string.error_message_password_change_error));
            }
        }
    }
}
