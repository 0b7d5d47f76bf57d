/*
 * Lists DateTime slots as checkbox rows and keeps a single chosen slot in selectedValue, which
 * callers read through getSelectedValue. Checking a row stores its slot and calls
 * notifyDataSetChanged, so every visible row is bound again and only the row equal to the new
 * selection stays checked, which gives radio-button behaviour. Unchecking a row leaves
 * selectedValue as it was. Rows are built once with the holder pattern and bound again on reuse.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.List;

import org.joda.time.DateTime;

public class StoreItemAvailabilityAdapter extends BaseIceAdapter {

    //region Variables.
    private LayoutInflater inflater;
    private List<DateTime> data;

    /**
     * Null until a row is checked, so getSelectedValue returns null until then.
     */
    private DateTime selectedValue;
    //endregion

    //region Class lifecycle.
    public StoreItemAvailabilityAdapter(Context context, List<DateTime> data) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }
    //endregion

    //region Overrides.
    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public DateTime getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the slot's instant in epoch milliseconds, so it follows the time rather than
        // the position, and two slots at the same instant share an id.
        return getItem(position).getMillis();
    }

    public DateTime getSelectedValue() {
        return this.selectedValue;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        if (convertView == null) {
            holder = new ItemHolder();
            convertView = this.inflater.inflate(R.layout.store_selection_item_layout, parent, false);
            holder.check = (CheckBox) convertView.findViewById(R.id.storeselectionitem_check);
            holder.check.setBackground(mTheme.checkboxBgCheckedSelector(context));
            holder.name = (TextView) convertView.findViewById(R.id.storeselectionitem_name);
            convertView.setTag(holder);
        } else
            holder = (ItemHolder) convertView.getTag();

        holder.name.setText(IceCalendarManager.printTimeWithLocale(context, this.data.get(position)));

        // The listener is cleared first, so restoring the checked state of a reused row cannot
        // fire the listener left from its previous position and overwrite selectedValue.
        holder.check.setOnCheckedChangeListener(null);
        // Joda's equals also compares chronology, so the same instant in a different zone does not
        // count as selected.
        holder.check.setChecked(this.data.get(position).equals(this.selectedValue));
        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The final position is captured by the lambda, which binds the listener to the
                // row's current slot.
                selectedValue = data.get(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
    //endregion

    //region Private holder.
    private static class ItemHolder {
        CheckBox check;
        TextView name;
    }
    //endregion
}
