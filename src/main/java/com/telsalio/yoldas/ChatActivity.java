package com.telsalio.yoldas;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalio.yoldas.adapters.ChatMessageListArrayAdapter;
import com.telsalio.yoldas.dal.dao.ChatMessage;
import com.telsalio.yoldas.dal.dao.Friend;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.helpers.ChatMessageNotificationHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatActivity extends BaseActionBarActivity
{
    long _friendId = 0;
    Friend _friend = null;

    List<ChatMessage> _messageList = new ArrayList<ChatMessage>();

    ListView _lvChatMessages = null;
    ChatMessageListArrayAdapter _adapter = null;
    private EditText _etNewMessage;
    private Button _btnSendMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // friend information received from prev. activity.
        _friendId = getIntent().getLongExtra("FriendId", 0);
        getFriend(_friendId);

        // load last 10 messages...
        loadLastChatMessages();

        // ListView and Adapter initialized.
        _lvChatMessages = (ListView) findViewById(R.id.lvChatMessages);
        _adapter = new ChatMessageListArrayAdapter(this, _lvChatMessages, _messageList, R.id.llChatMessageContainer);
        _lvChatMessages.setAdapter(_adapter);

        // Message entry controls.
        _etNewMessage = (EditText)findViewById(R.id.msg_edit);
        _btnSendMessage = (Button)findViewById(R.id.send_btn);
        _btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(_etNewMessage.getText().toString().trim());
            }
        });

        // Button that loads more messages...
        initializeLoadMoreButton();
    }

    /**
     * Creates a button dynamically for loading more messages.
     */
    private void initializeLoadMoreButton()
    {
        // Add button dynamically to list.
        Button btnLoadMore = new Button(this);
        btnLoadMore.setText(getString(R.string.lbl_load_more_message));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            btnLoadMore.setBackgroundDrawable( getResources().getDrawable(R.drawable.green_button_bg) );
        }
        else
        {
            btnLoadMore.setBackground( getResources().getDrawable(R.drawable.green_button_bg) );
        }
        _lvChatMessages.addHeaderView(btnLoadMore);

        btnLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int loadedMessageCount = loadMoreChatMessages();

                // Keep the user at the position of the previously shown messages.
                _lvChatMessages.post(new Runnable() {
                    @Override
                    public void run() {
                        _lvChatMessages.setSelection(loadedMessageCount);

                        View v = _lvChatMessages.getChildAt(loadedMessageCount);
                        if(v != null){
                            v.requestFocus();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads last 10 ( at max ) messages of friend.
     */
    private void loadLastChatMessages()
    {
        try
        {
            // Find last 10 messages that receiver id or sender id is selected friend.
            String sql = "SELECT * FROM CHAT_MESSAGE WHERE sender_Id = ? or receiver_Id = ? ORDER BY id DESC  LIMIT 10";
            _messageList = ChatMessage.findWithQuery(ChatMessage.class, sql, String.valueOf(_friendId), String.valueOf(_friendId));
            // Sort : using comparable interface & compareTo method.
            Collections.sort(_messageList);

            setMessagesAsRead(new ArrayList<ChatMessage>(_messageList));

            // Some letters are arrived from a person who send but not in friendslist.
            //  friend table of user does not contain him as a friend
            if(_friend == null && _messageList != null && _messageList.size() > 0)
            {
                sql = "SELECT * FROM CHAT_MESSAGE WHERE sender_Id = ? ORDER BY on_Time DESC LIMIT 1";
                List<ChatMessage> firstMessage = ChatMessage.findWithQuery(ChatMessage.class, sql, String.valueOf(_friendId));
                if(firstMessage != null && firstMessage.size() > 0)
                {
                    ChatMessage _firstMessage = firstMessage.get(0);
                    String nameSurname = _firstMessage.getSenderName() + " " + _firstMessage.getSenderSurname();
                    setTitle(nameSurname + " (" + getString(R.string.lbl_not_your_friend) +  ")" );
                    // Ask whether this sender should be added to user's friend list.
                    showAddFriendConfirmatinDialog(nameSurname);

                }
            }
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Shows add your friendlist condition can be sent to populate user's friendlist.
     */
    private void showAddFriendConfirmatinDialog(String nameSurname)
    {
        // custom dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customDialogView = inflater.inflate(R.layout.custom_dialog, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(customDialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // set the custom dialog components - texts and buttons
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(getString(R.string.dialog_message_add_friend) + " : " + nameSurname);
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_dialog_message);
        txtMessage.setText(getString(R.string.dialog_message_add_friend_question));
        Button btnOk = (Button) dialog.findViewById(R.id.btn_custom_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                (new SendFriendshipRequestTask(ChatActivity.this, (int)_friendId)).execute();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_custom_dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void setMessagesAsRead(final List<ChatMessage> messageList)
    {
        try
        {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Update all messages as read.
                    for (ChatMessage message : messageList)
                    {
                        if(message.getIsRead() == false)
                        {
                            message.setIsRead(true);
                            message.save();
                        }
                    }
                }
            }).start();
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Checks if new receieved message in current list or not.
     * @param message Message object received in notification or broadcast message.
     * @return boolean statement if current message list contains message or not according to message id.
     */
    private boolean checkIfMessageListContainsMessage(ChatMessage message)
    {
        boolean isContained = false;

        for (ChatMessage m : _messageList)
        {
            if(message.getId() == m.getId())
            {
                isContained = true;
                break;
            }
        }

        return isContained;
    }

    /**
     * Load 25 more messages that are lower than already loaded ones....
     * @return count of loaded messages.
     */
    private int loadMoreChatMessages()
    {
        if (_messageList.isEmpty())
        {
            return 0;
        }

        ChatMessage minMessageIdedMessage = Collections.min(_messageList);

        // Find up to 25 older messages that receiver id or sender id is selected friend
        String sql = "SELECT * FROM CHAT_MESSAGE WHERE id < ? and ( sender_Id = ? or receiver_Id = ?) ORDER BY id DESC  LIMIT 25";
        List<ChatMessage> smsList = ChatMessage.findWithQuery(ChatMessage.class, sql, String.valueOf(minMessageIdedMessage.getId()), String.valueOf(_friendId), String.valueOf(_friendId));
        // Place loaded messages to start.
        for (ChatMessage message : smsList) {
            _messageList.add(0, message);
        }

        _adapter.notifyDataSetChanged();

        return smsList.size();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // EventBus register.
        EventBus.getDefault().register(this, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // EventBus unregister.
        EventBus.getDefault().unregister(this);
    }

    private void getFriend(long friendId)
    {
        List<Friend> friends = Friend.find(Friend.class, "friend_Id = ?", String.valueOf(friendId));
        if(friends != null && friends.size() > 0)
        {
            _friend = friends.get(0);
            setTitle(_friend.getNameSurname());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onEvent(ChatMessage message)
    {
        if(message.getSenderId() == _friendId)
        {
            EventBus.getDefault().cancelEventDelivery(message);
            handleNewMessage(message);
        }
        else
        {
            ChatMessageNotificationHelper.sendChatMessageNotification(message, this);
        }
    }

    /**
     * Adds chat message to list and update ui.
     * @param message Message received. Can be chat message or other messages.
     */
    private void handleNewMessage(final ChatMessage message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _messageList.add(message);
                _adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles message send operation in UI thread.
     * @param message Message to send.
     */
    private void sendMessage(String message)
    {
        if(message != null && message.isEmpty() == false)
        {
            // Message object created
            ChatMessage newMessage = new ChatMessage();
            newMessage.setSenderId(UserHelper.GetUser().get_id());
            newMessage.setReceiverId((int)_friendId);
            newMessage.setMessage(message);
            newMessage.setOnTime(new Date());
            newMessage.setIsRead(true);

            // Message persisted to database.
            newMessage.save();

            _messageList.add(newMessage);
            _adapter.notifyDataSetChanged();

            // Scroll list to the newest message.
            _lvChatMessages.setSelection(_messageList.size() - 1);

            _etNewMessage.setText("");

            (new ChatActivity.SendMessageTask(this, newMessage)).execute();
        }
    }

    /**
     * Sends friendship request by id.
     */
    private class SendFriendshipRequestTask extends AsyncTask<Void, Void, OperationResult>
    {
        Context _context = null;
        int _friendId;

        public SendFriendshipRequestTask(Context context, int friendId)
        {
            _context = context;
            _friendId = friendId;
        }

        @Override
        protected void onPreExecute()
        {
            _visualizerService.showWaitPanel(_context,
                    _context.getString(R.string.dialog_message_sending_friendship_request),
                    _context.getString(R.string.dialog_message_please_wait));
        }

        @Override
        protected OperationResult doInBackground(Void... params)
        {
            OperationResult operationResult = new OperationResult();

            try
            {
                operationResult = _socialService.SendFriendshipRequestById(_friendId);
            }
            catch (Exception ex)
            {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult)
        {
            super.onPostExecute(operationResult);

            // Close wait panel on ui.
            _visualizerService.closeWaitPanel();

            if (operationResult.get_resultStatus() == true)
            {
                _visualizerService.showUserNotification(
                                                    _context.getString(R.string.dialog_message_friendship_request_sent),
                                                    _context.getString(R.string.dialog_message_friendship_request_sent_successfully));
            }
            else
            {
                _visualizerService.showUserNotification(_context.getString(R.string.error_message_request_fail), operationResult.get_message());
            }
        }
    }

    /**
     * Chat message sender and recorder a async task. call service method.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, OperationResult>
    {
        Context _context = null;
        ChatMessage _message = null;

        public SendMessageTask(Context context, ChatMessage message)
        {
            _context = context;
            _message = message;
        }

        @Override
        protected OperationResult doInBackground(Void... params) {
            OperationResult operationResult = new OperationResult();

            try
            {
                operationResult = _socialService.SendChatMessage(_message.getReceiverId(),_message.getMessage());
            }
            catch (Exception ex)
            {
                Log.e("yoldas", ex.getMessage(), ex);
            }

            return operationResult;
        }

        @Override
        protected void onPostExecute(OperationResult operationResult)
        {
            super.onPostExecute(operationResult);

            if (operationResult.get_resultStatus() == false)
            {
                _visualizerService.showUserNotification(getString(R.string.error_message_request_fail), operationResult.get_message());
            }
        }
    }
}
