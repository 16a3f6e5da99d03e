/*
 * Integer codes telling the two kinds of map objects apart.
 */
package com.telsalio.yoldas.entities.enums;

public class MapObjectType {
    public static final int ROAD_ENTRY = 1;
    public static final int USER = 2;
}
