/*
 * List adapter that shows report records from an ArrayList, one row per entry, with labelled
 * reporter and id fields. getView inflates a row layout only when no recycled view is given. It
 * keeps the row's text views in a ViewHolder tag, so reused rows skip the findViewById lookups.
 */
package com.telrafen.nitstrack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TAWBaseAdapterReportList extends BaseAdapter {
	private static ArrayList<TrackerReportInfo> trackerReportList;
	private final LayoutInflater mInflater;

	public TAWBaseAdapterReportList(Context context,
			ArrayList<TrackerReportInfo> results) {
		trackerReportList = results;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return trackerReportList.size();
	}

	public Object getItem(int position) {
		return trackerReportList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids aren't stable if the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// With null as the parent, the root layout params from the row layout are not applied.
			convertView = mInflater.inflate(R.layout.layout_report_list_item,
					null);
			holder = new ViewHolder();
			holder.reportFor = (TextView) convertView
					.findViewById(R.id.report_for);
			holder.reportId = (TextView) convertView
					.findViewById(R.id.report_id);
			holder.reportTitle = (TextView) convertView
					.findViewById(R.id.tv_report_title);
			holder.reportDescription = (TextView) convertView
					.findViewById(R.id.tv_report_description);

			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back out from convertView
			holder = (ViewHolder) convertView.getTag();
		}

		// The list is indexed by position without a bounds check; the list view supplies positions
		// below getCount.
		holder.reportFor.setText("Report For: "
				+ trackerReportList.get(position).getReportFor());
		holder.reportId.setText("Report Id: "
				+ trackerReportList.get(position).getReportId());
		holder.reportTitle.setText(trackerReportList.get(position)
				.getReportTitle());
		holder.reportDescription.setText(trackerReportList.get(position)
				.getReportDescription());
		return convertView;
	}

	static class ViewHolder {
		TextView reportFor;
		TextView reportId;
		TextView reportTitle;
		TextView reportDescription;
	}
}
