/*
 * Reports network connectivity through a ConnectivityManager held in static state.
 * InitializeConnectionHelper must run first. Until then IsConnected returns false.
 */
package com.telsalio.yoldas.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionHelper {

    private static Context _context = null;

    private static ConnectivityManager _connectivityManager = null;

    public static void SetContext(Context context) {
        _context = context;
    }

    /**
     * A null context throws. Otherwise the context is stored and the connectivity service is
     * fetched from it.
     */
    public static void InitializeConnectionHelper(Context context) throws Exception {

        if (context == null) {
            throw new Exception("Context Is Null!");
        }

        SetContext(context);

        _connectivityManager = (ConnectivityManager) _context.getSystemService(Context .CONNECTIVITY_SERVICE);
    }

    public static boolean IsConnected() {

        boolean _isConnected = false;

        if (_connectivityManager != null) {

            NetworkInfo networkInfo = _connectivityManager.getActiveNetworkInfo();

            // A network that is still connecting counts as connected.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                _isConnected = true;
            }
        }

        return _isConnected;
    }
}
