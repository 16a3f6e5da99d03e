/*
 * Carries one user's account data as private fields with get_ and set_ accessors named after them,
 * plus nested Country and UserSetting objects. It has no logic: no checks, copies or defaults
 * beyond Java's own, which are 0 for ints and null for objects. ChatMessage compares get_id with a
 * message's sender id to tell the user's own messages from received ones.
 */
package com.telsalio.yoldas.entities;

import com.telsalio.yoldas.entities.common.Country;

import java.util.Date;

/**
 * Plain holder for a user as the service returns it. Birth day, nation and sex are only set.
 */
public class User {
    /**
     * The id that getParticipant compares with senderId; it is 0 until set, so an unset user
     * matches no real sender.
     */
    private int _id;
    private String _userName;
    private String _email;
    private String _name;
    private String _surname;
    private String _phoneNumber;
    private String _password;
    private int _rank;
    private int _point;
    private Date _birthDay;
    private String _nation;
    private String _sex;
    /**
     * Country and settings are plain references, null until set; callers must check them before
     * reading their fields.
     */
    private Country _country;
    private UserSetting _settings;

    public User(){}

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_userName() {
        return _userName;
    }

    public void set_userName(String _userName) {
        this._userName = _userName;
    }

    public String get_email() {
        return _email;
    }

    public void set_email(String _email) {
        this._email = _email;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_surname() {
        return _surname;
    }

    public void set_surname(String _surname) {
        this._surname = _surname;
    }

    public String get_phoneNumber() {
        return _phoneNumber;
    }

    public void set_phoneNumber(String _phoneNumber) {
        this._phoneNumber = _phoneNumber;
    }

    public String get_password() {
        return _password;
    }

    public void set_password(String _password) {
        this._password = _password;
    }

    public int get_rank() {
        return _rank;
    }

    public void set_rank(int _rank) {
        this._rank = _rank;
    }

    public int get_point() {
        return _point;
    }

    public void set_point(int _point) {
        this._point = _point;
    }

    public void set_birthDay(Date _birthDay) {
        this._birthDay = _birthDay;
    }

    public void set_nation(String _nation) {
        this._nation = _nation;
    }

    public void set_sex(String _sex) {
        this._sex = _sex;
    }

    public Country get_country() {
        return _country;
    }

    public void set_country(Country _country) {
        this._country = _country;
    }

    public UserSetting get_settings() {
        return _settings;
    }

    public void set_settings(UserSetting _settings) {
        this._settings = _settings;
    }
}
