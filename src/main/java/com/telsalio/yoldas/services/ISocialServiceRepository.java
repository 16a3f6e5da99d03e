/*
 * Declares friend, friendship request, chat and removal calls returning OperationResult; requests
 * target an id or phone number, chat a user or map channel.
 */
package com.telsalio.yoldas.services;

import com.telsalio.yoldas.entities.OperationResult;

public interface ISocialServiceRepository {
    OperationResult GetFriends();
    OperationResult GetPendingFriendshipRequests();
    OperationResult SendFriendshipRequestById(int friendId);
    OperationResult SendFriendshipRequestWithPhoneNumber(String phoneNumber);
    OperationResult UpdateFriendshipRequestStatus(int requestId, int status);
    OperationResult SendChatMessage(int toUserId, String message);
    OperationResult SendMapChatMessage(int channelId, String message);
    OperationResult DeleteFriend(int friendId);
}
