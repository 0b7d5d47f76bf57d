/*
 * Fills a calendar grid with one cell per given date, each showing its day number. Each bind first
 * resets the cell's colours and activated state. It then applies, in order: fading for days of the
 * neighbouring months, activation for the selected date, greying for days outside the available
 * range, and a pressed background for today. Later steps override earlier ones, so the order of
 * these checks decides how a cell looks.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;

import java.util.List;

import org.joda.time.DateTime;

public class DatePickerAdapter extends BaseIceAdapter {

	public static final String TAG = DatePickerAdapter.class.getSimpleName();

	private final LayoutInflater inflater;
	private final List<DateTime> dates;
	private final DateTime selectedDate;
	private final DateTime dateTimeToday;
	private final DateTime firstAvailableDay;
	private final DateTime lastAvailableDay;

	public DatePickerAdapter(Context context, List<DateTime> dates, final DateTime selectedDate,
			final DateTime dateTimeToday, final DateTime firstAvailableDay, DateTime lastAvailableDay) {
		super(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.dates = dates;
		this.selectedDate = selectedDate;
		this.dateTimeToday = dateTimeToday;
		this.firstAvailableDay = firstAvailableDay;
		this.lastAvailableDay = lastAvailableDay;
	}

	private static class DateItemViewHolder {
		TextView dateValue;
	}

	@Override
	public int getCount() {
		return dates.size();
	}

	@Override
	public Object getItem(int position) {
		return dates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final DateItemViewHolder item;

		if (convertView == null) {
			item = new DateItemViewHolder();

			convertView = inflater
					.inflate(R.layout.calendar_date_item, parent, false);

			convertView.setBackground(mTheme.dateItemBgSelector(context));

			item.dateValue = (TextView) convertView
					.findViewById(R.id.calendarDateItem_Value);
			item.dateValue
					.setTextColor(mTheme.dateItemTextSelector(context));

            // Tablets use the smaller text dimension and other devices the medium one; this is set
            // only when the view is inflated.
            if(Utility.isTabletDevice(context))
                item.dateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_small));
            else
                item.dateValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_medium));


			convertView.setTag(item);
		} else {
			item = (DateItemViewHolder) convertView.getTag();
		}

		DateTime thisDate = dates.get(position);
		// Despite the variable's name, this holds the selected date; the three checks below
		// compare its year, month and day.
		DateTime today = selectedDate;

		// Resets the colours because a recycled cell may still carry the faded, transparent or
		// grey colours set further down.
		item.dateValue.setTextColor(mTheme.dateItemTextSelector(context));
		convertView.setBackground(mTheme.dateItemBgSelector(context));
		convertView.setActivated(false);

		item.dateValue.setText(IceNumberManager.formatNumber(thisDate
				.getDayOfMonth()));

		boolean sameYear = thisDate.getYear() == today.getYear();
		boolean sameMonth = thisDate.getMonthOfYear() == today
				.getMonthOfYear();
		boolean sameDay = thisDate.getDayOfMonth() == today.getDayOfMonth();

		// A late cell with a small day number belongs to the following month, for example position
		// 33 showing day 2.
		if (position > 27 && thisDate.getDayOfMonth() < 23) {
			item.dateValue.setTextColor(context.getResources().getColor(
					R.color.black_35_percent));
		} else if (position < 22 && thisDate.getDayOfMonth() > 23) {
			// An early cell with a large day number belongs to the previous month, for example
			// position 1 showing day 30. Such cells are faded and never activated.
			item.dateValue.setTextColor(context.getResources().getColor(
					R.color.black_35_percent));
		} else if (sameYear && sameMonth && sameDay) {
			// The activated state is set to true here. It is cleared earlier on every bind, so a
			// recycled view does not keep its previous state.
			convertView.setActivated(true);
		}

		// The lower bound compares calendar days only. The upper bound applies only on in-room
		// devices and compares full date-times, so a later time on the last day also counts as
		// after it. Even an activated cell gets hidden text and a grey fill here.
		if (thisDate.toLocalDate().isBefore(firstAvailableDay.toLocalDate()) ||
                (GlobalSettings.getInstance().isInRoomDevice && thisDate.isAfter(lastAvailableDay))) {
			item.dateValue.setTextColor(context.getResources().getColor(
					R.color.trans));
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.black_35_percent));

		} else if (!convertView.isActivated() && thisDate.isEqual(dateTimeToday)) {
                // The isEqual check above matches the exact instant, not just the day, and it is
                // skipped for the activated cell so the selected date keeps its look.
                convertView.setBackground(mTheme.dateItemPressedBgSelector(context));
		}
		return convertView;
	}

}
