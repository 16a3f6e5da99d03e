/*
 * Declares the remote calls for road entries, accounts and user settings. Road entry lookups take
 * a position, a notification radius and a maximum count and return plain lists, and the paged form
 * adds a starting entry id. Account calls return a User, a boolean or an OperationResult depending
 * on the method, so callers check each result kind differently. GetCityNameByLatLng maps
 * coordinates to a city name.
 */
package com.telsalio.yoldas.services;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.UserSetting;

import java.util.List;

public interface IRestRepositoryService {
    OperationResult VerifyRoadEntry(RoadEntry roadEntry);
    OperationResult AddNewRoadEntry(RoadEntry roadEntry);
    OperationResult DeleteRoadEntry(RoadEntry roadEntry);
    List<RoadEntry> GetRoadEntries(double latitude, double longitude, int notificationRadius, int totalEntryCount);
    /**
     * Like GetRoadEntries, with an added fromRoadEntryId argument.
     */
    List<RoadEntry> GetRoadEntriesWithPaging(double latitude, double longitude, int notificationRadius, int fromRoadEntryId, int totalEntryCount);
    User login(String userName, String password);
    User signUp(User user);
    boolean ChangeUserPassword(String oldPassword, String newPassword);
    boolean ResetUserPassword(String userMail);
    boolean CheckIfUserNameAlreadyExists(int userId, String userName);
    boolean CheckIfEmailAlreadyExists(int userId, String email);
    boolean UpdateUserSettings(UserSetting userSetting);
    String GetCityNameByLatLng(double latitude, double longitude);
    OperationResult UpdateUserProfile(String oldUserName, String password, String name, String surname, String newUserName, String newEmail, int countryId, String phoneNumber);
    OperationResult LoginWithFacebook(String facebookId, String firstName,String lastName,String email);

    boolean UpdateUserGCMRegId(UserSetting userSetting);
}
