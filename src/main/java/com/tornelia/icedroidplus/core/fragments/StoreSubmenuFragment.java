/*
 * Shows a single-choice grid of GenericMenu entries. The entries, the current selection and the
 * column count are read from the "menus", "currentSelection" and "columns" arguments in onCreate.
 * The caller's click listener must be set before loadFragment attaches it to the grid.
 * Preselecting the current entry fires that same listener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MenuAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;

import java.util.List;

public class StoreSubmenuFragment extends BaseIceFragment {
    @SuppressWarnings("unused")
    public static final String TAG = "MenuPageFragment";
    private GridView menugrid;
    private List<GenericMenu> menus;
    private AdapterView.OnItemClickListener listener;
    private GenericMenu currentSelection;
    private int columns;

    /**
     * Only read in loadFragment, so it must be set before then; if it is null, taps on the grid do
     * nothing.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Uses the grid, so it relies on loadFragment having run. Checking position -1 in
     * single-choice mode removes the visible check when the given parent is not one of this grid's
     * entries.
     */
    public void clearSelection(GenericMenu menuParent) {
        if (!menus.contains(menuParent))
            menugrid.setItemChecked(-1, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, menus and currentSelection stay null and columns stays 0.
        if (getArguments() != null) {
            menus = getArguments().getParcelableArrayList("menus");
            currentSelection = getArguments().getParcelable("currentSelection");
            columns = getArguments().getInt("columns");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.menu_fragment_layout);

        return view;
    }

    @Override
    public void setIceDescriptions() {
        // no implementation
    }

    @Override
    public void loadFragment() {
        menugrid = view.findViewById(R.id.menuGridView);

        menugrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        menugrid.setNumColumns(columns);
        menugrid.setAdapter(new MenuAdapter(context, menus));
        menugrid.setOnItemClickListener(listener);
        // If the menus list contains our selection, then select it
        if (menus.contains(currentSelection))
            menugrid.performItemClick(null, menus.indexOf(currentSelection),
                    0);
    }
}
