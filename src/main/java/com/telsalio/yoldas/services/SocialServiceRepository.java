/*
 * Wraps the remote social-service endpoints: friendship requests, friend listing and removal, and
 * two kinds of chat message. The constructor fixes one base address from the injected
 * ServiceHelper. Each public method then appends its own path and builds a JSON body carrying the
 * current user's id, user name, password and language code plus its own fields. It posts that body
 * synchronously and copies the JSON reply into a fresh OperationResult. Failures are never thrown
 * to the caller: they are logged, and the result is returned as filled so far.
 */
package com.telsalio.yoldas.services;

import android.content.Context;
import android.util.Log;

import com.telsalio.yoldas.dal.dao.Friend;
import com.telsalio.yoldas.dal.dao.FriendshipRequest;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.helpers.JSONHelper;
import com.telsalio.yoldas.helpers.LanguageHelper;
import com.telsalio.yoldas.helpers.ServiceHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sayfa adı: SocialServiceRepository
 * Sayfa fonksiyonu: Sayfa içerisinde sosyallik işlemlerinin web servis çağrılarının yapıldığı sınıftır.
 */

public class SocialServiceRepository implements ISocialServiceRepository {

    private Context _context = null;
    /**
     * Source of the server base address; it is read only once, in setServiceUrl, during
     * construction.
     */
    private ServiceHelper _serviceHelper = null;
    /**
     * Full prefix that every endpoint path is appended to; it stays null until setServiceUrl runs,
     * and each request method does nothing while it is null or empty.
     */
    private String _webServiceUrl = null;
    /**
     * Fixed path segment appended to the base address, so every call made here goes under this
     * sub-path.
     */
    private String _servicePrefix = "/social-service";

    public SocialServiceRepository(Context context, ServiceHelper serviceHelper) {
        _context = context;
        _serviceHelper = serviceHelper;
        // Runs only here, so the base address is captured at construction and a later change in
        // what ServiceHelper returns is not seen by this instance; a null serviceHelper makes the
        // constructor throw.
        this.setServiceUrl();
    }

    /**
     * Metot adı: setServiceUrl
     * Metot fonksiyonu: Request edilecek web sunucusunun url'ini set eden metottur.
     * Parametreler: Parametre bulunmamaktadır.
     */
    private void setServiceUrl()
    {
        // Example: a base of X yields X/social-service, and SendFriendshipRequestWithPhoneNumber
        // later posts to X/social-service/send-friendship-request.
        this._webServiceUrl = this._serviceHelper.GetServiceUrl() + this._servicePrefix;
    }

    /**
     * Metot adı: SendFriendshipRequestWithPhoneNumber
     * Metot fonksiyonu: Web servisi request ederek girilen telefon numarasına sahip kullanıcıları arkadaş ekleme request'ini atar.
     * Parametreler: String friendPhoneNumber
     */
    @Override
    public OperationResult SendFriendshipRequestWithPhoneNumber(String friendPhoneNumber) {
        // Created before the try so that something is always returned; when the address guard
        // fails or any step throws, the caller gets this object untouched since construction.
        OperationResult operationResult = new OperationResult();
        try
        {
            // Without a base address no request is made and nothing is logged; the caller only
            // sees the unfilled result.
            if(this._webServiceUrl != null && !this._webServiceUrl.isEmpty())
            {
                final String queryUrl = this._webServiceUrl + "/send-friendship-request";
                // A new client is made on each call; nothing is pooled or shared between methods.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);
                // The body is JSON and the server is asked to answer in JSON, because the reply is
                // parsed with JSONObject below.
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");
                JSONObject postData = new JSONObject();

                //İstek için veri kümesi oluşturulur.
                postData.put("UserId", UserHelper.GetUser().get_id());
                // The current user's id, user name and password go into every request body, so the
                // server authenticates each call from these fields; UserHelper.GetUser() is read
                // again for each field.
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("FriendPhoneNumber", friendPhoneNumber);
                postData.put("Language", LanguageHelper.GetLanguageCode());

                // The JSON text is encoded as UTF-8, so characters outside ASCII in any field
                // survive the transfer.
                StringEntity input = new StringEntity(postData.toString(), "UTF8");
                post.setEntity(input);

                // Blocks the calling thread until the server answers or the connection fails; a
                // network failure throws and ends up in the catch below.
                HttpResponse response = httpClient.execute(post);
                // The whole body is read into a string whatever the HTTP status code; a reply that
                // is not JSON makes the next line throw.
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject registerResult= new JSONObject(responseData);

                if(registerResult != null)
                {
                    // getBoolean and getString throw if the key is missing or has the wrong type;
                    // if ResultStatus parses but Message is absent, the status is already set when
                    // the exception is caught, so the caller sees a status with no message.
                    boolean resultStatus = registerResult.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);
                    String resultMessage = registerResult.getString("Message");
                    operationResult.set_message(resultMessage);
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, from building the body to parsing the reply, is swallowed here and
            // only logged under the tag yoldas; callers must judge success from the returned
            // result, not from an exception.
            Log.e("yoldas", e.getMessage(), e);
        }
        // Single exit point, reached alike on success, on a missing address and after a caught
        // exception.
        return operationResult;
    }

    /**
     * Metot adı: SendFriendshipRequestById
     * Metot fonksiyonu: Listeden seçilen arkadaşa arkadaş ekleme isteği gönderen metottur.
     * Parametreler: int friendId
     */
    @Override
    public OperationResult SendFriendshipRequestById(int friendId){
        // Follows the same request and reply flow as SendFriendshipRequestWithPhoneNumber; only
        // the endpoint and the way the friend is identified differ.
        OperationResult operationResult = new OperationResult();
        try
        {
            if(this._webServiceUrl != null && !this._webServiceUrl.isEmpty())
            {
                final String queryUrl = this._webServiceUrl + "/send-friendship-request-by-id";
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");
                JSONObject postData = new JSONObject();

                //İstek için veri kümesi oluşturulur.
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                // The target is named by its numeric id instead of a phone number; the value is
                // sent as given, with no range check on the client.
                postData.put("FriendId", friendId);
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity input = new StringEntity(postData.toString(), "UTF8");
                post.setEntity(input);

                HttpResponse response = httpClient.execute(post);
                String responseData = EntityUtils.toString(response.getEntity());
                // Reply handling matches the phone-number variant: both ResultStatus and Message
                // are copied, on success and on failure alike.
                JSONObject registerResult= new JSONObject(responseData);

                if(registerResult != null)
                {
                    boolean resultStatus = registerResult.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);
                    String resultMessage = registerResult.getString("Message");
                    operationResult.set_message(resultMessage);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("yoldas", e.getMessage(), e);
        }
        return operationResult;
    }

    /**
     * Metot adı: GetPendingFriendshipRequests
     * Metot fonksiyonu: Web servisi request ederek listeleme ekranında gösterilecek olan bekleyen istekleri bulan metottur.
     * Parametreler: Sadece web servisi tarafından authorize edebilmek için gereken parametreler mevcuttur.
     */
    @Override
    public OperationResult GetPendingFriendshipRequests() {
        // Takes no arguments; the body carries only the stored credentials and the language code.
        OperationResult operationResult = new OperationResult();
        try
        {
            if(this._webServiceUrl != null && !this._webServiceUrl.isEmpty())
            {
                final String queryUrl = this._webServiceUrl + "/get-pending-friendship-requests";
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");
                JSONObject postData = new JSONObject();

                //İstek için veri kümesi oluşturulur.
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity input = new StringEntity(postData.toString(), "UTF8");
                post.setEntity(input);

                HttpResponse response = httpClient.execute(post);
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject registerResult= new JSONObject(responseData);

                if(registerResult != null)
                {
                    boolean resultStatus = registerResult.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);

                    // The reply shape depends on the status: a failed call carries a Message and a
                    // successful one carries a ResultValue array. Only the field that matches the
                    // status is read, so a success leaves the message unset.
                    if (!resultStatus)
                    {
                        String resultMessage = registerResult.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                    else
                    {
                        // A missing or non-array ResultValue throws here and is logged, leaving
                        // ResultStatus already set to true but with no value.
                        JSONArray objectPendingFriendshipRequests = registerResult.getJSONArray("ResultValue");
                        List<FriendshipRequest> requestList = JSONHelper.ConvertJSONArrayToFriendshipRequestList(objectPendingFriendshipRequests);
                        // The converted list becomes the result value, so callers read the pending
                        // requests back from the OperationResult.
                        operationResult.set_resultValue(requestList);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("yoldas", e.getMessage(), e);
        }
        return operationResult;
    }

    /**
     * Metot adı: UpdateFriendshipRequestStatus
     * Metot fonksiyonu: Gelen arkadaşlık isteğini onaylamak veya reddetmek için kullanılacak metot.
     * Parametreler: int friendshipRequestId, int status
     */
    @Override
    public OperationResult UpdateFriendshipRequestStatus(int friendshipRequestId, int status) {
        // The status integer is sent unchanged, with no range check here, so its meaning is fixed
        // by the server; status and message are both copied from the reply.
        OperationResult operationResult = new OperationResult();
        try
        {
            if(this._webServiceUrl != null && !this._webServiceUrl.isEmpty())
            {
                final String queryUrl = this._webServiceUrl + "/update-friendship-request-status";
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");
                JSONObject postData = new JSONObject();

                //İstek için veri kümesi oluşturulur.
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("FriendshipRequestId", friendshipRequestId);
                // Sent under the key FriendshipRequestStatus, not Status; the server reads the
                // fields by these exact names.
                postData.put("FriendshipRequestStatus", status);
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity input = new StringEntity(postData.toString(), "UTF8");
                post.setEntity(input);

                HttpResponse response = httpClient.execute(post);
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject registerResult= new JSONObject(responseData);

                if(registerResult != null)
                {
                    boolean resultStatus = registerResult.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);
                    String resultMessage = registerResult.getString("Message");
                    operationResult.set_message(resultMessage);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("yoldas", e.getMessage(), e);
        }
        return operationResult;
    }

    /**
     * Metot adı: DeleteFriend
     * Metot fonksiyonu: Listedeki arkadaşı silmek için kullanılacak metot.
     * Parametreler: int friendId
     */
    @Override
    public OperationResult DeleteFriend(int friendId) {
        // Same flow as the other single-action calls: one POST, then status and message copied
        // from the reply.
        OperationResult operationResult = new OperationResult();
        try
        {
            if(this._webServiceUrl != null && !this._webServiceUrl.isEmpty())
            {
                // The path is delete-friendship, while the body names the friend by FriendId, the
                // same key SendFriendshipRequestById uses.
                final String queryUrl = this._webServiceUrl + "/delete-friendship";
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");
                JSONObject postData = new JSONObject();

                //İstek için veri kümesi oluşturulur.
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("FriendId", friendId);
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity input = new StringEntity(postData.toString(), "UTF8");
                post.setEntity(input);

                HttpResponse response = httpClient.execute(post);
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject registerResult= new JSONObject(responseData);

                if(registerResult != null)
                {
                    boolean resultStatus = registerResult.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);
                    String resultMessage = registerResult.getString("Message");
                    operationResult.set_message(resultMessage);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("yoldas", e.getMessage(), e);
        }
        return operationResult;
    }

    /**
     * Metot adı: GetFriends
     * Metot fonksiyonu: Listeleme ekranında mevcut arkadaşları çekmek için kullanılacak fonksiyon.
     * Parametreler: Sadece web serviste authorize edebilmek için gereken parametreler verilmiştir.
     */
    @Override
    public OperationResult GetFriends() {
        // Shares the two-branch reply handling of GetPendingFriendshipRequests, differing only in
        // the endpoint and in the element type built from ResultValue.
        OperationResult operationResult = new OperationResult();
        try
        {
            if(this._webServiceUrl != null && !this._webServiceUrl.isEmpty())
            {
                final String queryUrl = this._webServiceUrl + "/get-friends";
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");
                JSONObject postData = new JSONObject();

                //İstek için veri kümesi oluşturulur.
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity input = new StringEntity(postData.toString(), "UTF8");
                post.setEntity(input);

                HttpResponse response = httpClient.execute(post);
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject registerResult= new JSONObject(responseData);

                if(registerResult != null)
                {
                    boolean resultStatus = registerResult.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);

                    if (!resultStatus)
                    {
                        String resultMessage = registerResult.getString("Message");
                        operationResult.set_message(resultMessage);
                    }
                    else
                    {
                        JSONArray objectFriendList = registerResult.getJSONArray("ResultValue");
                        // JSONHelper turns the array into Friend objects; on a successful reply
                        // this list becomes the result value and no message is set.
                        List<Friend> friendList = JSONHelper.ConvertJSONArrayToFriendList(objectFriendList);
                        operationResult.set_resultValue(friendList);
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("yoldas", e.getMessage(), e);
        }
        return operationResult;
    }

    /**
     * Metot adı: SendChatMessage
     * Metot fonksiyonu: Sohbet penceresinden mesaj göndermek için kullanılacak fonksiyon.
     * Parametreler: int receiverId, String message
     */
    @Override
    public OperationResult SendChatMessage(int receiverId, String message) {
        // Posts one chat message; the receiver travels under FriendId, so the server addresses it
        // the same way as the friend-based calls.
        OperationResult operationResult = new OperationResult();
        try
        {
            if(this._webServiceUrl != null && !this._webServiceUrl.isEmpty())
            {
                final String queryUrl = this._webServiceUrl + "/send-chat-message";
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");
                JSONObject postData = new JSONObject();

                //İstek için veri kümesi oluşturulur.
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("FriendId", receiverId);
                // The text is put into the JSON as given; JSONObject escapes quotes and control
                // characters when the body is serialised, and a null message leaves the key out
                // entirely.
                postData.put("Message", message);
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity input = new StringEntity(postData.toString(), "UTF8");
                post.setEntity(input);

                HttpResponse response = httpClient.execute(post);
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject registerResult= new JSONObject(responseData);

                if(registerResult != null)
                {
                    boolean resultStatus = registerResult.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);
                    String resultMessage = registerResult.getString("Message");
                    operationResult.set_message(resultMessage);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("yoldas", e.getMessage(), e);
        }
        return operationResult;
    }

    /**
     * Metot adı: SendMapChatMessage
     * Metot fonksiyonu: Harita ekranındaki sohbetten mesaj göndermek için kullanılacak fonksiyon.
     * Parametreler: int receiverId, String message
     */
    @Override
    public OperationResult SendMapChatMessage(int receiverId, String message) {
        OperationResult operationResult = new OperationResult();
        try
        {
            if(this._webServiceUrl != null && !this._webServiceUrl.isEmpty())
            {
                // The body is identical to SendChatMessage's; only this endpoint path differs, so
                // the server, not the client, tells map chat from ordinary chat.
                final String queryUrl = this._webServiceUrl + "/send-map-message";
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost(queryUrl);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-Type", "application/json");
                JSONObject postData = new JSONObject();

                //İstek için veri kümesi oluşturulur.
                postData.put("UserId", UserHelper.GetUser().get_id());
                postData.put("UserName", UserHelper.GetUser().get_userName());
                postData.put("Password", UserHelper.GetUser().get_password());
                postData.put("FriendId", receiverId);
                postData.put("Message", message);
                postData.put("Language", LanguageHelper.GetLanguageCode());

                StringEntity input = new StringEntity(postData.toString(), "UTF8");
                post.setEntity(input);

                HttpResponse response = httpClient.execute(post);
                String responseData = EntityUtils.toString(response.getEntity());
                JSONObject registerResult= new JSONObject(responseData);

                if(registerResult != null)
                {
                    boolean resultStatus = registerResult.getBoolean("ResultStatus");
                    operationResult.set_resultStatus(resultStatus);
                    String resultMessage = registerResult.getString("Message");
                    operationResult.set_message(resultMessage);
                }
            }
        }
        catch (Exception e)
        {
            Log.e("yoldas", e.getMessage(), e);
        }
        return operationResult;
    }
}
