/*
 * Integer codes for how the road entry list is opened: the default list, or the entries that
 * triggered notifications.
 */
package com.telsalio.yoldas.helpers;

public class RoadEntryListOperationType {

    public final static int DEFAULT = 1;

    public final static int VIEW_NOTIFICATED_ROAD_ENTRIES = 2;
}
