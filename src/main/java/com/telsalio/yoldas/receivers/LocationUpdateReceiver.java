/*
 * Turns each broadcast that has a non-empty action into at most one location fix sent to the
 * server, including the repeating alarm it schedules for itself. A check of the chosen provider
 * either fetches a fix and re-arms the alarm, or cancels the alarm. onLocationChanged filters
 * fixes against the position, time and online flag kept in preferences. An accepted fix is stored
 * there and uploaded by a background task that builds the location repository on first use.
 */
package com.telsalio.yoldas.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.telsalio.yoldas.YoldasApplication;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.PreferenceHelper;
import com.telsalio.yoldas.helpers.ServiceHelper;
import com.telsalio.yoldas.services.ILocationServiceRepository;
import com.telsalio.yoldas.services.IVisualizerService;
import com.telsalio.yoldas.services.LocationServiceRepository;
import com.telsalio.yoldas.services.VisualizerService;

public class LocationUpdateReceiver extends BroadcastReceiver implements LocationListener {
    /**
     * Fetched again on each pass and set to null once a fix is accepted.
     */
    LocationManager _locationManager = null;
    /**
     * Best provider name, chosen once per instance and reused by later checks and by the Location
     * built for comparison.
     */
    String _provider = null;

    ILocationServiceRepository _locationServiceRepository = null;

    IVisualizerService _visualizerService = null;
    ServiceHelper _serviceHelper = null;
    Context _context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null && !intent.getAction().isEmpty()) {
            // the receiver's own context is not the application that CheckGPSStatus casts to
            _context = context.getApplicationContext();
            CheckGPSStatus();
        }
    }

    private void CheckGPSStatus() {
        _locationManager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);

        if (_provider == null)
            getLocationProvider(_locationManager);

        // A fix is requested only if both this provider and the GPS provider, tested inside
        // DoPeriodicLocationUpdate, are enabled.
        if (_locationManager.isProviderEnabled(_provider)) {
            DoPeriodicLocationUpdate(_context, (YoldasApplication)_context);
            RestartPeriodicLocationUpdateTask(_context);
        } else {
            StopPeriodicLocationUpdateTask(_context);
        }
    }

    private void getLocationProvider(LocationManager locationManager) {
        Criteria criteria = new Criteria();

        // The empty Criteria sets no requirement, and false allows a disabled provider, so callers
        // test isProviderEnabled themselves.
        _provider = locationManager.getBestProvider(criteria, false);
    }

    public void DoPeriodicLocationUpdate(Context context, YoldasApplication application) {
        // the upload task of an accepted fix builds its services with this context
        _context = context;
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (_locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (_provider == null)
                getLocationProvider(_locationManager);

            // A cached fix is handled at once with no live request; only when none exists does the
            // listener wait for one.
            Location oldLocation = _locationManager.getLastKnownLocation(_provider);

            if (oldLocation != null) {
                onLocationChanged(oldLocation);
            }
            else {
                // Updates come at least 30000 ms and 30 m apart; UpdateUserLocation removes this
                // listener after the first accepted fix, so a fix the filter rejects leaves it
                // registered.
                _locationManager.requestLocationUpdates(_provider, 30000L, 30.0F, this);
            }
        } else {
            StopPeriodicLocationUpdateTask(context);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        long lastLocationUpdateTime = PreferenceHelper.GetPreferences().getLong("LastLocationUpdateTime", 0);

        // Coordinates are kept as the raw long bits of a double, and the default is the bits of
        // 0.0, so an empty store reads as position 0,0.
        double oldLatitude = Double.longBitsToDouble(PreferenceHelper.GetPreferences().getLong("LastKnownLatitude", Double.doubleToLongBits(0)));
        double oldLongitude = Double.longBitsToDouble(PreferenceHelper.GetPreferences().getLong("LastKnownLongitude", Double.doubleToLongBits(0)));

        boolean isUserOnline = PreferenceHelper.GetPreferences().getBoolean("IsUserOnline", false);

        Location oldLocation = new Location(_provider);
        oldLocation.setLatitude(oldLatitude);
        oldLocation.setLongitude(oldLongitude);

        // A fix is dropped only when the user is online, a position is stored, the fix lies within
        // 30 m of it and the interval has not passed; e.g. online, moved 10 m, recent upload
        // returns here, while 40 m moved is uploaded. A stored position of exactly 0,0 counts as
        // none.
        if (isUserOnline && !((oldLatitude == 0 && oldLongitude == 0) || location.distanceTo(oldLocation) > 30.0F || System.currentTimeMillis() - lastLocationUpdateTime > AppConstants.LOCATION_UPDATE_INTERVAL)) {
            return;
        }

        UpdateUserLocation(location);
    }

    private void UpdateUserLocation(Location location) {
        // The fix is saved before the upload, so the next fix is compared with this one even if
        // the upload fails.
        PreferenceHelper.SetValue("IsUserOnline", true);
        PreferenceHelper.SetValue("LastKnownLatitude", location.getLatitude());
        PreferenceHelper.SetValue("LastKnownLongitude", location.getLongitude());
        PreferenceHelper.GetPreferences().edit().putLong("LastLocationUpdateTime", System.currentTimeMillis()).apply();

        UpdateUserLocationTask locationTask = new UpdateUserLocationTask(_context, location.getLatitude(), location.getLongitude());
        locationTask.execute();

        _locationManager.removeUpdates(this);
        _locationManager = null;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    //Lokasyon alma görevini başlatır
    public void RestartPeriodicLocationUpdateTask(Context context) {
        // Defaults to false, so nothing is scheduled until the flag has been stored as true.
        boolean isBatteryLevelOk = PreferenceHelper.GetPreferences().getBoolean("IsBatteryLevelOk", false);

        // FLAG_NO_CREATE turns this into a lookup that returns null when no equal PendingIntent
        // exists; it has the same action and component as the one scheduled below.
        boolean isAlarmUp = (PendingIntent.getBroadcast(context, 0,
                new Intent(context, LocationUpdateReceiver.class).setAction(AppConstants.PERIODIC_LOCATION_UPDATE_INTENT_ACTION),
                PendingIntent.FLAG_NO_CREATE) != null);

        if (isBatteryLevelOk && !isAlarmUp) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            Intent startServiceIntent = new Intent(context, LocationUpdateReceiver.class);
            startServiceIntent.setAction(AppConstants.PERIODIC_LOCATION_UPDATE_INTENT_ACTION);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startServiceIntent, 0);
            // Fires first now, then about every 9990 ms of elapsed time, waking the device; the
            // broadcast comes back to onReceive with the periodic action.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 9990, pendingIntent);
        }
    }

    public void StopPeriodicLocationUpdateTask(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Builds a PendingIntent equal to the scheduled one (request code 0, same component and
        // action) so cancel matches it.
        Intent startServiceIntent = new Intent(context, LocationUpdateReceiver.class);
        startServiceIntent.setAction(AppConstants.PERIODIC_LOCATION_UPDATE_INTENT_ACTION);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, startServiceIntent, 0);
        alarmManager.cancel(pendingIntent);
    }

    private void initializeServices(Context context) {
        _visualizerService = new VisualizerService(context);
        // The order matters: the helper needs the visualizer and the repository needs the helper.
        _serviceHelper = new ServiceHelper(context, _visualizerService);

        _locationServiceRepository = new LocationServiceRepository(context, _serviceHelper);
    }

    private class UpdateUserLocationTask extends AsyncTask<Void, Void, OperationResult> {
        double _latitude;
        double _longitude;
        Context _context = null;

        public UpdateUserLocationTask(Context context, double latitude, double longitude) {
            _context = context;
            _latitude = latitude;
            _longitude = longitude;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = null;

            try {
                // Built on the background thread the first time; the field belongs to the outer
                // instance, so later tasks reuse it.
                if (_locationServiceRepository == null)
                    initializeServices(_context);

                operationResult = _locationServiceRepository.UpdateUserLocation(_latitude, _longitude);
            } catch (Exception ex) {
                // Any failure, including during construction, is logged and leaves the result
                // null; the task has no onPostExecute, so the result is not read.
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }

            return operationResult;
        }
    }
}
