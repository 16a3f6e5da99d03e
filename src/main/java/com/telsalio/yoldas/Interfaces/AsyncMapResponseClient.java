/*
 * Declares two callbacks that each receive a whole list: one takes road entries, the other takes
 * map user objects.
 */
package com.telsalio.yoldas.Interfaces;

import com.telsalio.yoldas.entities.MapUserObject;
import com.telsalio.yoldas.entities.RoadEntry;

import java.util.List;

public interface AsyncMapResponseClient {
	void processRoadEntriesAsync(List<RoadEntry> list);
	void processMapUsersAsync(List<MapUserObject> list);
}
