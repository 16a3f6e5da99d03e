/*
 * Checks the typed email address and, if it is valid, asks the repository to reset that user's
 * password on a background task while a wait panel is shown. On success a custom dialog tells the
 * user a new password was sent, and its button closes both the dialog and the activity. On failure
 * an error notification appears and the reset button is enabled again. _visualizerService,
 * _repositoryService and controlFields are not declared here, so they come from
 * BaseActionBarActivity.
 */
package com.telsalio.yoldas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.telsalio.yoldas.helpers.FieldValidator;

/**
 *
 * Forgot Password Activity
 * If user could not log in to system,
 * it will send a temporary password to users email address
 */
public class ForgotPasswordActivity extends BaseActionBarActivity {

    // email address
    EditText _etForgotPasswordEmail = null;
    // reset password button
    Button _btnResetPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // Must run after getUIControls, because the listener is attached to
        // _etForgotPasswordEmail, which is still null until findViewById fills it.
        getUIControls();
        setTextChangedListeners();
    }

    /**
     * gets ui controls
     */
    private void getUIControls() {

        _etForgotPasswordEmail = (EditText)findViewById(R.id.etForgotPasswordEmail);
        _btnResetPassword = (Button)findViewById(R.id.btnResetPassword);
    }

    /**
     * sets control textchanged events
     */
    private void setTextChangedListeners() {
        _etForgotPasswordEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears any validation error as soon as the user edits the address, so an old
                // message never stays next to corrected text.
                _etForgotPasswordEmail.setError(null);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forgot_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean handled = true;

        if (item.getItemId() == R.id.menu_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            handled = true;
        }
        else
            handled =  super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * The public signature with a single View parameter is the form a layout's onClick attribute
     * calls. The checks run in order: an empty field first, then the email format, and only an
     * address that passes both starts a reset.
     */
    public void onbtnResetPasswordClicked(View view){

        // check if email address is filled
        if(!controlFields(_etForgotPasswordEmail)){
            _etForgotPasswordEmail.setError(getString(R.string.warn_message_fill_email));
        }
        else if(!FieldValidator.CheckEmailFormat(_etForgotPasswordEmail.getText().toString())){
            // A format error is reported twice, once as a notification and once as the field's
            // inline error.
            _visualizerService.showUserNotification(getString(R.string.error_message_invalid_email_address), getString(R.string.error_message_fill_registered_email_address));
            _etForgotPasswordEmail.setError(getString(R.string.error_message_invalid_email_address));
        }
        else {

            resetPassword();
        }
    }

    /**
     * creates and executes reset pasword task
     */
    private void resetPassword() {

        // Disabling the button first stops a second task from starting while one is running. It is
        // enabled again only on the failure path, because on success the activity finishes.
        _btnResetPassword.setEnabled(false);
        // The address is read into a String here, on the UI thread, so the background work never
        // touches the EditText.
        new ResetPasswordTask(_etForgotPasswordEmail.getText().toString(), ForgotPasswordActivity.this).execute();
    }


    /**
     *
     * Task that sends user a temporary password
     * on user use forgot password option
     */
    private class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {
        String _email = null;
        /**
         * Holds the activity itself. It supplies the strings, the wait panel and the dialog in the
         * callbacks that run on the UI thread.
         */
        Context _context = null;

        public ResetPasswordTask(String email, Context context){
            _email = email;
            _context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _visualizerService.showWaitPanel(_context, _context.getString(R.string.lbl_wait), _context.getString(R.string.dialog_message_resetting_password));
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Starts as false, so an exception is logged and then reported to the user the same
            // way as an address the repository did not accept.
            boolean passwordResetted = false;

            try
            {
                passwordResetted = _repositoryService.ResetUserPassword(_email);
            }
            catch (Exception ex){
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return  passwordResetted;
        }

        @Override
        protected void onPostExecute(Boolean passwordResetted) {
            super.onPostExecute(passwordResetted);

            // The wait panel is closed before branching, so it is removed for either outcome.
            _visualizerService.closeWaitPanel();

            if(passwordResetted){

                // create a app dialog for notification message
                final Dialog dialog = new Dialog(_context);
                // Android requires window features to be requested before setContentView, so this
                // call has to stay above the content setup.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                final View dialogView = inflater.inflate(R.layout.custom_notification_dialog_layout, null, false);

                // Touching outside the dialog does not close it. This leaves the OK button as the
                // normal way out, and that button also finishes the activity.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(dialogView);
                // A transparent window background lets the custom layout draw its own shape
                // without the default dialog frame behind it.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // preparing dialog title
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtNotificationDialogTitle);
                txtTitle.setText(_context.getString(R.string.dialog_message_password_resetted));
                // preparing dialog message
                TextView txtMessage = (TextView) dialog.findViewById(R.id.txtNotificationDialogMessage);
                txtMessage.setText(_context.getString(R.string.dialog_message_new_password_sent));
                // initializing confirmation button
                Button btnOk = (Button)dialog.findViewById(R.id.btnNotificationDialogConfirm);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // closes the dialog and the activity
                        dialog.dismiss();
                        // Finishing here returns the user to the previous screen once they have
                        // read that the new password was sent.
                        ForgotPasswordActivity.this.finish();
                    }
                });

                // show the dialog panel
                dialog.show();
            }
            else{
                _visualizerService.showUserNotification(_context,
                        _context.getString(R.string.error_message_error),
                        _context.getString(R.string.error_message_registered_email_address_not_found));
                // Re-enabled so the user can correct the address and try again.
                _btnResetPassword.setEnabled(true);
            }
        }
    }
}
