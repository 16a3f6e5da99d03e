/*
 * Declares no fields or methods, so instances hold no data.
 */
package com.telsalio.yoldas.entities;

public class RoadListRowData {
}
