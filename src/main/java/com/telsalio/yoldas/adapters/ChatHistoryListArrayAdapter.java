/*
 * Feeds a list view with one row per chat message, showing the other participant's name, the
 * message text and the message time. Unread messages get bold text and a black timestamp, and read
 * ones are set back to plain styling. The adapter keeps the caller's list itself rather than a
 * copy, so the rows follow whatever that list holds.
 */
package com.telsalio.yoldas.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalio.yoldas.R;
import com.telsalio.yoldas.dal.dao.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChatHistoryListArrayAdapter extends BaseAdapter {
	Activity _activity = null;
	List<ChatMessage> _messageList = null;

	public ChatHistoryListArrayAdapter(Activity activity, List<ChatMessage> messageList) {
		_activity = activity;
		_messageList = messageList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A row is inflated only when the list view has none to recycle. A recycled row keeps its
		// old text and style until the code below overwrites them.
		if (rowView == null) {
			rowView = _activity.getLayoutInflater().inflate(R.layout.chat_history_list_row_layout, null);
		}

		ChatMessage message = getItem(position);

		if (message != null) {
			TextView tvFriendName = (TextView) rowView.findViewById(R.id.tvChatHistoryListFriendName);
			TextView tvLastMessage = (TextView) rowView.findViewById(R.id.tvChatHistoryListLastMessage);
			TextView tvMessageTime = (TextView) rowView.findViewById(R.id.tvChatHistoryListMessageTime);

			if (tvFriendName != null)
				tvFriendName.setText(message.getParticipant().getNameSurname());

			if (tvLastMessage != null) {
				tvLastMessage.setText(message.getMessage());

				// Both branches are needed because a recycled row that last showed an unread
				// message would otherwise stay bold.
				if (!message.getIsRead())
					tvLastMessage.setTypeface(null, Typeface.BOLD);
				else
					tvLastMessage.setTypeface(null, Typeface.NORMAL);
			}

			if (tvMessageTime != null) {
				// The pattern gives day.month.year hour:minute, using the default locale and time
				// zone.
				tvMessageTime.setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(message.getOnTime()));
				if (!message.getIsRead()) {
					tvMessageTime.setTextColor(Color.parseColor("#000000"));
					tvMessageTime.setTypeface(null, Typeface.BOLD);
				} else {
					// A reused row gets back the layout's grey, plain timestamp.
					tvMessageTime.setTextColor(Color.parseColor("#757575"));
					tvMessageTime.setTypeface(null, Typeface.NORMAL);
				}
			}
		}

		return rowView;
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
		// The row id is the participant's friend id, so two messages with the same participant get
		// the same id.
		return _messageList.get(position).getParticipant().getFriendId();
	}

}
