// Stand-in for the Facebook SDK 3 SessionState (com.facebook:facebook-android-sdk 3.x), not served here.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
