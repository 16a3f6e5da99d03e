/*
 * Stored friendship request that keeps the requester's details as flat columns. get_requester
 * turns those columns into a User on first call and caches it. The cached User is excluded from
 * storage, so it is rebuilt from the columns each time a record is loaded.
 */
package com.telsalio.yoldas.dal.dao;

import com.telsalio.yoldas.entities.User;
import com.orm.dsl.Ignore;

import java.util.Date;

public class FriendshipRequest extends DaoBase {
    int requestId;
    int requesterId;
    String requesterName;
    String requesterSurname;
    String requesterUserName;
    String requesterPhoneNumber;
    Date onTime;

    /**
     * Not stored; it is filled from the requester fields on first use.
     */
    @Ignore
    private User _requester;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(int requesterId) {
        this.requesterId = requesterId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }

    public String getRequesterSurname() {
        return requesterSurname;
    }

    public void setRequesterSurname(String requesterSurname) {
        this.requesterSurname = requesterSurname;
    }

    public String getRequesterUserName() {
        return requesterUserName;
    }

    public void setRequesterUserName(String requesterUserName) {
        this.requesterUserName = requesterUserName;
    }

    public String getRequesterPhoneNumber() {
        return requesterPhoneNumber;
    }

    public void setRequesterPhoneNumber(String requesterPhoneNumber) {
        this.requesterPhoneNumber = requesterPhoneNumber;
    }

    public Date getOnTime() {
        return onTime;
    }

    public void setOnTime(Date onTime) {
        this.onTime = onTime;
    }

    /**
     * The User is built only once, so requester setters called afterwards do not change the
     * returned object.
     */
    public User get_requester(){
        if(_requester == null){
            _requester = new User();
            _requester.set_id(requesterId);
            _requester.set_name(requesterName);
            _requester.set_surname(requesterSurname);
            _requester.set_userName(requesterUserName);
            _requester.set_phoneNumber(requesterPhoneNumber);
        }

        return _requester;
    }
}
