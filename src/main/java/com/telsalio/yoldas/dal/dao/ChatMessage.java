package com.telsalio.yoldas.dal.dao;

import com.orm.dsl.Ignore;
import com.telsalio.yoldas.helpers.UserHelper;

import java.util.Date;
import java.util.List;

/**
 * A chat message, stored as one Sugar record (table CHAT_MESSAGE). messageId is the server's id;
 * messageType is 0 for private chat and 1 for map messages (see ChatMessageType).
 */
public class ChatMessage extends DaoBase {
    int messageId;
    int senderId;
    int receiverId;
    String senderName;
    String senderSurname;
    String message;
    int messageType;
    Date onTime;
    boolean isRead;

    /**
     * Kept out of the table; it is looked up on demand from the sender and receiver ids.
     */
    @Ignore
    private Friend _participant;

    public ChatMessage(){}

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderSurname() {
        return senderSurname;
    }

    public void setSenderSurname(String senderSurname) {
        this.senderSurname = senderSurname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public Date getOnTime() {
        return onTime;
    }

    public void setOnTime(Date onTime) {
        this.onTime = onTime;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * The other party of the message: the receiver when the logged-in user sent it, else the
     * sender. It is the stored Friend with that id, or else an unsaved Friend made from the id and
     * the message's sender name. Looked up on the first call only.
     */
    public Friend getParticipant() {
        if (_participant == null) {
            int participantId = senderId == UserHelper.GetUser().get_id() ? receiverId : senderId;
            List<Friend> friends = Friend.find(Friend.class, "friend_Id = ?", String.valueOf(participantId));
            if (friends != null && friends.size() > 0) {
                _participant = friends.get(0);
            } else {
                _participant = new Friend();
                _participant.setFriendId(participantId);
                _participant.setName(senderName);
                _participant.setSurname(senderSurname);
            }
        }

        return _participant;
    }
}
