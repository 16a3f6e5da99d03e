/*
 * Shows each friend as a list row with the friend's full name and the time the friendship started.
 * It reads the caller's list directly, and the friend id serves as the row id.
 */
package com.telsalio.yoldas.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalio.yoldas.R;
import com.telsalio.yoldas.dal.dao.Friend;

import java.text.SimpleDateFormat;
import java.util.List;

public class FriendListArrayAdapter extends BaseAdapter {
	Activity _activity = null;
	List<Friend> _friendList = null;
	
	public FriendListArrayAdapter(Activity activity, List<Friend> friendList)
	{
		_activity = activity;
		_friendList = friendList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		// A recycled row is reused as it is, and both text views are rewritten below whenever they
		// are found.
		if(rowView == null){
			rowView = _activity.getLayoutInflater().inflate(R.layout.friend_list_row_layout, null);
		}
		
		Friend friend = getItem(position);
		
		if(friend != null){
			TextView tvFriendName = (TextView) rowView.findViewById(R.id.tvFriendListFriendName);
			TextView tvFriendshipDate = (TextView) rowView.findViewById(R.id.tvFriendListFriendshipDate);
			
			if(tvFriendName != null)
				tvFriendName.setText(friend.getNameSurname());
			
			// The date follows a fixed label and uses the day.month.year hour:minute pattern in
			// the default locale.
			if(tvFriendshipDate != null)
				tvFriendshipDate.setText("Tarih :" + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(friend.getFriendshipStartTime()));
		}		
		return rowView;
	}

	@Override
	public int getCount() {
		return _friendList.size();
	}

	@Override
	public Friend getItem(int position) {
		return _friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are friend ids, so they stay unique only while the list holds each friend once.
		return _friendList.get(position).getFriendId();
	}

}
