/*
 * Feeds a list with route steps, one row per step showing its 1-based number, its instruction
 * text, and its distance and duration joined by a dash. The constructor copies the given steps
 * into a private list, and count, item and row lookups all read that copy by position. Rows are
 * inflated once and then reused through a holder kept in the view tag, and no row can be clicked
 * or selected.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.GoogleDirectionsRouteStep;

import java.util.ArrayList;
import java.util.List;

public class MapDirectionsAdapter extends BaseAdapter {
    /**
     * Private copy of the steps; a list position indexes straight into it.
     */
    private List<GoogleDirectionsRouteStep> data = new ArrayList<GoogleDirectionsRouteStep>();
    private LayoutInflater inflater;

    public MapDirectionsAdapter(Context context, List<GoogleDirectionsRouteStep> directions) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // addAll copies the references, so later changes to the caller's list do not reach this
        // adapter; a null list throws here.
        data.addAll(directions);
    }

    @Override
    public boolean isEnabled(int position){
        // Returns false for any position, so the list treats every row as neither clickable nor
        // selectable.
        return false;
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
        // The id is the position itself, so it names a slot in the list, not a particular step.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.direction_list_item, null);
            holder = new ItemHolder();
            holder.step = (TextView) view.findViewById(R.id.directionitem_step);
            holder.direction = (TextView) view.findViewById(R.id.directionitem_direction);
            holder.distanceduration = (TextView) view.findViewById(R.id.directionitem_distanceduration);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // Positions start at 0 but are shown from 1, so position 0 displays "1".
        holder.step.setText(Integer.toString(position + 1));
        holder.direction.setText(data.get(position).instructions);
        // A step with distance "A" and duration "B" shows "A - B".
        holder.distanceduration.setText(data.get(position).distance + " - " + data.get(position).duration);
        return view;
    }


    private static class ItemHolder {
        TextView step;
        TextView direction;
        TextView distanceduration;
    }
}
