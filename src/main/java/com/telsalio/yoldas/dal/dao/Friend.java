/*
 * Holds one friend as plain fields that Sugar maps to columns, with a no-argument constructor so
 * Sugar can build records. User name and phone number can only be written here, not read.
 */
package com.telsalio.yoldas.dal.dao;

import java.util.Date;

/**
 * A friend of the user, stored as one Sugar record (table FRIEND). friendId is the friend's user id.
 */
public class Friend extends DaoBase {
    int friendId;
    String name;
    String surname;
    String userName;
    String phoneNumber;
    Date friendshipStartTime;

    public Friend(){}

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Date getFriendshipStartTime() {
        return friendshipStartTime;
    }

    public void setFriendshipStartTime(Date friendshipStartTime) {
        this.friendshipStartTime = friendshipStartTime;
    }

    /**
     * Joins with one space; a null part is printed as the text null, so name "A" with no surname
     * gives "A null".
     */
    public String getNameSurname() {
        return name + " " + surname;
    }
}
