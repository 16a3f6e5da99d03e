/*
 * Integer rank codes, from 0 for ADMIN up to 6 for GENERAL, that GetUserRankDescription turns into
 * labels.
 */
package com.telsalio.yoldas.helpers;

public class UserRank {
    public final static int ADMIN=0;
    public final static int LIEUTENANT=1;
    public final static int CAPTAIN=2;
    public final static int MAJOR=3;
    public final static int COLONEL=4;
    public final static int MAJOR_GENERAL=5;
    public final static int GENERAL=6;
}
