/*
 * Displays one titled section of store items as a grid; the header and time range come from the
 * arguments, and the adapter and item-click listener come from setters before the view is built.
 * The column count follows orientation and device type and is recomputed on configuration change.
 * A section marked disabled is drawn at half opacity, and while its view exists it listens to the
 * shared store cart and re-enables itself once the cart becomes empty.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;

public class MenuSectionFragment extends BaseIceFragment  {

    private LinearLayout headerContainer;
    private BaseAdapter adapter;
    private GridView menusGrid;
    private String header;
    private String timeRange;
    private TextView timeRangeView;
    private AdapterView.OnItemClickListener listener;
    private boolean isEnabled = true;

    /**
     * The grid picks the adapter up in loadFragment and again on each configuration change;
     * without it the grid shows no items.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            header = args.getString("header");
            timeRange = args.getString("timeRange");
            // getBoolean defaults to false, so arguments without "enabled" start the section
            // disabled, while no arguments at all leave it enabled.
            isEnabled = args.getBoolean("enabled");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.menu_section_fragment_layout);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered here and removed in onDestroyView so the cart listener lives only as long as
        // the views it changes; with no cart, a disabled section is never re-enabled.
        if (StoreIceActivity.CART != null) {
            StoreIceActivity.CART.addOnItemsChangedListeners(cartListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (StoreIceActivity.CART != null) {
            StoreIceActivity.CART.removeOnItemsChangedListeners(cartListener);
        }
    }

    @Override
    protected void loadFragment() {

        // This is the header
        headerContainer = (LinearLayout) view.findViewById(R.id.menusection_headercontainer);
        // An empty header hides its whole container, though the label text is still set.
        if (header == null || header.isEmpty()) {
            headerContainer.setVisibility(View.GONE);
        }
        TextView timeofdayLabel = (TextView) view.findViewById(R.id.menusection_header);
        timeofdayLabel.setText(header);

        // This is the time range that shows below the header
        timeRangeView = (TextView) view.findViewById(R.id.menusection_timerange);
        // Only null hides the time range; an empty string still leaves it visible.
        timeRangeView.setVisibility(timeRange != null ? View.VISIBLE : View.GONE);
        timeRangeView.setText(timeRange);

        // This is the actual grid for the menus
        menusGrid = (GridView) view.findViewById(R.id.menusection_menus);

        // Portrait gives 3 columns on tablets and 2 on phones; landscape always gives 4.
        int screenOrientation = getActivity().getResources().getConfiguration().orientation;
        int columnCount;
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utility.isTabletDevice(context)) {
                columnCount = 3;
            }
            else {
                columnCount = 2;
            }
        }
        else {
            columnCount = 4;
        }
        menusGrid.setNumColumns(columnCount);

        menusGrid.setAdapter(adapter);
        menusGrid.setOnItemClickListener(listener);

        if (!isEnabled) {
            menusGrid.setAlpha(0.5f);
            timeRangeView.setBackgroundColor(mTheme.getStyleColor(context, R.attr.base_bg));
        }

        timeRangeView.setBackground(mTheme.colorActiveBgGradient(context));
    }

    @Override
    protected void setIceDescriptions() { }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Does nothing before the view is built or when no adapter was set.
        if (menusGrid == null || adapter == null)
            return;

        int columnCount;
        int screenOrientation = getActivity().getResources().getConfiguration().orientation;

        // Portrait
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (Utility.isTabletDevice(context)) {
                columnCount = 3;
            }
            else {
                columnCount = 2;
            }
        }
        // Landscape
        else {
            columnCount = 4;
        }

        menusGrid.setNumColumns(columnCount);
        // Setting the adapter again makes the grid lay out its items for the new column count.
        menusGrid.setAdapter(adapter);
    }

    /**
     * Acts only when the cart turns empty while this section is disabled; isEnabled is then set,
     * so later cart changes do nothing.
     */
    private final IceStoreCartManager.OnItemsChangedListener cartListener = new IceStoreCartManager.OnItemsChangedListener() {
        @Override
        public void onItemsChanged(StoreItem storeItem, boolean addOrRemove) {

            boolean cartIsEmpty = StoreIceActivity.CART.getItemCount() == 0;

            if (cartIsEmpty && !isEnabled) {

                menusGrid.setAlpha(1f);
                isEnabled = true;

                // Tablets recolor the time range, and phones recolor the header container.
                if (Utility.isTabletDevice(getActivity()))
                    timeRangeView.setBackground(mTheme.colorActiveBgGradient(context));
                else
                    headerContainer.setBackground(mTheme.colorActiveBgGradient(context));            }
        }
    };
}
