/*
 * Fetches the current store's menus on a background thread, then builds one section per menu, each
 * holding a MenuSectionFragment with its own adapter and click listener, and on dining stores can
 * hide sections not valid right now. When the result is one menu with one child, that child is
 * handed straight to StoreMenuItemClickListener. If that starts a pass-through, a flag is set and
 * kept in saved instance state. On the next start, resume or visibility change while user-visible,
 * the flag makes the fragment finish the hosting activity. A successful fetch is cached in a
 * field, so later loads with a non-empty cache skip the network call.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.adapters.MenuAdapter;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.StoreMenu;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceStoreCartManager;
import com.tornelia.icedroidplus.core.utility.listeners.StoreMenuItemClickListener;

import java.util.List;

import org.joda.time.DateTime;

public class StoreMenusFragment extends BaseIceFragment {
    public static final String TAG = "StoreMenusFragment";

    /**
     * Cache of the last successful fetch. It is written on the background thread and returned as
     * is by later loads while it is non-empty.
     */
    private List<GenericMenu> menus;
    private LinearLayout sections;
    private ProgressBar progress;

    /**
     * True once a single-menu pass-through has started. It is saved under
     * "popMySelfAfterPassThrough" so a recreated fragment still finishes the activity, and
     * getMenus does nothing while it is set.
     */
    private boolean popMySelfAfterPassThrough = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the flag under the same key written in onSaveInstanceState, defaulting to
            // false.
            popMySelfAfterPassThrough = savedInstanceState.getBoolean("popMySelfAfterPassThrough", false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.store_menus_fragment_layout);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("popMySelfAfterPassThrough", popMySelfAfterPassThrough);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check runs on start, on resume and on a visibility change, because the finish only
        // happens while the user-visible hint is true. The flag is cleared on the first hit, so
        // these repeated calls post at most one finish.
        popMySelfAfterPassThroughIfRequired();
    }

    @Override
    public void onResume() {
        super.onResume();

        popMySelfAfterPassThroughIfRequired();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // The old hint is read before super so the check below fires only on a false-to-true
        // change once already RESUMED. If the hint becomes true before resume, onResume performs
        // the check instead.
        final boolean currentlyVisible = getUserVisibleHint();

        super.setUserVisibleHint(isVisibleToUser);

        if (!currentlyVisible && isVisibleToUser && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            popMySelfAfterPassThroughIfRequired();
        }
    }

    private void popMySelfAfterPassThroughIfRequired() {
        // after a single-menu pass through has been engaged, finish the hosting activity
        if (popMySelfAfterPassThrough && getUserVisibleHint()) {
            popMySelfAfterPassThrough = false;
            // Finishing is posted to the handler instead of being called directly inside the
            // lifecycle callback.
            handler.post(() -> requireActivity().finish());
        }
    }

    @Override
    protected void setIceDescriptions() {

    }

    @Override
    public void loadFragment() {
        sections = (LinearLayout) view.findViewById(R.id.storemenus_sections);
        progress = (ProgressBar) view.findViewById(R.id.storemenus_progress);

        // Phones reset the activity title to its base title; tablets leave it as it is.
        if (!Utility.isTabletDevice(getActivity())) {
            ((StoreIceActivity)getActivity()).popToBaseTitle();
        }

        getMenus();
    }

    private void getMenus() {
        // Nothing is fetched while a pass-through is pending, since the activity is about to be
        // finished.
        if (popMySelfAfterPassThrough) return;

        AsyncTask<StoreType, Object, List<GenericMenu>> task = new AsyncTask<StoreType, Object, List<GenericMenu>>() {
            @Override
            protected List<GenericMenu> doInBackground(StoreType... storeTypes) {
                // The type is StoreIceActivity.STORE_TYPE as read at execute time. A null type
                // returns the cache unchanged, which may be null, and onPostExecute then builds no
                // sections. A non-empty cache is returned without any request.
                StoreType storeType = storeTypes[0];
                if (storeType == null) {
                    return menus;
                } else if (menus != null && menus.size() != 0) {
                    return menus;
                }

                JSONBuilder jb = new JSONBuilder();
                jb.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                jb.addField("device", GlobalSettings.getInstance().deviceId);
                // The request body depends on the type. Laundry valet and spa add the guest id,
                // custom adds the fixed custom store id, and other types send only language and
                // device.
                if (storeType == StoreType.LAUNDRY_VALET || storeType == StoreType.SPA) {
                    jb.addField("guestId", GuestUserInfo.getInstance().guestUserId);
                } else if (storeType == StoreType.CUSTOM) {
                    jb.addField("storeId", StoreIceActivity.CUSTOM_STORE_MENU_ID);
                }
                // Blocking POST to the service base URL plus the type's menus path. Only success
                // replaces the cache; a failure returns null and keeps the old cache.
                ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + storeType.getStoreMenusUrl(), jb.toString());
                if (response.success()) {
                    menus = StoreMenu.parseJsonList(response.mResponse);
                    return menus;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<GenericMenu> menus) {
                // Stops when the fragment is detached or there is no cart, because the code below
                // uses both the activity and CART.
                if (getActivity() == null || StoreIceActivity.CART == null) return;

                if (menus != null && menus.size() > 0) {
                    // Clears the old sections so a reload does not stack duplicates.
                    sections.removeAllViews();

                    // if the menu structure is just a single menu with a single child,
                    // try to pass through to that child directly
                    if (menus.size() == 1) {
                        final StoreMenu parent = (StoreMenu) menus.get(0);
                        if (parent.children != null && parent.children.size() == 1) {
                            StoreMenuItemClickListener menuItemClickListener = new StoreMenuItemClickListener(StoreMenusFragment.this, parent.name, parent.children, parent.menuTimes, changeFragmentListener, true);
                            // If the listener reports that it started an action for the only
                            // child, the list is never drawn. Otherwise the code falls through and
                            // draws that single menu normally.
                            final boolean passThroughStarted = menuItemClickListener.determineMenuAction(parent.children.get(0), false);
                            if (passThroughStarted) {
                                popMySelfAfterPassThrough = true;
                                progress.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }

                    // All sections go into one transaction committed after the loop.
                    // commitAllowingStateLoss lets the commit proceed even if state was saved
                    // while the task ran.
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    for (int i = 0; i < menus.size(); i++) {
                        StoreMenu menu = (StoreMenu) menus.get(i);
                        LinearLayout section = new LinearLayout(getActivity());
                        // Each section needs a distinct positive id to serve as the container in
                        // transaction.replace. Squaring i+1 gives 1, 4, 9, …, so the third section
                        // (i=2) gets 9.
                        section.setId((i + 1) * (i + 1));
                        section.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // The menu is kept as the view tag so filterSections can re-check its
                        // times later.
                        section.setTag(menu);
                        sections.addView(section);

                        // A menu with no times is always enabled; otherwise the enabled state is
                        // its availability at the cart's order time.
                        boolean enabled = true;
                        if (menu.menuTimes != null && menu.menuTimes.size() > 0) {
                            enabled = StoreIceActivity.CART.isMenuAvailableAtOrderTime(menu.menuTimes);
                        }

                        // Falls back to the trimmed current time when the cart has no order time.
                        // The value only chooses which time range is shown.
                        DateTime orderDateTime = StoreIceActivity.CART.orderDateTime;
                        if (orderDateTime == null) {
                            orderDateTime = IceCalendarManager.getTrimmedInstance();
                        }

                        Bundle args = new Bundle();
                        args.putString("header", menus.get(i).name);
                        args.putBoolean("enabled", enabled);
                        // getMenuTimeRange returns null when no menu time matches, so "timeRange"
                        // may be stored as null.
                        args.putString("timeRange", getMenuTimeRange(IceStoreCartManager.getMenuTime(menu.menuTimes, orderDateTime)));
                        final MenuSectionFragment menuSectionFragment = new MenuSectionFragment();
                        menuSectionFragment.setArguments(args);
                        menuSectionFragment.setAdapter(new MenuAdapter(getActivity(), menu.children));
                        menuSectionFragment.setOnItemClickListener(new StoreMenuItemClickListener(StoreMenusFragment.this, menus.get(i).name, menu.children, menu.menuTimes, changeFragmentListener, enabled));
                        transaction.replace(section.getId(), menuSectionFragment, null);
                    }

                    transaction.commitAllowingStateLoss();
                }

                // Filtering also runs when the result is null or empty, which reapplies it to the
                // sections already shown.
                filterSections();
                progress.setVisibility(View.GONE);
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StoreIceActivity.STORE_TYPE);
    }

    /**
     * Builds "start - end" from the locale-formatted start and end times, and returns null when
     * there is no menu time.
     */
    private String getMenuTimeRange(StoreMenuTime menuTime) {
        if (menuTime != null) {
            StringBuilder sb = new StringBuilder();
            String start = IceCalendarManager.printTimeWithLocale(context, menuTime.startTime);
            String end = IceCalendarManager.printTimeWithLocale(context, menuTime.endTime);
            sb.append(start).append(" - ").append(end);
            return sb.toString();
        }
        return null;
    }

    private void filterSections() {
        // Filtering applies only when the global setting is on and the cart is dining. It checks
        // the trimmed current time, not the cart's order time used for enabled above. Children
        // without a StoreMenu tag stay visible.
        if (GlobalSettings.getInstance().filterMenusByAvailability) {
            if (StoreIceActivity.CART.getType() == StoreType.DINING) {
                DateTime checkDateTime = IceCalendarManager.getTrimmedInstance();
                for (int i = 0; i < sections.getChildCount(); i++) {
                    View view = sections.getChildAt(i);
                    if (view.getTag() instanceof StoreMenu) {
                        StoreMenu menu = (StoreMenu) view.getTag();
                        if (StoreIceActivity.CART.checkMenuTimesValid(checkDateTime, menu.menuTimes)) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
