// Stand-in for the Facebook SDK 3 GraphUser (com.facebook:facebook-android-sdk 3.x), not served here: the
// signed-in user's graph fields ("id", "first_name", "last_name", "email"), only those present.
package com.facebook.model;

import java.util.Map;

public class GraphUser {
    private final Map<String, Object> _fields;

    public GraphUser(Map<String, Object> fields) {
        _fields = fields;
    }

    public String getId() {
        return (String) _fields.get("id");
    }

    public String getFirstName() {
        return (String) _fields.get("first_name");
    }

    public String getLastName() {
        return (String) _fields.get("last_name");
    }

    public Map<String, Object> asMap() {
        return _fields;
    }
}
