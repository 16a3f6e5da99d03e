/*
 * Drives the map, road-entry and location screens end to end under Robolectric and checks both
 * what each screen shows and what the server's Store holds afterwards. Each test logs in, seeds
 * the Store directly through entry() and online(), and then acts on the activities with clicks,
 * long presses, dialog buttons, pushed events and looper time. The UI helpers defined here finish
 * with idle(), so queued main-looper work runs before the next assertion. Markers are read back
 * two ways, as child views of the map view and as the activity's _markerList, and shown() requires
 * the two counts to agree.
 */
package com.telsalio.yoldas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.telsalio.yoldas.adapters.RouteStepsDialogArrayAdapter;
import com.telsalio.yoldas.applicationservices.LocationUpdateService;
import com.telsalio.yoldas.dal.dao.ChatMessage;
import com.telsalio.yoldas.dal.dao.NotificatedRoadEntry;
import com.telsalio.yoldas.entities.MapObject;
import com.telsalio.yoldas.entities.MapUserObject;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.geomodels.Route;
import com.telsalio.yoldas.helpers.ChatMessageNotificationHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import de.greenrobot.event.EventBus;
import yoldas.server.Store;

/** Map, road entries and location (jobs 13-26), through the app's screens, the map stand-in and the replacement server. */
public class MapTest extends AppTestBase {

    /**
     * Two fixed points far enough apart that entries at one are left out of the area loaded around
     * the other. The tests treat ISTANBUL as the logged-in user's default location, because a map
     * opened for a new entry is centred on it.
     */
    static final LatLng ISTANBUL = new LatLng(41.0082, 28.9784), ANKARA = new LatLng(39.9334, 32.8597);

    // region helpers

    /** A road entry added on the server by the user, as its add-new-road-entry does. */
    private int entry(int userId, double latitude, double longitude, int type, String comment) {
        // All Store changes here happen inside synchronized(store), so the id allocation, the
        // insert and the points award form one step against any other code that locks the same
        // store.
        Store store = server.store();
        synchronized (store) {
            Store.RoadEntry entry = new Store.RoadEntry();
            // The id comes from the store's "roadEntry" counter and is returned, so tests can
            // compare it with marker ids and list row ids.
            entry.id = store.nextId("roadEntry");
            entry.userId = userId;
            entry.latitude = latitude;
            entry.longitude = longitude;
            entry.type = type;
            entry.comment = comment;
            entry.onTime = new Date();
            // Worked example: 41.01 is above 40.5 and gives "İstanbul", while ANKARA's 39.9334
            // gives "Ankara"; the info-window test expects the "İstanbul" address for an entry at
            // 41.02.
            entry.address = latitude > 40.5 ? "İstanbul" : "Ankara"; // the nearest city of the places used here
            store.roadEntries.put(entry.id, entry);
            // The owner's point total is raised as well, so point assertions for user 1 also count
            // entries the test itself creates for that user.
            store.addPoints(store.users.get(userId), Store.ADD_ENTRY_POINTS);
            return entry.id;
        }
    }

    /** The user online at the position, with the map visibility mode (0 all, 1 friends, 2 nobody). */
    private void online(int userId, LatLng position, int visibility) {
        Store store = server.store();
        synchronized (store) {
            // A new OnlineState with a fresh id is built on each call, but it is keyed by user id,
            // so calling again for the same user replaces the earlier state; the visibility test
            // relies on this to change a user's mode.
            Store.OnlineState state = new Store.OnlineState();
            state.id = store.nextId("onlineState");
            state.userId = userId;
            state.latitude = position.latitude;
            state.longitude = position.longitude;
            state.onTime = new Date();
            // The fixed speed of 48.256 shows as "48.26" in the user info window, as the
            // info-window test asserts.
            state.speed = 48.256;
            state.online = true;
            store.onlineStates.put(userId, state);
            // Visibility is stored on the user's settings rather than on the online state, so it
            // applies however many times the state is replaced.
            store.users.get(userId).settings.userMapVisibilityMode = visibility;
        }
    }

    /** The device's GPS on and its fix at the position, as the location provider reports it. */
    private static void deviceAt(LatLng position) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated, so listeners registered for
        // that provider get the location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setAccuracy(5);
        // The fix carries the current time and a 5 m accuracy, and idle() below lets the app's
        // location listeners run before the caller's next assertion.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    /** Presses the MainActivity button that opens the map, and the map as the MainActivity started it. */
    private static MainMapActivity openMap(int button) {
        // A fresh MainActivity is launched on each call, so a second openMap in the same test
        // starts a new map activity rather than reusing the first.
        MainActivity main = launch(MainActivity.class);
        click(main, button);
        // follow() returns the MainMapActivity that the button started, so the extras set by that
        // button reach the map.
        return follow(main, MainMapActivity.class);
    }

    /** The map view: markers are its first children, in the order they were added. */
    private static ViewGroup mapView(BaseActionBarActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.mapView);
    }

    /** Taps the marker the map added n-th, through its view; the map object the screen selected. */
    private static MapObject tapMarker(MainMapActivity map, int n) {
        // The index is the position among the map view's children. The tests show that index 0 is
        // the most recently created entry, index 1 the one before it, and user markers come after
        // the entries (index 2 in the info-window test).
        mapView(map).getChildAt(n).performClick();
        idle();
        // The selection is read back through _selectedMarker, so the result is whatever object the
        // screen itself marked as selected after the click.
        return map._markerList.get(map._selectedMarker);
    }

    /** Opens the map menu (for the selected marker) and presses the button in it. */
    private static void menu(MainMapActivity map, int button) {
        // The menu is a dialog, and the button is looked up in whichever dialog was shown last, so
        // nothing else may open a dialog between these two steps.
        click(map, R.id.btnShowMapMenuDialog);
        press(ShadowDialog.getLatestDialog(), button);
    }

    private static void press(Dialog dialog, int id) {
        // Each press is followed by idle(), so dialog handlers and the work they queue finish
        // before the caller checks the result.
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Ids of the map objects of the type (1 entry, 2 user: its user id) that the map shows as markers. */
    private static TreeSet<Integer> shown(MainMapActivity map, int type) {
        int views = 0;
        for (int i = 0; i < mapView(map).getChildCount(); i++) {
            // Marker views are recognised by their "Hello Maps" content description; other
            // children of the map view, such as an info window, are not counted.
            if ("Hello Maps".equals(mapView(map).getChildAt(i).getContentDescription())) views++;
        }
        // If a marker object has no view, or a marker view has no object, the counts differ and
        // the test fails here.
        assertEquals(map._markerList.size(), views);
        TreeSet<Integer> ids = new TreeSet<>();
        for (MapObject object : map._markerList.values()) {
            // User markers (type 2) are cast to MapUserObject and reported by user id, entry
            // markers by their entry id, and markers of any other type are ignored. A TreeSet
            // makes the comparison with set() independent of marker order.
            if (object.getType() == type) ids.add(type == 2 ? ((MapUserObject) object).getUserId() : object.getId());
        }
        return ids;
    }

    private static TreeSet<Integer> set(Integer... ids) {
        // List.of rejects null elements, so a null id passed here throws instead of being
        // compared.
        return new TreeSet<>(List.of(ids));
    }

    /** Text of the view in the info window the map shows. */
    private static String info(BaseActionBarActivity activity, int id) {
        // The text view is searched for inside the map view, because the info window is shown as a
        // child of that view.
        return ((TextView) mapView(activity).findViewById(id)).getText().toString();
    }

    /** The user scrolls the list to its last row. */
    private static void scrollToEnd(ListView list) {
        // With an empty adapter this selects index -1. The exact 320 by 400 measure and layout
        // make the list lay out its rows at the end; in the paging test this is what brings in the
        // next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        idle();
    }

    static List<Integer> rowIds(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // A list with no adapter yet yields an empty id list, and every item must be a RoadEntry
        // or the cast fails.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((RoadEntry) list.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    /** The user moves the map (the stand-in's camera moves at once, as after a drag). */
    private static void pan(MainMapActivity map, LatLng target, float zoom) {
        // The camera update sets both target and zoom, and idle() then lets the activity's
        // camera-change handling run, including any query for the new area.
        map._map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(target).zoom(zoom).build()));
        idle();
    }

    private static void waitSeconds(int seconds) {
        // The main looper's clock is moved forward, so delayed or periodic tasks that fall due
        // within the time run; the tests use 20 seconds to let the map's periodic checks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // endregion

    @Test
    public void roadEntriesAroundMyDefaultLocationAndRefreshForTheVisibleArea() {
        loggedInAs("ahmet", "sifre123");
        // The two entries near the default location are inside the area the map loads at first,
        // while the Ankara entry is outside it.
        int near = entry(2, 41.01, 28.98, 1, "radar"), near2 = entry(2, 41.05, 29.02, 2, "jam");
        int far = entry(2, ANKARA.latitude, ANKARA.longitude, 4, "crash");

        MainMapActivity map = openMap(R.id.btnMainMap);
        assertEquals(set(near, near2), shown(map, 1));

        // the user moves the map over Ankara and refreshes the entries for what it shows
        pan(map, ANKARA, 10);
        deviceAt(ISTANBUL); // a fix far from the dragged area does not move the camera
        // The refresh reloads entries for the visible area only, so the two near entries disappear
        // and only the Ankara entry is left.
        menu(map, R.id.btnMainMapRefreshRoadEntries);
        assertEquals(set(far), shown(map, 1));
        // The camera is still on Ankara after the later GPS fix, which shows the refresh did not
        // re-centre on the device.
        assertEquals(ANKARA.latitude, map._map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void noRoadEntriesAroundIsTold() {
        loggedInAs("ahmet", "sifre123");
        // With only a far entry, both the map and the last-entries list find nothing around the
        // user, and each shows its own hint.
        entry(2, ANKARA.latitude, ANKARA.longitude, 4, "far away");

        MainMapActivity map = openMap(R.id.btnMainMap);
        // The map's hint suggests changing the zoom, while the list's hint further down suggests
        // changing the notification radius.
        assertEquals(map.getString(R.string.dialog_message_decrease_map_zoom), notificationMessage());
        assertEquals(set(), shown(map, 1));

        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainLastRoadEntries);
        follow(main, LastRoadEntriesActivity.class);
        assertEquals(main.getString(R.string.dialog_message_increase_notification_radius), notificationMessage());
    }

    @Test
    public void addRoadEntryByLongPressAndAtMyLocation() {
        loggedInAs("ahmet", "sifre123");
        MainMapActivity map = openMap(R.id.btnMainNewRoadEntry);

        // A long press at pixel (100, 120) opens the new-entry dialog; the same pixel is then run
        // through the projection so the stored position can be checked.
        mapView(map).performLongClick(100, 120);
        LatLng pressed = map._map.getProjection().fromScreenLocation(new Point(100, 120));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The traffic-jam image gives type 2, as asserted below, and the comment must be set
        // before submitting.
        press(dialog, R.id.imgNewEntryDialogTrafficJam);
        ((TextView) dialog.findViewById(R.id.etNewEntryDialogComment)).setText("Köprüde trafik");
        press(dialog, R.id.btnNewEntryDialogSubmit);

        // A GPS fix has to exist before adding at my location; without one the app waits, as the
        // next test shows.
        deviceAt(ISTANBUL);
        menu(map, R.id.btnMainMapAddNewEntry);
        dialog = ShadowDialog.getLatestDialog();
        press(dialog, R.id.imgNewEntryDialogRadar);
        press(dialog, R.id.btnNewEntryDialogSubmit);

        // The assertions take the map's iteration order as creation order, so entries.get(0) is
        // the long-press entry and entries.get(1) the one at my location.
        List<Store.RoadEntry> entries = new ArrayList<>(server.store().roadEntries.values());
        assertEquals(2, entries.size());
        assertEquals(2, entries.get(0).type);
        assertEquals("Köprüde trafik", entries.get(0).comment);
        assertEquals(pressed.latitude, entries.get(0).latitude, 1e-6);
        assertEquals(pressed.longitude, entries.get(0).longitude, 1e-6);
        assertEquals(1, entries.get(1).type);
        assertEquals(ISTANBUL.latitude, entries.get(1).latitude, 1e-6);
        // Both new markers appear without a refresh, and the dialog closes after a successful
        // submit.
        assertEquals(set(entries.get(0).id, entries.get(1).id), shown(map, 1));
        assertFalse(dialog.isShowing());
        // The server total and the locally cached user must match, so the app has to refresh its
        // own copy after adding entries.
        assertEquals(20, server.store().users.get(1).point);
        assertEquals(20, UserHelper.GetUser().get_point());
    }

    @Test
    public void newRoadEntryNeedsATypeAndAShortComment() {
        loggedInAs("ahmet", "sifre123");
        MainMapActivity map = openMap(R.id.btnMainNewRoadEntry);
        mapView(map).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Submitting with no type image selected is refused with its own message before the
        // comment is checked.
        press(dialog, R.id.btnNewEntryDialogSubmit);
        assertEquals(map.getString(R.string.dialog_message_select_road_entry_type_image), notificationMessage());

        press(dialog, R.id.imgNewEntryDialogWeather);
        ((TextView) dialog.findViewById(R.id.etNewEntryDialogComment)).setText("x".repeat(101));
        press(dialog, R.id.btnNewEntryDialogSubmit);
        assertEquals(map.getString(R.string.dialog_message_long_description_desc), notificationMessage());

        // no fix yet: adding at my location waits for one
        menu(map, R.id.btnMainMapAddNewEntry);
        // The dialog stays open and the store stays empty, so neither refused submit nor the
        // attempt without a fix creates an entry.
        assertEquals(map.getString(R.string.dialog_message_awaiting_location_desc), notificationMessage());
        assertTrue(dialog.isShowing());
        assertTrue(server.store().roadEntries.isEmpty());
    }

    @Test
    public void verifyAnEntryAndDeleteMyOwn() {
        loggedInAs("ahmet", "sifre123");
        // One entry is owned by another user and one by the logged-in user (id 1), so verifying
        // and deleting can be checked against ownership.
        int hers = entry(2, 41.01, 28.98, 3, "sis"), mine = entry(1, 41.02, 28.99, 5, "kazı");

        MainMapActivity map = openMap(R.id.btnMainMap);
        assertEquals(hers, tapMarker(map, 1).getId());
        menu(map, R.id.btnMainMapVerifyRoadEntry);
        // A verify raises verifyCount on the server, updates the open info window's count text and
        // changes the cached user's points.
        assertEquals(1, server.store().roadEntries.get(hers).verifyCount);
        assertEquals(map.getString(R.string.lbl_verify_count) + " 1", info(map, R.id.tvMapInfoWindowEntryVerifyCount));
        assertEquals(12, UserHelper.GetUser().get_point());

        assertEquals(mine, tapMarker(map, 0).getId());
        menu(map, R.id.btnMainMapDeleteRoadEntry);
        // Deleting your own entry removes it from the store and its marker from the map, and the
        // cached point total drops.
        assertNull(server.store().roadEntries.get(mine));
        assertEquals(set(hers), shown(map, 1));
        assertEquals(2, UserHelper.GetUser().get_point());
    }

    @Test
    public void deletingAnotherUsersEntryIsRefused() {
        loggedInAs("ahmet", "sifre123");
        int hers = entry(2, 41.01, 28.98, 3, "sis");

        MainMapActivity map = openMap(R.id.btnMainMap);
        tapMarker(map, 0);
        menu(map, R.id.btnMainMapDeleteRoadEntry);
        // Deleting someone else's entry shows a warning, and the entry stays both on the server
        // and on the map.
        assertEquals(map.getString(R.string.warn_message_can_delete_owned_road_entry), notificationMessage());
        assertNotNull(server.store().roadEntries.get(hers));
        assertEquals(set(hers), shown(map, 1));
    }

    @Test
    public void infoWindowShowsEntryAndUserDetails() {
        loggedInAs("ahmet", "sifre123");
        entry(2, 41.0, 28.97, 3, "Sis");
        entry(2, 41.02, 28.99, 1, "Radar var");
        // User 2 is online with visibility 0, so that user's marker is shown next to the two
        // entries.
        online(2, new LatLng(41.01, 28.98), 0);

        MainMapActivity map = openMap(R.id.btnMainMap);
        tapMarker(map, 0);
        assertEquals(map.getString(R.string.lbl_description) + " Radar var", info(map, R.id.tvMapInfoWindowEntryComment));
        assertEquals(map.getString(R.string.lbl_road_entry_type) + " " + map.getString(R.string.lbl_road_entry_type_radar),
                info(map, R.id.tvMapInfoWindowEntryType));
        assertEquals(map.getString(R.string.lbl_address) + " İstanbul", info(map, R.id.tvMapInfoWindowEntryAddress));
        assertEquals(map.getString(R.string.lbl_road_entry_owner) + " ayse(" + map.getString(R.string.lieutenant) + " - P: 20)",
                info(map, R.id.tvMapInfoWindowEntryOwner));
        // The coordinates are shown with the "Lat :" and "Lng :" labels exactly as stored, 41.02
        // and 28.99.
        assertEquals("Lat :41.02, Lng :28.99", info(map, R.id.tvMapInfoWindowEntryLatLng));

        // Index 2 is the user marker that follows the two entry markers, and its info window shows
        // the name, rank, points and rounded speed.
        assertEquals(2, ((MapUserObject) tapMarker(map, 2)).getUserId());
        assertEquals(map.getString(R.string.lbl_user) + " ayse (" + map.getString(R.string.lieutenant) + " - P:20)",
                info(map, R.id.tvMapInfoWindowUserName));
        assertEquals(map.getString(R.string.lbl_speed) + " 48.26 " + map.getString(R.string.lbl_km_h), info(map, R.id.tvMapInfoWindowSpeed));
    }

    @Test
    public void listedEntryOnTheMapAndTheMapForANewEntry() {
        loggedInAs("ahmet", "sifre123");
        int hers = entry(2, 41.05, 29.02, 2, "Köprü kilit");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainLastRoadEntries);
        LastRoadEntriesActivity list = follow(main, LastRoadEntriesActivity.class);

        ListView rows = list.findViewById(R.id.lvRoadEntryList);
        // Row 0 is built with a null convertView, and its see-in-map button is clicked directly
        // instead of the list being laid out.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnRoadEntryListSeeInMap).performClick();
        MainMapActivity map = follow(list, MainMapActivity.class);
        // The map is opened with MapOperation 3, the newest entry is selected, and its info window
        // is already shown.
        assertEquals(3, map.getIntent().getIntExtra("MapOperation", 0));
        assertEquals(hers, map._markerList.get(map._selectedMarker).getId());
        assertEquals(map.getString(R.string.lbl_description) + " Köprü kilit", info(map, R.id.tvMapInfoWindowEntryComment));
        deviceAt(ANKARA); // a fix far away leaves the camera on the entry
        // The camera stays at zoom 14 on the entry at 41.05 even after a far GPS fix, so on this
        // path the fix does not move the map.
        assertEquals(14f, map._map.getCameraPosition().zoom, 0);
        assertEquals(41.05, map._map.getCameraPosition().target.latitude, 1e-6);

        // the map for a new entry starts at my default location and loads no entries
        map = openMap(R.id.btnMainNewRoadEntry);
        // A map opened from the new-entry button starts at zoom 12 on the default location and
        // shows no entry markers.
        assertEquals(12f, map._map.getCameraPosition().zoom, 0);
        assertEquals(ISTANBUL.latitude, map._map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(set(), shown(map, 1));
    }

    @Test
    public void onlineUsersInTheVisibleAreaHonouringTheirVisibility() {
        loggedInAs("ahmet", "sifre123");
        // Two extra users: one hidden by visibility mode 2, and one visible but outside the area
        // because it is placed at Ankara.
        int hidden = server.store().newUser("mehmet", "mehmet@example.com", "Mehmet", "Kaya", "05330000000", Store.md5("x")).id;
        int farAway = server.store().newUser("can", "can@example.com", "Can", "Ak", "05340000000", Store.md5("x")).id;
        online(2, new LatLng(41.02, 28.99), 0);
        online(hidden, new LatLng(41.01, 28.97), 2);
        online(farAway, ANKARA, 0);

        MainMapActivity map = openMap(R.id.btnMainNewRoadEntry);
        // Twenty seconds lets the periodic online-user query run; only user 2 passes both the
        // visibility and the area filter.
        waitSeconds(20);
        assertEquals(set(2), shown(map, 2));

        // ayse lets only her friends see her: she leaves the map at the next query, when the user moves it
        online(2, new LatLng(41.02, 28.99), 1);
        // Panning to the same spot is enough to trigger the next query, which now leaves out the
        // user whose mode is friends only.
        pan(map, new LatLng(41.02, 28.99), 12);
        assertEquals(set(), shown(map, 2));
    }

    @Test
    public void myLocationIsReportedWhileTheMapIsOpenAndOfflineWhenItCloses() {
        loggedInAs("ahmet", "sifre123");
        deviceAt(ISTANBUL);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainMap);
        // The controller is kept so the test can later take the map through pause, stop and
        // destroy.
        ActivityController<MainMapActivity> controller =
                Robolectric.buildActivity(MainMapActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        // The state object read here is checked again later, so the test expects the server to
        // update this same object rather than replace it.
        Store.OnlineState state = server.store().onlineStates.get(1);
        assertTrue(state.online);
        assertEquals(ISTANBUL.latitude, state.latitude, 1e-6);

        // the device moves more than 30 m: the map's next periodic check reports it
        LatLng moved = new LatLng(41.02, 28.99);
        // The move is 0.0118 degrees of latitude, about 1.3 km at roughly 111 km per degree, which
        // is well over the 30 m the test comment mentions.
        deviceAt(moved);
        // Right after the fix the server still has the old position, so the report waits for the
        // map's periodic check rather than following every fix.
        assertEquals(ISTANBUL.latitude, state.latitude, 1e-6);
        waitSeconds(20);
        assertEquals(moved.latitude, state.latitude, 1e-6);
        assertEquals(moved.longitude, state.longitude, 1e-6);

        controller.pause().stop().destroy();
        // Destroying the map activity marks the user offline on the server.
        assertFalse(state.online);
    }

    @Test
    public void sendAndReceiveMapMessages() {
        loggedInAs("ahmet", "sifre123");
        online(2, new LatLng(41.02, 28.99), 0);
        MainMapActivity map = openMap(R.id.btnMainNewRoadEntry);
        waitSeconds(20);

        // Index 0 is the only marker here, the online user's, because this map loads no entries.
        tapMarker(map, 0);
        menu(map, R.id.btnSendMessage);
        Dialog send = ShadowDialog.getLatestDialog();
        assertEquals("ayse " + map.getString(R.string.lbl_send_message_to), text(send, R.id.tvMapChatMessageParticipant));
        // Sending with an empty text is refused with a warning, and nothing is stored for that
        // attempt.
        press(send, R.id.btnSendMessage);
        assertEquals(map.getString(R.string.warn_message_empty_message), notificationMessage());
        ((TextView) send.findViewById(R.id.etMessage)).setText("Yol açık mı?");
        press(send, R.id.btnSendMessage);

        // ayse answers: her push becomes a map ChatMessage, stored and posted as GcmIntentService does
        Bundle push = new Bundle();
        for (String[] pair : new String[][]{{"Id", "7"}, {"ReceiverId", "1"}, {"SenderId", "2"}, {"SenderName", "Ayşe"},
                {"SenderSurname", "Demir"}, {"Message", "Açık"}, {"ChatMessageType", "1"}, {"OnTime", "2024-05-01 10:00:00"}}) {
            push.putString(pair[0], pair[1]);
        }
        // The bundle is parsed into a ChatMessage, saved locally and posted on the default
        // EventBus; the open map reacts to the post by showing a reply dialog.
        ChatMessage received = ChatMessageNotificationHelper.parseChatMessageGCMMessage(push);
        ChatMessageNotificationHelper.saveChatMessage(received);
        EventBus.getDefault().post(received);
        idle();
        Dialog reply = ShadowDialog.getLatestDialog();
        assertEquals("Ayşe Demir " + map.getString(R.string.lbl_sent_you_a_message), text(reply, R.id.tvMapChatMessageParticipant));
        assertEquals(map.getString(R.string.lbl_received_message) + " Açık", text(reply, R.id.tvReceivedMessage));
        // Reply turns the received-message dialog into an input, so the answer is typed and sent
        // from the same dialog.
        press(reply, R.id.btnMapChatDialogReply);
        ((TextView) reply.findViewById(R.id.etMessage)).setText("Teşekkürler");
        press(reply, R.id.btnSendMessage);

        List<Store.Message> messages = server.store().messages;
        // Both sent messages, the first one and the reply, go from user 1 to user 2 with
        // chatMessageType 1, in sending order.
        assertEquals(2, messages.size());
        for (Store.Message message : messages) {
            assertEquals(1, message.chatMessageType);
            assertEquals(1, message.senderId);
            assertEquals(2, message.receiverId);
        }
        assertEquals("Yol açık mı?", messages.get(0).text);
        assertEquals("Teşekkürler", messages.get(1).text);
        // The message saved from the push is counted among the three local ChatMessage rows.
        assertEquals(3, ChatMessage.count(ChatMessage.class));
    }

    @Test
    public void friendshipRequestToAnOnlineUser() {
        loggedInAs("ahmet", "sifre123");
        online(2, new LatLng(41.02, 28.99), 0);
        MainMapActivity map = openMap(R.id.btnMainNewRoadEntry);
        waitSeconds(20);

        tapMarker(map, 0);
        menu(map, R.id.btnSendFriendshipRequest);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog names the tapped user, and OK sends the request.
        assertEquals(map.getString(R.string.dialog_message_add_friend) + " : ayse", text(confirm, R.id.txt_dialog_title));
        press(confirm, R.id.btn_custom_dialog_ok);

        assertEquals(map.getString(R.string.dialog_message_friendship_request_sent_successfully), notificationMessage());
        // The request is stored as pending, from user 1 to user 2.
        Store.FriendshipRequest request = server.store().friendshipRequests.get(0);
        assertEquals(1, request.requesterId);
        assertEquals(2, request.receiverId);
        assertEquals(Store.REQUEST_PENDING, request.status);
    }

    @Test
    public void selectedLocationReturnsToSettings() {
        loggedInAs("ahmet", "sifre123");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainSettings);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        click(settings, R.id.btnSettingsSelectLocation);
        // The started-for-result intent is peeked before follow() takes it, so the same request
        // can be used to deliver the result back to the settings screen.
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        SelectLocationActivity select = follow(settings, SelectLocationActivity.class);

        click(select, R.id.btnSelectLocation);
        // Pressing select before any location is known shows a hint and keeps the screen open.
        assertEquals(select.getString(R.string.dialog_message_location_selection_desc), notificationMessage());
        assertFalse(select.isFinishing());

        // the first fix puts the marker at my location, a long press moves it
        deviceAt(ANKARA);
        assertEquals(ANKARA.latitude, select._marker.getPosition().latitude, 1e-6);
        mapView(select).performLongClick(150, 150);
        // The long-pressed pixel is converted the same way, so the returned coordinates can be
        // compared with it.
        LatLng pressed = select._map.getProjection().fromScreenLocation(new Point(150, 150));
        click(select, R.id.btnSelectLocation);

        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        // The coordinates are expected back exactly, with a 1e-9 tolerance, because doubles pass
        // through the result intent.
        assertEquals(pressed.latitude, result.getDoubleExtra("SelectedLatitude", 0), 1e-9);
        assertEquals(pressed.longitude, result.getDoubleExtra("SelectedLongitude", 0), 1e-9);
        // receiveResult hands the result to the settings screen as if the select screen had
        // finished, and idle() lets it store the value and update its location name.
        shadowOf(settings).receiveResult(request, shadowOf(select).getResultCode(), result);
        idle();
        assertEquals(pressed.latitude, settings._selectedLatitude, 1e-9);
        assertEquals("Ankara", text(settings, R.id.tvSettingsLocationNameValue));
    }

    @Test
    public void selectLocationOpensOnMyDefaultLocationSouthAndWest() {
        server.store().users.get(1).settings.defaultLocationLatitude = -34.6037; // Buenos Aires
        server.store().users.get(1).settings.defaultLocationLongitude = -58.3816;
        loggedInAs("ahmet", "sifre123");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainSettings);
        SettingsActivity settings = follow(main, SettingsActivity.class);
        click(settings, R.id.btnSettingsSelectLocation);
        SelectLocationActivity select = follow(settings, SelectLocationActivity.class);
        // Both negative coordinates reach the select screen's camera unchanged, at zoom 12.
        assertEquals(-34.6037, select._map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-58.3816, select._map.getCameraPosition().target.longitude, 1e-6);
        assertEquals(12f, select._map.getCameraPosition().zoom, 0);
    }

    @Test
    public void lastRoadEntriesPageAsTheListScrolls() {
        loggedInAs("ahmet", "sifre123");
        List<Integer> newestFirst = new ArrayList<>();
        int far = 0;
        // Each entry is put at the front, so newestFirst is in descending id order. Latitudes step
        // by 0.001 from 41.0 to 41.044, and types cycle through 1 to 5 as 1 + i % 5.
        for (int i = 0; i < 45; i++) {
            newestFirst.add(0, entry(2, 41.0 + i * 0.001, 28.98, 1 + i % 5, "entry " + i));
            // The far entry is created halfway through, so its id falls among the near ones, but
            // it is never listed because it lies outside the area.
            if (i == 20) far = entry(2, ANKARA.latitude, ANKARA.longitude, 1, "far away");
        }
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainLastRoadEntries);
        LastRoadEntriesActivity screen = follow(main, LastRoadEntriesActivity.class);
        ListView list = screen.findViewById(R.id.lvRoadEntryList);
        // The first page holds the 10 newest near entries.
        assertEquals(newestFirst.subList(0, 10), rowIds(list));

        scrollToEnd(list);
        // One scroll to the end adds one page of 10; after the four further scrolls the list holds
        // the newest 40 of the 45.
        assertEquals(newestFirst.subList(0, 20), rowIds(list));
        for (int i = 0; i < 4; i++) scrollToEnd(list);
        assertEquals(newestFirst.subList(0, 40), rowIds(list));

        // a page asked for around another position holds the entries there
        List<RoadEntry> page = screen._repositoryService.GetRoadEntriesWithPaging(ANKARA.latitude, ANKARA.longitude, 20, newestFirst.get(0) + 1, 10);
        assertEquals(1, page.size());
        assertEquals(far, page.get(0).getId());
    }

    @Test
    public void notifiedEntriesShowInTheOpenList() {
        loggedInAs("ahmet", "sifre123");
        int listed = entry(2, 41.01, 28.98, 1, "on the server");
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.btnMainLastRoadEntries);
        // The controller is kept so that a new intent can be delivered to this same list activity
        // later.
        ActivityController<LastRoadEntriesActivity> controller =
                Robolectric.buildActivity(LastRoadEntriesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        ListView list = controller.get().findViewById(R.id.lvRoadEntryList);
        assertEquals(List.of(listed), rowIds(list));

        // two pushed entries stored as GcmIntentService stores them, then their notification tapped
        for (int id : new int[]{31, 32}) {
            NotificatedRoadEntry row = new NotificatedRoadEntry();
            row.setRoadEntryId(id);
            row.setEntryType(2);
            row.setComment("pushed " + id);
            row.setLatitude(41.03);
            row.setLongitude(29.0);
            row.setOnTime(new Date());
            row.setIsNotificated(false);
            row.setUserId(2);
            row.setUserName("ayse");
            row.save();
        }
        // OperationType 2 with FLAG_ACTIVITY_SINGLE_TOP is delivered as a new intent to the open
        // activity.
        controller.newIntent(new Intent(main, LastRoadEntriesActivity.class).putExtra("OperationType", 2)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        idle();
        // The list then shows only the pushed entries, in the order they were saved, and their
        // local rows are deleted once shown.
        assertEquals(List.of(31, 32), rowIds(list));
        assertEquals(0, NotificatedRoadEntry.count(NotificatedRoadEntry.class));
    }

    @Test
    public void periodicLocationReportInTheBackground() throws Exception {
        loggedInAs("ahmet", "sifre123");
        deviceAt(ISTANBUL);
        launch(MainActivity.class);
        // Launching MainActivity starts LocationUpdateService, and the service is then created and
        // started with flags 0 and start id 1.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LocationUpdateService.class, start).create().startCommand(0, 1);
        idle();
        Store.OnlineState state = server.store().onlineStates.get(1);
        // The first report uses the fix given before launch.
        assertEquals(ISTANBUL.latitude, state.latitude, 1e-6);

        // the device moves; the alarm goes off and its broadcast reaches LocationUpdateReceiver
        LatLng moved = new LatLng(41.05, 29.02);
        deviceAt(moved);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The scheduled alarm is peeked before it fires, so its trigger time can be compared
        // afterwards.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        waitSeconds(5);
        // Sending the alarm's PendingIntent after 5 seconds stands in for the alarm going off, and
        // it reports the new fix.
        alarm.operation.send();
        idle();
        assertEquals(moved.latitude, state.latitude, 1e-6);
        assertEquals(moved.longitude, state.longitude, 1e-6);
        // the alarm that is already set stays as it is, not set again to go off at once
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(alarm.triggerAtTime, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void routeByCoordinatesAndByNames() {
        loggedInAs("ahmet", "sifre123");
        MainMapActivity map = openMap(R.id.btnMainNewRoadEntry);

        // The route is computed both from coordinates and from place names, and the two must give
        // the same total distance.
        OperationResult byCoordinates = map._locationService.CalculateRouteWithPlaceCoordinates(ISTANBUL, ANKARA);
        OperationResult byNames = map._locationService.CalculateRouteWithPlaceNames("İstanbul", "Ankara");
        assertTrue(byCoordinates.get_resultStatus());
        Route route = (Route) byNames.get_resultValue();
        assertEquals(((Route) byCoordinates.get_resultValue()).get_distance().get_distanceValue(), route.get_distance().get_distanceValue());
        // The route is over 300000 in its distance value and has more than one step.
        assertTrue(route.get_distance().get_distanceValue() > 300000);
        assertTrue(route.get_steps().size() > 1);

        // The last step is rendered through the adapter to check its instruction and its "distance
        // - duration" text.
        ListView steps = new ListView(map);
        steps.setAdapter(new RouteStepsDialogArrayAdapter(map, route.get_steps()));
        int last = route.get_steps().size() - 1;
        View row = steps.getAdapter().getView(last, null, steps);
        assertTrue(((TextView) row.findViewById(R.id.tvRouteStepInstruction)).getText().toString().endsWith("Ankara"));
        assertEquals(route.get_steps().get(last).get_distance().get_distanceText() + " - "
                        + route.get_steps().get(last).get_duration().get_durationText(),
                ((TextView) row.findViewById(R.id.tvRouteStepDuration_Distance)).getText().toString());
    }
}
