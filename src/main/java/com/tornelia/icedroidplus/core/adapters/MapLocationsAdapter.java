/*
 * Lists direction targets as single-line rows that show each item's directionTo text, styled with
 * the theme selectors from BaseIceAdapter. The constructor copies the given items, and count, item
 * and row lookups all read that copy by position. Each new row's holder is kept in its tag so
 * reused rows skip the lookup and the styling.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.DirectionItemInfo;

import java.util.ArrayList;
import java.util.List;

public class MapLocationsAdapter extends BaseIceAdapter {
    List<DirectionItemInfo> data = new ArrayList<DirectionItemInfo>();
    LayoutInflater inflater;

    public MapLocationsAdapter(Context context, List<DirectionItemInfo> directionListInfo) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Copies the references, so the caller's list can change without affecting the rows; a
        // null list throws.
        data.addAll(directionListInfo);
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
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            // Passing the parent with attachToRoot false gives the row layout params from the list
            // without adding it to the list here.
            view = inflater.inflate(R.layout.section_list_item, parent, false);
            holder = new ItemHolder();
            holder.name = (TextView) view.findViewById(R.id.sectionlistitem_item);
            // Text colour and background are set only on first inflation; reused rows keep them,
            // and only the text changes per position.
            holder.name.setTextColor(mTheme.sectionItemTextSelector(context));
            view.setBackground(mTheme.infoListBgSelector(context));
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        holder.name.setText(data.get(position).directionTo);
        return view;
    }

    private static class ItemHolder {
        TextView name;
    }
}
