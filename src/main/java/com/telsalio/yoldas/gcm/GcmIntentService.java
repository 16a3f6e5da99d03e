/*
 * Receives push messages handed over by a wakeful broadcast receiver and turns each data message
 * into a stored local record and a system notification. onHandleIntent keeps only ordinary data
 * messages and passes them to handleGCMMessage, which picks a path from a numeric type extra. Road
 * entry, friendship request and friendship accepted messages follow the same steps: check the
 * user's settings, parse the extras, store the record, then post a notification whose tap target
 * is built by a matching pending intent method. Chat messages are parsed and saved by a helper and
 * then posted on EventBus, where this service subscribes only when nothing else is listening. The
 * wake lock taken by the receiver is released after every intent, whatever path ran.
 */
package com.telsalio.yoldas.gcm;

import android.app.IntentService;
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

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsalio.yoldas.FriendListActivity;
import com.telsalio.yoldas.FriendshipRequestListActivity;
import com.telsalio.yoldas.LastRoadEntriesActivity;
import com.telsalio.yoldas.R;
import com.telsalio.yoldas.dal.dao.ChatMessage;
import com.telsalio.yoldas.dal.dao.Friend;
import com.telsalio.yoldas.dal.dao.FriendshipRequest;
import com.telsalio.yoldas.dal.dao.NotificatedRoadEntry;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.constants.GCMMessageType;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.ChatMessageNotificationHelper;
import com.telsalio.yoldas.helpers.RoadEntryListOperationType;
import com.telsalio.yoldas.helpers.UserHelper;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

/**
 * Runs on IntentService's single worker thread, so intents are handled one at a time and the work
 * inside onHandleIntent may block without affecting the UI thread.
 */
public class GcmIntentService  extends IntentService {

    /**
     * Fetched anew from the system service in each notification path right before use; it carries
     * no other state between messages.
     */
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        // The name passed to the superclass is used for the worker thread.
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The GCM library reads the type from the intent; an ordinary downstream data message
        // yields MESSAGE_TYPE_MESSAGE.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {


            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // Only ordinary data messages reach the dispatcher; send-error and deleted notices
                // fall into branches that do nothing, and any other type is skipped.
                handleGCMMessage(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GCMBroadcastReceiver.completeWakefulIntent(intent);
    }

    /************************* GCM Notification Section ******************************/

    private PendingIntent getRoadEntryNotificationPendingIntent(){

        // The target screen is opened in the mode that lists stored notified road entries;
        // SINGLE_TOP makes an instance already on top receive the intent through onNewIntent
        // instead of stacking a second copy.
        Intent notificationIntent = new Intent(this, LastRoadEntriesActivity.class);
        notificationIntent.putExtra("OperationType", RoadEntryListOperationType.VIEW_NOTIFICATED_ROAD_ENTRIES);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The parent chain declared for LastRoadEntriesActivity goes under the target, so back
        // navigation from the opened screen walks up that chain instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(LastRoadEntriesActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // With request code 0 and flags 0, an existing matching pending intent is returned
        // unchanged rather than replaced; the KitKat branches below cancel it first so that a
        // fresh one is made.
        return stackBuilder.getPendingIntent(0,0);
    }

    private void handleGCMMessage(Bundle extras){
        // The type arrives as a string extra and is parsed to an int; a missing or non-numeric
        // value throws here before any branch runs, and a number matching no branch is ignored.
        int gcmMessageType = Integer.parseInt(extras.getString("GCMMessageType"));

        if(gcmMessageType == GCMMessageType.NEW_ROAD_ENTRY)
        {
            sendNewRoadEntryNotification(extras);
        }
        else if(gcmMessageType == GCMMessageType.ROAD_ENTRY_VERIFIED)
        {
            sendRoadEntryVerifiedNotification(extras);
        }
        else if(gcmMessageType == GCMMessageType.FRIENDSHIP_REQUEST)
        {
            sendNewFriendshipRequestNotification(extras);
        }
        else if(gcmMessageType == GCMMessageType.FRIENDSHIP_REQUEST_RESPONSE)
        {
            sendNewFriendshipAcceptedNotification(extras);
        }
        else if(gcmMessageType == GCMMessageType.PRIVATE_CHAT_MESSAGE)
        {
            // This method applies no notification setting check before parsing and storing, so the
            // message is kept even if no notification follows.
            ChatMessage chatMessage = ChatMessageNotificationHelper.parseChatMessageGCMMessage(extras);
            ChatMessageNotificationHelper.saveChatMessage(chatMessage);

            processChatMessage(chatMessage);
        }
        else if(gcmMessageType == GCMMessageType.MAP_CHAT_MESSAGE)
        {
            // Map chat messages take exactly the same steps as private ones.
            ChatMessage chatMessage = ChatMessageNotificationHelper.parseChatMessageGCMMessage(extras);
            ChatMessageNotificationHelper.saveChatMessage(chatMessage);

            processChatMessage(chatMessage);
        }
    }

    /************************* Road Entry Notification Section ******************************/

    private void sendNewRoadEntryNotification(Bundle extras)
    {
        // Parse and store failures are caught inside their own helpers; any other failure here,
        // for example a null settings object, ends the method with a debug log and no
        // notification.
        try {
            // Without a current user with notifications allowed, the entry is neither stored nor
            // shown.
            if(UserHelper.GetUser() != null) {
                if (UserHelper.GetUser().get_settings().get_notificationsAllowed()) {

                    RoadEntry newRoadEntry = parseNewRoadEntryGCMMessage(extras);
                    // The entry is stored before the notification is posted, so the list opened
                    // from the notification already finds the row.
                    processNotificatedNewRoadEntry(newRoadEntry);

                    mNotificationManager = (NotificationManager)
                            this.getSystemService(Context.NOTIFICATION_SERVICE);

                    //cancel old notifications
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    // Only on API 19 exactly, the current pending intent is cancelled first, so
                    // the following call creates a new one instead of returning the existing
                    // match.
                    if (currentapiVersion == Build.VERSION_CODES.KITKAT) {
                        getRoadEntryNotificationPendingIntent().cancel();
                    }

                    PendingIntent contentIntent = getRoadEntryNotificationPendingIntent();

                    // The default notification sound is looked up every time but attached only
                    // when the user enabled sound.
                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // Tapping removes the notification, the light blinks white for 1000 ms on and
                    // 1000 ms off, and the big text and content text carry the same message, so it
                    // reads the same collapsed or expanded.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setAutoCancel(true)
                            .setLights(Color.WHITE,1000,1000)
                            .setContentTitle(getApplicationContext().getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getApplicationContext().getString(R.string.dialog_message_new_road_entry_added_in_your_area)))
                            .setContentText(getApplicationContext().getString(R.string.dialog_message_new_road_entry_added_in_your_area));

                    if (UserHelper.GetUser().get_settings().is_soundEnabled())
                        mBuilder.setSound(alarmSound);

                    // Android reads the pattern as wait/vibrate pairs: wait 100 ms, vibrate 300
                    // ms, wait 100 ms, vibrate 300 ms, about 0.8 s in all.
                    if (UserHelper.GetUser().get_settings().is_vibrationEnabled())
                        mBuilder.setVibrate(new long[]{100L, 300L, 100L, 300L});

                    mBuilder.setContentIntent(contentIntent);
                    // All four notification paths in this service post under this one ID, so a new
                    // notification of any of these kinds replaces the one already showing instead
                    // of adding another.
                    mNotificationManager.notify(AppConstants.NOTIFICATION_ID, mBuilder.build());
                }
            }
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null", so the log call
            // always gets a non-null message.
            Log.d("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    private void sendRoadEntryVerifiedNotification(Bundle extras)
    {
        // Runs the same steps as the new-entry path with the same buffer, tap target, notification
        // ID and message text, so a verification is shown to the user as a new entry in their
        // area.
        try {
            if(UserHelper.GetUser() != null) {
                if (UserHelper.GetUser().get_settings().get_notificationsAllowed()) {

                    RoadEntry newRoadEntry = parseNewRoadEntryGCMMessage(extras);
                    processNotificatedNewRoadEntry(newRoadEntry);

                    mNotificationManager = (NotificationManager)
                            this.getSystemService(Context.NOTIFICATION_SERVICE);

                    //cancel old notifications
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    if (currentapiVersion == Build.VERSION_CODES.KITKAT) {
                        getRoadEntryNotificationPendingIntent().cancel();
                    }

                    PendingIntent contentIntent = getRoadEntryNotificationPendingIntent();

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setAutoCancel(true)
                            .setLights(Color.WHITE,1000,1000)
                            .setContentTitle(getApplicationContext().getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getApplicationContext().getString(R.string.dialog_message_new_road_entry_added_in_your_area)))
                            .setContentText(getApplicationContext().getString(R.string.dialog_message_new_road_entry_added_in_your_area));

                    if (UserHelper.GetUser().get_settings().is_soundEnabled())
                        mBuilder.setSound(alarmSound);

                    if (UserHelper.GetUser().get_settings().is_vibrationEnabled())
                        mBuilder.setVibrate(new long[]{100L, 300L, 100L, 300L});

                    mBuilder.setContentIntent(contentIntent);
                    mNotificationManager.notify(AppConstants.NOTIFICATION_ID, mBuilder.build());

                }
            }
        } catch (Exception ex)
        {
            Log.d("yoldas",String.valueOf(ex.getMessage()));
        }
    }

    private RoadEntry parseNewRoadEntryGCMMessage(Bundle extras)
    {
        // Fields are filled in order inside one try block; if one fails, for example a missing
        // "UserRank" making Integer.valueOf(null) throw NumberFormatException, the later fields
        // keep their defaults and the partly filled entry is still returned.
        RoadEntry newRoadEntry = new RoadEntry();
        try
        {
            // The user object is attached before any extra is read, so get_user() returns it for
            // the setters below even when a later parse fails.
            newRoadEntry.set_user(new User());

            newRoadEntry.setId(Integer.valueOf(extras.getString("Id")));
            newRoadEntry.get_user().set_id(Integer.valueOf(extras.getString("UserId")));
            newRoadEntry.get_user().set_userName(extras.getString("UserName"));
            newRoadEntry.get_user().set_rank(Integer.valueOf(extras.getString("UserRank")));
            newRoadEntry.get_user().set_point(Integer.valueOf(extras.getString("UserPoint")));

            newRoadEntry.set_verifyCount(Integer.valueOf(extras.getString("VerifyCount")));

            // Double.valueOf ignores the device locale, so coordinates must use a dot as the
            // decimal separator.
            newRoadEntry.set_latitude(Double.valueOf(extras.getString("Latitude")));
            newRoadEntry.set_longitude(Double.valueOf(extras.getString("Longitude")));

            newRoadEntry.set_comment(extras.getString("Comment"));
            newRoadEntry.set_entryType(Integer.valueOf(extras.getString("Type")));
            newRoadEntry.set_address(extras.getString("Address"));

            // OnTime is optional: absent or empty leaves the time unset; otherwise it is read as
            // "yyyy-MM-dd HH:mm" in the device's default time zone, and any text after the minutes
            // is ignored.
            if(extras.getString("OnTime") != null ) {
                if (!extras.getString("OnTime").isEmpty())
                    newRoadEntry.set_onTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(extras.getString("OnTime")));
            }

        }
        catch (Exception ex)
        {
            Log.d("yoldas",String.valueOf(ex.getMessage()));
        }
        return newRoadEntry;
    }

    /**
     * Copies the parsed entry into a local row flagged as not yet notified, after trimming the
     * buffer; any failure is logged at error level and skips the remaining steps.
     */
    private void processNotificatedNewRoadEntry(RoadEntry newRoadEntry) {
        try {
            // This keeps at most 10 unnotified entries. When exactly 10 are stored, the oldest (the
            // first under NotificatedRoadEntry's natural ordering) is deleted before the new one is
            // saved, leaving 10 again. With more than 10 stored, nothing is deleted. The
            // flag is matched as the string "0".
            List<NotificatedRoadEntry> savedNotificatedRoadEntryList = NotificatedRoadEntry.find(NotificatedRoadEntry.class, "is_Notificated = ?", "0");
            if (savedNotificatedRoadEntryList.size() == AppConstants.MAX_NOTIFICATED_ROAD_ENTRY_BUFFER_COUNT) {
                Collections.sort(savedNotificatedRoadEntryList);
                NotificatedRoadEntry oldestRow = savedNotificatedRoadEntryList.get(0);
                oldestRow.delete();
            }

            // Each field is copied as it stands, so one the parser could not fill is stored with
            // its default value.
            NotificatedRoadEntry notificatedRoadEntry = new NotificatedRoadEntry();
            notificatedRoadEntry.setAddress(newRoadEntry.get_address());
            notificatedRoadEntry.setComment(newRoadEntry.get_comment());
            notificatedRoadEntry.setEntryType(newRoadEntry.get_entryType());
            notificatedRoadEntry.setIsNotificated(false);
            notificatedRoadEntry.setLatitude(newRoadEntry.get_latitude());
            notificatedRoadEntry.setLongitude(newRoadEntry.get_longitude());
            notificatedRoadEntry.setOnTime(newRoadEntry.get_onTime());
            notificatedRoadEntry.setRoadEntryId(newRoadEntry.getId());
            notificatedRoadEntry.setVerifyCount(newRoadEntry.get_verifyCount());
            // The parser here always attaches a user, and the guard keeps the copy working for an
            // entry passed in without one.
            if (newRoadEntry.get_user() != null) {
                notificatedRoadEntry.setUserId(newRoadEntry.get_user().get_id());
                notificatedRoadEntry.setUserName(newRoadEntry.get_user().get_userName());
                notificatedRoadEntry.setUserPoint(newRoadEntry.get_user().get_point());
                notificatedRoadEntry.setUserRank(newRoadEntry.get_user().get_rank());
            }

            notificatedRoadEntry.save();
        } catch (Exception ex) {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    /************************* Friendship Request Notification Section ******************************/

    private PendingIntent getNewFriendshipRequestNotificationPendingIntent(){

        // Opens the request list with OperationType 2 and SINGLE_TOP; the back stack uses the
        // parent chain declared for FriendListActivity, not for the list being opened.
        Intent notificationIntent = new Intent(this,FriendshipRequestListActivity.class);
        notificationIntent.putExtra("OperationType", 2);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(FriendListActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // Its target differs from the road entry intent, so this pending intent is matched and
        // cancelled separately from the others.
        return stackBuilder.getPendingIntent(0,0);
    }

    private void sendNewFriendshipRequestNotification(Bundle extras)
    {
        try {
            if(UserHelper.GetUser() != null) {
                if (UserHelper.GetUser().get_settings().get_notificationsAllowed()) {

                    // The request is stored first; the notification text is then built from the
                    // same object.
                    FriendshipRequest newFriendshipRequest = parseFriendshipRequestGCMMessage(extras);
                    processFriendshipRequest(newFriendshipRequest);

                    mNotificationManager = (NotificationManager)
                            this.getSystemService(Context.NOTIFICATION_SERVICE);

                    //cancel old notifications
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    if (currentapiVersion == Build.VERSION_CODES.KITKAT) {
                        getNewFriendshipRequestNotificationPendingIntent().cancel();
                    }

                    PendingIntent contentIntent = getNewFriendshipRequestNotificationPendingIntent();

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    // Text is name, surname and the localized message joined by spaces; a null
                    // part appears as the word null, so a missing surname gives "Name null"
                    // followed by the message.
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setAutoCancel(true)
                            .setLights(Color.WHITE,1000,1000)
                            .setContentTitle(getApplicationContext().getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(newFriendshipRequest.getRequesterName() + " " + newFriendshipRequest.getRequesterSurname() + " " + getApplicationContext().getString(R.string.dialog_message_sent_you_friendship_request)))
                            .setContentText(newFriendshipRequest.getRequesterName() + " " + newFriendshipRequest.getRequesterSurname() + " " + getApplicationContext().getString(R.string.dialog_message_sent_you_friendship_request));

                    if (UserHelper.GetUser().get_settings().is_soundEnabled())
                        mBuilder.setSound(alarmSound);

                    if (UserHelper.GetUser().get_settings().is_vibrationEnabled())
                        mBuilder.setVibrate(new long[]{100L, 300L, 100L, 300L});

                    mBuilder.setContentIntent(contentIntent);
                    mNotificationManager.notify(AppConstants.NOTIFICATION_ID, mBuilder.build());

                }
            }
        } catch (Exception ex)
        {
            Log.d("yoldas",String.valueOf(ex.getMessage()));
        }
    }

    private FriendshipRequest parseFriendshipRequestGCMMessage(Bundle extras)
    {
        // Parsing behaves like the road entry parser: a missing "RequesterId" throws and leaves
        // the names, phone number and time unset.
        FriendshipRequest newFriendshipRequest = new FriendshipRequest();
        try
        {
            newFriendshipRequest.setRequestId(Integer.valueOf(extras.getString("Id")));
            newFriendshipRequest.setRequesterId(Integer.valueOf(extras.getString("RequesterId")));
            newFriendshipRequest.setRequesterName(extras.getString("RequesterName"));
            newFriendshipRequest.setRequesterSurname(extras.getString("RequesterSurname"));
            newFriendshipRequest.setRequesterUserName(extras.getString("RequesterUserName"));
            newFriendshipRequest.setRequesterPhoneNumber(extras.getString("RequesterPhoneNumber"));

            if(extras.getString("OnTime") != null ) {
                if (!extras.getString("OnTime").isEmpty())
                    newFriendshipRequest.setOnTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(extras.getString("OnTime")));
            }

        }
        catch (Exception ex)
        {
            Log.d("yoldas",String.valueOf(ex.getMessage()));
        }
        return newFriendshipRequest;
    }

    private void processFriendshipRequest(FriendshipRequest newFriendshipRequest) {
        try {
            // Saves each request as received, with no lookup for an earlier row of the same
            // request, unlike the accepted-friend path.
            newFriendshipRequest.save();
        } catch (Exception ex) {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    /************************* Friendship Accepted Request Notification Section ******************************/

    private PendingIntent getFriendshipAcceptedRequestNotificationPendingIntent(){

        // Opens FriendListActivity itself with OperationType 2, placed on top of its declared
        // parent chain.
        Intent notificationIntent = new Intent(this,FriendListActivity.class);
        notificationIntent.putExtra("OperationType", 2);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(FriendListActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        return stackBuilder.getPendingIntent(0,0);
    }

    private void sendNewFriendshipAcceptedNotification(Bundle extras)
    {
        try {
            if(UserHelper.GetUser() != null) {
                if (UserHelper.GetUser().get_settings().get_notificationsAllowed()) {
                    // The friend is stored only when not already known, but the notification is
                    // shown in both cases.
                    Friend friend = parseFriendshipAcceptedGCMMessage(extras);
                    processFriendshipAccepted(friend);

                    mNotificationManager = (NotificationManager)
                            this.getSystemService(Context.NOTIFICATION_SERVICE);

                    //cancel old notifications
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    if (currentapiVersion == Build.VERSION_CODES.KITKAT) {
                        getFriendshipAcceptedRequestNotificationPendingIntent().cancel();
                    }

                    PendingIntent contentIntent = getFriendshipAcceptedRequestNotificationPendingIntent();

                    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setAutoCancel(true)
                            .setLights(Color.WHITE,1000,1000)
                            .setContentTitle(getApplicationContext().getString(R.string.app_name))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(friend.getName() + " " + friend.getSurname() + " " + getApplicationContext().getString(R.string.dialog_message_accepted_your_friendship_request)))
                            .setContentText(friend.getName() + " " + friend.getSurname() + " " + getApplicationContext().getString(R.string.dialog_message_accepted_your_friendship_request));

                    if (UserHelper.GetUser().get_settings().is_soundEnabled())
                        mBuilder.setSound(alarmSound);

                    if (UserHelper.GetUser().get_settings().is_vibrationEnabled())
                        mBuilder.setVibrate(new long[]{100L, 300L, 100L, 300L});

                    mBuilder.setContentIntent(contentIntent);
                    mNotificationManager.notify(AppConstants.NOTIFICATION_ID, mBuilder.build());
                }
            }
        } catch (Exception ex)
        {
            Log.d("yoldas",String.valueOf(ex.getMessage()));
        }
    }

    private Friend parseFriendshipAcceptedGCMMessage(Bundle extras)
    {
        // A missing or non-numeric "FriendId" throws first and leaves every later field, including
        // the names used in the notification, unset.
        Friend newFriend = new Friend();
        try
        {
            newFriend.setFriendId(Integer.valueOf(extras.getString("FriendId")));
            newFriend.setName(extras.getString("FriendName"));
            newFriend.setSurname(extras.getString("FriendSurname"));
            newFriend.setUserName(extras.getString("FriendUserName"));
            newFriend.setPhoneNumber(extras.getString("FriendPhoneNumber"));

            if(extras.getString("OnTime") != null ) {
                if (!extras.getString("OnTime").isEmpty())
                    newFriend.setFriendshipStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(extras.getString("OnTime")));
            }
        }
        catch (Exception ex)
        {
            Log.d("yoldas",String.valueOf(ex.getMessage()));
        }
        return newFriend;
    }

    private void processFriendshipAccepted(Friend friend) {
        try {
            // Stored friends are looked up by the friend_Id column with the ID passed as a decimal
            // string, so friend 42 is queried with "42".
            List<Friend> alreadyFriend = Friend.find(Friend.class, "friend_Id = ?", String.valueOf(friend.getFriendId()));

            // Saves only when the lookup finds no row, so a repeated acceptance message for the
            // same friend adds no second row; a null result counts as none found.
            if (alreadyFriend == null || (alreadyFriend != null && alreadyFriend.size() == 0))
                friend.save();

        } catch (Exception ex) {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    /************************* Chat Message Notification Section ******************************/

    private void processChatMessage(ChatMessage chatMessage){

        // When any ChatMessage subscriber is registered, this instance unregisters itself so the
        // post reaches only the others and no notification is built here; when none is, it
        // registers with a very high priority so its own onEvent receives the post.
        if(EventBus.getDefault().hasSubscriberForEvent(ChatMessage.class))
        {
            EventBus.getDefault().unregister(this);
        }
        else
        {
            EventBus.getDefault().register(this,9999999);
        }

        // With EventBus's default thread mode, subscribers run inside this call on the worker
        // thread, so onEvent has finished before the method returns.
        EventBus.getDefault().post(chatMessage);
    }

    /**
     * Found by name through EventBus's onEvent convention, hence the warning suppression; it shows
     * the chat notification and unregisters, so the next message runs the subscriber check in
     * processChatMessage again.
     */
    @SuppressWarnings("unused")
    public void onEvent(ChatMessage chatMessage) {
        ChatMessageNotificationHelper.sendChatMessageNotification(chatMessage,this);
        EventBus.getDefault().unregister(this);
    }
}
