/*
 * Backs an airport picker by copying the given airports and showing each one as "code - name". The
 * constructor records the index of the airport whose code equals the given selection, and callers
 * read it through getSelectedPosition. getView reuses recycled rows through a holder and sets only
 * their text on each bind.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.AirportInfo;
import com.tornelia.icedroidplus.core.domain.AirportList;

import java.util.ArrayList;
import java.util.List;

public class AirportListAdapter extends BaseIceAdapter {

	public static final String TAG = AirportListAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	private List<AirportInfo> data = new ArrayList<>();
	/**
	 * -1 means nothing is selected: either the selection was null or its code matches no airport
	 * in the list.
	 */
	private int selectedPosition = -1;

	public AirportListAdapter(Context context, AirportList airportList,
			AirportInfo selectedAirport) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Requires a non-null airport list; its entries are copied in their given order.
		data.addAll(airportList.airportInfoList);

		// find the index of the selected airport
		for (int x = 0; x < data.size(); x++) {
			if (selectedAirport != null) {
				// Codes are compared exactly, and the first match wins if a code appears twice.
				if (data.get(x).airportCode.equals(selectedAirport.airportCode)) {
					selectedPosition = x;
					break;
				}
			}
		}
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

		// For example, code "ABC" with name "Alpha" shows as "ABC - Alpha".
		item.item.setText(data.get(position).airportCode + " - "
				+ data.get(position).name);

		return convertView;
	}

}
