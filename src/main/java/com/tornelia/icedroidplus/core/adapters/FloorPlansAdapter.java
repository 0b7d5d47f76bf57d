/*
 * Lists floor plans by name, one themed row each, and reuses recycled rows through a holder kept
 * in the view tag. The list passed in is kept as given, so its size and order drive getCount and
 * getItem directly.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.FloorPlanInfo;

import java.util.List;

public class FloorPlansAdapter extends BaseIceAdapter {

    public static final String TAG = "FloorPlansAdapter";
    private LayoutInflater inflater;
    private List<FloorPlanInfo> data;

    /**
     * pFloorPlans must not be null, since getCount calls size on it without a check.
     */
    public FloorPlansAdapter(Context context, List<FloorPlanInfo> pFloorPlans) {
        super(context);
        inflater = LayoutInflater.from(context);
        data = pFloorPlans;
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
        // The row position doubles as the id, so ids do not stay with an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        View v = null;

        if (convertView == null) {
            holder = new Holder();
            v = inflater.inflate(R.layout.section_list_item, parent, false);
            holder.name = (TextView) v.findViewById(R.id.sectionlistitem_item);
            // The theme text colour and the row background are set only when a row is inflated,
            // because recycled rows keep them; only the name is rebound below.
            holder.name.setTextColor(mTheme.sectionItemTextSelector(context));

            v.setBackground(mTheme.infoListBgSelector(context));
            v.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
            v = convertView;
        }

        holder.name.setText(data.get(position).name);

        return v;
    }

    private static class Holder {
        TextView name;
    }
}
