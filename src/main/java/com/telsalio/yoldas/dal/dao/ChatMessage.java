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
     * the sender name of the message, or, when the logged-in user sent it (such a message carries
     * no names), of the latest message that the participant sent. Looked up on the first call only.
     */
    public Friend getParticipant() {
        if (_participant == null) {
            boolean mine = senderId == UserHelper.GetUser().get_id();
            int participantId = mine ? receiverId : senderId;
            List<Friend> friends = Friend.find(Friend.class, "friend_Id = ?", String.valueOf(participantId));
            if (friends != null && friends.size() > 0) {
                _participant = friends.get(0);
            } else {
                ChatMessage named = this;
                if (mine) {
                    List<ChatMessage> received = ChatMessage.find(ChatMessage.class, "sender_Id = ? and receiver_Id = ?",
                            new String[]{String.valueOf(participantId), String.valueOf(senderId)}, null, "on_Time desc", "1");
                    if (received != null && received.size() > 0) {
                        named = received.get(0);
                    }
                }
                _participant = new Friend();
                _participant.setFriendId(participantId);
                _participant.setName(named.senderName);
                _participant.setSurname(named.senderSurname);
            }
        }

        return _participant;
    }
}
