/*
 * Integer codes for chat message kinds: private is 0 and map is 1.
 */
package com.telsalio.yoldas.entities.constants;

public class ChatMessageType {
    public static final int PRIVATE_CHAT_MESSAGE = 0;
    public static final int MAP_CHAT_MESSAGE = 1;
}
