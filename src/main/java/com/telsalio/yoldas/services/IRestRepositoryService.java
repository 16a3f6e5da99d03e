package com.telsalio.yoldas.services;

import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.UserSetting;

import java.util.List;

/**
 * Return types differ: OperationResult, boolean, lists and entities. Each method therefore signals
 * failure in its own way.
 */
public interface IRestRepositoryService {
    OperationResult VerifyRoadEntry(RoadEntry roadEntry);
    OperationResult AddNewRoadEntry(RoadEntry roadEntry);
    OperationResult DeleteRoadEntry(RoadEntry roadEntry);
    List<RoadEntry> GetRoadEntries(double currentLatitude, double currentLongitude, int page, int pageSize);
    /**
     * Like GetRoadEntries, with an added distance argument.
     */
    List<RoadEntry> GetRoadEntriesWithPaging(double currentLatitude, double currentLongitude, int page, int pageSize, int distance);
    User login(String userName, String password);
    User signUp(User user);
    boolean ChangeUserPassword(String userName, String newPassword);
    boolean ResetUserPassword(String userMail);
    boolean CheckIfUserNameAlreadyExists(int userId, String userName);
    boolean CheckIfEmailAlreadyExists(int userId, String email);
    boolean UpdateUserSettings(UserSetting userSetting);
    String GetCityNameByLatLng(double latitude, double longitude);
    /**
     * The old user name and password are passed together with the new profile values.
     */
    OperationResult UpdateUserProfile(String oldUserName, String oldPassword, String userName, String firstName, String lastName, String email, int avatarId, String password);
    OperationResult LoginWithFacebook(String fbUserName, String email,String userName,String identifier);

    boolean UpdateUserGCMRegId(UserSetting userSetting);
}
