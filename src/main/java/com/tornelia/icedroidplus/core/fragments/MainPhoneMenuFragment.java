/*
 * Builds the phone main menu as one RecyclerView list from the session's menus. generateRows turns
 * the menu list into rows: the carousel first, then one checkerboard row per checkerboard card
 * with alternating direction, an optional footer, then pages of plain menu items. Rows come either
 * from menus already held by the session or from later session menu updates. The menusLoaded flag
 * decides whether an update is still applied; onPause and a language change reset it. processRows
 * hands rows to the adapter, switches the progress, list and no-data views, and signals
 * dataLoadedListener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MainMenuPhoneRecyclerAdapter;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuItemClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;
import com.tornelia.icedroidplus.core.widget.CheckerboardMenuRowLayout;

import java.util.ArrayList;
import java.util.List;

public class MainPhoneMenuFragment extends BaseIceFragment implements MainMenuFragment {

    private TextView noDataLabel;
    private ProgressBar progress;
    private RecyclerView menuList;

    /**
     * Once true, onMenusUpdated stops replacing rows until onPause or a language change sets it
     * back to false.
     */
    private boolean menusLoaded = false;

    private final Language.OnLanguageChangedListener mOnLanguageChangedListener = new Language.OnLanguageChangedListener() {
        @Override
        public void onLanguageChanged() {
            // Clearing the flag and showing the spinner lets the next menu update, in the new
            // language, be applied.
            menusLoaded = false;
            progress.setVisibility(View.VISIBLE);
            menuList.setVisibility(View.GONE);
        }
    };

    private List<MainMenuPhoneRecyclerAdapter.DataRow> dataRows;

    private List<MainMenuPhoneRecyclerAdapter.DataRow> generateRows(List<GenericMenu> menus) {
        // Worked example with a page size of 3 and menus A (checkerboard and carousel card), B, C,
        // D (checkerboard card): the result is Carousel[A], Checkerboard A LTR, Checkerboard D
        // RTL, Footer, Items[A,B,C], Items[D].
        final int menuItemsPerPage = this.resources.getInteger(R.integer.menu_items_per_page);
        final List<MainMenuPhoneRecyclerAdapter.DataRow> items = new ArrayList<>();
        final List<CardMenu> carouselItems = new ArrayList<>();
        // Null or empty menus give a list holding only an empty carousel row, so processRows still
        // sees one row.
        if (menus != null && menus.size() > 0) {
            List<MainMenuPhoneRecyclerAdapter.DataRow.MenuItemsRow> itemRows = new ArrayList<>();
            List<GenericMenu> menuItems = new ArrayList<>(menuItemsPerPage);
            List<CardMenu> checkerBoardItems = new ArrayList<>(menus.size());
            for (GenericMenu menu : menus) {
                if (menu instanceof CardMenu) {
                    if (menu.includeInCarousel) {
                        carouselItems.add((CardMenu)menu);
                    }
                    if (menu.isCheckerboardLayout) {
                        checkerBoardItems.add((CardMenu) menu);
                    }
                }
                // The page is closed before the next menu is added, so every row except possibly
                // the last holds exactly menuItemsPerPage menus. Checkerboard cards are also paged
                // here.
                if (menuItems.size() == menuItemsPerPage) {
                    itemRows.add(new MainMenuPhoneRecyclerAdapter.DataRow.MenuItemsRow(menuItems));
                    menuItems = new ArrayList<>();
                }
                menuItems.add(menu);
            }
            if (!menuItems.isEmpty()) {
                itemRows.add(new MainMenuPhoneRecyclerAdapter.DataRow.MenuItemsRow(menuItems));
            }

            // menus is non-empty here, so itemRows always has at least one row and the footer in
            // practice depends only on checkerboard cards.
            final boolean showFooterRow = checkerBoardItems.size() > 0 && itemRows.size() > 0;
            items.addAll(itemRows);
            for (int index = 0; index < checkerBoardItems.size(); index++) {
                CheckerboardMenuRowLayout.Direction direction = CheckerboardMenuRowLayout.Direction.LTR;
                if (index % 2 == 1) {
                    direction = CheckerboardMenuRowLayout.Direction.RTL;
                }
                // Inserting at index places the checkerboard rows in order ahead of the item rows;
                // odd indices run right to left.
                items.add(index, new MainMenuPhoneRecyclerAdapter.DataRow.CheckerboardRow(checkerBoardItems.get(index), direction));
            }
            if (showFooterRow) {
                // The footer goes right after the last checkerboard row and before the first item
                // row.
                items.add(checkerBoardItems.size(), MainMenuPhoneRecyclerAdapter.DataRow.CheckerboardFooterRow.INSTANCE);
            }
        }
        // The carousel row always comes first.
        items.add(0, new MainMenuPhoneRecyclerAdapter.DataRow.CarouselRow(carouselItems));
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_main_phone_menu);
    }

    @Override
    public void onPause() {
        // Resetting here lets menu updates that arrive after the fragment resumes replace the
        // rows.
        menusLoaded = false;
        super.onPause();
    }

    @Override
    public void loadFragment() {

        progress = view.findViewById(R.id.menusProgressIndicator);
        // The spinner shows until processRows has rows or finds none.
        progress.setVisibility(View.VISIBLE);

        noDataLabel = view.findViewById(R.id.menusNoData);
        menuList = view.findViewById(R.id.menusList);
        menuList.setNestedScrollingEnabled(true);
        menuList.setLayoutManager(new LinearLayoutManager(requireContext()));
        menuList.setAdapter(new MainMenuPhoneRecyclerAdapter(requireActivity(), new MainMenuItemClickListener(requireActivity(), phoneFragmentStackListener)));

        // Both listeners are registered on each loadFragment and removed in onDestroyView.
        Session.addOnSessionUpdatedListener(mOnSessionUpdatedListener);
        Language.addOnLanguageChangedListener(mOnLanguageChangedListener);

        // Menus the session already holds are shown at once and count as loaded; otherwise an
        // update is requested and the rows arrive through onMenusUpdated.
        if (Session.getInstance().mMenus != null) {
            menusLoaded = true;
            dataRows = generateRows(Session.getInstance().mMenus);
            processRows();
        }
        else {
            // The second argument is the in-room device flag, and the tag is the same one
            // getIdentifierTag returns.
            Session.getInstance().update(context, GlobalSettings.getInstance().isInRoomDevice, "MainMenuFragment");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Session.removeOnSessionUpdatedListener(mOnSessionUpdatedListener);
        Language.removeOnLanguageChangedListener(mOnLanguageChangedListener);
    }

    @Override
    protected void setIceDescriptions() {
        noDataLabel.setText(IceDescriptions.get("home", "noDataText"));
        if (menuList.getAdapter() != null) {
            // All rows are rebound so their text picks up the newly loaded descriptions.
            menuList.getAdapter().notifyItemRangeChanged(0, menuList.getAdapter().getItemCount());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rows are rebuilt so generateRows reads menu_items_per_page again under the new
        // configuration.
        dataRows = generateRows(Session.getInstance().mMenus);
        processRows();
    }

    private void processRows() {
        if (dataRows != null && dataRows.size() > 0) {
            // With no adapter attached, the no-data label is shown even though rows exist.
            final MainMenuPhoneRecyclerAdapter adapter = (MainMenuPhoneRecyclerAdapter)menuList.getAdapter();
            if (adapter == null) {
                progress.setVisibility(View.GONE);
                noDataLabel.setVisibility(View.VISIBLE);
            } else {
                // The views switch from spinner to list in the callback passed to submitList.
                adapter.submitList(dataRows, () -> {
                    progress.setVisibility(View.GONE);
                    menuList.setVisibility(View.VISIBLE);
                    noDataLabel.setVisibility(View.GONE);
                });
            }
            // dataLoadedListener is signalled in both branches, whether or not rows were found.
            if (dataLoadedListener != null) {
                dataLoadedListener.onDataLoaded();
            }
        }
        else {
            if (dataLoadedListener != null) {
                dataLoadedListener.onDataLoaded();
            }
            progress.setVisibility(View.GONE);
            noDataLabel.setVisibility(View.VISIBLE);
        }
    }

    private final OnSessionUpdatedListener mOnSessionUpdatedListener = new OnSessionUpdatedListener() {
        @Override
        public void onSessionUpdated(boolean pUpdated) {

        }

        @Override
        public void onMenusUpdated(final boolean loadingComplete) {
            // Rows are built on the calling thread before the check. A partial update
            // (loadingComplete false) is dropped whenever rows already exist.
            final List<MainMenuPhoneRecyclerAdapter.DataRow> newDataRows = generateRows(Session.getInstance().mMenus);
            if (loadingComplete || dataRows == null) {
                safeRunOnUiThread(() -> {
                    // The check runs on the UI thread. Setting the flag to loadingComplete keeps
                    // later updates eligible after a partial result, but blocks them after a
                    // complete one.
                    if (!menusLoaded) {
                        menusLoaded = loadingComplete;
                        dataRows = newDataRows;
                        processRows();
                    }
                });
            }
        }

        @Override
        public void onMessagesUpdated(boolean pUpdated, int pTotal) {

        }

        @Override
        public void onUserUpdated(boolean pUpdated) {

        }

        @Override
        public void onGuestUserUnavailable() {

        }
    };

    @Override
    public boolean openMenu(String systemFunction) {
        // Scans the session menus in order and opens the first whose systemFunction matches,
        // returning true; a null function or no menus returns false.
        final List<GenericMenu> menus = Session.getInstance().mMenus;
        if (systemFunction != null && menus != null && menus.size() > 0) {
            for (GenericMenu menu : menus) {
                if (systemFunction.equals(menu.systemFunction)) {
                    openMenu(menu);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void openMenu(GenericMenu pMenu) {
        // Posting onto the view defers the action to the UI thread's queue. The activity is
        // checked again because the fragment may have detached in the meantime.
        view.post(() -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                new MainMenuItemClickListener(activity, phoneFragmentStackListener).determineMenuAction(pMenu, false);
            }
        });
    }

    /**
     * Returns the same tag that loadFragment passes to Session.update.
     */
    @Override
    public String getIdentifierTag() { return "MainMenuFragment"; }
}
