/*
 * Integer codes for the three levels of user visibility on the map.
 */
package com.telsalio.yoldas.entities.enums;

public class UserMapVisibilityType {

    public static final int VISIBLE_TO_ALL = 0;
    public static final int VISIBLE_TO_FRIENDS = 1;
    public static final int INVISIBLE = 2;
}
