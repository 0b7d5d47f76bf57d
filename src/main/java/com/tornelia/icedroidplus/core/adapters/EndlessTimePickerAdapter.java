package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This adapter allows infinite scrolling of time items by wrapping around the given list.
 * Items not contained in the set of valid values are shown faded.
 */
public class EndlessTimePickerAdapter extends BaseIceAdapter {

    public static final String TAG = EndlessTimePickerAdapter.class.getSimpleName();

    private final List<String> data;
    /**
     * This set is public and can be changed, so callers may narrow it to fade values that are not
     * allowed.
     */
    public final Set<String> validValues = new HashSet<>();

    private final LayoutInflater inflater;
    private final int layoutResourceId;
    private final int textViewResourceId;

    /**
     * The list must be non-empty, because getItem takes the position modulo its size. Values in
     * the initial list start out as valid.
     */
    public EndlessTimePickerAdapter(Context context, final int layoutResourceId, final int textViewResourceId, final List<String> list) {
        super(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResourceId = layoutResourceId;
        this.textViewResourceId = textViewResourceId;
        data = new ArrayList<>(list);

        validValues.addAll(list);

    }

    /**
     * View Holder Pattern implementation for the time value items of the adapter.
     */
    private static class TimeItemHolder {
        TextView timeItem;
    }

    public int getCount() {
        // Reports a near-infinite count so scrolling never reaches an end. Positions wrap around,
        // for example position 25 in a 24-item list shows item 1.
        return Integer.MAX_VALUE;
    }

    public Object getItem(final int position) {
        return data.get(position % data.size());
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final TimeItemHolder item;

        if (view == null) {
            item = new TimeItemHolder();

            view = inflater.inflate(layoutResourceId, parent, false);
            item.timeItem = (TextView) view.findViewById(textViewResourceId);

            // apply the themed text colour for the default time picker layout
            if (layoutResourceId == R.layout.time_picker_item)
                item.timeItem.setTextColor(mTheme.timePickerItemTextSelector(context));

            view.setTag(item);
        } else {
            item = (TimeItemHolder) view.getTag();
        }

        item.timeItem.setText((String) getItem(position));

        // Alpha is set on both branches so a recycled view does not keep the faded alpha from
        // another item.
        if (!validValues.contains(getItem(position)))
            view.setAlpha(0.25f);
        else
            view.setAlpha(1);

        return view;
    }

}
