/*
 * Shows remote delivery options as rows with a label, detail text and an icon picked from the
 * option id. Rows are recycled through an InfoItemHolder stored in the view tag, and every bind
 * rewrites the text and icon of the reused row.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.StoreRemoteDeliveryOption;

import java.util.List;

public class StoreRemoteDeliveryOptionAdapter extends BaseIceAdapter {

    /**
     * Kept by reference; getItem returns the typed option so callers need no cast.
     */
    List<StoreRemoteDeliveryOption> data;
    private final LayoutInflater inflater;

    public StoreRemoteDeliveryOptionAdapter(Context context, List<StoreRemoteDeliveryOption> data){
        super(context);

        this.data = data;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public StoreRemoteDeliveryOption getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The option is fetched once per bind and used for the text and the icon choice.
        final StoreRemoteDeliveryOption model = data.get(position);

        View v = convertView;
        InfoItemHolder holder;

        if(v == null) {
            holder = new InfoItemHolder();

            v = inflater.inflate(R.layout.store_remote_delivery_list_item, parent, false);
            holder.wrapper = (LinearLayout) v.findViewById(R.id.store_remote_delivery_list_item_inner_layout);
            holder.icon = (ImageView) v.findViewById(R.id.store_remote_delivery_list_image);
            holder.labelTextView = (TextView) v.findViewById(R.id.store_remote_delivery_list_label);
            holder.detailTextView = (TextView) v.findViewById(R.id.store_remote_delivery_list_detail);

            v.setTag(holder);
        } else {
            holder = (InfoItemHolder) v.getTag();
        }

        holder.labelTextView.setText(model.label);
        holder.detailTextView.setText(model.detail);

        // The id is compared case-insensitively, so poolside, Poolside and POOLSIDE all get the
        // poolside icon; inroom and pickup work the same way.
        if(model.id.equalsIgnoreCase("poolside")) {
            holder.icon.setImageResource(R.drawable.store_remote_location_poolside);
        } else if (model.id.equalsIgnoreCase("inroom")){
            holder.icon.setImageResource(R.drawable.store_remote_location_inroom);
        } else if (model.id.equalsIgnoreCase("pickup")){
            holder.icon.setImageResource(R.drawable.store_remote_location_pickup_order);
        } else {
            // Any other id clears the image, so a recycled row never keeps the icon of the option
            // it showed before.
            holder.icon.setImageDrawable(null);
        }

        return v;
    }


    /*******************************
     * SUBCLASSES
     *******************************/

    private static class InfoItemHolder{
        /**
         * Child views of one row, found once at inflation and reused on every later bind.
         */
        TextView labelTextView, detailTextView;
        LinearLayout wrapper;
        ImageView icon;
    }
}
