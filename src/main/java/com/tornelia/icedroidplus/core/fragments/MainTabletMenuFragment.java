/*
 * Shows the session's menus as a horizontal scrolling list on tablets, with a spinner until they
 * arrive and a no-data label when there are none. loadFragment finds the views and registers
 * session and language listeners. It then either uses menus that Session already holds or asks
 * Session to update, so the menus arrive later through onMenusUpdated. The menusLoaded flag is
 * shared by the listeners and the lifecycle: it is set when menus are taken and cleared on pause
 * or on a language change, so the next update repopulates the list. openMenu finds a menu by its
 * system function and runs that menu's action on the view's queue.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.android.widget.ActiveButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.RecyclerMainMenuAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.MainMenuClickListener;
import com.tornelia.icedroidplus.core.utility.listeners.OnSessionUpdatedListener;

import java.util.List;

public class MainTabletMenuFragment extends BaseIceFragment implements MainMenuFragment {



	//
	// Variables
	//
	private List<GenericMenu> mMenus;
	private TextView noDataLabel;
	private ProgressBar progress;
	private RecyclerView menuRecyclerView;
    private ActiveButtonPlus viewAllButton;
	/**
	 * Stops each session update from rebuilding the list; only a false value lets onMenusUpdated
	 * populate it.
	 */
	private boolean menusLoaded = false;



	//
	// Listeners
	//

	private final Language.OnLanguageChangedListener mOnLanguageChangedListener = () -> { // LANGUAGE CHANGED
        // Clearing the flag lets the next successful onMenusUpdated rebuild the list, and until
        // then the spinner is shown in its place.
        menusLoaded = false;
        // Reset and Show the spinner
        progress.setVisibility(View.VISIBLE);
        menuRecyclerView.setVisibility(View.GONE);
    };

	private final OnSessionUpdatedListener mOnSessionUpdatedListener = new OnSessionUpdatedListener() {

        @Override
        public void onSessionUpdated(boolean success) { }

        @Override
        public void onUserUpdated(boolean success) { }

        @Override
        public void onMessagesUpdated(boolean success, int unreadMessages) { }

        @Override
        public void onMenusUpdated(boolean success) {
            // populate the menus
            if (success) {
                safeRunOnUiThread(() -> {
                    // The flag is tested inside the posted block, so two updates queued before
                    // either runs populate the list only once.
                    if (!menusLoaded) {
                        menusLoaded = true;
                        mMenus = Session.getInstance().mMenus;
                        processMenus();
                    }
                });
            }
        }

        @Override
        public void onGuestUserUnavailable() { }
    };



	//
	// Life Cycle
	//

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, R.layout.fragment_main_tablet_menu);
		return view;
	}



    @Override
    public void onPause() {
        // Allow the menus to be reloaded on the next session update
        menusLoaded = false;
        super.onPause();
    }



	@Override
	public void loadFragment() {
        // Needs the view inflated by onCreateView, as every lookup below reads from it.
        progress = ((ProgressBar) view.findViewById(R.id.menusProgressIndicator));
        
		noDataLabel = (TextView) view.findViewById(R.id.menusNoData);

		menuRecyclerView = (RecyclerView)view.findViewById(R.id.menusRecylerView);
		menuRecyclerView.setHasFixedSize(true);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		menuRecyclerView.setLayoutManager(layoutManager);
		
		viewAllButton = (ActiveButtonPlus) view.findViewById(R.id.menusViewAllButton);
		viewAllButton.setCompoundDrawablesWithIntrinsicBounds(mTheme.iconViewAll(context), null, null, null);
		viewAllButton.setOnClickListener((View v) -> {
            if (changeFragmentListener != null) {
                AllMenusFragment frag = new AllMenusFragment();
                // Requests from the new fragment go through this fragment's listener, which is
                // checked for null again when each request is made.
                frag .setChangeFragmentListener((fragment, tag, backStackTag, weight) -> {
                    if (changeFragmentListener != null) {
                        changeFragmentListener.changeFragment(fragment, tag, backStackTag, weight);
                    }
                });
                changeFragmentListener.changeFragment(frag, IceDescriptions.get("home", "viewAllLabel"), null, 1.0F);
            }
        });

		// listen for data changes
		Session.addOnSessionUpdatedListener(mOnSessionUpdatedListener);
        Language.addOnLanguageChangedListener(mOnLanguageChangedListener);

		// If the data is already available update the UI
		if (Session.getInstance().mMenus != null) {
			// Set before processing so that a session update arriving afterwards does not build
			// the list a second time.
			menusLoaded = true;
			mMenus = Session.getInstance().mMenus;
			processMenus();
		} else {
			// Nothing is shown yet; the spinner stays until the session listener receives menus.
			Session.getInstance().update(context, GlobalSettings.getInstance().isInRoomDevice, "MainMenuFragment");
		}
	}



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops the listeners from touching views that no longer exist.
        Session.removeOnSessionUpdatedListener(mOnSessionUpdatedListener);
        Language.removeOnLanguageChangedListener(mOnLanguageChangedListener);
    }



    @Override
    protected void setIceDescriptions() {
		noDataLabel.setText(IceDescriptions.get("home", "noDataText"));
		viewAllButton.setText(IceDescriptions.get("home", "viewAllLabel"));
	}



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding recomputes the margins from the new screen height, and does nothing if no
        // menus have been loaded yet.
        initializePaging();
    }



    //
    // PRIVATE METHODS
    //

    private void initializePaging() {
		if (mMenus == null) return;

		RecyclerMainMenuAdapter rAdp = new RecyclerMainMenuAdapter(context, mMenus, changeFragmentListener);

		menuRecyclerView.setAdapter(rAdp);
		
		// Determine the vertical margin
		TypedValue v = new TypedValue();
		// The resource is read as a float fraction of screen height; for example, 0.05 on a 1200
		// px tall display gives 60 px top and bottom margins.
		getResources().getValue(R.dimen.menu_vertical_margin_pct, v, true);

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menuRecyclerView.getLayoutParams();
		// The margin is applied to the existing layout params object and is not passed back with
		// setLayoutParams.
		params.topMargin = params.bottomMargin = (int)(getResources().getDisplayMetrics().heightPixels * v.getFloat());

        rAdp.notifyDataSetChanged();

		// This will hide the spinner and make the menu buttons visible
		progress.setVisibility(View.GONE);
		menuRecyclerView.setVisibility(View.VISIBLE);
	}



	private void processMenus() {
		if (mMenus != null && mMenus.size() > 0) {
			initializePaging();
			// The data-loaded listener is notified in both branches, so waiting callers are
			// released even when there are no menus.
			if ( dataLoadedListener != null ) dataLoadedListener.onDataLoaded();
		} else {
			if ( dataLoadedListener != null ) dataLoadedListener.onDataLoaded();
			// No Data
			progress.setVisibility(View.GONE);
			// In the empty case the recycler stays hidden and the view-all button is removed,
			// leaving only the no-data label.
			viewAllButton.setVisibility(View.GONE);
			noDataLabel.setVisibility(View.VISIBLE);
		}
	}



	//
	// PUBLIC METHODS
	//

    @Override
    public boolean openMenu(String systemFunction) {
        // mMenus is read once, so the null check and the loop use the same list.
        List<GenericMenu> menus = mMenus;
        // Returns false for a null function, for no menus, or when nothing matches; if several
        // menus match, the first in list order is opened.
        if (systemFunction == null || menus == null || menus.size() <= 0) return false;
        for (GenericMenu menu : menus) {
            if (systemFunction.equals(menu.systemFunction)) {
                openMenu(menu);
                return true;
            }
        }
        return false;
    }



    @Override
    public void openMenu(final GenericMenu menu) {
        // Posting defers the action until the view's pending work has run; if the fragment has no
        // activity by then, nothing happens.
        view.post(() -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                MainMenuClickListener clickListener = new MainMenuClickListener(activity, changeFragmentListener, menu);
                clickListener.determineMenuAction(menu, false);
            }
        });
    }



	@Override
	public String getIdentifierTag() {
		// Matches the tag this fragment passes to Session.update.
		return "MainMenuFragment";
	}

}
