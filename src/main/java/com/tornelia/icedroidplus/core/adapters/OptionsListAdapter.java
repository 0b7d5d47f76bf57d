/*
 * Backs a single-choice picker over string options, showing each one as a themed row. The
 * constructor copies the options and finds the first one equal to the old value, keeping its index
 * in selectedPosition for getSelectedPosition. Each row holds one text view that is styled once on
 * inflation and reused through the tag.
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

public class OptionsListAdapter extends BaseIceAdapter {
    public static final String TAG = "OptionsListAdapter";

    private List<String> data = new ArrayList<String>();
    /**
     * Stays -1 when oldValue matches no option, including a null oldValue, since equals returns
     * false for null.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;

    public OptionsListAdapter(Context context, List<String> options, String oldValue) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        data.addAll(options);

        for (int i = 0; i < data.size(); i++) {
            // The first match wins: options "a", "b", "a" with oldValue "a" give 0. A null entry
            // in options throws when it is compared.
            if (data.get(i).equals(oldValue)) {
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

    public int getSelectedPosition() {
        // Fixed at construction; nothing else in this class changes it.
        return selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            view = inflater.inflate(R.layout.options_picker_item, parent, false);
            holder.item = (TextView) view.findViewById(R.id.optionspicker_item);
            // Theme selectors are applied once per inflated row, and reused rows keep them.
            holder.item.setBackground(mTheme.pickerItemCheckedBgSelector(context));
            holder.item.setTextColor(mTheme.pickerItemCheckedTextSelector(context));

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }

        holder.item.setText(data.get(position));

        return view;
    }

    private static class ItemHolder {
        TextView item;
    }
}
