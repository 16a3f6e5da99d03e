/*
 * Shows a pageable list of road entries and loads further pages as the user scrolls. The
 * constructor takes the initial list and, in the default list mode only, registers itself as the
 * list's scroll listener. Scrolling to the last row starts GetMoreRoadEntriesTask, which fetches
 * the next page from the repository service on a background thread. It then appends the result to
 * the shared _detailList and refreshes the list. The id of the last entry serves as the paging
 * cursor, and a loading flag stops overlapping requests. Each row's button opens the entry on the
 * map screen.
 */
package com.telsalio.yoldas.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telsalio.yoldas.MainMapActivity;
import com.telsalio.yoldas.R;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.enums.MapObjectType;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.DataHelper;
import com.telsalio.yoldas.helpers.MapHelper;
import com.telsalio.yoldas.helpers.MapOperation;
import com.telsalio.yoldas.helpers.RoadEntryListOperationType;
import com.telsalio.yoldas.helpers.UserHelper;
import com.telsalio.yoldas.services.IRestRepositoryService;
import com.telsalio.yoldas.services.IVisualizerService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Binds each RoadEntry to a row built from road_entry_list_row_layout, reusing recycled rows
 * through ViewHolder.
 */
public class RoadEntryListArrayAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private static final int TYPE_ROAD_ENTRY_ITEM = 0;
    private static final int TYPE_ADS_VIEW = 1;
    private static final int TYPE_MAX_COUNT = TYPE_ADS_VIEW + 1;
    private Activity _context = null;
    /**
     * Backing list shared by getView, getCount and the paging task, which appends to it in place.
     */
    private List<RoadEntry> _detailList = new ArrayList<RoadEntry>();
    private TreeSet _addsListDataSet = new TreeSet();
    LayoutInflater _layoutInflater = null;
    IVisualizerService _visualizerService;
    IRestRepositoryService _repositoryService;
    /**
     * Set when a page request starts and cleared only after a non-empty page arrives.
     */
    boolean _loadingMoreRoadEntry = false;
    ListView _ownerListView = null;
    /**
     * Paging cursor: the id of the entry currently last in _detailList, sent as the starting id of
     * the next request.
     */
    int _listMinRoadEntryId = 0;
    int _listOperationType = 0;

    public RoadEntryListArrayAdapter(Activity context, List<RoadEntry> detailList, ListView ownerListView, IVisualizerService visualizerService, IRestRepositoryService repositoryService, int listOperationType) {
        _ownerListView = ownerListView;
        _visualizerService = visualizerService;
        _repositoryService = repositoryService;
        _context = context;
        _listOperationType = listOperationType;

        // In any other operation type no scroll listener is set, so the list never pages and shows
        // only what was passed in.
        if (_listOperationType == RoadEntryListOperationType.DEFAULT) {
            _ownerListView.setOnScrollListener(this);
        }

        _detailList = detailList;

        // With a null or empty list the cursor stays 0.
        if (_detailList != null && _detailList.size() > 0) {
            _listMinRoadEntryId = _detailList.get(_detailList.size() - 1).getId();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        try {
            final RoadEntry roadEntry = _detailList.get(position);

            // A new row is inflated only when no recycled view is offered; its child views are
            // looked up once and cached in a ViewHolder stored as the row's tag.
            if (rowView == null) {
                if (_layoutInflater == null) {
                    _layoutInflater = _context.getLayoutInflater();
                }

                rowView = _layoutInflater.inflate(R.layout.road_entry_list_row_layout, null);

                viewHolder = new ViewHolder();
                viewHolder.imgRoadEntryListType = (ImageView) rowView.findViewById(R.id.imgRoadEntryListType);
                viewHolder.tvRoadEntryListType = (TextView) rowView.findViewById(R.id.tvRoadEntryListType);
                viewHolder.tvRoadEntryListAddress = (TextView) rowView.findViewById(R.id.tvRoadEntryListAddress);
                viewHolder.tvRoadEntryListComment = (TextView) rowView.findViewById(R.id.tvRoadEntryListComment);
                viewHolder.tvRoadEntryListTime = (TextView) rowView.findViewById(R.id.tvRoadEntryListTime);
                viewHolder.tvRoadEntryListOwner = (TextView) rowView.findViewById(R.id.tvRoadEntryListOwner);
                viewHolder.btnRoadEntryListSeeInMap = (Button) rowView.findViewById(R.id.btnRoadEntryListSeeInMap);

                // The listener is attached once per inflated row, so it takes the entry from the
                // button's tag at click time rather than capturing one entry.
                viewHolder.btnRoadEntryListSeeInMap.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (v.getTag() != null && v.getTag() instanceof RoadEntry) {
                            RoadEntry rEntry = (RoadEntry) v.getTag();
                            showRoadEntryOnMap(rEntry);
                        }
                    }
                });

                viewHolder.btnRoadEntryListSeeInMap.setTag(roadEntry);

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            // Each label is its localized prefix plus a space plus the entry value, for example
            // the date label followed by "05.03.2021 14:30" in the dd.MM.yyyy HH:mm pattern.
            if (roadEntry != null) {
                viewHolder.tvRoadEntryListType.setText(_context.getString(R.string.lbl_road_entry_type) + " " + MapHelper.GetRoadEntryTypeString(roadEntry.get_entryType()));
                viewHolder.tvRoadEntryListAddress.setText(_context.getString(R.string.lbl_address) + " " + roadEntry.get_address());
                viewHolder.tvRoadEntryListComment.setText(_context.getString(R.string.lbl_description) + " " + roadEntry.get_comment());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                viewHolder.tvRoadEntryListTime.setText(_context.getString(R.string.lbl_date) + " " + dateFormat.format(roadEntry.get_onTime()));

                // The owner text is cleared explicitly when there is no user, otherwise a recycled
                // row would keep the previous entry's owner.
                if (roadEntry.get_user() != null) {
                    viewHolder.tvRoadEntryListOwner.setText(_context.getString(R.string.lbl_road_entry_owner) + " " + roadEntry.get_user().get_userName());
                } else {
                    viewHolder.tvRoadEntryListOwner.setText("");
                }

                viewHolder.imgRoadEntryListType.setImageResource(MapHelper.GetMarkerImageId(MapObjectType.ROAD_ENTRY, roadEntry.get_entryType()));
                // The button tag is reset on every bind so a recycled row's button opens the entry
                // now shown, not the one it was first inflated for.
                viewHolder.btnRoadEntryListSeeInMap.setTag(roadEntry);
            }
        } catch (Exception ex) {
            // Any failure while binding is only logged, and the row is returned as far as it was
            // filled.
            Log.e("yoldas", ex.getMessage(), ex);
        }

        return rowView;
    }

    /**
     * The entry is handed to the map screen through the static DataHelper.ShowOnMapRoadEntry
     * field, and the intent itself carries only the VIEW_ENTRY operation.
     */
    private void showRoadEntryOnMap(RoadEntry roadEntry) {
        DataHelper.ShowOnMapRoadEntry = roadEntry;

        Intent intent = new Intent(_context, MainMapActivity.class);

        intent.putExtra("MapOperation", MapOperation.VIEW_ENTRY);

        _context.startActivity(intent);
    }

    /**
     * Inserts empty RoadEntry placeholders into an incoming page and records their absolute list
     * positions in _addsListDataSet. With 10 rows already listed and a page of 8, index 0 gets a
     * placeholder and position 10 is recorded. The page is now 9 long, which is above 5, so a
     * second placeholder goes at index 4 and position 10 + 4 = 14 is recorded.
     */
    private void addAdsData(List<RoadEntry> roadEntries) {
        if (roadEntries != null && roadEntries.size() > 0) {
            _listMinRoadEntryId = roadEntries.get(roadEntries.size() - 1).getId();

            int topPosition = 0;
            int bottomPosition = 0;

            if (_detailList.size() == 0) {
                topPosition = 0;
            } else {
                topPosition = _detailList.size();
            }

            if (roadEntries.size() > 0) {
                bottomPosition = topPosition;
                _addsListDataSet.add(bottomPosition);
                roadEntries.add(0, new RoadEntry());
            }

            if (roadEntries.size() > 5) {
                bottomPosition = topPosition + (roadEntries.size() / 2);
                roadEntries.add(roadEntries.size() / 2, new RoadEntry());
                _addsListDataSet.add(bottomPosition);
            }
        }
    }

    /**
     * Builds a banner AdView whose row height is the banner's dp height times the screen density,
     * for example 50 dp at density 2.0 gives 100 px, filling the row's width.
     */
    private View getAdView() {
        AdView mAdView = new AdView(_context);

        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(_context.getResources().getString(R.string.banner_ad_unit_id));

        final float scale = _context.getResources().getDisplayMetrics().density;
        int height = Math.round(AdSize.BANNER.getHeight() * scale);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        mAdView.setLayoutParams(params);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return mAdView;
    }

    @Override
    public int getCount() {

        return _detailList.size();
    }

    @Override
    public RoadEntry getItem(int location) {
        return _detailList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry's own id as the stable item id, or 0 when the list is empty.
        if (_detailList != null && _detailList.size() > 0) {
            return _detailList.get(position).getId();
        }

        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with firstVisibleItem 12 and visibleItemCount 8, lastInScreen is 20, so a
        // load starts only if totalItemCount is also 20.
        int lastInScreen = firstVisibleItem + visibleItemCount;

        // Loads only when the last row is visible, the list is non-empty and below
        // ROAD_ENTRY_LIST_MAX_COUNT, and no request is running. Setting the flag first stops the
        // repeated onScroll calls during the same scroll from starting more tasks.
        if ((totalItemCount < AppConstants.ROAD_ENTRY_LIST_MAX_COUNT && lastInScreen == totalItemCount) && (totalItemCount != 0) && !_loadingMoreRoadEntry) {
            _loadingMoreRoadEntry = true;
            new GetMoreRoadEntriesTask(_context,
                    UserHelper.GetUser().get_settings().get_defaultLocationLatitude(),
                    UserHelper.GetUser().get_settings().get_defaultLocationLongitude(),
                    UserHelper.GetUser().get_settings().get_notificationRadius(), _listMinRoadEntryId,
                    AppConstants.ROAD_ENTRY_LIST_PAGING_INTERVAL).execute();
        }
    }

    /**
     * Fetches one page of road entries around a location and merges it into the outer adapter's
     * list. The constructor takes the location, radius, cursor id and page size as fixed values.
     */
    private class GetMoreRoadEntriesTask extends AsyncTask<Void, Void, List<RoadEntry>> {
        Context _context;
        double _latitude = 0;
        double _longitude = 0;
        int _notificationRadius = 0;
        int _fromRoadEntryId = 0;
        int _totalResultCount = 0;

        public GetMoreRoadEntriesTask(Context context, double latitude, double longitude,
                                      int notificationRadius, int fromRoadEntryId, int totalResultCount) {
            _latitude = latitude;
            _longitude = longitude;
            _notificationRadius = notificationRadius;
            _totalResultCount = totalResultCount;
            _fromRoadEntryId = fromRoadEntryId;
            _context = context;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the request, so the wait panel is visible while
            // doInBackground works.
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.dialog_message_updating_list),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected List<RoadEntry> doInBackground(Void... params) {
            List<RoadEntry> roadEntries = null;

            // Any repository exception is logged and turns into a null result, which onPostExecute
            // treats like an empty page.
            try {
                roadEntries = _repositoryService.GetRoadEntriesWithPaging(_latitude, _longitude,
                        _notificationRadius, _fromRoadEntryId, _totalResultCount);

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

                // Only a non-null, non-empty page is appended; the wait panel is closed in every
                // case.
                if (roadEntries != null && (roadEntries == null || roadEntries.size() != 0)) {
                    for (RoadEntry roadEntry : roadEntries) {
                        _detailList.add(roadEntry);
                    }

                    if (_detailList != null && _detailList.size() > 0) {
                        // Moves the cursor to the newly last entry so the next request continues
                        // after this page.
                        _listMinRoadEntryId = _detailList.get(_detailList.size() - 1).getId();
                    }

                    // Clearing the flag before notifyDataSetChanged lets the next scroll to the
                    // bottom request another page.
                    _loadingMoreRoadEntry = false;
                    notifyDataSetChanged();

                } else {
                    // On a null or empty page the user is told to widen the notification radius;
                    // the loading flag stays set, so scrolling requests no further pages.
                    _visualizerService.showUserNotification(_context,
                            _context.getString(R.string.dialog_message_no_road_entry_found),
                            _context.getString(R.string.dialog_message_increase_notification_radius));
                }

            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
        }
    }

    /**
     * Caches a row's child views so rebinding a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        ImageView imgRoadEntryListType;
        public TextView tvRoadEntryListType, tvRoadEntryListAddress, tvRoadEntryListComment, tvRoadEntryListTime, tvRoadEntryListOwner;
        public Button btnRoadEntryListSeeInMap;
    }
}
