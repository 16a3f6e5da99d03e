/*
 * Starts the background location service, and on a first start also the settings screen; after
 * that each button handler starts one section's activity. The two map buttons share openMap, which
 * passes a MapOperation constant under the extra key "MapOperation", while the road entry list
 * gets a RoadEntryListOperationType under "OperationType". The handlers have the public void
 * name(View) form that a layout's onClick attribute needs.
 */
package com.telsalio.yoldas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telsalio.yoldas.applicationservices.LocationUpdateService;
import com.telsalio.yoldas.helpers.MapOperation;
import com.telsalio.yoldas.helpers.RoadEntryListOperationType;
import com.telsalio.yoldas.helpers.UserHelper;

/**
 * Main screen after login: opens each section. Leaving it with Back gives RESULT_CANCELED, on which
 * LoginActivity finishes.
 */
public class MainActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // periodic location report in the background
        startService(new Intent(this, LocationUpdateService.class));

        // first start: the user sets the default location and notifications first
        if (!UserHelper.CheckIfUserHasSettings())
            startActivity(new Intent(this, SettingsActivity.class));
    }

    public void onbtnMainMapClicked(View view) {
        openMap(MapOperation.DEFAULT);
    }

    public void onbtnMainNewRoadEntryClicked(View view) {
        openMap(MapOperation.CREATE_NEW_ENTRY);
    }

    /**
     * Both map modes open the same screen; only the int extra differs, so a new mode needs just a
     * new constant and a caller.
     */
    private void openMap(int mapOperation) {
        Intent intent = new Intent(this, MainMapActivity.class);
        // The key is a plain string; the receiving screen must read it with exactly this spelling,
        // or it gets its default.
        intent.putExtra("MapOperation", mapOperation);
        startActivity(intent);
    }

    public void onbtnMainLastRoadEntriesClicked(View view) {
        Intent intent = new Intent(this, LastRoadEntriesActivity.class);
        // Each launch builds a new intent, so this extra never carries over from an earlier start.
        intent.putExtra("OperationType", RoadEntryListOperationType.DEFAULT);
        startActivity(intent);
    }

    public void onbtnMainFriendsClicked(View view) {
        startActivity(new Intent(this, FriendListActivity.class));
    }

    public void onbtnMainChatHistoryClicked(View view) {
        startActivity(new Intent(this, ChatHistoryActivity.class));
    }

    public void onbtnMainMyVehicleClicked(View view) {
        startActivity(new Intent(this, UserVehicleActivity.class));
    }

    public void onbtnMainSettingsClicked(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
