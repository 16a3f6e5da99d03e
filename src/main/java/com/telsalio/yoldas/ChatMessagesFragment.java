package com.telsalio.yoldas;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.telsalio.yoldas.adapters.ChatMessageListArrayAdapter;
import com.telsalio.yoldas.dal.dao.ChatMessage;

import java.util.List;

/**
 *
 * Chat message fragment
 */
public class ChatMessagesFragment extends ListFragment {

    ChatMessageListArrayAdapter _adapter = null;
    List<ChatMessage> _messageList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Sets message list array adapter
     * @param adapter custom message list adapter
     */
    public void setAdapter(ChatMessageListArrayAdapter adapter){
        _adapter = adapter;
        setListAdapter(_adapter);
        // The adapter must not be null.
        _adapter.notifyDataSetChanged();
    }

    /**
     * gets message list array adapter
     * @return message list array adapter
     */
    public ChatMessageListArrayAdapter getAdapter(){
        return _adapter;
    }

    /**
     * Sets message data source
     * @param messageList message data source list
     */
    public void setMessageList(List<ChatMessage> messageList){
        _messageList = messageList;
    }

    /**
     * gets data source list
     * @return data source
     */
    public List<ChatMessage>  getMessageList() {
        return _messageList;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
        // Together with stack-from-bottom, this keeps the newest message visible at the bottom as
        // items are added.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        getListView().setStackFromBottom(true);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);
        // position indexes _messageList directly. setMessageList must be given the same list the
        // adapter shows, in the same order. It must be set before any click.
        ChatMessage item = _messageList.get(position);
        Toast.makeText(getActivity(),item.getMessage() + " Clicked!" ,Toast.LENGTH_SHORT).show();
    }
}
