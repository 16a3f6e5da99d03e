// Stand-in for the Facebook SDK 3 UiLifecycleHelper (com.facebook:facebook-android-sdk 3.x), not served
// here: while its activity is resumed, its StatusCallback hears the active session's state changes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback _callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        _callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        if (_callback != null && !Session._activeSessionCallbacks.contains(_callback)) {
            Session._activeSessionCallbacks.add(_callback);
        }
    }

    public void onPause() {
        Session._activeSessionCallbacks.remove(_callback);
    }

    public void onDestroy() {
        Session._activeSessionCallbacks.remove(_callback);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The login here needs no other activity, so no result is ever for this helper. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
