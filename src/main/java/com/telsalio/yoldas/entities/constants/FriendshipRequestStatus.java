/*
 * Integer codes for a friendship request's state: pending, accepted or refused.
 */
package com.telsalio.yoldas.entities.constants;

public class FriendshipRequestStatus {
    public static final int PENDING = 0;
    public static final int ACCEPTED = 1;
    public static final int REFUSED = 2;
}
