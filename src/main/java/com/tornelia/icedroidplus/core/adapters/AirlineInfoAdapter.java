/*
 * Builds the list of airline names for a picker and tracks which row starts selected. The
 * constructor merges the given names with the airline names from the flight history, sorts them
 * case-insensitively, finds the default selection, and then puts a localized "all" label in front.
 * Because of that label, every sorted name sits one index later than where it was sorted. The
 * getters and getView all read this one list.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AirlineInfoAdapter extends BaseIceAdapter {

	public static final String TAG = AirlineInfoAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	private List<String> data = new ArrayList<>();

	/**
	 * Stays 0, the leading "all" row, when no flight history is given or no name matches the
	 * default.
	 */
	private int selectedPosition = 0;

	public AirlineInfoAdapter(Context context, List<String> sitData,
			List<FlightHistoryInfo> flightHistoryData, String defaultSelection) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (sitData != null)
			data.addAll(sitData);

		if (flightHistoryData != null) {
			for (FlightHistoryInfo info : flightHistoryData) {
				// The duplicate check is case-sensitive, so names that differ only in case are
				// both kept.
				if (!data.contains(info.airlineinfo.name))
					data.add(info.airlineinfo.name);
			}

			Collections.sort(data, String::compareToIgnoreCase);

			for (int x = 0; x < data.size(); x++) {
				if (data.get(x).equalsIgnoreCase(defaultSelection)) {
					// Adds one for the label inserted at index 0 below. For example, sorted
					// ["alpha", "Beta"] with default "beta" matches x = 1 and gives 2, and after
					// the insertion index 2 is "Beta".
					selectedPosition = x + 1;
					break;
				}
			}
		}

		data.add(0, IceDescriptions.get("flightstats", "allLabel"));
	}

	private static class ItemHolder {
		TextView item;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemHolder item;
		if (convertView == null) {
			item = new ItemHolder();
			convertView = inflater.inflate(
					R.layout.flight_stat_info_picker_item, parent, false);

			item.item = (TextView) convertView
					.findViewById(R.id.flightstatinfopicker_item);

			item.item.setBackground(mTheme.pickerItemCheckedBgSelector(context));
			item.item.setTextColor(mTheme
					.pickerItemCheckedTextSelector(context));

			convertView.setTag(item);
		} else {
			item = (ItemHolder) convertView.getTag();
		}

		item.item.setText(data.get(position));

		return convertView;
	}

}
