package com.telsalio.yoldas.entities;

import com.telsalio.yoldas.entities.enums.MapObjectType;

import java.util.Date;

/**
 * An online user shown on the map. The server Id stays the same for a user, so it identifies the
 * marker across refreshes.
 */
public class MapUserObject extends MapObject {
    private User user;
    private int userId;
    private double latitude;
    private double longitude;
    private Date onTime;
    private double speed;

    public MapUserObject(){
        // Type 2 sets online users apart from road entries (type 1) with the same id.
        this.type = MapObjectType.USER;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public void setOnTime(Date onTime) {
        this.onTime = onTime;
    }

    /**
     * Speed in km/h.
     */
    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
