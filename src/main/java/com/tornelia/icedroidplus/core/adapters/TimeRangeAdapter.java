/*
 * Offers six fixed four-hour time windows that together span a day, starting at midnight, and
 * records which one matches the time string passed in. The labels are built once in the
 * constructor by getTimeRange. The match is an exact string comparison against those labels, so
 * the caller's string must be formatted the same way. getView only shows the labels, and the
 * matched index is exposed only through getSelectedPosition.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TimeRangeAdapter extends BaseIceAdapter {

    public static final String TAG = "DateRangeAdapter";

    private List<String> data = new ArrayList<>();

    private LayoutInflater inflater;
    /**
     * Stays -1 when no window matches, including when the passed time string is null.
     */
    private int selectedPosition = -1;

    public TimeRangeAdapter(Context context, String curRemoteDeliveryTime) {
        super(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Start hours 0, 4, 8, 12, 16 and 20, each window four hours long, so together they cover
        // a whole day.
        data.add(getTimeRange(0));
        data.add(getTimeRange(4));
        data.add(getTimeRange(8));
        data.add(getTimeRange(12));
        data.add(getTimeRange(16));
        data.add(getTimeRange(20));

        for(int i = 0; i < data.size(); i++){
            // The first equal label wins and the loop stops; comparison is case-sensitive.
            if((curRemoteDeliveryTime != null) && data.get(i).equals(curRemoteDeliveryTime)){
                selectedPosition = i;
                break;
            }
        }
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

    /**
     * Returns the index of the window matching the constructor's time string, or -1 if none
     * matched.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view = convertView;

        if (view == null) {
            holder = new ItemHolder();

            view = inflater.inflate(R.layout.flight_stat_info_picker_item, parent, false);
            holder.item = (TextView) view.findViewById(R.id.flightstatinfopicker_item);

            // Checked-state selectors let the list's checked item look different without any
            // per-bind code here.
            holder.item.setBackground(mTheme.pickerItemCheckedBgSelector(context));
            holder.item.setTextColor(mTheme.pickerItemCheckedTextSelector(context));

            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        holder.item.setText(data.get(position));

        return view;
    }


    private String getTimeRange(int startTime){
        // Starts from the trimmed instance with the hour set to startTime and minutes and seconds
        // zeroed; the end is four hours later, so a start of 20 ends at the next midnight, which
        // the h:mm a pattern prints as 12:00 AM in an English locale.
        DateTime dateTime = IceCalendarManager.getTrimmedInstance()
                .withHourOfDay(startTime).withMinuteOfHour(0).withSecondOfMinute(0);
        DateTime dateTime2 = dateTime.plusHours(4);

        SimpleDateFormat sdf = IceCalendarManager.getSimpleDateFormat("h:mm a");

        return sdf.format(dateTime.toDate()) + " - " + sdf.format(dateTime2.toDate());
    }


    /*******************************
     * SUBCLASSES
     *******************************/

    private static class ItemHolder {
        /**
         * The single label view of a row, found once at inflation.
         */
        TextView item;
    }

}
