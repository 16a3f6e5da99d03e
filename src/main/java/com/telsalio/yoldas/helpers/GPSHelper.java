/*
 * Reports whether the GPS provider is enabled on the LocationManager it is given. A null manager
 * gives false.
 */
package com.telsalio.yoldas.helpers;

import android.content.Context;
import android.location.LocationManager;

public class GPSHelper {
    private static Context _context = null;

    public static void SetContext(Context context) {
        _context = context;
    }

    public static boolean IsGPSEnabled(LocationManager locationManager) {
        boolean _isGPSEnabled = false;

        if (locationManager != null) {
            // Only the GPS provider is checked; other location providers are not considered.
            _isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        return _isGPSEnabled;
    }
}
