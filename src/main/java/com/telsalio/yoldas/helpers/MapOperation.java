/*
 * Integer codes for the mode a map screen runs in: default, creating an entry, or viewing an
 * entry.
 */
package com.telsalio.yoldas.helpers;

public class MapOperation {

    public final static int DEFAULT = 1;

    public final static int CREATE_NEW_ENTRY = 2;

    public final static int VIEW_ENTRY = 3;
}
