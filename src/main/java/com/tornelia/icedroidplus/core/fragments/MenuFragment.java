/*
 * Shows a horizontal list of menu cards for one system function, using a list passed in the
 * arguments or else loading one from a web service on a background thread. getMenus picks the
 * endpoint from the system function, merges airline entries into Transportation menus and a dining
 * entry into Dining menus, then hands the list to initializePaging on the UI thread. When exactly
 * one menu results, that menu is opened at once and popMySelfAfterPassThrough is set, so this
 * fragment removes itself with a back press when it is next started, resumed or made visible. The
 * flag is saved with the instance state so a recreated fragment neither reloads nor opens the menu
 * again. The "view all" button swaps in AllMenusFragment through the same change-fragment
 * listener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.SubMenuAdapter;
import com.tornelia.icedroidplus.core.domain.AirlineInfo;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.DiningInfo;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.TransportationInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.listeners.MenuClickListener;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseIceFragment {

    public static final String TAG = "MenuFragment";

    private ProgressBar progress;
    private TextView noDataLabel;
    private RecyclerView recyclerView;
    private Button viewAllButton;
    /**
     * Replaced by the arguments' list, which can be null, and by each load on the background
     * thread.
     */
    private List<GenericMenu> menus = new ArrayList<>();
    private String url;
    private String systemFunction;
    private String menuId;
    private String mainMenuId;
    /**
     * True when menus came in the arguments or a pop is pending after restore; the next getMenus
     * then skips the request.
     */
    private boolean skipLoadingMenus = false;
    /**
     * Set once a single menu has been opened directly; while it is set, loading and paging are
     * skipped and the next visible start, resume or visibility change pops this fragment.
     */
    private boolean popMySelfAfterPassThrough = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            systemFunction = args.getString("systemFunction");
            url = args.getString("url");
            menuId = args.getString("menuId");
            // getParcelableArrayList returns null when the key is absent, so menus becomes null
            // and the list is fetched instead.
            menus = args.getParcelableArrayList("menus");
            mainMenuId = args.getString("mainMenuId");
            if (Utility.isStringNullOrEmpty(mainMenuId)) {
                // A fixed id is used when none is given, so a "Links Menu" request always carries
                // a main menu id.
                mainMenuId = "00000000-0000-0000-0000-000000000000";
            }
            if (menus != null) {
                skipLoadingMenus = true;
            }
        }
        if (savedInstanceState != null) {
            // A restored pending pop also skips loading, since this fragment is only waiting to be
            // removed.
            popMySelfAfterPassThrough = savedInstanceState.getBoolean("popMySelfAfterPassThrough", false);
            if (popMySelfAfterPassThrough) {
                skipLoadingMenus = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.menus_fragment_layout);

        return view;

    }

    @Override
    public void loadFragment() {
        progress = (ProgressBar) view.findViewById(R.id.menusProgressIndicator);
        noDataLabel = view.findViewById(R.id.menusNoData);

        // Recycler view
        recyclerView = view.findViewById(R.id.menusRecylerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // View all button
        viewAllButton = view.findViewById(R.id.menusViewAllButton);
        viewAllButton.setCompoundDrawablesWithIntrinsicBounds(mTheme.iconViewAll(context), null, null, null);
        // The listener handed to AllMenusFragment forwards through this fragment's listener and
        // re-checks it for null on each call.
        viewAllButton.setOnClickListener(view -> {

            if (changeFragmentListener != null) {

                AllMenusFragment fragment = new AllMenusFragment();
                fragment.setChangeFragmentListener((nextFragment, titleStr, systemFvt, headerVisibilityPct) -> {
                    if (changeFragmentListener != null)
                        changeFragmentListener.changeFragment(nextFragment, titleStr, systemFvt, headerVisibilityPct);
                });

                changeFragmentListener.changeFragment(fragment, IceDescriptions.get("home", "viewAllLabel"), null, 1.0f);
            }
        });

        // The indeterminate spinner stays until initializePaging hides it or the no-data state is
        // shown.
        progress.setIndeterminate(true);

        // Get all menus
        getMenus();
    }

    @Override
    protected void setIceDescriptions() {
        noDataLabel.setText(IceDescriptions.get("home", "noDataText"));
        viewAllButton.setText(IceDescriptions.get("home", "viewAllLabel"));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On tablets, rebuilding the paging recomputes the margins from the new screen height and
        // re-creates the adapter; phones keep the current layout.
        super.onConfigurationChanged(newConfig);
        // Tablets rebuild the paging for the new configuration
        if (Utility.isTabletDevice(getActivity()))
            initializePaging();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("popMySelfAfterPassThrough", popMySelfAfterPassThrough);
    }

    @Override
    public void onStart() {
        super.onStart();
        popMySelfAfterPassThroughIfRequired();
    }

    @Override
    public void onResume() {
        super.onResume();
        popMySelfAfterPassThroughIfRequired();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Read before super changes it, so only a change from hidden to visible is acted on.
        boolean wasVisibleBeforeSettingStateChange = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible while already resumed also triggers a pending pop
        if (!wasVisibleBeforeSettingStateChange && isVisibleToUser &&
                getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {

            popMySelfAfterPassThroughIfRequired();
        }
    }

    private void popMySelfAfterPassThroughIfRequired() {

        // The flag is cleared before posting, so when onStart and onResume both call this only one
        // back press is queued.
        if (popMySelfAfterPassThrough && getUserVisibleHint()) {

            popMySelfAfterPassThrough = false;
            // Posting defers the back press until the current lifecycle callback has returned.
            handler.post(() -> {
                FragmentActivity activity = requireActivity();
                activity.onBackPressed();
            });
        }
    }

    private void initializePaging() {

        // Nothing is shown when no list exists.
        if (menus == null)
            return;

        // A single menu is opened directly; this fragment pops itself once it is shown again
        if (menus.size() == 1 && !popMySelfAfterPassThrough) {

            // Set before opening the menu so that a later call, such as a tablet configuration
            // change, does not open it a second time.
            popMySelfAfterPassThrough = true;

            // Acts as a click on the only menu, with the recycler view passed as the clicked view.
            new MenuClickListener(MenuFragment.this, systemFunction, changeFragmentListener, menus.get(0)).onClick(recyclerView);

        }
        else {

            SubMenuAdapter subMenuAdapter = new SubMenuAdapter(context, menus, systemFunction, changeFragmentListener);
            recyclerView.setAdapter(subMenuAdapter);

            TypedValue typedValue = new TypedValue();
            // The dimension resource is read as a float fraction of the screen height; e.g. 1920
            // px at 0.05 gives 96 px above and below the list.
            getResources().getValue(R.dimen.menu_vertical_margin_pct, typedValue, true);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();

            params.bottomMargin = params.topMargin = (int) (getActivity().getResources().getDisplayMetrics().heightPixels * typedValue.getFloat());

            subMenuAdapter.notifyDataSetChanged();

            progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            view.invalidate();
        }
    }

    @Override
    public String getIdentifierTag() {
        return TAG;
    }

    private void getMenus() {

        // A pending pop means this fragment is about to be removed, so nothing is loaded.
        if (popMySelfAfterPassThrough) {
            return;
        }

        // The network calls run on the shared thread pool; results reach the views only through
        // safeRunOnUiThread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // If menus were passed in, display them
            if (skipLoadingMenus) {
                IceLogger.d(TAG, "skipped loading menus");
                // Cleared after one use; later calls still skip the request while menus holds
                // items, because only a null or empty list is fetched.
                skipLoadingMenus = false;
            }
            else if (menus == null || menus.size() == 0) {

                // Determine what menu item view we are loading
                if (systemFunction.equalsIgnoreCase("viewalltransportation")) {

                    JSONBuilder requestBuilder = new JSONBuilder();
                    requestBuilder.addField("guestId", user.guestUserId);
                    requestBuilder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                    requestBuilder.addField("device", GlobalSettings.getInstance().deviceId);
                    ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSTransportationService.asmx/getUserAirlineInfo", requestBuilder.toString());

                    // On a failed request menus keeps its previous null or empty value, and the
                    // no-data state is shown.
                    if (response.success()) {
                        AirlineInfo model = AirlineInfo.parseJson(response.mResponse);
                        menus = new ArrayList<>();
                        if (model != null)
                            menus.addAll(model.passBoardingInfo.passBoardingDetail);
                    }
                } else {

                    // This is the default, just load the menus as regular
                    JSONBuilder requestBuilder = new JSONBuilder();
                    requestBuilder.addField("guestId", user.guestUserId);
                    requestBuilder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                    requestBuilder.addField("device", GlobalSettings.getInstance().deviceId);

                    // This match is case-sensitive, unlike the other system-function checks; only
                    // "Links Menu" sends the menu ids.
                    if (systemFunction.equals("Links Menu")) {
                        requestBuilder.addField("menuId", menuId);
                        requestBuilder.addField("mainmenuId", mainMenuId);
                    }

                    ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + url, requestBuilder.toString());

                    if (response.success()) {

                        // The parsed cards replace any previous list before extra entries are
                        // merged in.
                        menus = CardMenu.parseJsonList(response.mResponse);

                        // Transportation also gets the airline menus
                        if (systemFunction.equalsIgnoreCase("Transportation")) {

                            // Get transportation menu sections arranged in order of display
                            JSONBuilder postData = new JSONBuilder();
                            postData.addField("guestId", user.guestUserId);
                            postData.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                            postData.addField("device", GlobalSettings.getInstance().deviceId);

                            response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSTransportationService.asmx/GetTransportationSections", postData.toString());

                            if (response.success()) {

                                TransportationInfo transportationInfo = TransportationInfo.parseJson(response.mResponse);

                                if (transportationInfo != null && transportationInfo.transportationSections != null) {

                                    // Only the first section whose function is "Airline
                                    // Information" is used; the loop breaks after it, so at most
                                    // one airline request is made.
                                    for (int i = 0; i < transportationInfo.transportationSections.size(); i++) {
                                        if (transportationInfo.transportationSections.get(i).systemFunction.equalsIgnoreCase("Airline Information")) {
                                            JSONBuilder airlineRequestBuilder = new JSONBuilder();
                                            airlineRequestBuilder.addField("guestId", user.guestUserId);
                                            airlineRequestBuilder.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                                            airlineRequestBuilder.addField("device", GlobalSettings.getInstance().deviceId);
                                            ServiceResponse airlineResponse = Utility.post(GlobalSettings.getInstance().icsUrl + "WSTransportationService.asmx/getUserAirlineInfo", airlineRequestBuilder.toString());

                                            // Airline entries go to the front only when the
                                            // airline section is listed first; in any other
                                            // position they are appended, e.g. sections [Taxi,
                                            // Airline] put them after all current cards.
                                            int airlineIndex = 0;
                                            if (i != 0)
                                                airlineIndex = menus.size();

                                            if (airlineResponse.success()) {
                                                AirlineInfo model = AirlineInfo.parseJson(airlineResponse.mResponse);
                                                if (model != null) {

                                                    if (model.orderedAirlineMenus != null) {
                                                        // Inserting from last to first at the same index
                                                        // keeps the original order: for [A, B, C] at index
                                                        // 2, inserting C, then B, then A yields A, B, C
                                                        // starting at 2.
                                                        for (int j = model.orderedAirlineMenus.size() - 1; j >= 0; j--)
                                                            menus.add(airlineIndex, model.orderedAirlineMenus.get(j));
                                                    } else if (model.arrivalDeparturesInfo.sectionOrder.equals("null") && model.arrivalDeparturesInfo.systemFunction.equals("Flight Information")) {
                                                        menus.add(airlineIndex, model.passBoardingInfo);
                                                    } else if (model.passBoardingInfo.sectionOrder.equals("null") && model.passBoardingInfo.systemFunction.equals("Airline Information")) {
                                                        menus.add(airlineIndex, model.arrivalDeparturesInfo);
                                                    } else {
                                                        // Both entries are inserted at the same index, so
                                                        // arrivals end up before boarding.
                                                        menus.add(airlineIndex, model.passBoardingInfo);
                                                        menus.add(airlineIndex, model.arrivalDeparturesInfo);
                                                    }
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }

                        } else if (systemFunction.equalsIgnoreCase("Dining")) {
                            JSONBuilder postData2 = new JSONBuilder();
                            postData2.addField("GuestId", user.guestUserId);
                            postData2.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                            postData2.addField("device", GlobalSettings.getInstance().deviceId);

                            response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSDiningService.asmx/getUserDiningSections", postData2.toString());

                            if (response.success()) {

                                DiningInfo diningInfo = DiningInfo.parseJson(response.mResponse);

                                if (diningInfo != null) {
                                    // An empty or non-numeric section order or order 1 puts dining
                                    // first; any other value appends it at the end.
                                    if (Utility.isStringNullOrEmpty(diningInfo.sectionOrder) || PhoneSubMenuFragment.isSectionOrderOne(diningInfo.sectionOrder)) {
                                        menus.add(0, diningInfo);
                                    } else {
                                        menus.add(menus.size(), diningInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Non-empty results go to initializePaging; otherwise the spinner and view-all button
            // are hidden and the no-data label is shown.
            if (menus != null && menus.size() > 0) {
                MenuFragment menuFragment = MenuFragment.this;
                safeRunOnUiThread(menuFragment::initializePaging);

            } else {
                safeRunOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    viewAllButton.setVisibility(View.GONE);
                    noDataLabel.setVisibility(View.VISIBLE);
                });
            }
        });
    }
}
