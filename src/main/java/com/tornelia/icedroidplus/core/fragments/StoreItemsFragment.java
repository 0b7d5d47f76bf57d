/*
 * Shows the products of a store, either for one submenu picked from a paged strip of submenus or,
 * when no menu was passed in, for the store as a whole. onCreate takes the selected menu and the
 * menu list from the arguments. loadFragment builds the layout, then either sets up the ViewPager
 * with page indicators and an animated title or starts loading items at once. Picking a submenu
 * goes through submenuItemClickListener, which updates the title and highlight and reloads the
 * items from the server on a background thread.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextSwitcher;

import androidx.viewpager.widget.ViewPager;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.StoreItemsAdapter;
import com.tornelia.icedroidplus.core.adapters.StoreSubmenuPagerAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreMenu;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;

import java.util.ArrayList;
import java.util.List;

public class StoreItemsFragment extends BaseIceFragment {
    public static final String TAG = "StoreItemsFragment";
    /**
     * Number of submenus per pager page; the pager adapter uses it, and so does the page
     * arithmetic in loadFragment and initializePaging.
     */
    private int gridSize;
    private ProgressBar progress;
    private ScrollView content;
    private GridView itemsList;
    private LinearLayout pageIndicatorLayout;
    private List<ImageView> pageIndicators;
    private ViewPager submenus;
    private StoreSubmenuPagerAdapter pagerAdapter;
    private TextSwitcher submenuTitle;
    /**
     * All submenus shown in the pager; read only when selectedMenu is non-null.
     */
    private List<GenericMenu> menus;
    /**
     * Submenu currently chosen; replaced on each submenu click, and cast to StoreMenu when
     * loadDiningMenuItems tags the fetched items.
     */
    private GenericMenu selectedMenu;
    /**
     * Written in doInBackground and read in onPostExecute on the main thread.
     */
    private List<StoreItem> items;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedMenu = getArguments().getParcelable("selectedMenu");
            menus = getArguments().getParcelableArrayList("menus");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.store_items_fragment_layout);
    }

    /**
     * Rebuilds the layout in place rather than recreating the fragment: the old children are
     * cleared, the layout is inflated into the root view, and loadFragment reruns so gridSize, the
     * column count and the page indicators match the new orientation. selectedMenu survives
     * because it is a field.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ((ViewGroup) getView()).removeAllViewsInLayout();
        view = LayoutInflater.from(context).inflate(R.layout.store_items_fragment_layout, (ViewGroup) getView());
        loadFragment();
    }

    @Override public void loadFragment() {
        view.setBackground(mTheme.colorServicesBgGradient(context));

        // Submenus per page: 4 in landscape, 3 on a tablet in portrait, 2 on a phone in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) gridSize = 4;
        else if (Utility.isTabletDevice(context)) gridSize = 3;
        else gridSize = 2;

        itemsList = (GridView) view.findViewById(R.id.storeitemsfragment_items);
        // The item grid has 2 columns in landscape and 1 otherwise, independent of gridSize.
        itemsList.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
        LinearLayout menuArea = (LinearLayout) view.findViewById(R.id.storeitemsfragment_menuarea);
        progress = (ProgressBar) view.findViewById(R.id.storeitemsfragment_progress);
        content = (ScrollView) view.findViewById(R.id.storeitemsfragment_content);

        // Items are fetched here only when no menu was passed in; with a menu, the fetch runs from
        // submenuItemClickListener, which is handed to the pager adapter.
        if (selectedMenu != null) {
            pageIndicatorLayout = (LinearLayout) view.findViewById(R.id.storeitemsfragment_pageindicators);
            pagerAdapter = new StoreSubmenuPagerAdapter(getParentFragmentManager(), menus, selectedMenu, gridSize, submenuItemClickListener);
            submenus = (ViewPager) view.findViewById(R.id.storeitemsfragment_submenus);
            submenus.setOffscreenPageLimit(5);
            submenus.setAdapter(pagerAdapter);
            // Opens the pager on the page holding the selected menu: with gridSize 3, index 5
            // gives page 1. If the menu is not in the list, indexOf returns -1, and integer
            // division toward zero gives page 0.
            int pageIndex = menus.indexOf(selectedMenu);
            int page = pageIndex / gridSize;
            submenus.setCurrentItem(page);
            // initializePaging reads submenus.getCurrentItem(), so it has to follow setCurrentItem
            // to activate the right indicator.
            initializePaging();

            // The new title fades in after a 250 ms delay, matching the 250 ms fade-out of the old
            // one, so the two titles do not overlap.
            Animation animIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            animIn.setDuration(250);
            animIn.setStartOffset(250);
            Animation animOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            animOut.setDuration(250);
            submenuTitle = (TextSwitcher) view.findViewById(R.id.storeitemsfragment_submenutitle);
            submenuTitle.setBackground(mTheme.colorActiveBgGradient(context));
            submenuTitle.setText(selectedMenu.name);
            submenuTitle.setInAnimation(animIn);
            submenuTitle.setOutAnimation(animOut);
        } else {
            menuArea.setVisibility(View.GONE);
            // A null menu means the request carries only the language id.
            loadDiningMenuItems(null);
        }
    }

    private void loadDiningMenuItems(GenericMenu menu) {
        AsyncTask<StoreType, Void, Void> task = new AsyncTask<StoreType, Void, Void>() {
            // Hides the list and shows the spinner on the main thread before the request starts.
            @Override protected void onPreExecute() {
                content.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            }
            @Override protected Void doInBackground(StoreType... params) {
                JSONBuilder data = new JSONBuilder();
                data.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                // Custom stores send a fixed main menu id together with the submenu id; other
                // store types send just menuId.
                if (menu != null) {
                    if (params[0] == StoreType.CUSTOM) {
                        data.addField("mainMenuId", StoreIceActivity.CUSTOM_STORE_MENU_ID);
                        data.addField("subMenuId", menu.id);
                    } else {
                        data.addField("menuId", menu.id);
                    }
                }
                // The endpoint is the icsUrl setting plus the path for the current store type,
                // which arrives as params[0].
                ServiceResponse result = Utility.post(GlobalSettings.getInstance().icsUrl + params[0].getStoreItemsUrl(), data.toString());
                if (result.success()) {
                    // On a failed request, items is cleared so no earlier list is shown; a null
                    // parsed list leaves the spinner showing.
                    items = StoreItem.parseJsonList(result.mResponse, params[0]);
                    // For a submenu fetch, each item is tagged with the parent and submenu ids and
                    // names taken from selectedMenu, and takes that menu's time windows as its
                    // availability when the menu has any.
                    if (menu != null) {
                        for (StoreItem item : items) {
                            item.topMenuId = ((StoreMenu)selectedMenu).parentId;
                            item.topMenuName = ((StoreMenu)selectedMenu).parentName;
                            item.subMenuId = selectedMenu.id;
                            item.subMenuName = selectedMenu.name;
                            if (((StoreMenu)selectedMenu).menuTimes != null) item.itemAvailability = ((StoreMenu)selectedMenu).menuTimes;
                        }
                    }
                } else {
                    items = new ArrayList<>();
                }
                return null;
            }
            @Override protected void onPostExecute(Void result) {
                // Skips all UI work when context is null.
                if (context == null) return;
                if (items != null) {
                    itemsList.setAdapter(new StoreItemsAdapter(context, items, false));
                    progress.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                }
            }
        };
        // THREAD_POOL_EXECUTOR runs the fetch in parallel with other AsyncTasks instead of queuing
        // it behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StoreIceActivity.STORE_TYPE);
    }

    @Override protected void setIceDescriptions() { }

    private void initializePaging() {
        // Ceiling of menus.size() / gridSize: 7 menus with gridSize 3 give 2, and since 7 > 6 one
        // more page is added, 3 in all.
        int pages = menus.size() / gridSize;
        if (menus.size() > pages*gridSize) pages += 1;
        pageIndicators = new ArrayList<>();
        for (int i=0; i<pages; i++) {
            ImageView iv = new ImageView(context);
            iv.setPadding(10, 10, 10, 10);
            iv.setImageDrawable(mTheme.pageIndicatorSelector(context));
            pageIndicatorLayout.addView(iv);
            pageIndicators.add(iv);
        }
        // With one page or none, the indicator row is hidden; otherwise the indicator for the
        // current page starts activated, guarded against an out-of-range current item.
        if (pageIndicators.size() <= 1) pageIndicatorLayout.setVisibility(View.GONE);
        else if (submenus.getCurrentItem() >= 0 && submenus.getCurrentItem() < pageIndicators.size()) {
            pageIndicators.get(submenus.getCurrentItem()).setActivated(true);
        }
        // Keeps exactly one indicator activated: the one for the page now showing.
        submenus.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageSelected(int position) {
                for (int i=0; i<pageIndicators.size(); i++) {
                    if (i == position) pageIndicators.get(i).setActivated(true);
                    else pageIndicators.get(i).setActivated(false);
                }
            }
            @Override public void onPageScrolled(int p, float o, int op) { }
            @Override public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Handed to the pager adapter. A click makes that submenu current, swaps the animated title,
     * moves the pager highlight and scrolls the items back to the top. It then records the visit,
     * notifies ActivityAccess and starts a new fetch for that submenu.
     */
    private AdapterView.OnItemClickListener submenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedMenu = (GenericMenu) parent.getItemAtPosition(position);
            submenuTitle.setText(selectedMenu.name);
            pagerAdapter.setCurrentSelection(selectedMenu);
            content.fullScroll(View.FOCUS_UP);
            ActivityAccess.getInstance().recordActivity(GlobalSettings.getInstance().icsUrl, selectedMenu.title, selectedMenu.id, GuestUserInfo.getInstance().guestUserId);
            ActivityAccess.getInstance().onMenuSelected(selectedMenu);
            loadDiningMenuItems(selectedMenu);
        }
    };
}
