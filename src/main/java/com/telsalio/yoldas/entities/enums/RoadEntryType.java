/*
 * Integer codes for the five kinds of road entry, numbered one to five.
 */
package com.telsalio.yoldas.entities.enums;

public class RoadEntryType {

    public static final int RADAR = 1;
    public static final int TRAFFIC_JAM = 2;
    public static final int WEATHER = 3;
    public static final int CRASH = 4;
    public static final int CONSTRUCTION = 5;
}
