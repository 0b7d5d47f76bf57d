/*
 * Shows a list of time strings in a layout and text view chosen by the caller. Any entry that is
 * absent from the public validValues list is dimmed. Both lists start with the same entries, so
 * every row is fully opaque until a caller removes entries from validValues.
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

public class TimePickerAdapter extends BaseIceAdapter {

    public static final String TAG = "TimePickerAdapter";

    private List<String> data = new ArrayList<>();
    /**
     * Public so callers can change which entries count as valid, while the displayed data list is
     * fixed once the constructor has filled it.
     */
    public List<String> validValues = new ArrayList<>();

    private LayoutInflater inflater;
    private int layoutResourceId;
    private int textViewResourceId;

    public TimePickerAdapter(Context context, int layoutResourceId, int textViewResourceId, List<String> objects, int origin) {
        super(context);

        // The layout and text view ids are kept so getView can inflate whatever row layout the
        // caller supplied.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.layoutResourceId = layoutResourceId;
        this.textViewResourceId = textViewResourceId;

        //put the objects into our data list
        data.addAll(objects);
        validValues.addAll(objects);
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
    public View getView(int position, View convertView, ViewGroup parent) {

        TimeItemHolder holder;
        View view = convertView;

        if(view == null) {
            holder = new TimeItemHolder();

            view = inflater.inflate(layoutResourceId, parent, false);
            holder.timeItem = (TextView) view.findViewById(textViewResourceId);

            // The theme text colour is applied only for the time_picker_item layout; other layouts
            // keep the colours they define.
            if(layoutResourceId == R.layout.time_picker_item){
                holder.timeItem.setTextColor(mTheme.timePickerItemTextSelector(context));
            }

            view.setTag(holder);
        } else {
            holder = (TimeItemHolder) view.getTag();
        }

        holder.timeItem.setText((String) getItem(position));

        // Alpha is set on both branches because a recycled view may still carry the 0.25 alpha of
        // a previously dimmed entry.
        if(!validValues.contains(getItem(position))){
            view.setAlpha(.25f);
        } else {
            view.setAlpha(1f);
        }

        return view;
    }

    /*******************************
     * SUBCLASSES
     *******************************/

    private class TimeItemHolder {
        TextView timeItem;
    }

}
