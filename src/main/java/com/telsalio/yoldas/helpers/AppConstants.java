package com.telsalio.yoldas.helpers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class AppConstants {

    public static final String APP_NAME = "yoldas";

    public static final String APP_PACKAGE = "com.telsalio.yoldas";

    // read from a setting (JVM system property), so a run can point the app at another server
    public static final String SERVICE_URL = System.getProperty("yoldas.serviceUrl", "http://www.service-host.example/api/yoldas/web");

    public static final String GEOCODING_URL = System.getProperty("yoldas.geocodingUrl", "https://maps.googleapis.com/maps/api/geocode/json");

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    //Default location for all maps

    public final static double DEFAULT_LATITUDE = 41.868682;

    public final static double DEFAULT_LONGITUDE = 8.871442;

    public final static float DEFAULT_ZOOM_LEVEL = 2f;

    public final static float USER_DEFAULT_LOCATION_ZOOM_LEVEL = 12f;

    public final static float SELECT_LOCATION_ZOOM_LEVEL = 11f;

    public final static float ADD_NEW_ROAD_ENTRY_ZOOM_LEVEL = 12f;

    public final static float VIEW_ROAD_ENTRY_ZOOM_LEVEL = 14f;

    public static final LatLngBounds BOUNDS_GREATER_TURKEY = new LatLngBounds(
            new LatLng(36.086989, 24.617797), new LatLng(41.658686, 46.063109));


    public final static String PHONE_NUMBER_FORMAT_REGEX = "\\d{3}\\ \\d{3}\\ \\d{2}\\ \\d{2}";

    /** An expense amount as BigDecimal reads it: digits with at most one "." as the separator. */
    public final static String EXPENSE_AMOUNT_REGEX = "\\d+\\.?\\d*|\\.\\d+";

    public final static long ONLINE_USERS_QUERY_INVERVAL = 45000;

    public static final float LOW_BATTERY_PERCENTAGE = 0.15f;

    public static final int ROAD_ENTRY_ADD_INTERVAL = 300000;

    public static final int ROAD_ENTRY_LIST_PAGING_INTERVAL = 10;

    public static final int ROAD_ENTRY_LIST_MAX_COUNT = 40;

    public static final int TIMER_INTERVAL = 1000;

    public static final String PERIODIC_LOCATION_UPDATE_INTENT_ACTION = "com.telsalio.yoldas.PERIODIC_LOCATION_UPDATE_TASK";

    public static final int MAX_NOTIFICATED_ROAD_ENTRY_BUFFER_COUNT = 10;

    public static final long LOCATION_UPDATE_INTERVAL = 20000;

    //how often interstitial ad show time arrives
    public static final long INTERSTATIAL_ADD_SHOW_INTERVAL = 900000;

    //min model year
    public static final int MIN_VEHICLE_MODEL_YEAR = 1900;

    //max seat count for vehicle setup
    public static final int MAX_VEHICLE_SEAT_COUNT = 70;

    public static final int NOTIFICATION_ID = 1;

    public static final int IN_LIST_ADD_MODE_INTERVAL = 10;
}
