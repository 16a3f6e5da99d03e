// Stand-in for the Facebook SDK 3 LoginButton (com.facebook:facebook-android-sdk 3.x), not served here:
// the account signed in to Facebook on this device is the system property facebook.device.account
// ("id;firstName;lastName;email", none by default). A click opens the active Session for it and hands its
// GraphUser to the UserInfoChangedCallback; with no account the session stays closed and nothing is fetched.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginButton extends Button {
    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private static final String[] FIELDS = {"id", "first_name", "last_name", "email"};

    private List<String> _readPermissions;
    private UserInfoChangedCallback _userInfoChangedCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Facebook");
        }
    }

    public void setReadPermissions(List<String> permissions) {
        _readPermissions = permissions;
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        _userInfoChangedCallback = callback;
    }

    @Override
    public boolean performClick() {
        logIn();
        return super.performClick();
    }

    private void logIn() {
        String account = System.getProperty("facebook.device.account", "");
        if (account.isEmpty()) {
            return;
        }
        Map<String, Object> fields = new HashMap<String, Object>();
        String[] values = account.split(";", -1);
        for (int i = 0; i < FIELDS.length && i < values.length; i++) {
            if (!values[i].isEmpty()) {
                fields.put(FIELDS[i], values[i]);
            }
        }
        Session session = new Session(getContext());
        Session.setActiveSession(session);
        session.open();
        if (_userInfoChangedCallback != null) {
            _userInfoChangedCallback.onUserInfoFetched(new GraphUser(fields));
        }
    }
}
