/*
 * Exercises the social screens reached from MainActivity (friend list, friendship requests, chat
 * and chat history) and checks both the records kept on the device and the server's Store, read
 * directly through server.store(). The signed-in user is ahmet, user 1 on the server; user 2 is
 * Ayşe Demir, and mehmet() adds a third account. Other users act through as(), which posts JSON
 * with their credentials as their phone would. push() hands the device a GCM broadcast and runs
 * the GcmIntentService it starts on the spot. message() chains the two, so a server-side send is
 * followed by the push that delivers it.
 */
package com.telsalio.yoldas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.telsalio.yoldas.dal.dao.ChatMessage;
import com.telsalio.yoldas.dal.dao.Friend;
import com.telsalio.yoldas.dal.dao.FriendshipRequest;
import com.telsalio.yoldas.dal.dao.NotificatedRoadEntry;
import com.telsalio.yoldas.gcm.GCMHelper;
import com.telsalio.yoldas.gcm.GcmIntentService;
import com.telsalio.yoldas.helpers.UserHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import yoldas.server.Store;

/** Friends, friendship requests, chat and push, from MainActivity through the replacement server. */
public class SocialTest extends AppTestBase {

    // job 27
    @Test
    public void friendListShowsStoredFriendsByNameAndRefreshesFromServer() throws Exception {
        loggedInAs("ahmet", "sifre123");
        // Zeynep (3) exists only on the device and Ayşe (2) is a friend only on the server, so the
        // first list shows Zeynep alone and the refresh has to fetch Ayşe.
        friend(3, "Zeynep", "Kara");
        befriend(2, 1);

        FriendListActivity list = open(R.id.btnMainFriends, FriendListActivity.class);
        assertEquals(Arrays.asList("Zeynep Kara"), rows(list, R.id.lvFriendList, R.id.tvFriendListFriendName));

        click(list, R.id.rlRefreshFriendList);
        assertEquals(s(R.string.dialog_message_friend_list_updated), notificationMessage());
        // After the refresh the server's friend is added and the device-only Zeynep is kept,
        // giving two rows and two stored Friend records.
        assertEquals(Arrays.asList("Ayşe Demir", "Zeynep Kara"), rows(list, R.id.lvFriendList, R.id.tvFriendListFriendName));
        assertEquals(2, Friend.listAll(Friend.class).size());
    }

    // job 28: by phone number from the floating menu, by user id from a chat with a non-friend
    @Test
    public void friendshipRequestsByPhoneNumberAndByUserId() throws Exception {
        loggedInAs("ahmet", "sifre123");
        int mehmet = mehmet();
        FriendListActivity list = open(R.id.btnMainFriends, FriendListActivity.class);
        Dialog dialog = floatingMenu(list, R.drawable.add_friend);
        ((TextView) dialog.findViewById(R.id.etAddFriendPhoneNumber)).setText(" 05551112233 ");
        dialog.findViewById(R.id.btnSendFriendshipRequest).performClick();
        idle();
        assertEquals(s(R.string.dialog_message_friendship_request_sent_successfully), notificationMessage());
        // On success the add-friend dialog is closed.
        assertFalse(dialog.isShowing());

        // Ayşe is a friend on neither side here, so her message opens a chat marked as not your
        // friend.
        message(2, "Merhaba", 0);
        ChatHistoryActivity history = open(R.id.btnMainChatHistory, ChatHistoryActivity.class);
        clickRow(history, R.id.lvChatHistoryMessages, 0);
        ChatActivity chat = follow(history, ChatActivity.class);
        assertEquals("Ayşe Demir (" + s(R.string.lbl_not_your_friend) + ")", chat.getTitle().toString());
        // Confirming the dialog shown with that chat sends Ayşe a request by her user id.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_ok).performClick();
        idle();
        assertEquals(s(R.string.dialog_message_friendship_request_sent_successfully), notificationMessage());

        // Requests are read in the order the store holds them: the phone-number one to mehmet
        // first, then the one by id to user 2, both still pending.
        List<Store.FriendshipRequest> requests = server.store().friendshipRequests;
        assertEquals(2, requests.size());
        assertEquals(Arrays.asList(1, mehmet, Store.REQUEST_PENDING), Arrays.asList(requests.get(0).requesterId,
                requests.get(0).receiverId, requests.get(0).status));
        assertEquals(Arrays.asList(1, 2, Store.REQUEST_PENDING), Arrays.asList(requests.get(1).requesterId,
                requests.get(1).receiverId, requests.get(1).status));
    }

    // job 28: the code's own number check, and a number the server does not know
    @Test
    public void phoneNumberMustHaveElevenDigitsStartingWithZero() throws Exception {
        loggedInAs("ahmet", "sifre123");
        FriendListActivity list = open(R.id.btnMainFriends, FriendListActivity.class);
        Dialog dialog = floatingMenu(list, R.drawable.add_friend);
        // Each case pairs an input with the expected message: empty and ten digits get the
        // fill-number warning, eleven digits not starting with 0 get the starts-with-zero warning,
        // and a well-formed number the server does not know gets the server's own text.
        String[][] cases = {{"", s(R.string.warn_message_fill_phone_number)},
                {"5427654321", s(R.string.warn_message_fill_phone_number)},
                {"15427654321", s(R.string.warn_message_fill_phone_number_with_zero)},
                {"05550000000", "The user was not found."}};
        for (String[] c : cases) {
            ((TextView) dialog.findViewById(R.id.etAddFriendPhoneNumber)).setText(c[0]);
            dialog.findViewById(R.id.btnSendFriendshipRequest).performClick();
            idle();
            assertEquals(c[1], notificationMessage());
            // A failed attempt leaves the dialog open for another try, and none of the four
            // reaches the server as a request.
            assertTrue(dialog.isShowing());
        }
        assertTrue(server.store().friendshipRequests.isEmpty());
    }

    // job 29
    @Test
    public void pendingRequestsAreCountedListedAcceptedAndRefused() throws Exception {
        loggedInAs("ahmet", "sifre123");
        int mehmet = mehmet();
        // Ayşe and mehmet each ask ahmet by his phone number on the server, giving two pending
        // requests that the friend list counts.
        as(2, "/social-service/send-friendship-request", "FriendPhoneNumber", "05321234567");
        as(mehmet, "/social-service/send-friendship-request", "FriendPhoneNumber", "05321234567");

        FriendListActivity list = open(R.id.btnMainFriends, FriendListActivity.class);
        assertEquals("2", text(list, R.id.tvFriendshipRequestCount));
        click(list, R.id.rlFriendshipRequests);
        FriendshipRequestListActivity requests = follow(list, FriendshipRequestListActivity.class);
        assertEquals(Arrays.asList("Ekleyen : Ayşe Demir", "Ekleyen : Mehmet Kaya"),
                rows(requests, R.id.lvFriendshipRequestList, R.id.tvFriendshipRequestListFriendName));
        ListView lv = requests.findViewById(R.id.lvFriendshipRequestList);
        // The rows are taken as laid-out children because their buttons are clicked directly.
        View ayse = lv.getChildAt(0), mehmetRow = lv.getChildAt(1);
        ayse.findViewById(R.id.btnAcceptFriendshipRequest).performClick();
        mehmetRow.findViewById(R.id.btnCancelFriendshipRequest).performClick();
        // The clock is moved on two seconds rather than only running what is due now, so work the
        // two clicks posted with a delay also runs, after which both rows have left the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(0, lv.getAdapter().getCount());
        // The first request (Ayşe's) is accepted and the second (mehmet's) refused, and the
        // acceptance makes users 1 and 2 friends on the server.
        assertEquals(Store.REQUEST_ACCEPTED, server.store().friendshipRequests.get(0).status);
        assertEquals(Store.REQUEST_REFUSED, server.store().friendshipRequests.get(1).status);
        assertTrue(server.store().areFriends(1, 2));
        assertEquals(0, FriendshipRequest.listAll(FriendshipRequest.class).size());
        FriendListActivity again = open(R.id.btnMainFriends, FriendListActivity.class);
        // With no pending requests the count view shows an empty text, not "0".
        assertEquals("", text(again, R.id.tvFriendshipRequestCount));
        assertEquals(Arrays.asList("Ayşe Demir"), rows(again, R.id.lvFriendList, R.id.tvFriendListFriendName));
    }

    // job 30
    @Test
    public void deletingAFriendEndsTheFriendshipAndDropsTheirMessages() throws Exception {
        loggedInAs("ahmet", "sifre123");
        // Ayşe is a friend on both sides; two stored messages go between ahmet and her, in both
        // directions, and one comes from user 3.
        befriend(2, 1);
        friend(2, "Ayşe", "Demir");
        stored(2, 1, "Selam");
        stored(1, 2, "Merhaba");
        stored(3, 1, "Naber");

        FriendListActivity list = open(R.id.btnMainFriends, FriendListActivity.class);
        contextMenu(list, R.id.lvFriendList, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation text starts with the friend's full name.
        assertEquals("Ayşe Demir " + s(R.string.dialog_message_delete_friend_question), text(confirm, R.id.txt_dialog_message));
        confirm.findViewById(R.id.btn_custom_dialog_ok).performClick();
        idle();

        assertFalse(server.store().areFriends(1, 2));
        // Deleting removes the friend on the server and on the device, together with the messages
        // exchanged with her either way, so only user 3's "Naber" is left.
        assertEquals(0, Friend.listAll(Friend.class).size());
        List<ChatMessage> left = ChatMessage.listAll(ChatMessage.class);
        assertEquals(1, left.size());
        assertEquals("Naber", left.get(0).getMessage());
    }

    // job 30: while the server is unreachable the friend stays, on the list too, and the user is told
    @Test
    public void aFriendTheServerDidNotDeleteStaysListed() throws Exception {
        loggedInAs("ahmet", "sifre123");
        befriend(2, 1);
        friend(2, "Ayşe", "Demir");
        // Putting the path in the store's failing set makes that endpoint fail, so the deletion
        // does not happen on the server.
        server.store().failing.add("/social-service/delete-friendship");

        FriendListActivity list = open(R.id.btnMainFriends, FriendListActivity.class);
        contextMenu(list, R.id.lvFriendList, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_custom_dialog_ok).performClick();
        idle();

        // The failure is shown in the notification dialog's title, and the friend stays in both
        // the list and the Friend table.
        assertEquals(s(R.string.error_message_request_fail), text(ShadowDialog.getLatestDialog(), R.id.txtNotificationDialogTitle));
        assertEquals(Arrays.asList("Ayşe Demir"), rows(list, R.id.lvFriendList, R.id.tvFriendListFriendName));
        assertEquals(1, Friend.listAll(Friend.class).size());
    }

    // job 31
    @Test
    public void shareTheAppFromTheFloatingMenu() throws Exception {
        loggedInAs("ahmet", "sifre123");
        FriendListActivity list = open(R.id.btnMainFriends, FriendListActivity.class);
        // Picks the Facebook sub-button from the floating menu and confirms the dialog it opens.
        floatingMenu(list, R.drawable.facebook_circled).findViewById(R.id.btn_custom_dialog_ok).performClick();
        idle();

        FacebookShareActivity share = follow(list, FacebookShareActivity.class);
        // The share screen starts a chooser wrapping an ACTION_SEND intent with the app's share
        // text, and then finishes itself.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(s(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    // job 32
    @Test
    public void chatWithAFriendSendsLoadsOlderAndShowsNewMessages() throws Exception {
        loggedInAs("ahmet", "sifre123");
        befriend(2, 1);
        friend(2, "Ayşe", "Demir");
        // Twelve messages alternate direction: odd i goes from Ayşe to ahmet, even i from ahmet to
        // Ayşe, stored as m1 to m12 one second apart, so m12 is the newest.
        for (int i = 1; i <= 12; i++) stored(i % 2 == 0 ? 1 : 2, i % 2 == 0 ? 2 : 1, "m" + i);

        FriendListActivity list = open(R.id.btnMainFriends, FriendListActivity.class);
        clickRow(list, R.id.lvFriendList, 0);
        ChatActivity chat = follow(list, ChatActivity.class);
        assertEquals("Ayşe Demir", chat.getTitle().toString());
        // The chat opens with only the ten newest messages.
        assertEquals(10, rows(chat, R.id.lvChatMessages, R.id.tvMessage).size());
        ListView lv = chat.findViewById(R.id.lvChatMessages);
        ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv).performClick();
        idle();
        List<String> shown = rows(chat, R.id.lvChatMessages, R.id.tvMessage);
        assertEquals(12, shown.size());
        assertEquals("m1", shown.get(0));

        type(chat, R.id.msg_edit, "Nasılsın?");
        click(chat, R.id.send_btn);
        // The sent message is the first one the server holds, from 1 to 2, and it is also saved
        // locally, raising the device count from 12 to 13.
        Store.Message sent = server.store().messages.get(0);
        assertEquals(1, sent.senderId);
        assertEquals(2, sent.receiverId);
        assertEquals("Nasılsın?", sent.text);
        assertEquals(13, ChatMessage.listAll(ChatMessage.class).size());

        // A push from Ayşe while her chat is open is appended after the sent message as rows 12
        // and 13, and it raises no notification.
        message(2, "İyiyim", 0);
        shown = rows(chat, R.id.lvChatMessages, R.id.tvMessage);
        assertEquals(Arrays.asList("Nasılsın?", "İyiyim"), shown.subList(12, 14));
        assertEquals(0, notifications().size());
    }

    // job 33
    @Test
    public void chatHistoryShowsOneRowPerParticipantAndDeletesAConversation() throws Exception {
        loggedInAs("ahmet", "sifre123");
        int mehmet = mehmet();
        friend(2, "Ayşe", "Demir");
        stored(2, 1, "Selam");
        stored(1, 2, "Merhaba");
        // mehmet is no stored Friend, so his message carries his name itself for the history row
        // to show.
        ChatMessage fromMehmet = stored(mehmet, 1, "Naber");
        fromMehmet.setSenderName("Mehmet");
        fromMehmet.setSenderSurname("Kaya");
        fromMehmet.save();

        ChatHistoryActivity history = open(R.id.btnMainChatHistory, ChatHistoryActivity.class);
        List<String> names = rows(history, R.id.lvChatHistoryMessages, R.id.tvChatHistoryListFriendName);
        // Conversations run newest first: "Naber" was stored last, so Mehmet Kaya comes before
        // Ayşe Demir.
        assertEquals(Arrays.asList("Mehmet Kaya", "Ayşe Demir"), names);
        clickRow(history, R.id.lvChatHistoryMessages, 0);
        ChatActivity chat = follow(history, ChatActivity.class);
        // The chat is opened for mehmet's user id, passed as a long FriendId extra.
        assertEquals((long) mehmet, chat.getIntent().getLongExtra("FriendId", 0));

        // my answer to him, who is no friend, is his row now: it keeps his name
        type(chat, R.id.msg_edit, "İyidir");
        click(chat, R.id.send_btn);
        history = open(R.id.btnMainChatHistory, ChatHistoryActivity.class);
        assertEquals(names, rows(history, R.id.lvChatHistoryMessages, R.id.tvChatHistoryListFriendName));

        // Deleting the conversation in row 1, Ayşe's, removes her two messages and leaves mehmet's
        // "Naber" and the reply "İyidir".
        contextMenu(history, R.id.lvChatHistoryMessages, 1);
        assertEquals(Arrays.asList("Mehmet Kaya"), rows(history, R.id.lvChatHistoryMessages, R.id.tvChatHistoryListFriendName));
        assertEquals(2, ChatMessage.listAll(ChatMessage.class).size());
    }

    // job 33: a conversation shows its latest message; a row reused for a read one is not shown as unread
    @Test
    public void chatHistoryShowsTheLatestMessageAndUnreadOnlyInBold() throws Exception {
        loggedInAs("ahmet", "sifre123");
        friend(2, "Ayşe", "Demir");
        friend(3, "Zeynep", "Kara");
        stored(2, 1, "Selam");
        stored(2, 1, "Nasılsın?");
        // Zeynep's message is the newest and the only unread one, so her conversation is row 0,
        // and Ayşe's, whose latest message is "Nasılsın?", is row 1.
        ChatMessage unread = stored(3, 1, "Geliyor musun?");
        unread.setIsRead(false);
        unread.save();

        ChatHistoryActivity history = open(R.id.btnMainChatHistory, ChatHistoryActivity.class);
        assertEquals(Arrays.asList("Geliyor musun?", "Nasılsın?"),
                rows(history, R.id.lvChatHistoryMessages, R.id.tvChatHistoryListLastMessage));
        ListView lv = history.findViewById(R.id.lvChatHistoryMessages);
        // Row 1 is built twice, once fresh and once into the view made for the unread row 0.
        View fresh = lv.getAdapter().getView(1, null, lv);
        View reused = lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv);
        for (int id : new int[]{R.id.tvChatHistoryListLastMessage, R.id.tvChatHistoryListMessageTime}) {
            TextView expected = fresh.findViewById(id), shown = reused.findViewById(id);
            // Colour and typeface style of the last-message and time views must match the fresh
            // view, so styling left over from the unread row has to be reset on reuse.
            assertEquals(expected.getCurrentTextColor(), shown.getCurrentTextColor());
            assertEquals(style(expected), style(shown));
        }
    }

    // job 34
    @Test
    public void loginRegistersForPushAndTheIdReachesTheServer() throws Exception {
        Activity login = AccountTest.startFromLauncher();
        type(login, R.id.etUserName, "ahmet");
        type(login, R.id.etPassword, "sifre123");
        click(login, R.id.btnLogin);

        // ahmet is user 1; after login his registration id is held by the server, by his settings
        // on the device and by the app's shared preferences under GCMRegistrationId.
        String registrationId = server.store().users.get(1).settings.gcmRegistrationId;
        assertNotNull(registrationId);
        assertTrue(registrationId.startsWith("APA91b"));
        assertEquals(registrationId, UserHelper.GetUser().get_settings().get_gcmRegistrationId());
        assertEquals(registrationId, RuntimeEnvironment.getApplication().getSharedPreferences("com.telsalio.yoldas", 0)
                .getString("GCMRegistrationId", null));
    }

    // job 34: an id the server did not take is not kept as sent, so the next check registers it again
    @Test
    public void aRegistrationIdTheServerDidNotTakeIsSentAgain() throws Exception {
        // The server fails the registration-id update, so after login it holds no id for ahmet.
        server.store().failing.add("/rest/update-user-gcm-reg-id");
        Activity login = AccountTest.startFromLauncher();
        type(login, R.id.etUserName, "ahmet");
        type(login, R.id.etPassword, "sifre123");
        click(login, R.id.btnLogin);
        assertNull(server.store().users.get(1).settings.gcmRegistrationId);

        server.store().failing.clear();
        // Once the endpoint works again the check reports that registration is needed, and idling
        // lets the id be sent.
        assertTrue(GCMHelper.CheckShouldGCMRegisterationRequired());
        idle();
        String registrationId = server.store().users.get(1).settings.gcmRegistrationId;
        assertNotNull(registrationId);
        assertEquals(registrationId, UserHelper.GetUser().get_settings().get_gcmRegistrationId());
    }

    // job 35, types 1 and 2
    @Test
    public void roadEntryPushesAreStoredAndNotified() throws Exception {
        loggedInAs("ahmet", "sifre123");
        // Ayşe (user 2) adds a road entry on the server, and both pushes carry its returned Id.
        int id = as(2, "/rest/add-new-road-entry", "Latitude", 41.01, "Longitude", 28.97, "EntryType", 1, "Comment", "Radar var")
                .getJSONObject("ResultValue").getInt("Id");
        // The type 1 and type 2 pushes for the same entry differ only in type and VerifyCount (0,
        // then 1), and each is stored as its own NotificatedRoadEntry.
        for (String type : new String[]{"1", "2"}) {
            push("GCMMessageType", type, "Id", String.valueOf(id), "UserId", "2", "UserName", "ayse", "UserRank", "1",
                    "UserPoint", "10", "VerifyCount", type.equals("1") ? "0" : "1", "Latitude", "41.01", "Longitude", "28.97",
                    "Comment", "Radar var", "Type", "1", "Address", "İstanbul", "OnTime", now());
        }

        List<NotificatedRoadEntry> entries = NotificatedRoadEntry.listAll(NotificatedRoadEntry.class);
        assertEquals(2, entries.size());
        assertEquals(id, entries.get(0).getRoadEntryId());
        assertEquals("Radar var", entries.get(0).getComment());
        assertEquals(1, entries.get(1).getVerifyCount());
        // The last notification came from the type 2 push, and the screen it opens gets
        // OperationType 2.
        Intent opens = assertNotified(s(R.string.dialog_message_new_road_entry_added_in_your_area), LastRoadEntriesActivity.class);
        assertEquals(2, opens.getIntExtra("OperationType", 0));

        // eleven more before any is opened: the newest ten are kept and listed
        for (int entry = 511; entry <= 521; entry++) {
            push("GCMMessageType", "1", "Id", String.valueOf(entry), "UserId", "2", "UserName", "ayse", "UserRank", "1",
                    "UserPoint", "10", "VerifyCount", "0", "Latitude", "41.01", "Longitude", "28.97",
                    "Comment", "Radar var", "Type", "1", "Address", "İstanbul", "OnTime", now());
        }
        // 2 + 11 = 13 entries arrive, so the three oldest, the two for id and the one for 511, are
        // dropped, which leaves 512 to 521.
        List<Integer> kept = new ArrayList<>();
        for (NotificatedRoadEntry entry : NotificatedRoadEntry.listAll(NotificatedRoadEntry.class)) kept.add(entry.getRoadEntryId());
        Collections.sort(kept);
        assertEquals(Arrays.asList(512, 513, 514, 515, 516, 517, 518, 519, 520, 521), kept);
        // The screen opened from that notification's intent lists the same ten ids; both lists are
        // sorted, so row order does not matter.
        ListView list = launch(LastRoadEntriesActivity.class, opens).findViewById(R.id.lvRoadEntryList);
        List<Integer> listed = MapTest.rowIds(list);
        Collections.sort(listed);
        assertEquals(kept, listed);
    }

    // job 35, type 3
    @Test
    public void friendshipRequestPushIsStoredAndOpensTheRequestList() throws Exception {
        loggedInAs("ahmet", "sifre123");
        // The request's id comes back as ResultValue and goes into the type 3 push along with the
        // requester's details.
        int requestId = as(2, "/social-service/send-friendship-request", "FriendPhoneNumber", "05321234567").getInt("ResultValue");
        push("GCMMessageType", "3", "Id", String.valueOf(requestId), "RequesterId", "2", "RequesterName", "Ayşe",
                "RequesterSurname", "Demir", "RequesterUserName", "ayse", "RequesterPhoneNumber", "05427654321", "OnTime", now());

        // The push alone stores the request on the device, and its notification opens the request
        // list, which shows it.
        FriendshipRequest stored = FriendshipRequest.listAll(FriendshipRequest.class).get(0);
        assertEquals(requestId, stored.getRequestId());
        assertEquals(2, stored.getRequesterId());
        Intent opens = assertNotified("Ayşe Demir " + s(R.string.dialog_message_sent_you_friendship_request),
                FriendshipRequestListActivity.class);
        FriendshipRequestListActivity requests = launch(FriendshipRequestListActivity.class, opens);
        assertEquals(Arrays.asList("Ekleyen : Ayşe Demir"),
                rows(requests, R.id.lvFriendshipRequestList, R.id.tvFriendshipRequestListFriendName));
    }

    // job 35, type 4
    @Test
    public void acceptedRequestPushAddsTheFriend() throws Exception {
        loggedInAs("ahmet", "sifre123");
        // ahmet asks Ayşe by id and she accepts with status 1, so the type 4 push tells ahmet's
        // phone of the new friend, stored as a Friend with id 2.
        int requestId = as(1, "/social-service/send-friendship-request-by-id", "FriendId", 2).getInt("ResultValue");
        as(2, "/social-service/update-friendship-request-status", "FriendshipRequestId", requestId, "FriendshipRequestStatus", 1);
        push("GCMMessageType", "4", "FriendId", "2", "FriendName", "Ayşe", "FriendSurname", "Demir", "FriendUserName", "ayse",
                "FriendPhoneNumber", "05427654321", "OnTime", now());

        assertEquals(2, Friend.listAll(Friend.class).get(0).getFriendId());
        Intent opens = assertNotified("Ayşe Demir " + s(R.string.dialog_message_accepted_your_friendship_request),
                FriendListActivity.class);
        FriendListActivity list = launch(FriendListActivity.class, opens);
        assertEquals(Arrays.asList("Ayşe Demir"), rows(list, R.id.lvFriendList, R.id.tvFriendListFriendName));
    }

    // job 35, types 5 and 6: each sender's notification opens that sender's chat
    @Test
    public void chatAndMapMessagePushesAreStoredShownAndOpenTheSendersChat() throws Exception {
        loggedInAs("ahmet", "sifre123");
        int mehmet = mehmet();
        // The history screen stays open throughout, so the rows read after each push show that it
        // refreshes.
        ChatHistoryActivity history = open(R.id.btnMainChatHistory, ChatHistoryActivity.class);

        message(2, "Selam", 0);
        assertEquals(Arrays.asList("Ayşe Demir"), rows(history, R.id.lvChatHistoryMessages, R.id.tvChatHistoryListFriendName));
        Intent opens = assertNotified("Ayşe Demir " + s(R.string.dialog_message_sent_you_a_message), ChatActivity.class);
        // A chat message (GCM type 5) opens Ayşe's chat, named by FriendId 2.
        assertEquals(2L, opens.getLongExtra("FriendId", 0));

        // A map message from mehmet arrives as GCM type 6; the rows are sorted because only which
        // names appear is checked.
        message(mehmet, "Yolda kaza var", 1);
        List<String> rows = rows(history, R.id.lvChatHistoryMessages, R.id.tvChatHistoryListFriendName);
        Collections.sort(rows);
        assertEquals(Arrays.asList("Ayşe Demir", "Mehmet Kaya"), rows);
        opens = assertNotified("Mehmet Kaya " + s(R.string.dialog_message_sent_you_a_message), ChatActivity.class);
        assertEquals((long) mehmet, opens.getLongExtra("FriendId", 0));
        List<ChatMessage> stored = ChatMessage.listAll(ChatMessage.class);
        assertEquals(2, stored.size());
        // The second stored message is mehmet's, with message type 1 for a map message.
        assertEquals(1, stored.get(1).getMessageType());
    }

    // region helpers

    private static String s(int id) {
        // Expected texts come from the app's resources rather than literals, except where the
        // server sends its own words.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int style(TextView view) {
        // A view without a typeface counts as Typeface.NORMAL, so an unset typeface and a plain
        // one compare equal.
        return view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle();
    }

    private static String now() {
        // Same pattern as the OnTime values the pushes carry, in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** MainActivity's button, then the screen it opens. */
    private static <T extends Activity> T open(int button, Class<T> type) {
        // A fresh MainActivity on each call, so a screen opened again loads its data anew, as the
        // request and history checks rely on.
        Activity main = launch(MainActivity.class);
        click(main, button);
        return follow(main, type);
    }

    /** The text each row of the list shows in the view with textId (header rows left out). */
    private static List<String> rows(Activity activity, int listId, int textId) {
        ListView list = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starting at the header count skips header rows. Each row view is built through the
        // adapter with nothing to reuse, so rows not laid out on screen count too, and a list
        // without an adapter gives an empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // getChildAt returns only laid-out children, so position must be a visible row, with no
        // header offset applied.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Long press on the row, then the first item of the context menu it shows. */
    private static void contextMenu(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // As in clickRow, only a visible row works, and the dialog shown after the long press must
        // be an AlertDialog listing the menu items.
        list.getChildAt(position).performLongClick();
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
    }

    /** Opens the floating menu, clicks its sub-button showing the drawable and returns the dialog it opens. */
    private static Dialog floatingMenu(Activity activity, int drawable) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // The first loop opens the main button. Its sub-buttons are then children of the
            // content view, each matched by the resource id its first child image was created
            // from.
            if (content.getChildAt(i) instanceof FloatingActionButton) content.getChildAt(i).performClick();
        }
        idle();
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof SubActionButton
                    && shadowOf(((ImageView) ((ViewGroup) child).getChildAt(0)).getDrawable()).getCreatedFromResId() == drawable) {
                child.performClick();
                idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        // Reached when no sub-button shows that drawable.
        throw new AssertionError("no such sub-button");
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** The notification shown last has the text; returns the intent of the screen a tap opens. */
    private static Intent assertNotified(String text, Class<? extends Activity> screen) {
        List<Notification> all = notifications();
        // The last element is taken as the notification just raised, and the last saved intent of
        // its content PendingIntent is the screen a tap opens.
        Notification notification = all.get(all.size() - 1);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        Intent opens = intents[intents.length - 1];
        assertEquals(screen.getName(), opens.getComponent().getClassName());
        return opens;
    }

    /**
     * Stored on the device only; the server knows nothing of this friendship unless befriend is
     * also called.
     */
    private static void friend(int id, String name, String surname) {
        Friend friend = new Friend();
        friend.setFriendId(id);
        friend.setName(name);
        friend.setSurname(surname);
        friend.setFriendshipStartTime(new Date());
        friend.save();
    }

    /** A chat message kept on the device from before. */
    private static ChatMessage stored(int senderId, int receiverId, String text) {
        ChatMessage message = new ChatMessage();
        message.setSenderId(senderId);
        message.setReceiverId(receiverId);
        message.setMessage(text);
        // OnTime starts a minute back and grows by one second per message already stored: the
        // first is now minus 60 s and the twelfth (eleven stored) now minus 49 s, so later calls
        // sort as newer.
        message.setOnTime(new Date(System.currentTimeMillis() - 60000 + ChatMessage.count(ChatMessage.class) * 1000));
        message.setIsRead(true);
        message.save();
        return message;
    }

    /** A third account on the server: Mehmet Kaya. */
    private int mehmet() {
        // The password is kept as its MD5 hash, and the id the store assigns is returned, since it
        // is not fixed like users 1 and 2.
        return server.store().newUser("mehmet", "mehmet@example.com", "Mehmet", "Kaya", "05551112233", Store.md5("sifre789")).id;
    }

    /** The requester asks by id and the other accepts, on the server. */
    private void befriend(int requesterId, int accepterId) throws Exception {
        // The by-id request returns its id as ResultValue, and the accepter then sets that request
        // to status 1, the value these checks use for accepting.
        int requestId = as(requesterId, "/social-service/send-friendship-request-by-id", "FriendId", accepterId).getInt("ResultValue");
        as(accepterId, "/social-service/update-friendship-request-status", "FriendshipRequestId", requestId, "FriendshipRequestStatus", 1);
    }

    /** The sender messages ahmet on the server (type 0 chat, 1 map), which pushes it to ahmet's phone (GCM type 5 or 6). */
    private void message(int senderId, String text, int type) throws Exception {
        // Type 0 sends a chat message and any other value a map message; the GCM type is 5 plus
        // the type, and the receiver is always user 1.
        String path = type == 0 ? "/social-service/send-chat-message" : "/social-service/send-map-message";
        int id = as(senderId, path, "FriendId", 1, "Message", text).getInt("ResultValue");
        // The names are read from the store, so the push carries the same names as the account.
        Store.User sender = server.store().users.get(senderId);
        push("GCMMessageType", String.valueOf(5 + type), "Id", String.valueOf(id), "ReceiverId", "1",
                "SenderId", String.valueOf(senderId), "SenderName", sender.name, "SenderSurname", sender.surname,
                "Message", text, "ChatMessageType", String.valueOf(type), "OnTime", now());
    }

    /** Calls the replacement server as the user, the way that user's phone would. */
    private JSONObject as(int userId, String path, Object... keyValues) throws Exception {
        Store.User user = server.store().users.get(userId);
        // Every call carries the user's id, user name and stored password plus Language "tr", then
        // the pairs from keyValues, which must alternate a String key and its value.
        JSONObject body = new JSONObject().put("UserId", user.id).put("UserName", user.userName)
                .put("Password", user.password).put("Language", "tr");
        for (int i = 0; i < keyValues.length; i += 2) body.put((String) keyValues[i], keyValues[i + 1]);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.serviceUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An answer whose ResultStatus is false fails the test with the whole answer as the
        // message; an HTTP error status makes getInputStream throw instead.
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(answer.toString(), answer.getBoolean("ResultStatus"));
            return answer;
        }
    }

    /** A push as the device delivers it: the GCM broadcast, then the service its receiver started. */
    private static void push(String... keyValues) {
        // The RECEIVE action with the app's package and category, as GCM broadcasts arrive;
        // keyValues become string extras, taken in pairs.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.telsalio.yoldas")
                .setPackage("com.telsalio.yoldas");
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service is built and its intent handled at once, then the looper idles so any work
        // it posted runs before the caller checks.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        idle();
    }

    // endregion
}
