// Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms:play-services-gcm),
// not served here (no device push service): register gives a registration id made from the package, the
// senders and a random part, kept for the same senders; getMessageType reads a delivered push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging _instance;

    private final Context _context;
    private final Map<String, String> _registrationIds = new HashMap<String, String>();

    private GoogleCloudMessaging(Context context) {
        _context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (_instance == null) {
            _instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return _instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        String senders = TextUtils.join(",", senderIds);
        String registrationId = _registrationIds.get(senders);
        if (registrationId == null) {
            String seed = _context.getPackageName() + ":" + senders + ":" + UUID.randomUUID();
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
                registrationId = "APA91b" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
            } catch (NoSuchAlgorithmException ex) {
                throw new IOException(ex);
            }
            _registrationIds.put(senders, registrationId);
        }
        return registrationId;
    }

    /** Null unless the intent is a delivered push; else its message_type extra, by default a message. */
    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
