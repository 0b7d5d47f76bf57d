/*
 * Shows a list of info sub-sections by section name, one themed row each, and recycles rows
 * through a holder kept in the view tag. The adapter uses the list passed in as given and never
 * changes it.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.GenericSubSection;

import java.util.List;

public class InfoSectionAdapter extends BaseIceAdapter {

    /**
     * Package-visible, so other classes in this package can read the list directly.
     */
    List<GenericSubSection> data;
    private LayoutInflater inflater;

    public InfoSectionAdapter(Context context, List<GenericSubSection> pData) {
        super(context);
        data = pData;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Narrows the return type so that callers get the sub-section without a cast.
     */
    @Override
    public GenericSubSection getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoItemHolder holder = null;
        View v = null;

        if (convertView == null) {
            holder = new InfoItemHolder();
            v = inflater.inflate(R.layout.section_list_item, parent, false);
            holder.sectionTextView = (TextView) v.findViewById(R.id.sectionlistitem_item);
            // The theme selectors are applied only when a row is inflated, because recycled rows
            // already carry them.
            holder.sectionTextView.setTextColor(mTheme.sectionItemTextSelector(context));
            v.setBackground(mTheme.infoListBgSelector(context));
            v.setTag(holder);
        } else {
            holder = (InfoItemHolder) convertView.getTag();
            v = convertView;
        }
        holder.sectionTextView.setText(data.get(position).sectionName);

        return v;
    }

    private static class InfoItemHolder {
        TextView sectionTextView;
    }

}
