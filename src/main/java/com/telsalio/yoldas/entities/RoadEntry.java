/*
 * Map object for a single road report at a latitude and longitude. It carries the reporting user,
 * an entry type code, a verification count, a comment, an address, a time and a deleted flag. The
 * constructor fixes the inherited map type, which MapObject's equality and hashing depend on.
 */
package com.telsalio.yoldas.entities;

import com.telsalio.yoldas.entities.enums.MapObjectType;

import java.util.Date;

public class RoadEntry extends MapObject {
    private User _user;
    private double _latitude;
    private double _longitude;
    /**
     * Plain integer code; this class does not check its range.
     */
    private int _entryType;
    private int _verifyCount;
    private String _comment;
    private String _address;
    private Date _onTime;
    /**
     * Only a flag; nothing in this class reads or acts on it.
     */
    private boolean _isDeleted;


    /**
     * Type has no setter in MapObject, so it is set here; two entries are then equal exactly when
     * their ids match.
     */
    public RoadEntry(){
        this.type = MapObjectType.ROAD_ENTRY;
    }

    public User get_user() {
        return _user;
    }

    public void set_user(User _user) {
        this._user = _user;
    }

    public double get_latitude() {
        return _latitude;
    }

    public void set_latitude(double _latitude) {
        this._latitude = _latitude;
    }

    public double get_longitude() {
        return _longitude;
    }

    public void set_longitude(double _longitude) {
        this._longitude = _longitude;
    }

    public int get_entryType() {
        return _entryType;
    }

    public void set_entryType(int _entryType) {
        this._entryType = _entryType;
    }

    public String get_comment() {
        return _comment;
    }

    public void set_comment(String _comment) {
        this._comment = _comment;
    }



    public Date get_onTime() {
        return _onTime;
    }

    public void set_onTime(Date _onTime) {
        this._onTime = _onTime;
    }

    public boolean is_isDeleted() {
        return _isDeleted;
    }

    public void set_isDeleted(boolean _isDeleted) {
        this._isDeleted = _isDeleted;
    }

    public String get_address() {
        return _address;
    }

    public void set_address(String _address) {
        this._address = _address;
    }

    public int get_verifyCount() {
        return _verifyCount;
    }

    public void set_verifyCount(int _verifyCount) {
        this._verifyCount = _verifyCount;
    }
}
