/*
 * Shows a list of road entries in one of two modes, chosen by the OperationType extra of the
 * current intent. In the default mode, a background task asks the repository for entries around
 * the default location and within the notification radius from the user's settings. In the
 * notified mode, locally stored entries are read, turned into RoadEntry objects and deleted from
 * storage. Both modes bind a RoadEntryListArrayAdapter to the same ListView and pass it the
 * current mode. A banner ad is loaded at creation, and the options menu opens the profile,
 * password and about screens or logs out.
 */
package com.telsalio.yoldas;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telsalio.yoldas.adapters.RoadEntryListArrayAdapter;
import com.telsalio.yoldas.dal.dao.NotificatedRoadEntry;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.RoadEntryListOperationType;
import com.telsalio.yoldas.helpers.UserHelper;

import java.util.ArrayList;
import java.util.List;

public class LastRoadEntriesActivity extends BaseActionBarActivity {

    ListView lvRoadEntries = null;
    /**
     * Current list mode, one of the RoadEntryListOperationType values. It is set from the intent,
     * reset to DEFAULT by every refresh, and passed to each adapter.
     */
    int _listOperationType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_road_entry_list);
        addAds();
        lvRoadEntries = (ListView) findViewById(R.id.lvRoadEntryList);
        determineOperationType();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is needed because determineOperationType reads getIntent();
        // without this step the old extras would be read again.
        setIntent(intent);
        lvRoadEntries = (ListView) findViewById(R.id.lvRoadEntryList);
        determineOperationType();
    }

    /**
     * With no extras, or with an OperationType that matches neither constant, nothing is loaded
     * and the list keeps its current adapter.
     */
    private void determineOperationType() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            //Get Operation type from intent to show correct list
            _listOperationType = bundle.getInt(
                    "OperationType", 0);
            //search for last road entries around default position which is specified in settings
            if (_listOperationType == RoadEntryListOperationType.DEFAULT) {
                refreshRoadEntries();
            }  //show notificated road entries stored locally
            else if (_listOperationType == RoadEntryListOperationType.VIEW_NOTIFICATED_ROAD_ENTRIES) {
                showNotificatedRoadEntries();
            }
        }
    }

    /**
     * Reads the local records whose is_Notificated column is 0 and copies each into a RoadEntry
     * with a nested User. Each record is deleted right after it is copied, so a stored entry is
     * listed only once. A null or empty result still sets an adapter, which gives an empty list.
     */
    private void showNotificatedRoadEntries() {
        List<RoadEntry> roadEntries = new ArrayList<>();
        List<NotificatedRoadEntry> notificatedRoadEntries =
                NotificatedRoadEntry.find(NotificatedRoadEntry.class,
                        "is_Notificated = ? ", "0");
        if (notificatedRoadEntries != null) {
            for (NotificatedRoadEntry notificatedRoadEntry :
                    notificatedRoadEntries) {
                RoadEntry roadEntry = new RoadEntry();
                roadEntry.set_address(notificatedRoadEntry.getAddress());
                roadEntry.set_comment(notificatedRoadEntry.getComment());
                roadEntry.set_entryType(notificatedRoadEntry.getEntryType());
                roadEntry.setId(notificatedRoadEntry.getRoadEntryId());
                roadEntry.set_latitude(notificatedRoadEntry.getLatitude());
                roadEntry.set_longitude(notificatedRoadEntry.getLongitude());
                roadEntry.set_onTime(notificatedRoadEntry.getOnTime());
                roadEntry.set_verifyCount(notificatedRoadEntry.getVerifyCount());
                User user = new User();
                user.set_id(notificatedRoadEntry.getUserId());
                user.set_userName(notificatedRoadEntry.getUserName());
                user.set_point(notificatedRoadEntry.getUserPoint());
                user.set_rank(notificatedRoadEntry.getUserRank());
                roadEntry.set_user(user);
                roadEntries.add(roadEntry);
                notificatedRoadEntry.delete();
            }
        }
        RoadEntryListArrayAdapter adapter = new RoadEntryListArrayAdapter(
                this,
                roadEntries,
                lvRoadEntries,
                _visualizerService,
                _repositoryService,
                _listOperationType);
        lvRoadEntries.setAdapter(adapter);
    }

    private void addAds() {
        // Loads a default banner request into the layout's adView on each creation.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void refreshRoadEntries() {

        // Forces the default mode, so a refresh from the notified view switches the list to nearby
        // entries and the new adapter is given DEFAULT.
        _listOperationType = RoadEntryListOperationType.DEFAULT;
        // Clearing the adapter empties the list while the task runs, so old rows are not left
        // showing if the query fails.
        lvRoadEntries.setAdapter(null);

        // The paging interval constant is passed as the task's totalResultCount.
        new LastRoadEntriesActivity.GetRoadEntriesTask(
                this,
                UserHelper.GetUser().get_settings().get_defaultLocationLatitude(),
                UserHelper.GetUser().get_settings().get_defaultLocationLongitude(),
                UserHelper.GetUser().get_settings().get_notificationRadius(),
                AppConstants.ROAD_ENTRY_LIST_PAGING_INTERVAL)
                .execute();
    }

    public void btnRefreshRoadEntryList(View view) {
        refreshRoadEntries();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean value = true;
        int id = item.getItemId();

        // Each handled item returns true; other ids go to the base class.
        if (id == R.id.menu_user_profile) {
            Intent i = new Intent(this, UserProfileActivity.class);
            startActivity(i);
        } else if (id == R.id.menu_change_password) {
            Intent i = new Intent(this, ChangePassword.class);
            startActivity(i);
        } else if (id == R.id.menu_about) {
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        } else if (id == R.id.menu_logout) {
            logOut();
        } else {
            value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    /**
     * Fetches entries off the UI thread. onPreExecute shows a wait panel, and doInBackground
     * queries the repository and yields null on any exception. onPostExecute closes the panel and
     * either binds the entries or tells the user none were found and to widen the notification
     * radius.
     */
    private class GetRoadEntriesTask extends AsyncTask<Void, Void, List<RoadEntry>> {
        Context _context;
        double _latitude = 0;
        double _longitude = 0;
        int _notificationRadius = 0;
        int _totalResultCount = 0;

        public GetRoadEntriesTask(Context context, double latitude, double longitude, int notificationRadius,
                                  int totalResultCount) {
            _latitude = latitude;
            _longitude = longitude;
            _notificationRadius = notificationRadius;
            _totalResultCount = totalResultCount;
            _context = context;

        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.dialog_message_updating_list),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected List<RoadEntry> doInBackground(Void... params) {
            List<RoadEntry> roadEntries = null;
            try {
                roadEntries = _repositoryService.GetRoadEntries(
                        _latitude, _longitude, _notificationRadius, _totalResultCount);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return roadEntries;
        }

        @Override
        protected void onPostExecute(List<RoadEntry> roadEntries) {
            super.onPostExecute(roadEntries);
            try {
                _visualizerService.closeWaitPanel();
                // A null result from a failed query and an empty result are both reported as
                // nothing found.
                if (roadEntries == null || (roadEntries != null && roadEntries.size() == 0)) {
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.dialog_message_no_road_entry_found),
                            _context.getString(R.string.dialog_message_increase_notification_radius));
                } else if (roadEntries != null) {
                    // _listOperationType is read when the task completes, and refreshRoadEntries
                    // has already set it to DEFAULT.
                    RoadEntryListArrayAdapter adapter = new RoadEntryListArrayAdapter(
                            LastRoadEntriesActivity.this,
                            roadEntries,
                            lvRoadEntries,
                            _visualizerService,
                            _repositoryService,
                            _listOperationType);
                    lvRoadEntries.setAdapter(adapter);
                }
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
        }
    }
}
