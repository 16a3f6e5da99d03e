/*
 * Sets up Sugar ORM through SugarApp, then gives the application context to the static helpers and
 * a repository service to GCMHelper. Android runs this once per process, before any activity is
 * created.
 */
package com.telsalio.yoldas;

import android.util.Log;

import com.telsalio.yoldas.gcm.GCMHelper;
import com.telsalio.yoldas.helpers.ConnectionHelper;
import com.telsalio.yoldas.helpers.GPSHelper;
import com.telsalio.yoldas.helpers.MapHelper;
import com.telsalio.yoldas.helpers.PreferenceHelper;
import com.telsalio.yoldas.helpers.ServiceHelper;
import com.telsalio.yoldas.helpers.UserHelper;
import com.telsalio.yoldas.helpers.VehicleHelper;
import com.telsalio.yoldas.services.RestRepositoryService;
import com.telsalio.yoldas.services.VisualizerService;
import com.orm.SugarApp;

public class YoldasApplication extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();

        // Passing the application context lets the helpers outlive any single activity. All calls
        // share one try block, so an exception stops the remaining setup and is only logged at
        // debug level.
        try {
            ConnectionHelper.InitializeConnectionHelper(getApplicationContext());
            UserHelper.SetContext(getApplicationContext());
            PreferenceHelper.SetContext(getApplicationContext());
            VehicleHelper.SetContext(getApplicationContext());
            GCMHelper.SetContext(getApplicationContext());
            GPSHelper.SetContext(getApplicationContext());
            // The repository service wraps a ServiceHelper, which wraps a VisualizerService, all
            // built on the application context.
            GCMHelper.SetRepositoryService(new RestRepositoryService(getApplicationContext(), new ServiceHelper(getApplicationContext(), new VisualizerService(getApplicationContext()))));
            MapHelper.SetContext(getApplicationContext());

        } catch (Exception e) {
            Log.d("Yoldas", String.valueOf(e.getMessage()));
        }
    }
}
