// Stand-in for the Facebook SDK 3 Session (com.facebook:facebook-android-sdk 3.x), not served here (no
// Facebook service can be reached): a login session, opened by LoginButton for the account signed in to
// Facebook on this device. State changes of the active session are told to the resumed UiLifecycleHelpers.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session _activeSession;
    /** Callbacks of the resumed UiLifecycleHelpers; they follow whichever session is active. */
    static final List<StatusCallback> _activeSessionCallbacks = new ArrayList<StatusCallback>();

    private SessionState _state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return _activeSession;
    }

    public static void setActiveSession(Session session) {
        _activeSession = session;
    }

    public boolean isOpened() {
        return _state.isOpened();
    }

    /** Opens the session, as the login UI does once the device's account has signed in (stand-in only). */
    public void open() {
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        if (!_state.isClosed()) {
            setState(SessionState.CLOSED);
        }
    }

    private void setState(SessionState state) {
        _state = state;
        if (this == _activeSession) {
            for (StatusCallback callback : new ArrayList<StatusCallback>(_activeSessionCallbacks)) {
                callback.call(this, state, null);
            }
        }
    }
}
