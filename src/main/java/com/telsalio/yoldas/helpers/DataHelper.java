/*
 * Static state shared across the app: the road entry to show on the map, the list of notified
 * entries, and the time a road entry was last added. That time is cached in memory and mirrored
 * into preferences.
 */
package com.telsalio.yoldas.helpers;

import com.telsalio.yoldas.entities.RoadEntry;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {

    public static RoadEntry ShowOnMapRoadEntry;

    public static List<RoadEntry> NotificatedRoadEntries = new ArrayList<RoadEntry>();

    private static long LAST_ADDED_ROAD_ENTRY_TIME = 0;

    /**
     * The value is written both to memory and to preferences, so it survives a restart.
     */
    public static void SET_LAST_ADDED_ROAD_ENTRY_TIME(long lastAddedRoadEntryTime){
        LAST_ADDED_ROAD_ENTRY_TIME = lastAddedRoadEntryTime;

        PreferenceHelper.SetLongValue("LAST_ADDED_ROAD_ENTRY_TIME", lastAddedRoadEntryTime);
    }

    public static long GET_LAST_ADDED_ROAD_ENTRY_TIME(){
        // Zero means the value has not been loaded yet. If it was never saved, the stored default
        // is also 0, so every call reads preferences again.
        if(LAST_ADDED_ROAD_ENTRY_TIME == 0){

            LAST_ADDED_ROAD_ENTRY_TIME = PreferenceHelper.GetPreferences().getLong("LAST_ADDED_ROAD_ENTRY_TIME", 0);

        }

        return LAST_ADDED_ROAD_ENTRY_TIME;
    }

}
