/*
 * List adapter showing one row per tracker: device id, registration number, last location and a
 * status icon. Rows are recycled through a ViewHolder tag. The icon depends on two fields of the
 * tracker: its type picks the pt or vt icon set, and its ignition status picks stop, move or wait.
 */
package com.telrafen.nitstrack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TAWBaseAdapterTrackerList extends BaseAdapter {
	private static ArrayList<TrackerUserInfo> userTrackerList;

	private final LayoutInflater mInflater;

	public TAWBaseAdapterTrackerList(Context context,
			ArrayList<TrackerUserInfo> results) {
		userTrackerList = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return userTrackerList.size();
	}

	public Object getItem(int position) {
		return userTrackerList.get(position);
	}

	public long getItemId(int position) {
		// Ids are row positions, not values from the tracker record.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Only a null convertView costs an inflate and four lookups; recycled rows reuse the
			// holder stored as their tag.
			convertView = mInflater.inflate(R.layout.layout_tracker_list_item_s2,
					null);
			holder = new ViewHolder();
			holder.deviceId = (TextView) convertView
					.findViewById(R.id.tv_device_id);
			holder.registrationNumber = (TextView) convertView
					.findViewById(R.id.tv_registration_number);
			holder.trackerAddress = (TextView) convertView
					.findViewById(R.id.tv_tracker_address);
			holder.trackerStatusImage = (ImageView) convertView
					.findViewById(R.id.iv_tracker_status);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back out from convertView
			holder = (ViewHolder) convertView.getTag();
		}

		holder.deviceId.setText("Device: "+userTrackerList.get(position).getDeviceId());
		holder.registrationNumber.setText("Reg. No: "+userTrackerList.get(position)
				.getRegistrationNumber());
		holder.trackerAddress.setText("Last Location: "+userTrackerList.get(position)
				.getCurrentLocation());
		// Both fields are compared with compareTo, so a null type or status throws here.
		String strTrackerType = userTrackerList.get(position).getTrackerType();
		String strTrackerEngineStatus = userTrackerList.get(position).getTrackerIgnitionStatus();
		// Only the exact string "PT" selects the pt icons; any other type, including an empty one,
		// falls through to the vt set.
		if(strTrackerType.compareTo("PT") == 0){
			// Status "0" gives stop, "1" gives move, and anything else gives wait; for example,
			// type "PT" with status "2" shows pt_wait.
			if(strTrackerEngineStatus.compareTo("0") == 0)
				holder.trackerStatusImage.setImageResource(R.drawable.pt_stop);
			else if(strTrackerEngineStatus.compareTo("1") == 0)
				holder.trackerStatusImage.setImageResource(R.drawable.pt_move);
			else
				holder.trackerStatusImage.setImageResource(R.drawable.pt_wait);
			
		}
		else{
			if(strTrackerEngineStatus.compareTo("0") == 0)
				holder.trackerStatusImage.setImageResource(R.drawable.vt_stop);
			else if(strTrackerEngineStatus.compareTo("1") == 0)
				holder.trackerStatusImage.setImageResource(R.drawable.vt_move);
			else
				holder.trackerStatusImage.setImageResource(R.drawable.vt_wait);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView deviceId;
		TextView registrationNumber;
		TextView trackerAddress;
		ImageView trackerStatusImage;
	}
}
