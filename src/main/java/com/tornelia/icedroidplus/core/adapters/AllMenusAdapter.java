/*
 * Presents menus as rows of a list view, drawing each menu as a grid row and putting a header row
 * before every menu except the first. replaceRows builds the row list, both from the constructor
 * and on later refreshes. getView and the view-type methods then delegate to those row objects,
 * which create or reuse their own views.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tornelia.icedroidplus.core.domain.AllMenu;
import com.tornelia.icedroidplus.core.domain.AllMenusGridRow;
import com.tornelia.icedroidplus.core.domain.AllMenusHeaderRow;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.global.domain.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllMenusAdapter extends BaseAdapter {

    /**
     * Starts empty, so the count is 0 until rows are built.
     */
    private List<Row> rows = Collections.emptyList();

    public AllMenusAdapter(Context context, List<AllMenu> allMenuData, BaseIceFragment.ChangeFragmentListener listener) {
        this.replaceRows(context, allMenuData, listener, false);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values that getItemViewType returns, so that a recycled header view is
        // only handed back to a header position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // If it's a header row then return 0
        if (rows.get(position) instanceof AllMenusHeaderRow)
            return 0;

        // otherwise return 1
        return 1;
    }

    /**
     * Final because the constructor calls it. For three menus it yields five rows: grid, header,
     * grid, header, grid. The new list is filled completely before it replaces rows, so readers
     * never see it half built.
     */
    public final void replaceRows(Context context, final List<AllMenu> allMenuData, BaseIceFragment.ChangeFragmentListener fragListener, boolean notifyDataSetChanged) {
        List<Row> newRows = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        
        for (int i = 0; i < allMenuData.size(); i++) {

            // first menu (index 0) has no header row
            if (i == 0) {
                newRows.add(new AllMenusGridRow(context, inflater, allMenuData.get(i), fragListener));
            }
            else {
                newRows.add(new AllMenusHeaderRow(context, inflater, allMenuData.get(i)));

                newRows.add(new AllMenusGridRow(context, inflater, allMenuData.get(i), fragListener));
            }
        }

        rows = newRows;

        if(notifyDataSetChanged) {
            // Runs only when asked; the constructor passes false.
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return rows.get(position).getView(position, convertView, parent);
    }

}
