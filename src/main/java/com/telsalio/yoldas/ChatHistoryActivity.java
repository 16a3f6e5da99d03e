package com.telsalio.yoldas;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telsalio.yoldas.adapters.ChatHistoryListArrayAdapter;
import com.telsalio.yoldas.dal.dao.ChatMessage;
import com.telsalio.yoldas.helpers.ChatMessageNotificationHelper;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Page that shows Last Chat Messages between friends
 */
public class ChatHistoryActivity  extends BaseActionBarActivity{

    // listview which holds friend's last message with that user.
    ListView _lvLastMessages = null;
    // last messages array adapter for listview
    ChatHistoryListArrayAdapter _lastMessagesArrayAdapter = null;
    // last listview messages list
    List<ChatMessage> _lastMessages = null;
    // friends list radial menu launcher button
    FloatingActionMenu _radialActionMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);

        initializeUIControls();
        initializeRadialMenu();
    }

    /**
     * initializes listview click events
     */
    private void initializeUIControls() {
        _lvLastMessages = (ListView)findViewById(R.id.lvChatHistoryMessages);
        // Long-pressing a row opens the context menu with the delete option.
        registerForContextMenu(_lvLastMessages);
        _lvLastMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ChatHistoryActivity.this, ChatActivity.class);
                // The list item id is sent as the friend id. The adapter's getItemId must return
                // the participant's friend id for the right chat to open.
                intent.putExtra("FriendId", id);
                startActivity(intent);
            }
        });
    }

    /**
     * initializes radial menu
     */
    private void initializeRadialMenu() {
        try{
            ImageView icon = new ImageView(this); // Create an icon
            Drawable res = getResources().getDrawable(R.drawable.plus_circled);
            icon.setImageDrawable(res);

            FloatingActionButton actionButton = new FloatingActionButton.Builder(this)
                .setContentView(icon)
                .build();
            actionButton.setClickable(true);
            actionButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = false;
                    // Opens the friend list on press rather than on release. Other actions return
                    // false and are not consumed.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        Intent intent = new Intent(ChatHistoryActivity.this, FriendListActivity.class);
                        startActivity(intent);
                        handled = true;
                    }
                    return handled;
                }
            });

        // No sub-actions are attached to the menu. The button's own touch listener does the work.
        _radialActionMenu = new FloatingActionMenu.Builder(this).attachTo(actionButton).build();

        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // get friend last messages with chatted friend
        loadLastMessages();
        // register for event bus with priority 1
        EventBus.getDefault().register(this, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregister from event bus
        EventBus.getDefault().unregister(this);
    }

    /**
     * queries database to get last messages of chats
     */
    private void loadLastMessages() {

        try
        {
            // The list is rebuilt from scratch on every call. participantExistsInList reads this
            // field, so it has to be reset before the loop.
            _lastMessages = new ArrayList<>();
            // last sql query
            // gets last on_time of messages depends on user id
            // in order of on_time
            List<ChatMessage> tempList =  ChatMessage.findWithQuery(
                    ChatMessage.class,
                    "SELECT * FROM CHAT_MESSAGE WHERE id IN " +
                            "(SELECT MAX(id) FROM CHAT_MESSAGE " +
                            "GROUP BY sender_Id,receiver_Id " +
                            "ORDER BY on_Time DESC) " +
                            "ORDER BY on_Time DESC", null);

            // add messages from temp list  into listview list
            for (ChatMessage message : tempList)
            {
                // Rows come back newest first, so the first message kept for a friend is the
                // latest one. The query groups by sender and receiver, which gives the latest row
                // of each direction. The older row for the same friend is dropped here.
                if(!participantExistsInList(message))
                    _lastMessages.add(message);
            }

            // create array adapter
            _lastMessagesArrayAdapter = new ChatHistoryListArrayAdapter(this, _lastMessages);
            _lvLastMessages.setAdapter(_lastMessagesArrayAdapter);
        }
        catch (Exception ex)
        {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Event that throws on new chat message received
     *
     * @param message chat messageBO
     */
    public void onEvent(ChatMessage message){
        // Registered with priority 1 in onResume, so this handler runs before lower-priority
        // subscribers. Cancelling here stops them from also getting the same message while this
        // page is in the foreground.
        EventBus.getDefault().cancelEventDelivery(message);

        // update list
        handleNewMessage(message);
        // send notifications
        ChatMessageNotificationHelper.sendChatMessageNotification(message, this);
    }

    /**
     * updates list panel
     * @param message new message
     */
    private void handleNewMessage(final ChatMessage message) {
        // run on ui thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loading list again
                loadLastMessages();
            }
        });
    }

    /**
     * Checks if selected friend already on listview
     * @param message message whose participant is checked
     * @return true if the participant already has a message in the list
     */
    private boolean participantExistsInList(ChatMessage message) {

        boolean exists = false;
        for (ChatMessage m: _lastMessages) {
             if(message.getParticipant().getFriendId() == m.getParticipant().getFriendId()){
                 exists = true;
                 break;
             }
        }
        return exists;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat_list, menu);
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){

        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the message list is registered for a context menu, but the id check keeps other
        // views from showing this menu.
        if(v.getId() == R.id.lvChatHistoryMessages){
            getMenuInflater().inflate(R.menu.chat_history_list_context_menu, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean handled = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        switch (item.getItemId()){
            case R.id.miChatHistoryListContextDeleteMessages:
                // info.id is used as the friend id, with the same adapter rule as the click
                // handler.
                deleteMessages(info.id);
                handled = true;
                break;
            default:
                handled =  super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Deletes all messages with sender(friend id)
     * @param friendId sender(friend) id
     */
    private void deleteMessages(long friendId) {

        try{

            // Deletes both directions of the conversation: messages from the friend and messages
            // to the friend.
            ChatMessage.deleteAll(ChatMessage.class, " sender_Id = ? or receiver_Id = ?", String.valueOf(friendId), String.valueOf(friendId) );
            loadLastMessages();
        }
        catch (Exception ex) {
            Log.e("yoldas", String.valueOf(ex.getMessage()));
        }
    }
}
