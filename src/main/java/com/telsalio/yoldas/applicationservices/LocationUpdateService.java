/*
 * Runs each time the service is started: it writes whether the battery is at or above a
 * low-battery threshold into the "IsBatteryLevelOk" preference, then has the receiver do one
 * location update and restart its periodic task. The battery check comes first, so the preference
 * is already set when the update runs. The service returns START_STICKY and offers no binding.
 */
package com.telsalio.yoldas.applicationservices;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.telsalio.yoldas.YoldasApplication;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.PreferenceHelper;
import com.telsalio.yoldas.receivers.LocationUpdateReceiver;

public class LocationUpdateService extends Service {
    /**
     * One receiver instance is kept for the service's lifetime, so repeated start commands reuse
     * it.
     */
    LocationUpdateReceiver _locationUpdateReceiver = new LocationUpdateReceiver();
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        YoldasApplication yoldasApp = (YoldasApplication)getApplicationContext();


        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver only reads the last sticky battery broadcast and registers
        // nothing, so nothing needs unregistering later.
        Intent batteryStatus = this.registerReceiver(null, ifilter);
        if(batteryStatus != null) {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Turns the raw level into a fraction of the scale, e.g. level 45 with scale 100 gives
            // 0.45.
            float batteryLevel = level / (float) scale;

            // Used as the threshold only if reading the platform setting below throws.
            float lowBatteryLevel = AppConstants.LOW_BATTERY_PERCENTAGE;
            try{
                // Reads the platform's low-battery warning level by resource name and scales it
                // like the level, e.g. 15 over 100 gives 0.15; any exception is logged and the
                // default stays.
                int lowBatLevel = Resources.getSystem().getInteger(Resources.getSystem().getIdentifier("config_lowBatteryWarningLevel", "integer","android"));
                lowBatteryLevel = lowBatLevel / (float) scale;
            }catch (Exception ex){
                Log.e("yoldas",ex.getMessage(),ex);
            }

            PreferenceHelper.SetValue("IsBatteryLevelOk",batteryLevel >= lowBatteryLevel);
        }
        else{
            // With no battery broadcast available, the battery is treated as fine.
            PreferenceHelper.SetValue("IsBatteryLevelOk",true);
        }


        // Does one update now, then reschedules the recurring task.
        _locationUpdateReceiver.DoPeriodicLocationUpdate(this,yoldasApp);
        _locationUpdateReceiver.RestartPeriodicLocationUpdateTask(this);

        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


}
