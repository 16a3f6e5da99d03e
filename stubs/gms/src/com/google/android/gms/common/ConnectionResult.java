// Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base), not
// served here: the status codes the app and GooglePlayServicesUtil use.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;

    private ConnectionResult() {
    }
}
