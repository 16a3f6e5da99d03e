/*
 * Integer codes for push message kinds, starting at 1. The chat codes here are 5 and 6, unlike 0
 * and 1 in ChatMessageType, so the two sets cannot be swapped.
 */
package com.telsalio.yoldas.entities.constants;

public class GCMMessageType {
    public static final int NEW_ROAD_ENTRY = 1;
    public static final int ROAD_ENTRY_VERIFIED = 2;
    public static final int FRIENDSHIP_REQUEST = 3;
    public static final int FRIENDSHIP_REQUEST_RESPONSE = 4;
    public static final int PRIVATE_CHAT_MESSAGE = 5;
    public static final int MAP_CHAT_MESSAGE = 6;

}
