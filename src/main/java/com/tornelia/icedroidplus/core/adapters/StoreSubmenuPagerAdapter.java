/*
 * Splits a flat menu list into pages of gridSize entries. Each page is a StoreSubmenuFragment that
 * receives its slice, the current selection and the column count as arguments. Created fragments
 * are cached by page index in registeredFragments, so getItem, getRegisteredFragment and
 * setCurrentSelection work on the same instances. setCurrentSelection finds the page that held the
 * old selection and asks its fragment to clear it before storing the new one.
 */
package com.tornelia.icedroidplus.core.adapters;

import android.os.Bundle;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.fragments.StoreSubmenuFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreSubmenuPagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = "PagerAdapter";

    private List<GenericMenu> menus;
    private GenericMenu currentSelection;
    private int gridSize;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Page index to fragment; filled only by getItem and read by setCurrentSelection and
     * getRegisteredFragment.
     */
    private Map<Integer, StoreSubmenuFragment> registeredFragments = new HashMap<>();


    public StoreSubmenuPagerAdapter(FragmentManager fm, List<GenericMenu> menus, GenericMenu currentSelection,
                                 int gridSize, AdapterView.OnItemClickListener itemClickListener) {
        super(fm);
        this.menus = menus;
        this.currentSelection = currentSelection;
        this.gridSize = gridSize;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Fragment getItem(int position) {

        // A cached fragment is returned as it is, so its arguments still hold the menus and
        // selection from when it was first built.
        if (registeredFragments.get(position) != null)
            return registeredFragments.get(position);

        // With gridSize 4 and 10 menus, page 2 gets start 8 and end 12, which is clipped to 10, so
        // that page holds two menus.
        int start = position * gridSize;
        int end = start + gridSize;

        if(end >= menus.size()){
            end = menus.size();
        }

        // The slice is copied into a new ArrayList because subList returns only a view and
        // putParcelableArrayList takes an ArrayList.
        List<GenericMenu> fragmentData = new ArrayList<GenericMenu>();
        fragmentData.addAll(menus.subList(start, end));

        Bundle args = new Bundle();
        args.putParcelableArrayList("menus", (ArrayList<GenericMenu>) fragmentData);
        args.putParcelable("currentSelection", currentSelection);
        args.putInt("columns", gridSize);

        StoreSubmenuFragment fragment = new StoreSubmenuFragment();
        fragment.setItemClickListener(itemClickListener);
        fragment.setArguments(args);

        registeredFragments.put(position, fragment);

        return fragment;
    }

    @Override
    public int getCount() {
        // Ceiling division: 10 menus at 4 per page give 2 full pages plus 1 partial page, 3 in
        // all; gridSize must be non-zero.
        return (menus.size() / gridSize) + ( menus.size() % gridSize > 0 ? 1 : 0 );
    }

    public void setCurrentSelection(GenericMenu newSelection){

        // First, find the fragment that previously held the selected menu, and clear the previous selection.
        int previousIndex = menus.indexOf(this.currentSelection);
        // Integer division maps the old menu index to its page, so index 6 with gridSize 4 is page
        // 1; if that page was never built, nothing is cleared.
        int previousFragmentIndex = previousIndex / gridSize;
        StoreSubmenuFragment fragment = registeredFragments.get(previousFragmentIndex);
        if (fragment != null)
            fragment.clearSelection(newSelection);

        // Update the current selection
        this.currentSelection = newSelection;
    }

    public StoreSubmenuFragment getRegisteredFragment(int position){
        return registeredFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
