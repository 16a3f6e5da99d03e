/*
 * Runs the main map screen: a map showing road-report markers and markers for other online users,
 * with dialogs to add, verify, delete and refresh reports and to message or befriend users.
 * onCreate reads the intent's MapOperation to pick the starting camera, then builds the map, both
 * menus and a one-shot GetRoadEntriesTask. onMapLoaded moves the camera there and, for the DEFAULT
 * operation, loads entries. Every marker is tracked in _markerList, which maps it to its RoadEntry
 * or MapUserObject and is shared with the info-window adapter, the menus and the task callbacks.
 * Two self-restarting timers send the device location and refresh online users, and EventBus
 * delivers chat messages between onResume and onPause.
 */
package com.telsalio.yoldas;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.telsalio.yoldas.Interfaces.AsyncMapResponseClient;
import com.telsalio.yoldas.adapters.CustomMapInfoViewEntryWindowAdapter;
import com.telsalio.yoldas.dal.dao.ChatMessage;
import com.telsalio.yoldas.entities.MapObject;
import com.telsalio.yoldas.entities.MapUserObject;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.User;
import com.telsalio.yoldas.entities.constants.ChatMessageType;
import com.telsalio.yoldas.entities.enums.MapObjectType;
import com.telsalio.yoldas.entities.enums.RoadEntryType;
import com.telsalio.yoldas.helpers.AppConstants;
import com.telsalio.yoldas.helpers.ChatMessageNotificationHelper;
import com.telsalio.yoldas.helpers.DataHelper;
import com.telsalio.yoldas.helpers.GPSHelper;
import com.telsalio.yoldas.helpers.MapHelper;
import com.telsalio.yoldas.helpers.MapOperation;
import com.telsalio.yoldas.helpers.PreferenceHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for every map callback it registers in initializeMap. It is also the
 * AsyncMapResponseClient that GetRoadEntriesTask reports to through its delegate field.
 */
public class MainMapActivity extends BaseActionBarActivity implements
        OnCameraChangeListener,
        OnMapLoadedCallback,
        OnMapClickListener,
        OnMapLongClickListener,
        OnMyLocationChangeListener,
        OnMarkerClickListener,
        OnMyLocationButtonClickListener,
        AsyncMapResponseClient {
    /**
     * Filled once by initializeMap. setCameraPosition and addMarker call initializeMap first when
     * it is still null.
     */
    GoogleMap _map = null;
    LocationManager _locationManager = null;
    CustomMapInfoViewEntryWindowAdapter _mapInfoViewEntryWindowAdapter = null;
    /**
     * The marker last tapped, or the entry marker opened for VIEW_ENTRY. A tap on empty map sets
     * it back to null. The menu button and the verify, delete, message and friendship handlers all
     * look it up in _markerList to find what it stands for.
     */
    Marker _selectedMarker = null;
    /**
     * Holds the marker created by the latest successful AddNewRoadEntryTask.
     */
    Marker _lastAddedMarker = null;
    /**
     * Kept in a field so that AddNewRoadEntryTask can dismiss the dialog once the server accepts
     * the entry; a failed add leaves it open.
     */
    Dialog _newRoadEntryDialog = null;
    Button _btnDeleteRoadEntry = null;
    Button _btnRefreshRoadEntries = null;
    RoadEntry _roadEntry = null;
    /**
     * Maps each marker on the map to the RoadEntry or MapUserObject it shows. The info-window
     * adapter holds this same map, so an entry must be put here before its info window can find
     * it. processRoadEntriesAsync clears it together with the map, while user markers are diffed
     * in place by processOnlineMapUsersResult.
     */
    HashMap<Marker, MapObject> _markerList = new HashMap<Marker, MapObject>();
    /**
     * Read from the intent extra "MapOperation" and compared with the MapOperation constants. It
     * stays 0 when the intent carries no extras.
     */
    private int _mapOperation = 0;
    /**
     * The road entry type picked in the new-entry dialog, or the viewed entry's type for
     * VIEW_ENTRY. The submit handler treats 0 as nothing picked, and a successful add sets it back
     * to 0.
     */
    private int _newEntryObjectType = 0;
    /**
     * Starting camera target and zoom chosen by setInitialValues and applied in onMapLoaded.
     * onMyLocationChange later reuses _initialZoomLevel for every fix.
     */
    double _initialLat = 0;
    double _initialLng = 0;
    float _initialZoomLevel = 0;
    Location _location = null;
    /**
     * Prepared by initializeRoadEntriesAsyncTask and replaced after each run. The refresh handler
     * rewrites its public fields before executing it.
     */
    GetRoadEntriesTask _roadEntriesTask = null;
    private InterstitialAd _interstitialAdd = null;
    /**
     * Set once an interstitial has been shown. After that, showAd does nothing for the rest of
     * this activity instance, and that includes reloading the banner.
     */
    private boolean _addShown = false;
    /**
     * Last location sent to the server and when it was sent. updateUserLocation uses both to skip
     * sends that are too close in distance and time.
     */
    Location _lastUpdatedUserLocation = null;
    long _lastLocationUpdateTimeMS = 0;
    CountDownTimer _locationUpdateTimer = null;
    /**
     * False until onMapLoaded. Camera changes before that do not start online-user queries.
     */
    boolean _isMapLoaded = false;
    /**
     * Map center and time of the last online-user query, which getOnlineUsers uses to throttle
     * requests.
     */
    Location _lastOnlineUsersQueryLocation = null;
    long _lastOnlineUsersQueryTimeMS = 0;
    CountDownTimer _onlineUsersQueryTimer = null;
    /**
     * True from GetOnlineUsersTask's constructor until its onPostExecute, so getOnlineUsers never
     * starts a second query while one is in flight.
     */
    boolean _queryingOnlineUsers = false;
    Button _btnShowMapMenuDialog = null;
    Dialog _roadEntryMenuDialog = null;
    Dialog _onlineUserMenuDialog = null;
    /**
     * Obtained on first use by vibrateMessageReceived and reused after that.
     */
    private Vibrator _vibrator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_map);

        // Order matters. setInitialValues may add the VIEW_ENTRY marker, and addMarker creates the
        // map itself if needed. initializeRoadEntriesAsyncTask reads the _initialLat and
        // _initialLng it sets. An exception at any step skips all later steps and is only logged.
        try {
            initializeUIControls();
            setInitialValues();
            initializeMap();
            initializeLocationManager();
            initializeRoadEntryMenuDialog();
            initializeOnlineUserMenuDialog();
            initializeRoadEntriesAsyncTask();
        } catch (Exception ex) {
            Log.d("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Only the menu button is cached; animateMapObjectMenuButton shakes it whenever a marker is
     * tapped.
     */
    private void initializeUIControls() {
        _btnShowMapMenuDialog = (Button) findViewById(R.id.btnShowMapMenuDialog);
    }

    /**
     * Builds the task centered on the initial camera target. The radius is the user's notification
     * radius setting and 10 is passed as the result count. It is also called from the task's
     * onPostExecute, so a fresh, unexecuted task is always ready for the refresh button.
     */
    private void initializeRoadEntriesAsyncTask() {
        _roadEntriesTask = new GetRoadEntriesTask(
                this,
                _initialLat,
                _initialLng,
                UserHelper.GetUser().get_settings().get_notificationRadius(),
                10);
        // Routes results to this activity's processRoadEntriesAsync.
        _roadEntriesTask.delegate = this;
    }

    /**
     * Shows an interstitial only when the time since the last one shown exceeds
     * AppConstants.INTERSTATIAL_ADD_SHOW_INTERVAL; otherwise it loads the banner straight away.
     * When an interstitial is requested, the banner loads only after it is closed. If the
     * interstitial fails to load, no banner is loaded by this method.
     */
    private void showAd() {
        if (!_addShown) {
            // The default 0 makes the elapsed time equal to the current epoch milliseconds, so on
            // a first run the interval check passes.
            long addLastShownTimeMS = PreferenceHelper.GetPreferences().getLong("AddLastShownTimeMS", 0);

            //15dk add göster
            if (System.currentTimeMillis() - addLastShownTimeMS > AppConstants.INTERSTATIAL_ADD_SHOW_INTERVAL) {
                _interstitialAdd = new InterstitialAd(this);
                _interstitialAdd.setAdUnitId(getString(R.string.transform_ad_unit_id));

                AdRequest adRequest = new AdRequest.Builder().build();

                _interstitialAdd.loadAd(adRequest);
                // The ad is shown from onAdLoaded, and only then are the time and _addShown
                // recorded. The interval therefore counts from when an ad was actually displayed,
                // not from when it was requested.
                _interstitialAdd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        _interstitialAdd.show();
                        _addShown = true;
                        PreferenceHelper.GetPreferences()
                                .edit()
                                .putLong("AddLastShownTimeMS", System.currentTimeMillis())
                                .apply();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        showBannerAdd();
                    }
                });
            } else {
                showBannerAdd();
            }
        }
    }

    /**
     * Loads the banner and pads the top of the map by twice the banner's measured height; for
     * example, a measured height of 150 px gives 300 px of padding. Before the view has been laid
     * out, getMeasuredHeight returns 0, which means no padding.
     */
    private void showBannerAdd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        if (_map != null) {
            int paddingTop = 2 * mAdView.getMeasuredHeight();
            _map.setPadding(0, paddingTop, 0, 0);
        }
    }

    /**
     * Builds the road entry menu once; each press of the menu button only shows it again. The
     * delete and refresh buttons are kept in fields because refresh is disabled while loading and
     * is re-enabled by GetRoadEntriesTask.
     */
    private void initializeRoadEntryMenuDialog() {
        _roadEntryMenuDialog = new Dialog(this, R.style.MapRoadEntryMenuDialogAnim);
        _roadEntryMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns the view without attaching it; setContentView then
        // attaches it to the dialog.
        View dialogView = mInflater.inflate(R.layout.map_road_entry_menu_dialog_layout, null, false);

        _roadEntryMenuDialog.setCanceledOnTouchOutside(true);
        _roadEntryMenuDialog.setContentView(dialogView);
        _roadEntryMenuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Changes the window's layout attributes so the menu sits at the bottom center of the
        // screen instead of centered.
        _roadEntryMenuDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        Button btnMainMapAddNewEntry = (Button) _roadEntryMenuDialog.findViewById(R.id.btnMainMapAddNewEntry);
        btnMainMapAddNewEntry.setOnClickListener(_btnAddNewRoadEntryClickListener);

        Button btnMainMapVerifyRoadEntry = (Button) _roadEntryMenuDialog.findViewById(R.id.btnMainMapVerifyRoadEntry);
        btnMainMapVerifyRoadEntry.setOnClickListener(_btnVerifyRoadEntryClickListener);

        _btnDeleteRoadEntry = (Button) _roadEntryMenuDialog.findViewById(R.id.btnMainMapDeleteRoadEntry);
        _btnDeleteRoadEntry.setOnClickListener(_btnDeleteRoadEntryClickListener);

        _btnRefreshRoadEntries = (Button) _roadEntryMenuDialog.findViewById(R.id.btnMainMapRefreshRoadEntries);
        _btnRefreshRoadEntries.setOnClickListener(_btnRefreshRoadEntriesClickListener);

        Button btnCloseMapRoadEntryMenuDialog = (Button) _roadEntryMenuDialog.findViewById(R.id.btnCloseMapRoadEntryMenuDialog);
        btnCloseMapRoadEntryMenuDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _roadEntryMenuDialog.dismiss();
            }
        });
    }

    /**
     * Builds the menu shown for a selected user marker, offering a map chat message or a
     * friendship request to that user.
     */
    private void initializeOnlineUserMenuDialog() {
        _onlineUserMenuDialog = new Dialog(this, R.style.MapRoadEntryMenuDialogAnim);
        _onlineUserMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = mInflater.inflate(R.layout.map_online_user_menu_dialog_layout, null, false);

        _onlineUserMenuDialog.setCanceledOnTouchOutside(true);
        _onlineUserMenuDialog.setContentView(dialogView);
        _onlineUserMenuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        _onlineUserMenuDialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        Button btnSendMessage = (Button) _onlineUserMenuDialog.findViewById(R.id.btnSendMessage);
        btnSendMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // A selected marker that maps to a road entry, or to nothing, fails the
                // MapUserObject check. The click then does nothing and the menu stays open.
                if (_selectedMarker != null) {
                    MapObject mapObject = _markerList.get(_selectedMarker);

                    if (mapObject != null && mapObject instanceof MapUserObject) {
                        _onlineUserMenuDialog.dismiss();
                        MapUserObject mapUser = (MapUserObject) mapObject;
                        initializeMapChatSendMessageDialog(mapUser);
                    }
                } else {
                    _visualizerService.showUserNotification(
                            MainMapActivity.this,
                            getString(R.string.warn_message_user_selection),
                            getString(R.string.warn_message_user_selection_send_map_message));
                }
            }
        });


        Button btnSendFriendshipRequest = (Button) _onlineUserMenuDialog.findViewById(R.id.btnSendFriendshipRequest);
        btnSendFriendshipRequest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_selectedMarker != null) {
                    MapObject mapObject = _markerList.get(_selectedMarker);

                    if (mapObject != null && mapObject instanceof MapUserObject) {
                        _onlineUserMenuDialog.dismiss();
                        MapUserObject mapUser = (MapUserObject) mapObject;

                        if (mapUser != null && mapUser.getUser() != null) {
                            sendFriendshipRequest(mapUser);
                        }
                    }
                } else {
                    _visualizerService.showUserNotification(
                            MainMapActivity.this,
                            getString(R.string.warn_message_user_selection),
                            getString(R.string.warn_message_user_selection_send_friendship_request));
                }
            }
        });

        Button btnCloseMapOnlineUserMenuDialog = (Button) _onlineUserMenuDialog.findViewById(R.id.btnCloseMapOnlineUserMenuDialog);
        btnCloseMapOnlineUserMenuDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _onlineUserMenuDialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation in a dialog that an outside touch does not close. Only OK starts
     * SendFriendshipRequestTask with the other user's id; Cancel just closes the dialog.
     */
    private void sendFriendshipRequest(final MapUserObject mapUser) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.custom_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        // The title joins the localized prompt and the user name, for example "<prompt> : alice".
        txtTitle.setText(getString(R.string.dialog_message_add_friend) + " : " + mapUser.getUser().get_userName());

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_dialog_message);
        txtMessage.setText(getString(R.string.dialog_message_add_friend_question));

        Button btnOk = (Button) dialog.findViewById(R.id.btn_custom_dialog_ok);
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new SendFriendshipRequestTask(
                        MainMapActivity.this,
                        mapUser.getUserId()).execute();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_custom_dialog_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Vibrates once, briefly, when a map chat message arrives. A device without a vibrator, or any
     * error, only skips the vibration.
     */
    private void vibrateMessageReceived() {
        try {
            if (_vibrator == null) {
                _vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }

            if (_vibrator != null && _vibrator.hasVibrator()) {
                // In a vibration pattern the first value is the initial delay and the second is
                // the on-time. This waits 50 ms and vibrates for 100 ms, and a repeat index of -1
                // plays it once.
                long[] pattern = {50, 100};
                _vibrator.vibrate(pattern, -1);
            }
        } catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
    }

    /**
     * EventBus subscriber registered with priority 1 in onResume. Because the method is named
     * onEvent, EventBus calls it on the thread that posted the message. Any other message type is
     * turned into a regular chat notification.
     */
    public void onEvent(ChatMessage message) {
        // Map chat messages are consumed here and not delivered further
        if (message.getMessageType() == ChatMessageType.MAP_CHAT_MESSAGE) {
            EventBus.getDefault().cancelEventDelivery(message);
            handleReceivedMapChatMessage(message);
        } else {
            ChatMessageNotificationHelper.sendChatMessageNotification(message, this);
        }
    }

    /**
     * Dialogs and views must be touched on the main thread, while the event may arrive on a
     * background posting thread, so the work is posted with runOnUiThread.
     */
    private void handleReceivedMapChatMessage(final ChatMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initializeMapChatMessageReceivedDialog(message);
                vibrateMessageReceived();
            }
        });
    }

    /**
     * Builds a new dialog for each received map message, so several can stack. Reply swaps the
     * button row for the reply box. Send builds a ChatMessage addressed to the original sender,
     * saves it and starts SendMessageTask.
     */
    private void initializeMapChatMessageReceivedDialog(final ChatMessage message) {
        final Dialog _mapChatMessageDialog = new Dialog(this, R.style.MapRoutePlaceNamesDialogSlideAnim);
        _mapChatMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = mInflater.inflate(R.layout.map_chat_message_dialog_layout, null, false);

        _mapChatMessageDialog.setCanceledOnTouchOutside(false);
        _mapChatMessageDialog.setContentView(dialogView);
        _mapChatMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMapChatMessageParticipant = (TextView) _mapChatMessageDialog.findViewById(R.id.tvMapChatMessageParticipant);
        tvMapChatMessageParticipant.setText(message.getSenderName() + " " + message.getSenderSurname() + " " + getString(R.string.lbl_sent_you_a_message));

        TextView tvReceivedMessage = (TextView) _mapChatMessageDialog.findViewById(R.id.tvReceivedMessage);
        tvReceivedMessage.setText(getString(R.string.lbl_received_message) + " " + message.getMessage());

        final LinearLayout llReceivedMessageButtonsContainer = (LinearLayout) _mapChatMessageDialog.findViewById(R.id.llReceivedMessageButtonsContainer);
        final RelativeLayout rlChatMessageReplyContainer = (RelativeLayout) _mapChatMessageDialog.findViewById(R.id.rlChatMessageReplyContainer);
        // The reply area stays hidden until Reply is tapped.
        rlChatMessageReplyContainer.setVisibility(View.GONE);

        Button btnMapChatDialogReply = (Button) _mapChatMessageDialog.findViewById(R.id.btnMapChatDialogReply);
        btnMapChatDialogReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                llReceivedMessageButtonsContainer.setVisibility(View.GONE);
                rlChatMessageReplyContainer.setVisibility(View.VISIBLE);
            }
        });

        Button btnCloseReceivedMessageDialog = (Button) _mapChatMessageDialog.findViewById(R.id.btnCloseReceivedMessageDialog);
        btnCloseReceivedMessageDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _mapChatMessageDialog.dismiss();
            }
        });

        Button btnCloseSendMessageDialog = (Button) _mapChatMessageDialog.findViewById(R.id.btnCloseSendMessageDialog);
        btnCloseSendMessageDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _mapChatMessageDialog.dismiss();
            }
        });

        final EditText etMessage = (EditText) _mapChatMessageDialog.findViewById(R.id.etMessage);

        final Button btnSendMessage = (Button) _mapChatMessageDialog.findViewById(R.id.btnSendMessage);
        // The received message is stored as the button's tag, and the click handler reads the
        // reply target back from it.
        btnSendMessage.setTag(message);
        btnSendMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rejects text that is empty after trimming; for example, "   " trims to "". A
                // warning is shown and the dialog stays open.
                if (etMessage.getText().toString() == null ||
                        (etMessage.getText().toString() != null && etMessage.getText().toString().trim().isEmpty())) {

                    _visualizerService.showUserNotification(
                            MainMapActivity.this,
                            getString(R.string.message),
                            getString(R.string.warn_message_empty_message));

                    return;
                }

                ChatMessage receivedMessage = (ChatMessage) view.getTag();

                if (receivedMessage != null) {
                    _mapChatMessageDialog.dismiss();

                    ChatMessage newMessage = new ChatMessage();
                    newMessage.setSenderId(UserHelper.GetUser().get_id());
                    newMessage.setReceiverId(receivedMessage.getSenderId());
                    newMessage.setMessage(etMessage.getText().toString().trim());
                    newMessage.setOnTime(new Date());
                    newMessage.setIsRead(true);
                    // Saved through ChatMessage.save() before the send task starts. A failed send
                    // only shows a notification and does not undo the save.
                    newMessage.save();

                    new SendMessageTask(
                            MainMapActivity.this,
                            newMessage).execute();
                }
            }
        });

        _mapChatMessageDialog.show();
    }

    /**
     * Reuses the received-message layout for sending to a chosen user. The received text and its
     * button row are hidden, leaving the recipient line and the input controls.
     */
    private void initializeMapChatSendMessageDialog(final MapUserObject mapUser) {
        final Dialog _mapChatMessageDialog = new Dialog(this, R.style.MapRoutePlaceNamesDialogSlideAnim);
        _mapChatMessageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = mInflater.inflate(R.layout.map_chat_message_dialog_layout, null, false);

        _mapChatMessageDialog.setCanceledOnTouchOutside(false);
        _mapChatMessageDialog.setContentView(dialogView);
        _mapChatMessageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView tvMapChatMessageParticipant = (TextView) _mapChatMessageDialog.findViewById(R.id.tvMapChatMessageParticipant);
        tvMapChatMessageParticipant.setText(mapUser.getUser().get_userName() + " " + getString(R.string.lbl_send_message_to));

        TextView tvReceivedMessage = (TextView) _mapChatMessageDialog.findViewById(R.id.tvReceivedMessage);
        tvReceivedMessage.setVisibility(View.GONE);

        final LinearLayout llReceivedMessageButtonsContainer = (LinearLayout) _mapChatMessageDialog.findViewById(R.id.llReceivedMessageButtonsContainer);
        llReceivedMessageButtonsContainer.setVisibility(View.GONE);

        Button btnCloseSendMessageDialog = (Button) _mapChatMessageDialog.findViewById(R.id.btnCloseSendMessageDialog);
        btnCloseSendMessageDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                _mapChatMessageDialog.dismiss();
            }
        });

        final EditText etMessage = (EditText) _mapChatMessageDialog.findViewById(R.id.etMessage);

        final Button btnSendMessage = (Button) _mapChatMessageDialog.findViewById(R.id.btnSendMessage);
        // The target user is stored as the button's tag, and the handler reads the receiver id
        // back from it.
        btnSendMessage.setTag(mapUser);
        btnSendMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming is refused with a warning, and the dialog
                // stays open.
                if (etMessage.getText().toString() == null ||
                        (etMessage.getText().toString() != null && etMessage.getText().toString().trim().isEmpty())) {

                    _visualizerService.showUserNotification(MainMapActivity.this, getString(R.string.message), getString(R.string.warn_message_empty_message));
                    return;
                }

                MapUserObject mapUserObjectReceiver = (MapUserObject) view.getTag();

                if (mapUserObjectReceiver != null) {
                    _mapChatMessageDialog.dismiss();

                    ChatMessage newMessage = new ChatMessage();
                    newMessage.setSenderName(mapUser.getUser().get_name());
                    newMessage.setSenderSurname(mapUser.getUser().get_surname());
                    newMessage.setSenderId(UserHelper.GetUser().get_id());
                    newMessage.setReceiverId(mapUserObjectReceiver.getUserId());
                    newMessage.setMessage(etMessage.getText().toString().trim());
                    newMessage.setOnTime(new Date());
                    newMessage.setIsRead(true);
                    newMessage.save();

                    new SendMessageTask(MainMapActivity.this, newMessage).execute();
                }
            }
        });

        _mapChatMessageDialog.show();
    }

    /**
     * With nothing selected, opens the road entry menu, whose add and refresh actions need no
     * selection. Otherwise the menu is chosen by the selected object's type. A selected marker
     * that is no longer in _markerList, for example after a refresh cleared the map, opens
     * nothing.
     */
    public void onbtnShowMapMenuDialogClicked(View view) {
        if (_selectedMarker == null) {
            _roadEntryMenuDialog.show();
        } else {
            MapObject mapObject = _markerList.get(_selectedMarker);

            if (mapObject != null) {
                if (mapObject.getType() == MapObjectType.ROAD_ENTRY) {
                    _roadEntryMenuDialog.show();
                } else if (mapObject.getType() == MapObjectType.USER) {
                    _onlineUserMenuDialog.show();
                }
            }
        }
    }

    /**
     * Priority 1 makes this subscriber run before default-priority ones, so onEvent can cancel map
     * chat messages before they reach others. Calling the two periodic methods again restarts the
     * countdowns of timers that already exist.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this, 1);
        initializeMap();
        doPeriodicUserLocationCheck();
        doPeriodicOnlineUsersQuery();
    }

    /**
     * Only the EventBus subscription ends here; both timers keep running until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tells the server the user is offline and stops both timers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        makeUserOffline();
        stopPeriodicUserLocationUpdate();
        stopPeriodicOnlineUsersQuery();
    }

    /**
     * Picks the starting camera from the MapOperation. Without extras, the coordinates stay 0 and
     * the check at the end replaces them with the app defaults. That check also replaces any pair
     * in which either value is 0 or negative; for example, (0.0, 28.9) falls back because the
     * latitude is 0.
     */
    private void setInitialValues() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _mapOperation = extras.getInt("MapOperation");

            if (_mapOperation == MapOperation.DEFAULT) {
                _initialLat = UserHelper.GetUser().get_settings().get_defaultLocationLatitude();
                _initialLng = UserHelper.GetUser().get_settings().get_defaultLocationLongitude();
                _initialZoomLevel = AppConstants.USER_DEFAULT_LOCATION_ZOOM_LEVEL;
            } else if (_mapOperation == MapOperation.CREATE_NEW_ENTRY) {
                _initialLat = UserHelper.GetUser().get_settings().get_defaultLocationLatitude();
                _initialLng = UserHelper.GetUser().get_settings().get_defaultLocationLongitude();
                _initialZoomLevel = AppConstants.ADD_NEW_ROAD_ENTRY_ZOOM_LEVEL;
            } else if (_mapOperation == MapOperation.VIEW_ENTRY) {
                // VIEW_ENTRY expects DataHelper.ShowOnMapRoadEntry to hold the entry to show.
                _roadEntry = DataHelper.ShowOnMapRoadEntry;
                _initialLat = _roadEntry.get_latitude();
                _initialLng = _roadEntry.get_longitude();
                _initialZoomLevel = AppConstants.VIEW_ROAD_ENTRY_ZOOM_LEVEL;
                _newEntryObjectType = _roadEntry.get_entryType();

                // The marker is added before the map has loaded. The camera still moves to it
                // later, in onMapLoaded.
                Marker marker = addMarker(new LatLng(_roadEntry.get_latitude(), _roadEntry.get_longitude()), MapObjectType.ROAD_ENTRY, _newEntryObjectType, true);
                _markerList.put(marker, _roadEntry);
                marker.showInfoWindow(); // again: the info window adapter finds the entry only now
                // Selecting it lets the menu button act on this entry immediately.
                _selectedMarker = marker;
            } else {
                //Default konum
                _initialLat = AppConstants.DEFAULT_LATITUDE;
                _initialLng = AppConstants.DEFAULT_LONGITUDE;
                _initialZoomLevel = AppConstants.DEFAULT_ZOOM_LEVEL;
            }
        }

        //Konum geçerli mi kontrolü
        if (_initialLat <= 0 || _initialLng <= 0) {
            //Default konum
            _initialLat = AppConstants.DEFAULT_LATITUDE;
            _initialLng = AppConstants.DEFAULT_LONGITUDE;
            _initialZoomLevel = AppConstants.DEFAULT_ZOOM_LEVEL;
        }
    }

    /**
     * Runs the setup only while _map is null. It wires every map listener to this activity and
     * installs the info-window adapter. It is called from onCreate and onResume, and lazily from
     * setCameraPosition and addMarker.
     */
    private void initializeMap() {
        try {
            if (_map == null) {
                // getMap() returns null when the map is not available.
                _map = ((MapFragment) getFragmentManager().findFragmentById(R.id.mapView)).getMap();

                if (_map == null) {
                    Toast.makeText(getApplicationContext(), "Error creating map", Toast.LENGTH_SHORT).show();
                }

                _map.setMyLocationEnabled(true);
                _map.getUiSettings().setMyLocationButtonEnabled(true);
                _map.getUiSettings().setCompassEnabled(true);
                _map.getUiSettings().setRotateGesturesEnabled(true);
                _map.setOnMapLoadedCallback(this);
                _map.setOnMapClickListener(this);
                _map.setOnMapLongClickListener(this);
                _map.setOnMarkerClickListener(this);
                _map.setOnMyLocationButtonClickListener(this);
                _map.setOnCameraChangeListener(this);
                // The adapter receives the same _markerList instance, so later puts and removes
                // are visible to it when it renders info windows.
                _mapInfoViewEntryWindowAdapter = new CustomMapInfoViewEntryWindowAdapter(
                        getApplicationContext(),
                        _map,
                        getLayoutInflater(),
                        _markerList);

                _map.setInfoWindowAdapter(_mapInfoViewEntryWindowAdapter);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Created lazily; onMyLocationButtonClick calls it again before its GPS check.
     */
    private void initializeLocationManager() {
        if (_locationManager == null) {
            _locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        }
    }

    /**
     * Animates the camera to the target at the given zoom, creating the map first if needed.
     */
    private void setCameraPosition(LatLng latLng, float zoomLevel) {
        if (_map == null) {
            initializeMap();
        }

        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoomLevel).build();
        _map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * The icon comes from MapHelper.GetMarkerImageId(type, imageId). Road entries pass their entry
     * type as the image id, and users pass 0. The marker is not put into _markerList here; each
     * caller does that with the object it belongs to.
     */
    private Marker addMarker(LatLng latLng, int mapObjectType, int markerImageId, boolean showInfoWindow) {
        if (_map == null) {
            initializeMap();
        }

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .title("Hello Maps");
        markerOptions.icon(BitmapDescriptorFactory.fromResource(MapHelper.GetMarkerImageId(mapObjectType, markerImageId)));

        Marker marker = _map.addMarker(markerOptions);

        if (showInfoWindow) marker.showInfoWindow();

        return marker;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for the four items handled here; any other item is left to the base class.
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.menu_user_profile) {
            Intent intent = new Intent(this, UserProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_change_password) {
            Intent intent = new Intent(this, ChangePassword.class);
            startActivity(intent);
        } else if (id == R.id.menu_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_logout) {
            logOut();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Every camera move after load asks for online users; getOnlineUsers itself skips the request
     * when nothing relevant has changed.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (_isMapLoaded) {
            getOnlineUsers();
        }
    }

    @Override
    public void onMapLoaded() {
        // Moves to the position chosen by setInitialValues. Only DEFAULT loads entries
        // automatically. A load would clear the map through processRoadEntriesAsync, including the
        // VIEW_ENTRY marker.
        setCameraPosition(new LatLng(_initialLat, _initialLng), _initialZoomLevel);

        if (_mapOperation == MapOperation.DEFAULT) {
            refreshRoadEntries();
        }

        showAd();
        // Set here, so online-user queries start only once the map has loaded.
        _isMapLoaded = true;
        checkIfGPSEnabledAndShowNotification();
    }

    private void checkIfGPSEnabledAndShowNotification() {
        if (!GPSHelper.IsGPSEnabled(_locationManager)) {
            _visualizerService.showToastUserNotification(
                    getString(R.string.dialog_message_gps_service),
                    getString(R.string.dialog_message_gps_disabled));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Clearing the selection makes the menu button open the road entry menu again.
        _selectedMarker = null;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // A long press opens the new-entry dialog for the pressed point.
        showNewEntryDialog(latLng);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker behavior, which centers the marker and
        // opens its info window.
        _selectedMarker = marker;
        animateMapObjectMenuButton();
        return false;
    }

    private void animateMapObjectMenuButton() {
        Animation animShake = AnimationUtils.loadAnimation(this, R.anim.map_menu_button_shake_animation);
        _btnShowMapMenuDialog.startAnimation(animShake);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returns false so the map still centers on the device location. When GPS is off, it first
        // offers to open the location settings.
        initializeLocationManager();
        boolean isGPSEnabled = GPSHelper.IsGPSEnabled(_locationManager);

        if (!isGPSEnabled) {
            enableGPS();
        }

        return false;
    }

    private void enableGPS() {
        // Yes opens the system location settings screen; No just closes the dialog.
        new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(getString(R.string.dialog_message_gps_service))
                .setMessage(getString(R.string.dialog_message_turn_on_gps))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    private void refreshRoadEntries() {
        try {
            // AsyncTask.execute throws IllegalStateException on a task that is running or
            // finished. That is caught and logged, so a refresh requested before a fresh task is
            // ready is dropped.
            _roadEntriesTask.execute();
        } catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Each fix recenters the camera and then hands the location to the throttled
        // updateUserLocation.
        _location = location;

        // A stored zoom above 17 is replaced by 2 for this and every later fix; for example, 18
        // becomes 2, while 15 is kept.
        if (_initialZoomLevel > 17.0F) {
            _initialZoomLevel = 2.0F;
        }

        setCameraPosition(new LatLng(_location.getLatitude(), _location.getLongitude()), _initialZoomLevel);
        updateUserLocation(location);
    }

    /**
     * A new dialog is created for each request and stored in _newRoadEntryDialog, so the add task
     * can close it.
     */
    private void showNewEntryDialog(final LatLng latLng) {
        try {
            _newRoadEntryDialog = new Dialog(this, R.style.NewMapEntryDialogSlideAnim);
            _newRoadEntryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            _newRoadEntryDialog.setContentView(R.layout.map_new_entry_dialog_layout);

            addDialogObjectsClickListeners(_newRoadEntryDialog, latLng);
            _newRoadEntryDialog.show();
        } catch (Exception ex) {
            Log.e("yoldas", ex.getMessage(), ex);
        }
    }

    /**
     * Each of the five type icons clears the other tints, tints itself red, records its type and
     * shows a preview. Submit requires a type and a comment of at most 100 characters. It then
     * sends a RoadEntry with the pressed coordinates, an empty address, the current time and the
     * current user.
     */
    public void addDialogObjectsClickListeners(final Dialog dialog, final LatLng latLng) {
        final EditText etNewEntryDialogComment = (EditText) dialog.findViewById(R.id.etNewEntryDialogComment);
        final ImageView imgNewEntryDialogRadar = (ImageView) dialog.findViewById(R.id.imgNewEntryDialogRadar);
        final ImageView imgNewEntryDialogTrafficJam = (ImageView) dialog.findViewById(R.id.imgNewEntryDialogTrafficJam);
        final ImageView imgNewEntryDialogWeather = (ImageView) dialog.findViewById(R.id.imgNewEntryDialogWeather);
        final ImageView imgNewEntryDialogAccident = (ImageView) dialog.findViewById(R.id.imgNewEntryDialogAccident);
        final ImageView imgNewEntryDialogConstruction = (ImageView) dialog.findViewById(R.id.imgNewEntryDialogConstruction);
        final ImageView imgNewEntryDialogSelectedEntry = (ImageView) dialog.findViewById(R.id.imgNewEntryDialogSelectedEntry);

        imgNewEntryDialogRadar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearImageColorFilters(
                        imgNewEntryDialogRadar,
                        imgNewEntryDialogTrafficJam,
                        imgNewEntryDialogWeather,
                        imgNewEntryDialogAccident,
                        imgNewEntryDialogConstruction);
                imgNewEntryDialogRadar.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
                _newEntryObjectType = RoadEntryType.RADAR;
                imgNewEntryDialogSelectedEntry.setImageResource(R.drawable.radar);
            }
        });

        imgNewEntryDialogTrafficJam.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearImageColorFilters(
                        imgNewEntryDialogRadar,
                        imgNewEntryDialogTrafficJam,
                        imgNewEntryDialogWeather,
                        imgNewEntryDialogAccident,
                        imgNewEntryDialogConstruction);
                imgNewEntryDialogTrafficJam.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
                _newEntryObjectType = RoadEntryType.TRAFFIC_JAM;
                imgNewEntryDialogSelectedEntry.setImageResource(R.drawable.traffic_jam);
            }
        });

        imgNewEntryDialogWeather.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearImageColorFilters(
                        imgNewEntryDialogRadar,
                        imgNewEntryDialogTrafficJam,
                        imgNewEntryDialogWeather,
                        imgNewEntryDialogAccident,
                        imgNewEntryDialogConstruction);
                imgNewEntryDialogWeather.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
                _newEntryObjectType = RoadEntryType.WEATHER;
                imgNewEntryDialogSelectedEntry.setImageResource(R.drawable.weather);
            }
        });

        imgNewEntryDialogAccident.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearImageColorFilters(
                        imgNewEntryDialogRadar,
                        imgNewEntryDialogTrafficJam,
                        imgNewEntryDialogWeather,
                        imgNewEntryDialogAccident,
                        imgNewEntryDialogConstruction);
                imgNewEntryDialogAccident.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
                _newEntryObjectType = RoadEntryType.CRASH;
                imgNewEntryDialogSelectedEntry.setImageResource(R.drawable.crash);
            }
        });

        imgNewEntryDialogConstruction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearImageColorFilters(
                        imgNewEntryDialogRadar,
                        imgNewEntryDialogTrafficJam,
                        imgNewEntryDialogWeather,
                        imgNewEntryDialogAccident,
                        imgNewEntryDialogConstruction);
                imgNewEntryDialogConstruction.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
                _newEntryObjectType = RoadEntryType.CONSTRUCTION;
                imgNewEntryDialogSelectedEntry.setImageResource(R.drawable.construction);
            }
        });

        final Button cancelButton = (Button) dialog.findViewById(R.id.btnNewEntryDialogCancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final Button submitButton = (Button) dialog.findViewById(R.id.btnNewEntryDialogSubmit);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A type of 0 means no icon was picked, so the submit is refused.
                if (_newEntryObjectType == 0) {
                    _visualizerService.showUserNotification(
                            getApplicationContext().getString(R.string.dialog_message_select_road_entry_type),
                            getApplicationContext().getString(R.string.dialog_message_select_road_entry_type_image));
                    return;
                } else if (etNewEntryDialogComment.getText().toString().length() > 100) {
                    _visualizerService.showUserNotification(
                            getApplicationContext().getString(R.string.dialog_message_long_description),
                            getApplicationContext().getString(R.string.dialog_message_long_description_desc));
                    return;
                }

                RoadEntry roadEntry = new RoadEntry();
                roadEntry.set_entryType(_newEntryObjectType);
                roadEntry.set_comment(etNewEntryDialogComment.getText().toString());
                roadEntry.set_latitude(latLng.latitude);
                roadEntry.set_longitude(latLng.longitude);
                roadEntry.set_address("");
                roadEntry.set_onTime(new Date());
                roadEntry.set_user(UserHelper.GetUser());

                // The dialog stays open while the task runs. The task closes it only on success
                // and otherwise shows the server message.
                new AddNewRoadEntryTask(latLng, roadEntry, MainMapActivity.this).execute();
            }
        });
    }

    /**
     * Removes the red tint from every icon passed in, so only the newly picked one keeps a tint.
     */
    private void clearImageColorFilters(ImageView... imageViews) {
        for (ImageView imageView : imageViews) {
            imageView.clearColorFilter();
        }
    }

    /**
     * Adds an entry at the device location. When the map exists, its current my-location replaces
     * _location, even if that value is null. The last fix from onMyLocationChange is used only
     * when the map is null. With no location, the user is told to wait.
     */
    OnClickListener _btnAddNewRoadEntryClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (_map != null) {
                _location = _map.getMyLocation();
            }

            if (_location != null) {
                _roadEntryMenuDialog.dismiss();
                LatLng latLng = new LatLng(_location.getLatitude(), _location.getLongitude());
                setCameraPosition(latLng, _initialZoomLevel);
                showNewEntryDialog(latLng);
            } else {
                _visualizerService.showUserNotification(
                        getString(R.string.dialog_message_awaiting_location),
                        getString(R.string.dialog_message_awaiting_location_desc));
            }
        }
    };

    OnClickListener _btnRefreshRoadEntriesClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Disabled here and re-enabled by GetRoadEntriesTask.onPostExecute. This prevents a
            // second execute of the same task.
            _btnRefreshRoadEntries.setEnabled(false);
            _roadEntryMenuDialog.dismiss();

            // The query is centered on the camera target, not on the device location.
            LatLng currentLocation = _map.getCameraPosition().target;

            LatLngBounds curScreen = _map.getProjection().getVisibleRegion().latLngBounds;
            Location northEast = new Location("gps");
            northEast.setLatitude(curScreen.northeast.latitude);
            northEast.setLongitude(curScreen.northeast.longitude);

            Location southWest = new Location("gps");
            southWest.setLatitude(curScreen.southwest.latitude);
            southWest.setLongitude(curScreen.southwest.longitude);

            // Radius in km is half the distance between the northeast and southwest corners of the
            // visible region, rounded. A 9,400 m diagonal gives 4.7, rounded to 5; an 800 m
            // diagonal gives 0.4, rounded to 0, which the floor below raises to 1.
            int notificationRadius = Math.round(northEast.distanceTo(southWest) / 2 / 1000);//Km

            if (notificationRadius < 1) {
                notificationRadius = 1;
            }

            // These fields are changed on the unexecuted task that initializeRoadEntriesAsyncTask
            // prepared.
            _roadEntriesTask._notificationRadius = notificationRadius;
            _roadEntriesTask._latitude = currentLocation.latitude;
            _roadEntriesTask._longitude = currentLocation.longitude;

            refreshRoadEntries();
        }
    };

    /**
     * Replaces every marker with the returned entries. It then zooms so that all of them fit, with
     * padding of 10% of the screen width; for example, a 1080 px wide screen gives 108 px. User
     * markers are cleared too and come back on the next online-user query, because
     * findOnlineUserMarkerInList no longer finds them.
     */
    @Override
    public void processRoadEntriesAsync(List<RoadEntry> roadEntries) {
        _map.clear();
        // Cleared together with the map, so _markerList never keeps markers that are no longer on
        // the map.
        _markerList.clear();

        if (roadEntries != null && roadEntries.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (RoadEntry roadEntry : roadEntries) {
                Marker marker = addMarker(
                        new LatLng(roadEntry.get_latitude(), roadEntry.get_longitude()),
                        MapObjectType.ROAD_ENTRY,
                        roadEntry.get_entryType(),
                        false);
                _markerList.put(marker, roadEntry);

                builder.include(marker.getPosition());
            }

            //Tüm noktalar ekranda görünecek şekilde zoom yapılması için.
            LatLngBounds bounds = builder.build();
            Display display = getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int padding = Math.round(screenSize.x * 0.10f);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            _map.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void processMapUsersAsync(List<MapUserObject> mapUsers) {

    }

    OnClickListener _btnDeleteRoadEntryClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Deleting needs a selected marker that maps to a road entry with an id above 0 and
            // belonging to the current user. Each failed condition shows its own notice, except a
            // non-entry selection, which is ignored.
            if (_selectedMarker == null) {
                _visualizerService.showUserNotification(
                        getString(R.string.dialog_message_make_selection),
                        getString(R.string.dialog_message_select_road_entry_to_delete));
            } else {
                MapObject mapObject = _markerList.get(_selectedMarker);

                // Only road entries (type 1) can be deleted; a selected user marker, or one cleared
                // from the map by a refresh, is ignored.
                if (mapObject != null && mapObject.getType() == MapObjectType.ROAD_ENTRY) {
                    RoadEntry roadEntry = (RoadEntry) mapObject;

                    if (roadEntry != null && roadEntry.getId() > 0) {
                        // Ownership is checked by comparing the entry's user id with the logged-in
                        // user's id; any other user gets a notice instead.
                        if (roadEntry.get_user().get_id() == UserHelper.GetUser().get_id()) {
                            _roadEntryMenuDialog.dismiss();
                            new DeleteRoadEntryTask(_selectedMarker, roadEntry, MainMapActivity.this).execute();
                        }
                        else{
                            _visualizerService.showUserNotification(
                                    getString(R.string.dialog_message_deleting_road_entry),
                                    getString(R.string.warn_message_can_delete_owned_road_entry));
                        }
                    } else {
                        _visualizerService.showUserNotification(
                                getString(R.string.dialog_message_please_wait),
                                getString(R.string.dialog_message_select_road_entry_to_delete));
                    }
                }
            }
        }
    };

    OnClickListener _btnVerifyRoadEntryClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Verifying needs the same selection checks as deleting, but without the ownership
            // check.
            if (_selectedMarker == null) {
                _visualizerService.showUserNotification(
                        getString(R.string.dialog_message_make_selection),
                        getString(R.string.dialog_message_select_road_entry_to_verify));
            } else {
                MapObject mapObject = _markerList.get(_selectedMarker);

                if (mapObject != null && mapObject.getType() == MapObjectType.ROAD_ENTRY) {
                    RoadEntry roadEntry = (RoadEntry) mapObject;

                    if (roadEntry != null && roadEntry.getId() > 0) {
                        _roadEntryMenuDialog.dismiss();
                        new VerifyRoadEntryTask(_selectedMarker, roadEntry, MainMapActivity.this).execute();
                    } else {
                        _visualizerService.showUserNotification(
                                getString(R.string.dialog_message_please_wait),
                                getString(R.string.dialog_message_updating_road_entry));
                    }
                }
            }
        }
    };

    /**
     * Prefers the map's my-location. When that is null, it falls back to the last known location
     * from the provider that best matches an empty Criteria. If a location is found, it is passed
     * to the throttled updateUserLocation.
     */
    private void checkUserLocation() {
        Criteria criteria = new Criteria();
        Location location = null;

        if (_map != null) {
            location = _map.getMyLocation();
        }

        if (location == null) {
            // With enabledOnly false, getBestProvider may return a disabled provider.
            // getLastKnownLocation can then return null, in which case nothing is sent.
            String provider = _locationManager.getBestProvider(criteria, false);
            location = _locationManager.getLastKnownLocation(provider);
        }

        if (location != null) {
            updateUserLocation(location);
        }
    }

    /**
     * Sends the location in the background. Both tracking fields are updated when the send starts,
     * whether or not it succeeds. For example, a 25 m move soon after the last send is skipped,
     * while a 35 m move is sent.
     */
    private void updateUserLocation(Location location) {
        if (location == null) {
            return;
        }

        // Send the location when it moved more than 30 m or 20 s have passed
        if (_lastUpdatedUserLocation == null ||
                (_lastUpdatedUserLocation != null && _lastUpdatedUserLocation.distanceTo(location) > 30.0F) ||
                (System.currentTimeMillis() - _lastLocationUpdateTimeMS) >= AppConstants.LOCATION_UPDATE_INTERVAL) {

            new UpdateUserLocationTask(MainMapActivity.this, location.getLatitude(), location.getLongitude()).execute();

            _lastUpdatedUserLocation = location;
            _lastLocationUpdateTimeMS = System.currentTimeMillis();
        }
    }

    /**
     * On the first call, checks the location at once and creates the timer. Each onFinish checks
     * again and calls this method, which restarts the same timer because the field is already set.
     * That repeats every LOCATION_UPDATE_INTERVAL until stopPeriodicUserLocationUpdate cancels it.
     */
    private void doPeriodicUserLocationCheck() {
        if (_locationUpdateTimer == null) {
            checkUserLocation();

            // onTick is left empty; only onFinish does any work.
            _locationUpdateTimer = new CountDownTimer(AppConstants.LOCATION_UPDATE_INTERVAL, AppConstants.TIMER_INTERVAL) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    checkUserLocation();
                    doPeriodicUserLocationCheck();
                }
            };
        }

        _locationUpdateTimer.start();
    }

    private void stopPeriodicUserLocationUpdate() {
        if (_locationUpdateTimer != null) {
            _locationUpdateTimer.cancel();
        }
    }

    /**
     * Queries the users inside the visible map rectangle, passing its southwest and northeast
     * corners and a count of 10. It does nothing while a query is in flight or the map is null.
     * The center and time are recorded when the request starts.
     */
    private void getOnlineUsers() {
        if (!_queryingOnlineUsers && _map != null) {
            LatLng centerLatlng = _map.getCameraPosition().target;
            Location centerLocation = new Location("gps");
            centerLocation.setLatitude(centerLatlng.latitude);
            centerLocation.setLongitude(centerLatlng.longitude);

            // Query again when the map center moved more than 600 m or 45 s have passed
            if (_lastOnlineUsersQueryLocation == null ||
                    (_lastOnlineUsersQueryLocation != null && _lastOnlineUsersQueryLocation.distanceTo(centerLocation) > 600.0F) ||
                    (System.currentTimeMillis() - _lastOnlineUsersQueryTimeMS) >= AppConstants.ONLINE_USERS_QUERY_INVERVAL) {

                LatLngBounds curScreen = _map.getProjection().getVisibleRegion().latLngBounds;

                // The task's constructor sets _queryingOnlineUsers to true on the calling thread,
                // so the flag is already set before execute runs.
                new GetOnlineUsersTask(
                        MainMapActivity.this,
                        curScreen.southwest.latitude,
                        curScreen.southwest.longitude,
                        curScreen.northeast.latitude,
                        curScreen.northeast.longitude,
                        10)
                        .execute();

                _lastOnlineUsersQueryLocation = centerLocation;
                _lastOnlineUsersQueryTimeMS = System.currentTimeMillis();
            }
        }
    }

    /**
     * Cancels the online-user timer; called only from onDestroy.
     */
    private void stopPeriodicOnlineUsersQuery() {
        if (_onlineUsersQueryTimer != null) {
            _onlineUsersQueryTimer.cancel();
        }
    }

    /**
     * Same self-restarting timer pattern as the location check, with a fixed 20000 ms period. Each
     * finish calls getOnlineUsers, which can still skip the request when the map center and
     * elapsed time do not call for one.
     */
    private void doPeriodicOnlineUsersQuery() {
        if (_onlineUsersQueryTimer == null) {

            _onlineUsersQueryTimer = new CountDownTimer(20000L, AppConstants.TIMER_INTERVAL) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    getOnlineUsers();
                    doPeriodicOnlineUsersQuery();
                }
            };
        }

        _onlineUsersQueryTimer.start();
    }

    /**
     * Fire-and-forget call to mark the user offline; its result is not used.
     */
    private void makeUserOffline() {
        new MakeUserOfflineTask().execute();
    }

    /**
     * Brings the user markers in line with a fresh list, comparing users by getId(). For example,
     * with markers for users 1 and 2 and a fresh list of 2 and 3: marker 1 is removed, marker 2 is
     * moved, and a marker for 3 is added. A null list changes nothing.
     */
    private void processOnlineMapUsersResult(List<MapUserObject> onlineUsers) {
        if (onlineUsers != null) {
            List<Marker> removedObjects = new ArrayList<Marker>();

            for (Map.Entry<Marker, MapObject> mapObjectEntry : _markerList.entrySet()) {
                MapObject mapObject = mapObjectEntry.getValue();

                // Only user markers are compared; road entry markers are left untouched.
                if (mapObject.getType() == MapObjectType.USER) {
                    MapUserObject existingUser = (MapUserObject) mapObject;
                    boolean isExisting = checkIfUserObjectExistsInFreshList(existingUser, onlineUsers);

                    if (!isExisting) {
                        removedObjects.add(mapObjectEntry.getKey());
                    }
                }
            }

            // Removal happens after the loop because removing from a HashMap while iterating its
            // entrySet would throw ConcurrentModificationException.
            for (Marker marker : removedObjects) {
                _markerList.remove(marker);
                marker.remove();
            }

            for (MapUserObject onlineUser : onlineUsers) {
                Marker marker = findOnlineUserMarkerInList(onlineUser);

                if (marker == null) {
                    marker = addMarker(new LatLng(onlineUser.getLatitude(), onlineUser.getLongitude()), MapObjectType.USER, 0, false);
                } else {
                    marker.setPosition(new LatLng(onlineUser.getLatitude(), onlineUser.getLongitude()));
                }

                // Putting the fresh object also replaces the value for an existing marker, so its
                // info window shows current data.
                _markerList.put(marker, onlineUser);
            }
        }
    }

    /**
     * Linear search by id; it returns true on the first match and false for an empty list.
     */
    private boolean checkIfUserObjectExistsInFreshList(MapUserObject existingUser, List<MapUserObject> onlineUsers) {
        boolean result = false;

        for (MapUserObject mapUserObject : onlineUsers) {
            if (mapUserObject.getId() == existingUser.getId()) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the first user marker whose object has the same id, or null if there is none. Road
     * entries with an equal id are skipped by the type check.
     */
    private Marker findOnlineUserMarkerInList(MapUserObject onlineUser) {
        Marker marker = null;

        for (Map.Entry<Marker, MapObject> mapObject : _markerList.entrySet()) {
            if (mapObject.getValue().getType() == MapObjectType.USER && mapObject.getValue().getId() == onlineUser.getId()) {
                marker = mapObject.getKey();
                break;
            }
        }

        return marker;
    }


    /**
     * Its public fields let the refresh handler change the query center and radius before execute.
     * The repository call runs on a background thread; onPostExecute runs on the main thread.
     */
    private class GetRoadEntriesTask extends AsyncTask<Void, Void, List<RoadEntry>> {
        public AsyncMapResponseClient delegate = null;
        public double _latitude = 0;
        public double _longitude = 0;
        public int _notificationRadius = 0;
        public int _totalResultCount = 0;
        Context _context = null;

        public GetRoadEntriesTask(Context context, double latitude, double longitude, int notificationRadius, int totalResultCount) {
            _latitude = latitude;
            _longitude = longitude;
            _notificationRadius = notificationRadius;
            _totalResultCount = totalResultCount;
            _context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<RoadEntry> doInBackground(Void... params) {
            List<RoadEntry> roadEntries = null;

            try {
                // An exception leaves roadEntries null, which onPostExecute treats the same as
                // finding nothing.
                roadEntries = _repositoryService.GetRoadEntries(_latitude, _longitude, _notificationRadius, _totalResultCount);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return roadEntries;
        }

        @Override
        protected void onPostExecute(List<RoadEntry> roadEntries) {
            super.onPostExecute(roadEntries);

            try {
                // For a null or empty result, a notice is shown and the markers from the previous
                // load stay, because processRoadEntriesAsync is not called.
                if (roadEntries == null || (roadEntries != null && roadEntries.size() == 0)) {
                    _visualizerService.showUserNotification(
                            _context,
                            _context.getString(R.string.dialog_message_road_entry_not_found),
                            _context.getString(R.string.dialog_message_decrease_map_zoom));
                } else {
                    delegate.processRoadEntriesAsync(roadEntries);
                }

                // An AsyncTask runs only once, so a fresh one is prepared for the next refresh
                initializeRoadEntriesAsyncTask();
                // Re-enables the button that the refresh handler disabled.
                _btnRefreshRoadEntries.setEnabled(true);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
        }
    }

    /**
     * Shows a wait panel while the repository adds the entry. On success, it places a marker at
     * the pressed point, maps it to the entry the server returned, closes the dialog, and copies
     * the returned user's rank and points into the stored user.
     */
    private class AddNewRoadEntryTask extends AsyncTask<Void, Void, OperationResult> {
        LatLng _markerLatLng = null;
        RoadEntry _roadEntry = null;
        Context _context = null;

        public AddNewRoadEntryTask(LatLng markerLatLng, RoadEntry roadEntry, Context context) {
            _markerLatLng = markerLatLng;
            _roadEntry = roadEntry;
            _context = context;
        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(
                    _context,
                    _context.getString(R.string.dialog_message_adding_road_entry),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            // If the call throws, the freshly built OperationResult is returned, and its
            // get_resultStatus() decides which branch onPostExecute takes.
            OperationResult operationResult = new OperationResult();
            try {
                operationResult = _repositoryService.AddNewRoadEntry(_roadEntry);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            _visualizerService.closeWaitPanel();

            if (operationResult.get_resultStatus() == true) {
                RoadEntry roadEntry = (RoadEntry) operationResult.get_resultValue();
                // The icon uses _newEntryObjectType before it is reset on the next line, so these
                // two steps must keep this order.
                _lastAddedMarker = addMarker(_markerLatLng, MapObjectType.ROAD_ENTRY, _newEntryObjectType, false);
                _markerList.put(_lastAddedMarker, roadEntry);
                _newEntryObjectType = 0;
                _newRoadEntryDialog.dismiss();

                if (roadEntry.get_user() != null) {
                    UserHelper.GetUser().set_rank(roadEntry.get_user().get_rank());
                    UserHelper.GetUser().set_point(roadEntry.get_user().get_point());
                    UserHelper.PersistUserData();
                }
            } else {
                _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail), operationResult.get_message());
            }
        }
    }

    /**
     * On success, removes the marker from both _markerList and the map. The result value is the
     * updated User, whose rank and points are copied and saved.
     */
    private class DeleteRoadEntryTask extends AsyncTask<Void, Void, OperationResult> {
        Marker _marker = null;
        RoadEntry _roadEntry = null;
        Context _context = null;

        public DeleteRoadEntryTask(Marker marker, RoadEntry roadEntry, Context context) {
            _marker = marker;
            _roadEntry = roadEntry;
            _context = context;
        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(
                    _context,
                    _context.getString(R.string.dialog_message_deleting_road_entry),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();
            try {
                operationResult = _repositoryService.DeleteRoadEntry(_roadEntry);
            } catch (Exception ex) {
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            _visualizerService.closeWaitPanel();

            if (operationResult.get_resultStatus() == true) {
                // Removed from _markerList as well as from the map, so no lookup finds a deleted
                // entry.
                _markerList.remove(_marker);
                _marker.remove();
                _marker = null;

                User user = (User) operationResult.get_resultValue();

                if (user != null) {
                    UserHelper.GetUser().set_rank(user.get_rank());
                    UserHelper.GetUser().set_point(user.get_point());
                    UserHelper.PersistUserData();
                }
            } else {
                _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail), operationResult.get_message());
            }
        }
    }

    /**
     * On success, the result list holds the updated entry, the new points and the new rank, in
     * that order. The entry replaces the value stored for the selected marker.
     */
    private class VerifyRoadEntryTask extends AsyncTask<Void, Void, OperationResult> {
        Marker _marker = null;
        RoadEntry _roadEntry = null;
        Context _context = null;

        public VerifyRoadEntryTask(Marker marker, RoadEntry roadEntry, Context context) {
            _marker = marker;
            _roadEntry = roadEntry;
            _context = context;
        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(
                    _context,
                    _context.getString(R.string.dialog_message_verifing_road_entry),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();
            try {
                operationResult = _repositoryService.VerifyRoadEntry(_roadEntry);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            _visualizerService.closeWaitPanel();

            if (operationResult.get_resultStatus() == true) {
                // Result holds the updated entry, the user's new point and new rank
                List<Object> resultArray = (List) operationResult.get_resultValue();
                RoadEntry roadEntry = (RoadEntry) resultArray.get(0);
                _markerList.put(_selectedMarker, roadEntry);

                // Hiding and then showing makes the adapter render the window again with the entry
                // stored just above.
                if (_selectedMarker.isInfoWindowShown()) {
                    _selectedMarker.hideInfoWindow();
                }

                _selectedMarker.showInfoWindow();

                // Positions 1 and 2 hold Integer values that are unboxed into points and rank.
                int userNewPoint = (Integer) resultArray.get(1);
                int userNewRank = (Integer) resultArray.get(2);

                UserHelper.GetUser().set_rank(userNewRank);
                UserHelper.GetUser().set_point(userNewPoint);
                UserHelper.PersistUserData();
            } else {
                _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail), operationResult.get_message());
            }
        }
    }

    /**
     * Marks the user offline on the server; the result is not inspected.
     */
    private class MakeUserOfflineTask extends AsyncTask<Void, Void, OperationResult> {
        public MakeUserOfflineTask() {
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = null;
            try {
                operationResult = _locationService.MakeUserOffline();
            } catch (Exception e) {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }

            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
        }
    }

    /**
     * Sends the coordinates to the location service. Failures are only logged, and the result is
     * not read.
     */
    private class UpdateUserLocationTask extends AsyncTask<Void, Void, OperationResult> {
        Context _context = null;
        double _latitude;
        double _longitude;

        public UpdateUserLocationTask(Context context, double latitude, double longitude) {
            _context = context;
            _latitude = latitude;
            _longitude = longitude;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = null;
            try {
                operationResult = _locationService.UpdateUserLocation(_latitude, _longitude);
            } catch (Exception e) {
                Log.e("yoldas", String.valueOf(e.getMessage()));
            }

            return operationResult;
        }
    }

    /**
     * Fetches the online users inside a latitude/longitude rectangle. The constructor raises
     * _queryingOnlineUsers, and onPostExecute lowers it.
     */
    private class GetOnlineUsersTask extends AsyncTask<Void, Void, OperationResult> {
        public double _southLatitude = 0;
        public double _westLongitude = 0;
        public double _northLatitude = 0;
        public double _eastLongitude = 0;
        public int _totalResultCount = 0;
        Context _context = null;

        public GetOnlineUsersTask(Context context, double southLatitude, double westLongitude, double northLatitude, double eastLongitude, int totalResultCount) {
            _queryingOnlineUsers = true;
            _southLatitude = southLatitude;
            _westLongitude = westLongitude;
            _northLatitude = northLatitude;
            _eastLongitude = eastLongitude;
            _totalResultCount = totalResultCount;
            _context = context;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();

            try {
                operationResult = _locationService.GetOnlineUsers(_southLatitude, _westLongitude, _northLatitude, _eastLongitude, _totalResultCount);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            if (operationResult != null) {
                try {
                    // The result value is cast to a list of MapUserObject; a null value leaves the
                    // markers unchanged.
                    List<MapUserObject> onlineUsers = (List<MapUserObject>) operationResult.get_resultValue();

                    if (onlineUsers != null) {
                        processOnlineMapUsersResult(onlineUsers);
                    }
                } catch (Exception ex) {
                    Log.e("yoldas", ex.getMessage(), ex);
                }
            }

            // Reset whether the query succeeded or not, so a failed query does not block later
            // ones.
            _queryingOnlineUsers = false;
        }
    }

    /**
     * Sends the receiver id and the text. A success is silent; a failure shows the server's
     * message.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, OperationResult> {
        Context _context = null;
        ChatMessage _message = null;

        public SendMessageTask(Context context, ChatMessage message) {
            _context = context;
            _message = message;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();
            try {
                operationResult = _socialService.SendMapChatMessage(_message.getReceiverId(), _message.getMessage());
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            if (operationResult.get_resultStatus() == false) {
                _visualizerService.showUserNotification(getString(R.string.error_message_request_fail), operationResult.get_message());
            }
        }
    }

    /**
     * Shows a wait panel while the request runs, then a success or failure notice.
     */
    private class SendFriendshipRequestTask extends AsyncTask<Void, Void, OperationResult> {
        Context _context = null;
        int _friendId;

        public SendFriendshipRequestTask(Context context, int friendId) {
            _context = context;
            _friendId = friendId;
        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(
                    _context,
                    _context.getString(R.string.dialog_message_sending_friendship_request),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();
            try {
                operationResult = _socialService.SendFriendshipRequestById(_friendId);
            } catch (Exception ex) {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);

            _visualizerService.closeWaitPanel();

            if (operationResult.get_resultStatus() == true) {
                _visualizerService.showUserNotification(
                        _context.getString(R.string.dialog_message_friendship_request_sent),
                        _context.getString(R.string.dialog_message_friendship_request_sent_successfully));
            } else {
                _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail), operationResult.get_message());
            }
        }
    }
}
