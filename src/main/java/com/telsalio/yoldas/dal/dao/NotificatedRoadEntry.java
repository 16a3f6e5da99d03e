/*
 * Holds one pushed road entry: its id, type, address, comment, position, time and verify count.
 * The reporting user's id, name, point and rank sit beside them as flat columns instead of a
 * nested user object. All fields are plain values with getters and setters, except isNotificated,
 * which can be set here but not read.
 */
package com.telsalio.yoldas.dal.dao;

import java.util.Date;

/**
 * A road entry received by push, stored as one Sugar record (table NOTIFICATED_ROAD_ENTRY) with its
 * user as flat columns until the user lists it.
 */
public class NotificatedRoadEntry extends DaoBase {
    int roadEntryId;
    /**
     * Holds a RoadEntryType constant, the value MapHelper maps to a marker image and a type name;
     * an unknown value gives image 0 and an empty name.
     */
    int entryType;
    String address;
    String comment;
    /**
     * Both coordinates default to 0.0 when never set, which reads as a real point rather than a
     * missing one.
     */
    double latitude;
    double longitude;
    Date onTime;
    int verifyCount;
    /**
     * Only a setter exists; nothing here reads the flag back.
     */
    boolean isNotificated;
    /**
     * A plain int copied from the push, with no link to any stored user record.
     */
    int userId;
    String userName;
    int userPoint;
    int userRank;

    public NotificatedRoadEntry(){}

    public int getRoadEntryId() {
        return roadEntryId;
    }

    public void setRoadEntryId(int roadEntryId) {
        this.roadEntryId = roadEntryId;
    }

    public int getEntryType() {
        return entryType;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getOnTime() {
        return onTime;
    }

    public void setOnTime(Date onTime) {
        this.onTime = onTime;
    }

    public int getVerifyCount() {
        return verifyCount;
    }

    public void setVerifyCount(int verifyCount) {
        this.verifyCount = verifyCount;
    }

    public void setIsNotificated(boolean isNotificated) {
        this.isNotificated = isNotificated;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserPoint() {
        return userPoint;
    }

    public void setUserPoint(int userPoint) {
        this.userPoint = userPoint;
    }

    public int getUserRank() {
        return userRank;
    }

    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }
}
