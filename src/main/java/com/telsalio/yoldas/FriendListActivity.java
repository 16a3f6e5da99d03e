/*
 * Shows the user's friends from the local store and lets the user open a chat, send a friendship
 * request by phone number, refresh the list from the server, or delete a friend. onCreate wires up
 * the list, toolbar and radial menu, fills the list from stored Friend rows, and starts a
 * background check for pending friendship requests. The pending-request count appears in a toolbar
 * badge and is recomputed from the store on every resume. Four AsyncTask subclasses call the
 * inherited social service off the main thread, then write results to the store and update the
 * list, badge or dialogs on the main thread. _friendList is the same list the adapter displays, so
 * removals and rollbacks edit it in place and then notify the adapter.
 */
package com.telsalio.yoldas;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalio.yoldas.adapters.FriendListArrayAdapter;
import com.telsalio.yoldas.dal.dao.ChatMessage;
import com.telsalio.yoldas.dal.dao.Friend;
import com.telsalio.yoldas.dal.dao.FriendshipRequest;
import com.telsalio.yoldas.entities.OperationResult;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends BaseActionBarActivity {

    /**
     * Registered for the context menu, so a long press on a row opens the delete-friend menu.
     */
    ListView _lvFriendList = null;
    /**
     * Replaced by a new adapter each time loadFriendList finds at least one friend; stays null if
     * the first load finds none.
     */
    FriendListArrayAdapter _friendListAdapater = null;
    FloatingActionMenu _radialActionMenu = null;
    /**
     * Kept in a field rather than a local so SendFriendshipRequestTask can dismiss the dialog once
     * the server accepts the request.
     */
    Dialog _addFriendDialog = null;
    /**
     * Toolbar badge for the pending-request count; an empty string hides the number.
     */
    TextView _tvFriendshipRequestCount = null;
    /**
     * Backing list of the current adapter; deleting and restoring a row both change this list
     * directly, so it must stay the instance handed to the adapter.
     */
    List<Friend> _friendList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: the list view and badge must be found before
        // loadFriendList and the request check touch them. An exception in any step skips every
        // step after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        try{
            getUIControls();
            initializeToolBar();
            initializeRadialMenu();
            loadFriendList();
            checkFriendshipRequests();
        }catch (Exception ex){
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Also runs right after onCreate, and again on returning from
        // FriendshipRequestListActivity, so the badge matches the requests stored at that moment.
        loadFriendshipRequestList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void getUIControls(){
        try{
            _lvFriendList = (ListView)findViewById(R.id.lvFriendList);
            registerForContextMenu(_lvFriendList);
            _lvFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(FriendListActivity.this, ChatActivity.class);
                    // Passes the adapter's row id as a long extra; onContextItemSelected also
                    // matches this id against friend_Id, so the adapter is expected to report the
                    // friend id as the item id.
                    intent.putExtra("FriendId", id);
                    startActivity(intent);
                }
            });
        } catch (Exception ex){
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    private void initializeToolBar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.friendListToolbar);
        setSupportActionBar(toolbar);
        // The title is set on both the toolbar and the support action bar after
        // setSupportActionBar has installed the toolbar.
        toolbar.setTitle(R.string.title_activity_friend_list);
        getSupportActionBar().setTitle(R.string.title_activity_friend_list);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        RelativeLayout rlRefresh = (RelativeLayout)toolbar.findViewById(R.id.rlRefreshFriendList);
        rlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh runs RefreshFriendListTask, which shows a wait panel and reloads the
                // list when it finishes.
                refreshFriendList();
            }
        });

        RelativeLayout rlFriendshipRequests = (RelativeLayout)toolbar.findViewById(R.id.rlFriendshipRequests);
        rlFriendshipRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendListActivity.this, FriendshipRequestListActivity.class);
                startActivity(intent);
            }
        });

        _tvFriendshipRequestCount = (TextView)toolbar.findViewById(R.id.tvFriendshipRequestCount);
    }

    private void refreshFriendList(){
        new RefreshFriendListTask(FriendListActivity.this).execute();
    }

    private void initializeRadialMenu() {
        try{
            // Set up the button for adding friends
            ImageView icon = new ImageView(this); // Create an icon
            // The listeners below read _radialActionMenu, which is assigned only at the end of
            // this method; that works because a click can only happen after the menu is built.
            Drawable res = getResources().getDrawable(R.drawable.plus_circled);
            icon.setImageDrawable(res);

            // Set up the rest of radial action button menus

            FloatingActionButton actionButton = new FloatingActionButton.Builder(this)
                    .setContentView(icon)
                    .build();

            // Facebook Share
            SubActionButton.Builder itemBuilderFacebookShare = new SubActionButton.Builder(this);
            ImageView itemIconFacebookShare = new ImageView(this);
            Drawable resFacebookShare = getResources().getDrawable(R.drawable.facebook_circled);
            itemIconFacebookShare.setImageDrawable(resFacebookShare);
            SubActionButton buttonFacebookShare = itemBuilderFacebookShare.setContentView(itemIconFacebookShare)
                    .build();

            buttonFacebookShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _radialActionMenu.close(true);
                    showFacebookShareDialog();
                }
            });

            //Add From Contact List
            SubActionButton.Builder itemBuilderAddFromContactList = new SubActionButton.Builder(this);
            ImageView itemIconAddFromContactList = new ImageView(this);
            Drawable resAddFromContactList = getResources().getDrawable(R.drawable.mobile_phone);
            itemIconAddFromContactList.setImageDrawable(resAddFromContactList);
            SubActionButton buttonAddFromContactList = itemBuilderAddFromContactList.setContentView(itemIconAddFromContactList)
                    .build();

            buttonAddFromContactList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact-list button only closes the menu and starts nothing else.
                    _radialActionMenu.close(true);
                }
            });

            //Add Friend With Phone Number
            SubActionButton.Builder itemBuilderAddWithNumber = new SubActionButton.Builder(this);
            ImageView itemIconAddWithNumber = new ImageView(this);
            Drawable resAddWithNumber = getResources().getDrawable(R.drawable.add_friend);
            itemIconAddWithNumber.setImageDrawable(resAddWithNumber);
            SubActionButton buttonAddWithNumber = itemBuilderAddWithNumber.setContentView(itemIconAddWithNumber)
                    .build();

            buttonAddWithNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _radialActionMenu.close(true);
                    showAddFriendWithPhoneNumberDialog();
                }
            });

            // Sub-buttons are added in this order, so the fan shows contact list, phone number,
            // then Facebook share.
            _radialActionMenu = new FloatingActionMenu.Builder(this)
                    .addSubActionView(buttonAddFromContactList)
                    .addSubActionView(buttonAddWithNumber)
                    .addSubActionView(buttonFacebookShare)
                    .attachTo(actionButton)
                    .build();
        }
        catch (Exception ex){
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    private void loadFriendList(){
        // Reads every stored friend with no filter, ordered by the "name" column, and replaces the
        // field, so any earlier list and its removals are dropped.
        _friendList = Friend.find(Friend.class, null, null, null, "name", null);

        // A list with at least one friend gets a fresh adapter. On an empty or null result the
        // adapter is not replaced and a "no friends" notice explains how to add one.
        if(_friendList != null && (_friendList == null || _friendList.size() != 0)){
            _friendListAdapater = new FriendListArrayAdapter(this, _friendList);
            _lvFriendList.setAdapter(_friendListAdapater);
        }
        else{
            _visualizerService.showUserNotification(this,
                    getString(R.string.dialog_message_no_friends),
                    getString(R.string.dialog_message_add_friends_steps));
        }
    }

    private void showAddFriendWithPhoneNumberDialog() {
        // A new dialog is built on every call and overwrites the field, so the task always
        // dismisses the latest one.
        _addFriendDialog = new Dialog(this, R.style.MapRoutePlaceNamesDialogSlideAnim);
        _addFriendDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.add_friend_with_phone_number_dialog_layout, null, false);
        // Touching outside does not close it; only Cancel or a successful send does, which keeps a
        // typed number from being lost.
        _addFriendDialog.setCanceledOnTouchOutside(false);
        _addFriendDialog.setContentView(dialogView);
        // Transparent window background lets the inflated layout draw its own shape.
        _addFriendDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText etPhoneNumber = (EditText)_addFriendDialog.findViewById(R.id.etAddFriendPhoneNumber);

        Button btnSendRequest = (Button)_addFriendDialog.findViewById(R.id.btnSendFriendshipRequest);
        btnSendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before validation, so " 05321234567 " is checked
                // as the 11-character "05321234567".
                String phoneNumber = etPhoneNumber.getText().toString().trim();
                sendFriendshipRequestWithPhoneNumber(phoneNumber);
            }
        });

        Button btnCancelRequest = (Button)_addFriendDialog.findViewById(R.id.btnCancelFriendshipRequest);
        btnCancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _addFriendDialog.dismiss();
            }
        });

        _addFriendDialog.show();
    }

    private void sendFriendshipRequestWithPhoneNumber(String phoneNumber) {
        // Checks run in order: empty, then length, then leading zero. For example, "5321234567"
        // (10 characters) fails the length check and gets the same message as an empty field,
        // while an 11-character number starting with "1" gets the leading-zero warning.
        if(phoneNumber != null && !phoneNumber.isEmpty()){
            if(phoneNumber.length() != 11){
                _visualizerService.showUserNotification(getString(R.string.warn_message_warning),
                        getString(R.string.warn_message_fill_phone_number));
            }
            else if(!phoneNumber.startsWith("0")){
                _visualizerService.showUserNotification(getString(R.string.warn_message_warning),
                        getString(R.string.warn_message_fill_phone_number_with_zero));
            }
            else {
                // Only a non-empty, 11-character number starting with "0" reaches the server.
                new SendFriendshipRequestTask(FriendListActivity.this, phoneNumber).execute();
            }
        }
        else{
            _visualizerService.showUserNotification(getString(R.string.warn_message_warning),
                    getString(R.string.warn_message_fill_phone_number));
        }
    }

    private void loadFriendshipRequestList(){
        // Counts the requests stored by CheckFriendshipRequestTask, not live server data.
        List<FriendshipRequest> requestList = FriendshipRequest.listAll(FriendshipRequest.class);
        if(requestList != null && requestList.size() > 0){
            _tvFriendshipRequestCount.setText(String.valueOf(requestList.size()));
        }
        else{
            _tvFriendshipRequestCount.setText("");
        }
    }

    private void checkFriendshipRequests(){
        // Runs in the background; when it finds pending requests it overwrites the badge set by
        // onResume.
        new CheckFriendshipRequestTask(this).execute();
    }

    private void showFacebookShareDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView)dialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(getString(R.string.dialog_message_share_app_facebook));

        TextView txtMessage = (TextView)dialog.findViewById(R.id.txt_dialog_message);
        txtMessage.setText(getString(R.string.dialog_message_share_app_facebook_invite_friends));

        Button btnOk = (Button)dialog.findViewById(R.id.btn_custom_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the share screen starts, so it is gone when the user
                // comes back.
                dialog.dismiss();

                Intent intent = new Intent(FriendListActivity.this, FacebookShareActivity.class);
                startActivity(intent);
            }
        });

        Button btnCancel = (Button)dialog.findViewById(R.id.btn_custom_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friend_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
            // Refresh and settings are consumed here with no action; the toolbar's own refresh
            // area is what starts a refresh.
            return true;
        }
        else if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the friend list gets the delete menu; other views get just the items added by the
        // superclass.
        if (v.getId() == R.id.lvFriendList) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.friend_list_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Set from the long-pressed list row: info.id is the adapter's row id and info.targetView
        // is the row view that gets animated out.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch(item.getItemId()){
            case R.id.miFriendListContextDeleteFriend:
                // Looks up the stored friend whose friend_Id equals the row id. If none is found,
                // nothing is deleted, but the item still counts as handled.
                List<Friend> friendList = Friend.find(Friend.class, "friend_Id = ?", String.valueOf(info.id));
                if(friendList != null && friendList.size()>0){
                    Friend friend = friendList.get(0);
                    deleteFriend(friend, info.targetView);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    private void deleteFriend(final Friend friend, final View rowView) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView)dialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(getString(R.string.dialog_message_delete_friend));

        TextView txtMessage = (TextView)dialog.findViewById(R.id.txt_dialog_message);
        // The message is the friend's name followed by the localized question, for example "Ayşe
        // Yılmaz " plus the question text.
        txtMessage.setText(friend.getNameSurname() + " " + getString(R.string.dialog_message_delete_friend_question));

        Button btnOk = (Button)dialog.findViewById(R.id.btn_custom_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is animated out and removed from _friendList right away, before the
                // server answers. DeleteFriendTask removes the stored rows only when the server
                // reports success, and puts the row back when it does not.
                dialog.dismiss();
                removeFriendWithAnimation(rowView, friend);
                new DeleteFriendTask(FriendListActivity.this, friend).execute();
            }
        });

        Button btnCancel = (Button)dialog.findViewById(R.id.btn_custom_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void removeFriendWithAnimation(View view, final Friend friend){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.list_item_remove_slide_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The match is by friend id, not by object, because the Friend passed in comes
                // from a separate store query. The match is copied out first so the list is not
                // changed while the loop walks it, which would throw
                // ConcurrentModificationException.
                List<Friend> tempList = new ArrayList<>();
                for(Friend f : _friendList){
                    if(f.getFriendId() == friend.getFriendId()){
                        tempList.add(f);
                        // Stops at the first match, so at most one entry is removed even if the
                        // list holds duplicates.
                        break;
                    }
                }
                for(Friend f : tempList){
                    if(f.getFriendId() == friend.getFriendId()){
                        _friendList.remove(f);
                    }
                }
                // The adapter shares _friendList, so notifying is enough to redraw without the
                // row.
                _friendListAdapater.notifyDataSetChanged();
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Linear scan by friend id. A refresh calls this once per server friend, so the cost grows
     * with server count times stored count.
     */
    private boolean checkIfFriendExistsInList(List<Friend> friendList, Friend friend){
        for(Friend f : friendList){
            if(f.getFriendId() == friend.getFriendId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Pulls the friend list from the server and adds friends missing locally, leaving existing
     * rows untouched.
     */
    private class RefreshFriendListTask extends AsyncTask<Void, Void, OperationResult> {

        Context _context = null;

        public RefreshFriendListTask(Context context){
            _context = context;
        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.dialog_message_updating_friend_list),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();
            try
            {
                // If this throws, the freshly built OperationResult above is returned instead, and
                // its status decides the branch in onPostExecute.
                operationResult = _socialService.GetFriends();
            }
            catch (Exception ex)
            {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            try{
                super.onPostExecute(operationResult);
                _visualizerService.closeWaitPanel();
                if(operationResult.get_resultStatus()) {
                    // The snapshot is read once before saving, so duplicates within the server
                    // list itself are not caught by this check.
                    List<Friend> existingFriends = Friend.listAll(Friend.class);
                    List<Friend> friendList = (List<Friend>) operationResult.get_resultValue();
                    if(friendList != null && (friendList == null || friendList.size() != 0)){
                        for (Friend friend : friendList) {
                            if (!checkIfFriendExistsInList(existingFriends, friend)) {
                                // Only new friend ids are inserted; names and other fields of
                                // friends already stored are not updated, and friends missing from
                                // the server answer are not removed.
                                friend.save();
                            }
                        }
                    }
                    else{
                        // With an empty server list, this notice is followed by the "updated"
                        // notice below, and loadFriendList may show the "no friends" notice again.
                        _visualizerService.showUserNotification(_context,
                                _context.getString(R.string.dialog_message_no_friends),
                                _context.getString(R.string.dialog_message_add_friends_steps));
                    }
                    _visualizerService.showUserNotification(_context.getString(R.string.dialog_message_updated),
                            _context.getString(R.string.dialog_message_friend_list_updated));

                    // Rebuilds _friendList and a new adapter from the store so new rows appear in
                    // name order.
                    loadFriendList();
                }
                else{
                    _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail),
                            operationResult.get_message());
                }
            }
            catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Deletes a friend on the server, then removes the friend's chat history and row from the
     * store only if the server succeeds.
     */
    private class DeleteFriendTask extends AsyncTask<Void, Void, OperationResult> {

        Context _context = null;
        Friend _friend = null;

        public DeleteFriendTask(Context context, Friend friend){
            _context = context;
            _friend = friend;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();
            try
            {
                // On an exception, the freshly built OperationResult is returned and its status
                // decides whether the row is restored.
                operationResult = _socialService.DeleteFriend(_friend.getFriendId());
            }
            catch (Exception ex)
            {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            try{
                super.onPostExecute(operationResult);
                if(operationResult.get_resultStatus()) {
                    // Chat messages go first, matching the friend as either sender or receiver, so
                    // no messages point to a deleted friend.
                    ChatMessage.deleteAll(ChatMessage.class,
                            "sender_Id = ? or receiver_Id = ?",
                            String.valueOf(_friend.getFriendId()),
                            String.valueOf(_friend.getFriendId()));
                    Friend.deleteAll(Friend.class, "friend_Id = ?", String.valueOf(_friend.getFriendId()));
                }
                else{
                    // The row was taken off the list before the answer; the friend is still there.
                    _friendList.add(_friend);
                    _friendListAdapater.notifyDataSetChanged();
                    _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail),
                            operationResult.get_message());
                }
            }
            catch (Exception ex){
                Log.e("yoldas", String.valueOf(ex.getMessage()));
            }
        }
    }

    /**
     * Fetches pending friendship requests and mirrors them into the store and badge.
     */
    private class CheckFriendshipRequestTask extends AsyncTask<Void, Void, OperationResult> {

        Context _context = null;

        public CheckFriendshipRequestTask(Context context){
            _context = context;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = null;
            try
            {
                // Unlike the other tasks, the result starts as null, so an exception leaves null
                // for the check in onPostExecute.
                operationResult = _socialService.GetPendingFriendshipRequests();
            }
            catch (Exception ex)
            {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            // The request failed with an exception in the background
            if(operationResult == null){
                return;
            }
            if(operationResult.get_resultStatus()){
                List<FriendshipRequest> pendingRequestList = (List<FriendshipRequest>)operationResult.get_resultValue();
                // The store is replaced only when the server returns at least one request. An
                // empty answer keeps the old stored requests and leaves the badge as onResume set
                // it.
                if(pendingRequestList != null && pendingRequestList.size() > 0 ){
                    // Existing rows are cleared first so requests that are no longer pending are
                    // not shown alongside the new ones.
                    FriendshipRequest.deleteAll(FriendshipRequest.class);
                    for(FriendshipRequest request : pendingRequestList){
                        request.save();
                    }
                    _tvFriendshipRequestCount.setText(String.valueOf(pendingRequestList.size()));
                }
            }
            else{
                _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail),
                        operationResult.get_message());
            }
        }
    }

    /**
     * Sends a friendship request for a validated phone number and closes the add-friend dialog on
     * success.
     */
    private class SendFriendshipRequestTask extends AsyncTask<Void, Void, OperationResult> {

        Context _context = null;
        String _phoneNumber = null;

        public SendFriendshipRequestTask(Context context, String phoneNumber){
            _context = context;
            _phoneNumber = phoneNumber;
        }

        @Override
        protected void onPreExecute() {
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.dialog_message_sending_friendship_request),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();
            try
            {
                operationResult = _socialService.SendFriendshipRequestWithPhoneNumber(_phoneNumber);
            }
            catch (Exception ex)
            {
                Log.e("yoldas", ex.getMessage(), ex);
            }
            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult) {
            super.onPostExecute(operationResult);
            // The wait panel opened in onPreExecute is closed before any result check, so it is
            // never left open.
            _visualizerService.closeWaitPanel();
            // An exception in the background leaves the failed result, so this is not null
            if(operationResult == null){
                return;
            }
            if(operationResult.get_resultStatus()){
                _visualizerService.showUserNotification(_context.getString(R.string.dialog_message_friendship_request_sent),
                        _context.getString(R.string.dialog_message_friendship_request_sent_successfully));
                // On failure the dialog stays open with the number still entered, so the user can
                // correct it and send again.
                _addFriendDialog.dismiss();
            }
            else{
                _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail),
                        operationResult.get_message());
            }
        }
    }
}
