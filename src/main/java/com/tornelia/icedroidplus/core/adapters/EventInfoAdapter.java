package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornelia.icedroidplus.core.domain.CompanyInfo;
import com.tornelia.icedroidplus.core.domain.EventInfo;
import com.tornelia.icedroidplus.core.domain.EventInfoHeaderRow;
import com.tornelia.icedroidplus.core.domain.EventInfoRow;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shows events grouped under company headers. Companies are in name order, and events within a
 * company are ordered by time, then function, then location.
 */
public class EventInfoAdapter extends BaseIceAdapter {

	public static final String TAG = EventInfoAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	private List<Row> data = new ArrayList<>();

	public EventInfoAdapter(Context context, List<EventInfo> eventInfo,
			List<CompanyInfo> companyInfo) {
		super(context);
		inflater = LayoutInflater.from(context);

        filterSortEvents(eventInfo, companyInfo);
	}

    /**
     * Keeps an event only if its company exactly matches some companyName. Each event is added at
     * most once because of the break.
     */
    private void filterSortEvents(List<EventInfo> filter, List<CompanyInfo> source) {
        List<EventInfo> filtered = new ArrayList<>();
        // keep only events whose company is in the company list
        for(EventInfo e : filter)
            for(CompanyInfo c : source)
                if(e.company.equals(c.companyName)) {
                    filtered.add(e);
                    break;
                }

        sortEvents(filtered);
    }

	private void sortEvents(List<EventInfo> eventList) {
		if (eventList != null) {

			// sort list by company name
            Collections.sort(eventList,(EventInfo e1,EventInfo e2) ->  e1.company.compareTo(e2.company));

			String company = null;
			List<EventInfo> companyList = new ArrayList<>();
			for (EventInfo e : eventList) {
				// A header row is written as soon as a new company starts. The previous group's
				// event rows are written by sortEventsByTime before it. On the first pass the
				// group is empty, so nothing is added.
				if (!e.company.equals(company)) {

					// sort the previous company and add to list
					sortEventsByTime(companyList);

					// reset company list for the next company and add the
					// event to the list
					companyList.clear();
					companyList.add(e);

					// add company name
					data.add(new EventInfoHeaderRow(context, inflater, e.company));

					// change the current company
					company = e.company;
				}

				else {

					// add to the same list
					companyList.add(e);
				}
			}

			// sort the last company
			sortEventsByTime(companyList);

		}
	}

	private void sortEventsByTime(List<EventInfo> companyList) {

		// parse the start times as h:m a for comparing
		final DateTimeFormatter dtfICS = IceCalendarManager
				.getDateTimeFormatICS("h:m a");

		// sort by start time and then by event function, then by event location
        Collections.sort(companyList,(EventInfo a, EventInfo b) -> {

			// The time is rebuilt as "h:m a" text, for example "9:5 PM", and parsed again on every
			// comparison. An unparseable value throws during the sort.
			DateTime dtA = dtfICS.parseDateTime(a.startHour + ":"
					+ a.startMinute + " " + a.startAMPM);
			DateTime dtB = dtfICS.parseDateTime(b.startHour + ":"
					+ b.startMinute + " " + b.startAMPM);

			int comparison = dtA.compareTo(dtB);

			if (comparison == 0) {

				// do this only if start dates/times are equal
				String eventFunctionA = a.eventFunction.toLowerCase();
				String eventFunctionB = b.eventFunction.toLowerCase();

				comparison = eventFunctionA.compareTo(eventFunctionB);

				if (comparison == 0) {

					// do this only if event functions are equal
					String eventLocationA = a.eventLocation.toLowerCase();
					String eventLocationB = b.eventLocation.toLowerCase();

					comparison = eventLocationA.compareTo(eventLocationB);
				}
			}

			return comparison;
		});

		// add to data
		for (EventInfo a : companyList)
			data.add(new EventInfoRow(context, inflater, a));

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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// There are three view types. Event rows use a different type in portrait and in
		// landscape, so views from the two layouts are never recycled into each other.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// If it's a header row then return 0

		if (data.get(position) instanceof EventInfoHeaderRow)
			return 0;

		// otherwise find the orientation
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			return 1;
		else
			return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return data.get(position).getView(position, convertView, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		// do not let any row (regardless of orientation) respond to clicks
		return false;
	}

}
