/*
 * Turns chat push data into a ChatMessage, stores it, and posts a notification for it.
 * parseChatMessageGCMMessage reads the message fields from Bundle strings. saveChatMessage
 * persists the message. sendChatMessageNotification reads the current user's settings through
 * UserHelper and builds a notification whose tap opens ChatActivity for the sender. Every public
 * method catches and logs its own exceptions, so none of them throws to the caller.
 */
package com.telsalio.yoldas.helpers;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.telsalio.yoldas.ChatActivity;
import com.telsalio.yoldas.FriendListActivity;
import com.telsalio.yoldas.R;
import com.telsalio.yoldas.dal.dao.ChatMessage;

import java.text.SimpleDateFormat;

public class ChatMessageNotificationHelper {

    /**
     * The request code is the sender id, so each sender gets a separate PendingIntent. Back
     * navigation from the chat follows the parent chain declared for FriendListActivity.
     */
    private static PendingIntent getChatMessageNotificationPendingIntent(
            Context context, long friendId) {

        Intent notificationIntent = new Intent(context, ChatActivity.class);

        notificationIntent.putExtra("FriendId", friendId);

        // If ChatActivity is already on top, it receives the new intent instead of a second
        // instance being started.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        stackBuilder.addParentStack(FriendListActivity.class);

        stackBuilder.addNextIntent(notificationIntent);

        // One PendingIntent per sender, kept current, so each sender's notification opens that sender's chat.
        return stackBuilder.getPendingIntent((int) friendId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void sendChatMessageNotification(ChatMessage chatMessage, Context context) {

        try {
            // GetUser is checked for null before get_settings is called on it. If there is no
            // user, or notifications are turned off, nothing is posted.
            if (UserHelper.GetUser() != null && UserHelper.GetUser().get_settings().get_notificationsAllowed()) {

                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    // If KitKat then we need to cancel our created PendingIntent.
                    getChatMessageNotificationPendingIntent(context, chatMessage.getSenderId()).cancel();
                }


                PendingIntent contentIntent = getChatMessageNotificationPendingIntent(context, chatMessage.getSenderId());

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // The LED blinks white, on for 1000 ms and off for 1000 ms. Auto-cancel removes
                // the notification once it is tapped.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setAutoCancel(true)
                        .setLights(Color.WHITE, 1000, 1000)
                        .setContentTitle(context.getString(R.string.app_name));

                // The expanded text and the collapsed text are the same string: name, surname and
                // the localized phrase, joined by single spaces.
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(
                        chatMessage.getSenderName() + " " + chatMessage
                                .getSenderSurname() + " " + context
                                .getString(R.string.dialog_message_sent_you_a_message)));

                mBuilder.setContentText(chatMessage.getSenderName() + " "
                        + chatMessage.getSenderSurname() + " " + context
                        .getString(R.string.dialog_message_sent_you_a_message));

                if (UserHelper.GetUser().get_settings().is_soundEnabled()) {
                    mBuilder.setSound(alarmSound);
                }

                if (UserHelper.GetUser().get_settings().is_vibrationEnabled()) {
                    // The pattern waits 100 ms, vibrates 300 ms, pauses 100 ms, then vibrates 300
                    // ms again.
                    mBuilder.setVibrate(new long[]{100, 300, 100, 300});
                }

                mBuilder.setContentIntent(contentIntent);

                // The id is fixed at 1, so a new message replaces the visible notification
                // whatever its sender.
                mNotificationManager.notify(AppConstants.NOTIFICATION_ID, mBuilder.build());
            }
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null".
            Log.d(AppConstants.APP_NAME, String.valueOf(ex.getMessage()));
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static ChatMessage parseChatMessageGCMMessage(Bundle gcmBundleData) {

        ChatMessage cmMessage = new ChatMessage();

        // Parsing stops at the first failure, and fields set before it are kept. For example, a
        // missing "SenderId" makes parseInt throw, so the message id and receiver id are set but
        // the sender fields are not. A non-null ChatMessage is always returned.
        try {
            cmMessage.setMessageId(Integer.valueOf(gcmBundleData.getString("Id")));

            cmMessage.setReceiverId(Integer.valueOf(gcmBundleData.getString("ReceiverId")));

            cmMessage.setSenderId(Integer.parseInt(gcmBundleData.getString("SenderId")));

            cmMessage.setSenderName(gcmBundleData.getString("SenderName"));

            cmMessage.setSenderSurname(gcmBundleData.getString("SenderSurname"));

            cmMessage.setMessage(gcmBundleData.getString("Message"));

            cmMessage.setMessageType(Integer.parseInt(gcmBundleData.getString("ChatMessageType")));

            // OnTime is optional. It is parsed as a 24-hour "yyyy-MM-dd HH:mm:ss" string in the
            // device's default time zone.
            if (gcmBundleData.getString("OnTime") != null && !gcmBundleData.getString("OnTime").isEmpty()) {
                cmMessage.setOnTime(new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss").parse(gcmBundleData.getString("OnTime")));
            }
        } catch (Exception ex) {
            Log.d(AppConstants.APP_NAME, String.valueOf(ex.getMessage()));
        }

        return cmMessage;
    }

    /**
     * Anything thrown by save is logged at error level and is not rethrown.
     */
    public static void saveChatMessage(ChatMessage message) {

        try {
            message.save();
        } catch (Exception ex) {
            Log.e(AppConstants.APP_NAME, String.valueOf(ex.getMessage()));
        }
    }
}
