/*
 * Builds the whole info window for a tapped map marker. It looks up the object behind the marker
 * in a marker map owned by the caller, then inflates one of two layouts depending on whether that
 * object is a road entry or a user. The road-entry window shows coordinates, type, address,
 * description, time, owner with rank and points, verify count and a type icon. The user window
 * shows name, rank, points, coordinates and speed. Any exception while building the window is
 * logged and yields null, which lets the map fall back to getInfoContents and then to its default
 * window.
 */
package com.telsalio.yoldas.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;
import com.telsalio.yoldas.R;
import com.telsalio.yoldas.entities.MapObject;
import com.telsalio.yoldas.entities.MapUserObject;
import com.telsalio.yoldas.entities.RoadEntry;
import com.telsalio.yoldas.entities.enums.MapObjectType;
import com.telsalio.yoldas.helpers.MapHelper;
import com.telsalio.yoldas.helpers.UserHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class CustomMapInfoViewEntryWindowAdapter implements InfoWindowAdapter {
	Context _context = null;
	LayoutInflater _layoutInflator = null;
	GoogleMap _map = null;
	/**
	 * Maps each placed marker to the object it represents. This adapter only reads it, and the
	 * caller fills it.
	 */
	HashMap<Marker, MapObject> _markerList = null;

	/**
	 * Replaces the stored map reference after construction.
	 */
	public void SetMap(GoogleMap map) {
		_map = map;
	}

	public CustomMapInfoViewEntryWindowAdapter(Context context, GoogleMap map,
			LayoutInflater inflater, HashMap<Marker, MapObject> markerList) {
		_context = context;
		_map = map;
		_layoutInflator = inflater;
		_markerList = markerList;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves getInfoWindow as the only source of custom content. When both
		// methods return null, the map shows its default window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = null;

		try {
			marker.getPosition();
			// A marker missing from the map gives null here, and the getType call below then
			// throws. The catch turns that into a null window.
			MapObject mapObject = _markerList.get(marker);

			// Type 1: road entry, type 2: online user
			if(mapObject.getType() == MapObjectType.ROAD_ENTRY){
				RoadEntry roadEntry = (RoadEntry) mapObject;
				
				if(roadEntry != null){
					// A fresh view is inflated on every call, so any field skipped below keeps the
					// layout's default.
					view = _layoutInflator.inflate(R.layout.map_view_entry_info_layout, null);
					showRoadEntryCustomInfoWindow(roadEntry, view);
				}				
			}else if(mapObject.getType() == MapObjectType.USER){
				MapUserObject onlineUser = (MapUserObject) mapObject;
				
				if(onlineUser != null){
					view = _layoutInflator.inflate(R.layout.map_view_online_user_info_layout, null);
					showOnlineUserInfoWindow(onlineUser, view);
				}				
			}
			

		} catch (Exception ex) {
			Log.e("yoldas", ex.getMessage(), ex);
		}

		return view;

	}
	
	private void showRoadEntryCustomInfoWindow(RoadEntry roadEntry, View view) {
		TextView tvMapInfoWindowEntryAddress = (TextView) view.findViewById(R.id.tvMapInfoWindowEntryAddress);
		TextView tvMapInfoWindowEntryComment = (TextView) view.findViewById(R.id.tvMapInfoWindowEntryComment);
		TextView tvMapInfoWindowEntryType = (TextView) view.findViewById(R.id.tvMapInfoWindowEntryType);
		TextView tvMapInfoWindowEntryOwner = (TextView) view.findViewById(R.id.tvMapInfoWindowEntryOwner);
		TextView tvMapInfoWindowEntryTime = (TextView) view.findViewById(R.id.tvMapInfoWindowEntryTime);
		TextView tvMapInfoWindowEntryLatLng = (TextView) view.findViewById(R.id.tvMapInfoWindowEntryLatLng);
		TextView tvMapInfoWindowEntryVerifyCount = (TextView) view.findViewById(R.id.tvMapInfoWindowEntryVerifyCount);

		// Rounds to at most two decimals, and the separator is forced to '.' whatever the device
		// locale is.
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		DecimalFormatSymbols custom = new DecimalFormatSymbols();
		custom.setDecimalSeparator('.');
		twoDForm.setDecimalFormatSymbols(custom);

		// The value is formatted and then parsed back with Double.valueOf, which works because the
		// separator is '.'. For example, 29.0001 becomes "29" and then 29.0, so the text shows
		// "29.0".
		tvMapInfoWindowEntryLatLng.setText("Lat :"
				+ Double.valueOf(twoDForm.format(roadEntry.get_latitude()))
				+ ", Lng :"
				+ Double.valueOf(twoDForm.format(roadEntry.get_longitude())));
		tvMapInfoWindowEntryType.setText(_context.getString(R.string.lbl_road_entry_type)
				+ " "
				+ MapHelper.GetRoadEntryTypeString(roadEntry
						.get_entryType()));
		tvMapInfoWindowEntryAddress.setText(_context.getString(R.string.lbl_address) + " " + roadEntry.get_address());
		tvMapInfoWindowEntryComment.setText(_context.getString(R.string.lbl_description)
				+ " " + roadEntry.get_comment());
		tvMapInfoWindowEntryTime.setText(_context.getString(R.string.lbl_date) + " "
				+ new SimpleDateFormat("dd.MM.yyyy HH:mm").format(roadEntry
						.get_onTime()));

		// When the entry has no user, the owner text view keeps whatever the layout gives it.
		if (roadEntry.get_user() != null) {
			String ownerDesc = _context.getString(R.string.lbl_road_entry_owner)
					+ " " + roadEntry.get_user().get_userName();
			ownerDesc += "("
					+ UserHelper.GetUserRankDescription(roadEntry
							.get_user().get_rank()) + " - P: "
					+ roadEntry.get_user().get_point() + ")";

			tvMapInfoWindowEntryOwner.setText(ownerDesc);
		}

		tvMapInfoWindowEntryVerifyCount.setText(_context.getString(R.string.lbl_verify_count) + " "
				+ roadEntry.get_verifyCount());

		ImageView imgMapInfoWindowEntryType = (ImageView) view
				.findViewById(R.id.imgMapInfoWindowEntryType);
		// MapHelper picks the icon from the object type and the road entry type.
		imgMapInfoWindowEntryType.setImageResource(MapHelper
				.GetMarkerImageId(MapObjectType.ROAD_ENTRY,
						roadEntry.get_entryType()));
	}	
	
	private void showOnlineUserInfoWindow(MapUserObject onlineUser, View view) {
		TextView tvMapInfoWindowUserName = (TextView) view.findViewById(R.id.tvMapInfoWindowUserName);
		TextView tvMapInfoWindowSpeed = (TextView) view.findViewById(R.id.tvMapInfoWindowSpeed);
		TextView tvMapInfoWindowEntryLatLng = (TextView) view.findViewById(R.id.tvMapInfoWindowEntryLatLng);		

		DecimalFormat twoDForm = new DecimalFormat("#.##");
		DecimalFormatSymbols custom = new DecimalFormatSymbols();
		custom.setDecimalSeparator('.');
		twoDForm.setDecimalFormatSymbols(custom);

		// When the user is missing, the name line keeps the layout's default.
		if(onlineUser.getUser() != null){	
			tvMapInfoWindowUserName.setText(_context.getString(R.string.lbl_user) + " "
					+ onlineUser.getUser().get_userName() + " ("
					+ UserHelper.GetUserRankDescription(onlineUser.getUser().get_rank()) + " - P:"
					+ onlineUser.getUser().get_point() + ")");		
		}
		
		tvMapInfoWindowEntryLatLng.setText("Lat :"
				+ Double.valueOf(twoDForm.format(onlineUser.getLatitude()))
				+ ", Lng :"
				+ Double.valueOf(twoDForm.format(onlineUser.getLongitude())));
		// Speed is rounded the same way before the unit label is added, so 54.567 shows as 54.57.
		tvMapInfoWindowSpeed.setText(_context.getString(R.string.lbl_speed) + " " + 
				Double.valueOf(twoDForm.format(onlineUser.getSpeed())) + " " + _context.getString(R.string.lbl_km_h));
	}
}
