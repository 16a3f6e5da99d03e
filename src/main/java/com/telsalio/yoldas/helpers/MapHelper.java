package com.telsalio.yoldas.helpers;

import android.content.Context;

import com.telsalio.yoldas.R;
import com.telsalio.yoldas.entities.enums.MapObjectType;
import com.telsalio.yoldas.entities.enums.RoadEntryType;

/**
 * Marker images and type names of the map objects.
 */
public class MapHelper {
    private static Context _context = null;

    public static void SetContext(Context context) {
        _context = context;
    }

    /**
     * Drawable of a marker: for a road entry the image id is its entry type; a user always gets the
     * online user image. 0 when nothing fits.
     */
    public static int GetMarkerImageId(int mapObjectType, int entryTypeOrImageId) {
        if (mapObjectType == MapObjectType.USER) {
            return R.drawable.online_user;
        }
        if (mapObjectType == MapObjectType.ROAD_ENTRY) {
            switch (entryTypeOrImageId) {
                case RoadEntryType.RADAR:
                    return R.drawable.radar;
                case RoadEntryType.TRAFFIC_JAM:
                    return R.drawable.traffic_jam;
                case RoadEntryType.WEATHER:
                    return R.drawable.weather;
                case RoadEntryType.CRASH:
                    return R.drawable.crash;
                case RoadEntryType.CONSTRUCTION:
                    return R.drawable.construction;
            }
        }
        return 0;
    }

    /**
     * Localized name of a road entry type; empty for an unknown type.
     */
    public static String GetRoadEntryTypeString(int entryType) {
        switch (entryType) {
            case RoadEntryType.RADAR:
                return _context.getString(R.string.lbl_road_entry_type_radar);
            case RoadEntryType.TRAFFIC_JAM:
                return _context.getString(R.string.lbl_road_entry_type_traffic_jam);
            case RoadEntryType.WEATHER:
                return _context.getString(R.string.lbl_road_entry_type_weather);
            case RoadEntryType.CRASH:
                return _context.getString(R.string.lbl_road_entry_type_accident);
            case RoadEntryType.CONSTRUCTION:
                return _context.getString(R.string.lbl_road_entry_type_construction);
        }
        return "";
    }
}
