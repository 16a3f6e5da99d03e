/*
 * Shows the messages of one conversation, with the user's own messages pushed to the right and the
 * other side's messages pushed to the left. Each row has the message text and its time. A view
 * holder cached on each row avoids repeating view lookups when rows are recycled. Count, items and
 * ids all come from the caller's list and not from the base adapter's storage.
 */
package com.telsalio.yoldas.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalio.yoldas.R;
import com.telsalio.yoldas.dal.dao.ChatMessage;
import com.telsalio.yoldas.helpers.UserHelper;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChatMessageListArrayAdapter extends ArrayAdapter<ChatMessage> {
	/**
	 * Holds the row's three child views so they are looked up once per inflated row.
	 */
	private class ViewHolder {
		TextView tvMessage = null;
		TextView tvMessageTime = null;
		LinearLayout llMessageContainer = null;
	}

	Activity _activity = null;
	ListView _lvMessages = null;
	List<ChatMessage> _messageList = null;
	
	public ChatMessageListArrayAdapter(Activity activity, ListView lvMessages, List<ChatMessage> messageList, int layoutId) {
		// The base adapter is given no items, and getCount and getItem below read _messageList
		// instead.
		super(activity, layoutId);
		_activity = activity;
		_lvMessages = lvMessages;
		_messageList = messageList;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder = null;
		ChatMessage message = getItem(position);

		if (message != null) {
			if (row == null) {
				row = _activity.getLayoutInflater().inflate(R.layout.chat_message_list_row_layout, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvMessage = (TextView) row.findViewById(R.id.tvMessage);
				viewHolder.tvMessageTime = (TextView) row.findViewById(R.id.tvMessageTime);
				viewHolder.llMessageContainer = (LinearLayout) row.findViewById(R.id.llChatMessageContainer);
				// Storing the holder on the row lets a recycled row skip the three findViewById
				// calls.
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}

			viewHolder.tvMessage.setText(message.getMessage());
			viewHolder.tvMessageTime.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(message.getOnTime()));

			// A message whose sender id equals the id of the user from UserHelper.GetUser() is
			// aligned right, with 50 px of padding on its left. Every other message is aligned
			// left, with the 50 px on its right.
			if (message.getSenderId() == UserHelper.GetUser().get_id()) {
				viewHolder.llMessageContainer.setGravity(Gravity.RIGHT);
				viewHolder.llMessageContainer.setPadding(50, 12, 12, 12);
			} else {
				viewHolder.llMessageContainer.setGravity(Gravity.LEFT);
				viewHolder.llMessageContainer.setPadding(12, 12, 50, 12);
			}
		}

		return row;
	}

	@Override
	public int getCount() {
		return _messageList.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return _messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return _messageList.get(position).getId();
	}

}
