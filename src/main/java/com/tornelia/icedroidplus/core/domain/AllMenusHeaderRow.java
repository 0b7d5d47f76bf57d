/*
 * Shows one AllMenu group's header text as a list row and caches the TextView in a holder tagged
 * on the reused view.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Row;

public class AllMenusHeaderRow extends Row<AllMenu> {

    public AllMenusHeaderRow(Context context, LayoutInflater inflater, AllMenu item) {
        super(context, inflater, item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // Inflated without a parent, so layout parameters on the layout file's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.all_menus_header_layout, null);
            holder.header = (TextView) convertView.findViewById(R.id.allmenus_header);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The default group's header is the empty string, so its row shows no text.
        holder.header.setText(mItem.header);
        return convertView;
    }

    private static class Holder {
        TextView header;
    }
}
