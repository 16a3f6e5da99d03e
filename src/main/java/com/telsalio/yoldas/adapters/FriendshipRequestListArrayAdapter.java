/*
 * Lists incoming friendship requests with accept and refuse buttons and carries out the chosen
 * answer. A click starts a slide-out animation on the row, and the end of that animation removes
 * the request from the caller's list and refreshes the view. The same click starts a background
 * task that sends the new status through the social service. On success, an accepted request is
 * saved locally as a friend and the stored request rows are deleted; on failure a notification
 * shows the service's message. The row leaves the list whatever the service answers.
 */
package com.telsalio.yoldas.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.telsalio.yoldas.R;
import com.telsalio.yoldas.dal.dao.Friend;
import com.telsalio.yoldas.dal.dao.FriendshipRequest;
import com.telsalio.yoldas.entities.OperationResult;
import com.telsalio.yoldas.entities.constants.FriendshipRequestStatus;
import com.telsalio.yoldas.services.ISocialServiceRepository;
import com.telsalio.yoldas.services.IVisualizerService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FriendshipRequestListArrayAdapter extends BaseAdapter {
	Activity _activity = null;
	List<FriendshipRequest> _friendshipRequestList = null;
	/**
	 * Used on the UI thread to report a failed status update.
	 */
	IVisualizerService _visualizerService = null;
	/**
	 * Called off the UI thread from the background task to send the new status.
	 */
	ISocialServiceRepository _socialService = null;

	public FriendshipRequestListArrayAdapter(Activity activity, List<FriendshipRequest> friendshipRequestList,
			IVisualizerService visualizerService, ISocialServiceRepository socialService) {
		_activity = activity;
		_friendshipRequestList = friendshipRequestList;
		_visualizerService = visualizerService;
		_socialService = socialService;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;

		if (convertView == null) {
			rowView = _activity.getLayoutInflater().inflate(R.layout.friendship_request_row_layout, null);
		} else {
			rowView = convertView;
		}

		final FriendshipRequest friendshipRequest = getItem(position);

		if (friendshipRequest != null) {
			TextView tvFriendName = (TextView) rowView.findViewById(R.id.tvFriendshipRequestListFriendName);
			TextView tvFriendshipRequestDate = (TextView) rowView.findViewById(R.id.tvFriendshipRequestListDate);

			if (tvFriendName != null)
				tvFriendName.setText("Ekleyen : " + friendshipRequest.getRequesterName() + " " + friendshipRequest.getRequesterSurname());

			if (tvFriendshipRequestDate != null)
				tvFriendshipRequestDate.setText("Tarih : "
						+ new SimpleDateFormat("dd.MM.yyyy HH:mm").format(friendshipRequest.getOnTime()));

			Button btnAcceptFriendship = (Button) rowView.findViewById(R.id.btnAcceptFriendshipRequest);
			// The row is captured as a final local so both listeners can animate it.
			final View view = rowView;
			// Listeners are set again on every bind, so the buttons of a recycled row always act
			// on the request it now shows.
			btnAcceptFriendship.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The animation and the status update start together, and neither waits for
					// the other.
					removeFriendshipRequestWithAnimation(view, friendshipRequest);
					acceptFriendshipRequest(friendshipRequest);
				}
			});

			Button btnRefuseFriendship = (Button) rowView.findViewById(R.id.btnCancelFriendshipRequest);
			btnRefuseFriendship.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					removeFriendshipRequestWithAnimation(view, friendshipRequest);
					refuseFriendshipRequest(friendshipRequest);
				}
			});
		}

		return rowView;
	}

	private void removeFriendshipRequestWithAnimation(View view, final FriendshipRequest request) {
		Animation anim = AnimationUtils.loadAnimation(_activity, R.anim.list_item_remove_slide_out);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Removal waits for the animation to end so the row stays visible while it slides out.
			// List.remove matches the request by equals.
			public void onAnimationEnd(Animation animation) {
				_friendshipRequestList.remove(request);
				notifyDataSetChanged();
			}
		});

		view.startAnimation(anim);
	}

	private void acceptFriendshipRequest(FriendshipRequest friendshipRequest) {
		new UpdateFriendshipRequestStatusTask(_activity, friendshipRequest, FriendshipRequestStatus.ACCEPTED).execute();
	}

	private void refuseFriendshipRequest(FriendshipRequest friendshipRequest) {
		new UpdateFriendshipRequestStatusTask(_activity, friendshipRequest, FriendshipRequestStatus.REFUSED).execute();
	}

	/**
	 * doInBackground runs on a worker thread, and onPostExecute runs on the UI thread, where the
	 * friend is saved and the request rows are deleted.
	 */
	private class UpdateFriendshipRequestStatusTask extends AsyncTask<Void, Void, OperationResult> {
		Context _context = null;
		FriendshipRequest _friendshipRequest = null;
		int _status;

		public UpdateFriendshipRequestStatusTask(Context context, FriendshipRequest friendshipRequest, int status) {
			_context = context;
			_friendshipRequest = friendshipRequest;
			_status = status;
		}

		@Override
		protected OperationResult doInBackground(Void... params) {
			OperationResult operationResult = null;

			try {
				// Any exception leaves the result null, which onPostExecute treats as a failure.
				operationResult = _socialService.UpdateFriendshipRequestStatus(_friendshipRequest.getRequestId(), _status);
			} catch (Exception e) {
				Log.d("Yoldas", String.valueOf(e.getMessage()));
			}

			return operationResult;
		}

		@Override
		protected void onPostExecute(OperationResult operationResult) {
			super.onPostExecute(operationResult);

			// Success needs both a result and a true status. When the result is null, the
			// notification shows an empty message.
			if (operationResult != null && operationResult.get_resultStatus()) {
				if (_status == FriendshipRequestStatus.ACCEPTED) {
					SaveNewFriend(_friendshipRequest);
				}

				// Kullanıcının gönderdiği arkadaşlığı tablodan sil.
				FriendshipRequest.deleteAll(FriendshipRequest.class, "request_Id = ?", String.valueOf(_friendshipRequest.getRequestId()));
			} else {
				_visualizerService.showUserNotification("İşlem Başarısız!",
						operationResult != null ? operationResult.get_message() : "");
			}
		}
	}

	/**
	 * Copies the requester's id, name, surname, user name and phone number into a new Friend, with
	 * the current time as the friendship start. A failed save is only logged, and the caller still
	 * deletes the request afterwards.
	 */
	private void SaveNewFriend(FriendshipRequest friendshipRequest) {
		try {
			Friend friend = new Friend();
			friend.setFriendId(friendshipRequest.getRequesterId());
			friend.setName(friendshipRequest.getRequesterName());
			friend.setSurname(friendshipRequest.getRequesterSurname());
			friend.setUserName(friendshipRequest.getRequesterUserName());
			friend.setPhoneNumber(friendshipRequest.getRequesterPhoneNumber());
			friend.setFriendshipStartTime(new Date());
			friend.save();
		} catch (Exception e) {
			Log.e("yoldas", String.valueOf(e.getMessage()));
		}
	}

	@Override
	public int getCount() {
		return _friendshipRequestList.size();
	}

	@Override
	public FriendshipRequest getItem(int position) {
		return _friendshipRequestList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are requester ids, so two requests from the same requester would share an id.
		return _friendshipRequestList.get(position).getRequesterId();
	}
}
