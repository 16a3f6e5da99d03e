/*
 * Integer codes for the two map messaging modes, held as plain constants.
 */
package com.telsalio.yoldas.entities.enums;

public class MapMessagingModeType {
    public static final int EVERY_ONE = 0;
    public static final int ONLY_FRIENDS = 1;
}
