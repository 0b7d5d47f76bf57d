/*
 * Renders one AllMenu group as a grid of its child menus inside a list row and reuses the row view
 * through a tagged holder. The column count follows screen orientation, and the click listener
 * depends on the row's position.
 */
package com.tornelia.icedroidplus.core.domain;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MenuAdapter;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.global.domain.Row;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.MenuItemClickListener;

import java.util.Collections;

public class AllMenusGridRow extends Row<AllMenu> {
    private BaseIceFragment.ChangeFragmentListener changeFragmentListener;

    public AllMenusGridRow(Context context, LayoutInflater inflater, AllMenu item, BaseIceFragment.ChangeFragmentListener listener) {
        super(context, inflater, item);
        changeFragmentListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.all_menus_grid_layout, parent, false);
            holder.grid = (GridView) convertView.findViewById(R.id.allmenus_grid);
            // This empty adapter is replaced a few lines below on every bind.
            holder.grid.setAdapter(new MenuAdapter(mContext, Collections.<GenericMenu>emptyList()));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Three columns in portrait, four in landscape or any other orientation.
        int columns = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;

        holder.grid.setNumColumns(columns);
        // A new adapter is set on every bind because a recycled view may still show another
        // group's children.
        holder.grid.setAdapter(new MenuAdapter(mContext, mItem.children));

        // AllMenu.parseJsonList puts its unnamed default group first, and that group's
        // systemFunction is never set; the other rows pass their own group's systemFunction to the
        // listener.
        if (position == 0) {
            holder.grid.setOnItemClickListener(new MainMenuItemClickListener(mContext, changeFragmentListener));
        } else {
            holder.grid.setOnItemClickListener(
                    new MenuItemClickListener(mContext, mItem.systemFunction, changeFragmentListener));
        }
        return convertView;
    }

    private class Holder {
        GridView grid;
    }
}
