/*
 * Registers the device for cloud messaging and reports the registration id to the server, using
 * static fields that all instances share. SetContext and SetRepositoryService must run first,
 * because the availability check, the messaging instance and the server update all read those
 * fields. CheckShouldGCMRegisterationRequired calls RegisterUser, which runs RegisterGCMTask in
 * the background. When that task gets a non-empty id, it saves the id and starts
 * UpdateGCMIOnfoTask, and a failed update clears the saved id again.
 */
package com.telsalio.yoldas.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsalio.yoldas.entities.UserSetting;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.UserHelper;
import com.telsalio.yoldas.services.IRestRepositoryService;

public class GCMHelper {

    /**
     * Sets the most register attempts one task makes: with 10, the loop runs at most ten times and
     * then gives up with a null or empty id.
     */
    private static int REGISTER_RETRY_COUNT = 10;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static GoogleCloudMessaging _gcmInstance = null;
    static Context _contex = null;
    private static IRestRepositoryService _repositoryService = null;

    public static void SetContext(Context context) {
        _contex = context;
    }

    public static void SetRepositoryService(IRestRepositoryService service){
        _repositoryService = service;
    }

    /**
     * Registration is needed when the stored id is null or empty, or when the stored app version
     * differs from the current one, for example stored 3 against current 4. A new instance is
     * created because RegisterUser and its tasks are instance members. A true result only means
     * registration was started, since it finishes later in the background.
     */
    public static boolean CheckShouldGCMRegisterationRequired() {

        boolean registerRequired = false;
        if (UserHelper.GetUser().get_settings().get_gcmRegistrationId() == null || UserHelper.GetUser().get_settings().get_gcmRegistrationId().isEmpty() ||
                UserHelper.GetUser().get_settings().get_appVersion() != UserHelper.GetAppVersion()) {

            registerRequired = true;
            new GCMHelper().RegisterUser();
        }

        return registerRequired;
    }

    public static boolean CheckPlayServices(Activity activity) {

        boolean playServiceExist = true;
        // Availability is checked with the static context, not the activity, so SetContext must
        // have run. The activity only hosts the error dialog, or is finished when the error cannot
        // be recovered.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_contex);

        if (resultCode != ConnectionResult.SUCCESS) {
            playServiceExist = false;
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST);
                if (errorDialog != null)
                    errorDialog.show();
            } else {
                Log.i("yoldas", "This Device is not supported!");
                activity.finish();
            }
        }

        return playServiceExist;
    }

    public void RegisterUser() {
        // The messaging instance is static and created only once, then reused by every later
        // registration.
        if (_gcmInstance == null)
            _gcmInstance = GoogleCloudMessaging.getInstance(_contex);

        new RegisterGCMTask(AppConstants.GCM_SENDER_ID, _contex).execute();
    }


    private class RegisterGCMTask extends AsyncTask<Void, Void, String> {

        String _senderId = null;
        Context _context = null;

        public RegisterGCMTask(String senderId, Context context) {
            _senderId = senderId;
            _context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {

            String regId = null;
            int retryCount = REGISTER_RETRY_COUNT;
            // Retry until a registration id is received or this registration's retry budget is used up
            do {
                try {
                    if (_gcmInstance == null)
                        _gcmInstance = GoogleCloudMessaging.getInstance(_contex);

                    // An exception here is only logged and regId stays null or empty, so the
                    // attempt counts as failed and the loop tries again.
                    regId = _gcmInstance.register(_senderId);
                } catch (Exception ex) {
                    Log.d("yoldas", String.valueOf(ex.getMessage()));
                }
                retryCount--;
            }
            while ((regId == null || regId.isEmpty()) && retryCount > 0);

            return regId;
        }

        @Override
        protected void onPostExecute(String regId) {
            super.onPostExecute(regId);

            // When every attempt failed, nothing is saved or sent, so the stored settings stay as
            // they were.
            if (regId != null && !regId.isEmpty()) {
                UserHelper.SaveGCMRegistrationId(regId);

                new UpdateGCMIOnfoTask(UserHelper.GetUser().get_settings(), _contex).execute();
            }
        }
    }

    private class UpdateGCMIOnfoTask extends AsyncTask<Void, Void, Boolean> {

        UserSetting _settings = null;
        Context _context = null;

        public UpdateGCMIOnfoTask(UserSetting settings, Context context) {
            _settings = settings;
            _context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean settingsUpdated = false;
            try {
                // This needs SetRepositoryService to have run first. Any exception is logged and
                // reported as a failed update.
                settingsUpdated = _repositoryService.UpdateUserGCMRegId(_settings);
            } catch (Exception ex) {
                Log.d("yoldas", String.valueOf(ex.getMessage()));
            }

            return settingsUpdated;
        }

        @Override
        protected void onPostExecute(Boolean settingsUpdated) {
            super.onPostExecute(settingsUpdated);

            // An id the server did not take is not kept, so the next registration check registers again.
            if (!settingsUpdated)
                UserHelper.SaveGCMRegistrationId("");
        }
    }
}
