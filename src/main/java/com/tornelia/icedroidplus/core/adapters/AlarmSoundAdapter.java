/*
 * Lists alarm sound names as radio rows, in the order given. Each row gets its themed text colour
 * once when inflated, and only its text on each later bind.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmSoundAdapter extends BaseIceAdapter {

	private LayoutInflater inflater;
	private List<String> data = new ArrayList<>();

	public AlarmSoundAdapter(Context context, List<String> soundsList) {
		super(context);
		// The names are copied, so later changes to the caller's list are not seen, and a null
		// list throws here.
		data.addAll(soundsList);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private static class RadioItemHolder {
		TextView text;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RadioItemHolder item;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.radio_item, parent, false);
			item = new RadioItemHolder();
			item.text = (TextView) convertView
					.findViewById(R.id.radioItem_item);
			// Set only when a view is first inflated; a recycled view keeps this colour and just
			// gets new text below.
			item.text.setTextColor(mTheme.radioItemTextSelector(context));
			convertView.setTag(item);
		} else
			item = (RadioItemHolder) convertView.getTag();

		item.text.setText(data.get(position));

		return convertView;
	}

}
