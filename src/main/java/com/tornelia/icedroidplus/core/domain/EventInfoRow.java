/*
 * Renders one EventInfo as a list row showing the event's function, a start-to-end time range and
 * its location, reusing recycled views through a holder stored in the view's tag.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

public class EventInfoRow extends Row<EventInfo> {
	
	public static final String TAG = "EventInfoRow";

    public EventInfoRow(Context context, LayoutInflater inflater, EventInfo item) {
        super(context, inflater, item);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;

        if (convertView == null) {
            h = new Holder();

            // Passing the parent with attachToRoot false applies the XML layout parameters but
            // leaves attaching the view to the list.
            convertView = mInflater.inflate(R.layout.daily_events_item, parent, false);

            h.event = (TextView) convertView.findViewById(R.id.dailyeventsitem_event);
            h.time = (TextView) convertView.findViewById(R.id.dailyeventsitem_time);
            h.location = (TextView) convertView.findViewById(R.id.dailyeventsitem_location);

            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        // Text is set on every call, not only at creation, because a recycled view still shows its
        // previous item.
        h.event.setText(mItem.eventFunction);

        // Builds text such as "9:30 AM" from startHour "9", startMinute "30" and startAMPM "AM".
        // Both times are then formatted for the context's locale and joined with " - ".
        String startTime = mItem.startHour + ":" + mItem.startMinute + " " + mItem.startAMPM;
        String endTime = mItem.endHour + ":" + mItem.endMinute + " " + mItem.endAMPM;
        
        h.time.setText(IceCalendarManager.printTimeWithLocale(mContext, startTime) + " - " + IceCalendarManager.printTimeWithLocale(mContext, endTime));
        h.location.setText(mItem.eventLocation);

        return convertView;
    }

    private static class Holder {
        public TextView event;
        public TextView time;
        public TextView location;
    }
}
