/*
 * Lists section item details as single text rows showing each item's itemName. Rows are recycled
 * through an InfoItemHolder kept in the view tag. The theme's text colour and background selectors
 * are applied only when a row is first inflated, because a recycled row keeps them.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.SectionItemDetail;

import java.util.ArrayList;

public class SubSectionAdapter extends BaseIceAdapter{

    /**
     * Kept by reference, so the rows reflect the caller's list whenever the view rebinds.
     */
    private ArrayList<SectionItemDetail> items;

    private LayoutInflater inflater;

    public SubSectionAdapter(Context context, ArrayList<SectionItemDetail> items){
        super(context);

        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SectionItemDetail getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        InfoItemHolder holder;

        if(v == null){
            holder = new InfoItemHolder();
            v = inflater.inflate(R.layout.section_list_item, parent, false);
            holder.sectionTextView = (TextView) v.findViewById(R.id.sectionlistitem_item);
            holder.sectionTextView.setTextColor(mTheme.sectionItemTextSelector(context));
            // The background selector goes on the whole row view, while the text selector goes
            // only on its TextView.
            v.setBackground(mTheme.infoListBgSelector(context));
            v.setTag(holder);
        } else {
            holder = (InfoItemHolder) v.getTag();
        }

        // Only the text changes per bind; everything else on the row was set when it was inflated.
        holder.sectionTextView.setText(items.get(position).itemName);

        return v;
    }


    /*******************************
     * SUBCLASSES
     *******************************/

    private static class InfoItemHolder{
        TextView sectionTextView;
    }
}
