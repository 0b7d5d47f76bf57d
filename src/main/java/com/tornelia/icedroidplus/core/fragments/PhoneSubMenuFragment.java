/*
 * Shows a grid of submenus for one system function, taking the menus from the fragment arguments
 * or, when none were passed, fetching them on a background thread from the service at url.
 * Transportation and Dining lists get extra sections from follow-up requests merged in. The list
 * is handed to a MenuAdapter on the UI thread. When it holds exactly one menu and the click
 * listener reports that menu as a passthrough, a flag is set, and the fragment posts a back press
 * to remove itself once it is visible again. The flag is kept across saved instance state.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tornelia.android.widget.ExpandedGridView;
import com.tornelia.android.widget.IceScrollView;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.MenuAdapter;
import com.tornelia.icedroidplus.core.domain.AirlineInfo;
import com.tornelia.icedroidplus.core.domain.CardMenu;
import com.tornelia.icedroidplus.core.domain.DiningInfo;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.TransportationInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceImageManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.listeners.MenuItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneSubMenuFragment extends BaseIceFragment {

    public static final String TAG = "PhoneSubMenuFragment";
    private String systemFunction;
    private String url;
    private String titleLabel;
    private MenuItemClickListener menuItemClickListener;
    private ExpandedGridView menuList;
    private ProgressBar menuProgress;
    /**
     * Replaced by the "menus" argument in onCreate, which can leave it null; after a load,
     * getMenus always leaves it non-null, falling back to an empty list.
     */
    private List<GenericMenu> menus = new ArrayList<>();
    private String menuId;
    private String mainMenuId; // only used for Links Menu

    // Set to true when the only menu of this submenu is a passthrough.
    // While it is true, the fragment pops itself off the stack once it is visible.
    private boolean popMySelfAfterPassThrough = false;


    public PhoneSubMenuFragment(){ }


    /**
     * Must be called before loadFragment: the URL is only read there, both to load the background
     * image and to build the click listener.
     */
    public void setImage(String imageUrl) {
        baseImageUrl = imageUrl;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            url = getArguments().getString("url");
            systemFunction = getArguments().getString("systemFunction");
            menuId = getArguments().getString("menuId");
            titleLabel = getArguments().getString("title");
            menus = getArguments().getParcelableArrayList("menus");
            mainMenuId = getArguments().getString("mainmenuId");
            // A missing or empty mainmenuId falls back to a fixed id, so a Links Menu request
            // always sends that field.
            if(Utility.isStringNullOrEmpty(mainMenuId)){
                mainMenuId = "00000000-0000-0000-0000-000000000000";
            }
        }

        // Restoring the flag lets a recreated passthrough fragment still pop itself, and it makes
        // getMenus skip loading.
        if (savedInstanceState != null) {
            popMySelfAfterPassThrough = savedInstanceState.getBoolean("popMySelfAfterPassThrough", false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout, and the view it leaves in the field is returned.
        super.onCreateView(inflater, container, R.layout.phone_submenu_fragment_layout);
        return view;
    }


    @Override
    protected void setIceDescriptions() {

    }

    @Override
    public void loadFragment(){
        view.findViewById(R.id.phonesubmenu_header).setBackground(mTheme.colorHeaderBgGradient(context));
        view.findViewById(R.id.phonesubmenu_imagegradient).setBackground(mTheme.blackTransGradient(context));
        ((TextView)view.findViewById(R.id.phonesubmenu_title)).setText(titleLabel);

        menuProgress = (ProgressBar)view.findViewById(R.id.phonesubmenu_menuprogress);

        ImageSwitcher switchImage = (ImageSwitcher) view.findViewById(R.id.phonesubmenu_backgroundimage);
        switchImage.setInAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        switchImage.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        baseImage = switchImage;
        if(baseImageUrl != null){
            IceImageManager.getInstance().loadImage(getActivity(), baseImageUrl, switchImage);
        }

        menuList = (ExpandedGridView) view.findViewById(R.id.phonesubmenu_menus);
        // Created before getMenus runs, because the UI callback in getMenus calls
        // determineMenuAction on this listener.
        menuItemClickListener = new MenuItemClickListener(this, systemFunction, phoneFragmentStackListener, baseImageUrl);
        menuList.setOnItemClickListener(menuItemClickListener);

        iceScrollView = (IceScrollView) view.findViewById(R.id.phonesubmenu_scrollview);
        iceScrollView.setBackground(mTheme.colorServicesBgGradient(context));;

        getMenus();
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


    /**
     * When the fragment becomes visible to the user while resumed and popMySelfAfterPassThrough
     * is true, pop myself off of the sub menu stack.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before the super call, since the super call updates the hint that
        // getUserVisibleHint returns.
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);

        // Acts only when the fragment switches to visible while already resumed; if it is not yet
        // resumed, onStart or onResume do the check instead.
        if (changed && isVisibleToUser && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            popMySelfAfterPassThroughIfRequired();
        }
    }


    /**
     * Pop myself off of the back stack once visible, if flagged to do so
     */
    private void popMySelfAfterPassThroughIfRequired() {
        if (popMySelfAfterPassThrough && getUserVisibleHint()) {
            // Clearing the flag first means onStart, onResume and setUserVisibleHint together post
            // at most one back press per passthrough.
            popMySelfAfterPassThrough = false;

            // Posting defers the back press until the current lifecycle callback has returned.
            handler.post(() -> requireActivity().onBackPressed());
        }
    }

    /**
     *  Loads the menus; drops the user off of this menu if it only contained a single passthrough menu
     *  by NOT showing this menu
     */
    private void getMenus(){
        // Once flagged, the fragment is about to be popped, so the menus are not loaded or shown
        // again and the passthrough is not re-triggered.
        if(popMySelfAfterPassThrough){
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(()->{
            List<GenericMenu> menusTmp = menus;
            // The service is queried only when no menus came in through the arguments.
            if(menusTmp == null || menusTmp.size() == 0) {

                JSONBuilder json;
                ServiceResponse result;

                json = new JSONBuilder();
                json.addField("guestId", user.guestUserId);
                json.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                json.addField("device", GlobalSettings.getInstance().deviceId);

                //Logic added for Links Menu
                if (systemFunction.equals("Links Menu")) {
                    json.addField("menuId", menuId);
                    json.addField("mainmenuId", mainMenuId);
                }

                // On failure, menusTmp keeps its null or empty value and no extra sections are
                // added.
                result = Utility.post(GlobalSettings.getInstance().icsUrl + url, json.toString());
                if(result.success()){
                    menusTmp = CardMenu.parseJsonList(result.mResponse);

                    if(systemFunction.equalsIgnoreCase("Transportation")){
                        json = new JSONBuilder();
                        json.addField("guestId", user.guestUserId);
                        json.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                        json.addField("device", GlobalSettings.getInstance().deviceId);
                        result = Utility.post(GlobalSettings.getInstance().icsUrl + "WSTransportationService.asmx/GetTransportationSections", json.toString());
                        if(result.success()){
                            TransportationInfo transportInfo = TransportationInfo.parseJson(result.mResponse);
                            if(transportInfo != null && transportInfo.transportationSections != null) {
                                // Scans for the first section whose systemFunction is Airline
                                // Information; the loop breaks after handling it, whether or not
                                // the airline request succeeded.
                                for (int i = 0; i < transportInfo.transportationSections.size(); i++) {
                                    if (transportInfo.transportationSections.get(i).systemFunction.equalsIgnoreCase("Airline Information")) {
                                        json = new JSONBuilder();
                                        json.addField("guestId", user.guestUserId);
                                        json.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                                        json.addField("device", GlobalSettings.getInstance().deviceId);
                                        result = Utility.post(GlobalSettings.getInstance().icsUrl + "WSTransportationService.asmx/getUserAirlineInfo", json.toString());
                                        // Airline menus go to the top when their section is first,
                                        // otherwise to the end; for example, with i = 2 and 4
                                        // menus, index is 4.
                                        int index = (i > 0) ? menusTmp.size() : 0;
                                        if (result.success()) {
                                            AirlineInfo airlineInfo = AirlineInfo.parseJson(result.mResponse);
                                            if (airlineInfo != null) {
                                                if (airlineInfo.orderedAirlineMenus != null){
                                                    // Inserting backwards at one fixed index keeps the
                                                    // original order: for [A, B] at index 0, B is
                                                    // inserted, then A in front of it, giving A, B.
                                                    for(int x = airlineInfo.orderedAirlineMenus.size() -1; x >= 0; x--){
                                                        menusTmp.add(index, airlineInfo.orderedAirlineMenus.get(x));
                                                    }
                                                }else{
                                                    // Without an ordered list, only passBoardingInfo is
                                                    // added when arrivalDeparturesInfo has sectionOrder
                                                    // "null" and function Flight Information, and only
                                                    // arrivalDeparturesInfo in the mirrored case;
                                                    // otherwise both are added.
                                                    if(airlineInfo.arrivalDeparturesInfo.sectionOrder.equals("null") && airlineInfo.arrivalDeparturesInfo.systemFunction.equals("Flight Information")) {
                                                        menusTmp.add(index, airlineInfo.passBoardingInfo);
                                                    }else if(airlineInfo.passBoardingInfo.sectionOrder.equals("null") && airlineInfo.passBoardingInfo.systemFunction.equals("Airline Information")) {
                                                        menusTmp.add(index, airlineInfo.arrivalDeparturesInfo);
                                                    }else{
                                                        menusTmp.add(index, airlineInfo.passBoardingInfo);
                                                        // The second insert at the same index lands in
                                                        // front, so arrivalDeparturesInfo ends up just
                                                        // before passBoardingInfo.
                                                        menusTmp.add(index, airlineInfo.arrivalDeparturesInfo);
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }

                    }else if(systemFunction.equalsIgnoreCase("Dining")){
                        // Add My Dining Info section at the top of the list, or at the end if its section order is not 1
                        json = new JSONBuilder();
                        json.addField("GuestId", user.guestUserId);
                        json.addField("languageId", PropertyLanguage.getInstance().getLanguageId(context));
                        json.addField("device", GlobalSettings.getInstance().deviceId);
                        result = Utility.post(GlobalSettings.getInstance().icsUrl + "WSDiningService.asmx/getUserDiningSections", json.toString());
                        if(result.success()){
                            DiningInfo diningInfo = DiningInfo.parseJson(result.mResponse);
                            if(diningInfo != null){
                                // A missing, empty or non-numeric sectionOrder counts as 1, which
                                // puts Dining at the top.
                                if(!Utility.isStringNullOrEmpty(diningInfo.sectionOrder) && !isSectionOrderOne(diningInfo.sectionOrder)){
                                    // For example, sectionOrder "3" appends Dining at the end,
                                    // while "1", null, "" or "abc" put it at the top.
                                    menusTmp.add(menusTmp.size(), diningInfo);
                                }else{
                                    menusTmp.add(0, diningInfo);
                                }
                            }
                        }
                    }
                }
            }
            // menusTmp is null when parsing returned null; the empty list keeps the adapter and
            // the size check below working.
            if(menusTmp == null){
                menus = Collections.emptyList();
            }else {
                menus = menusTmp;
            }

            // Adapter and progress bar are view objects, so they are updated on the UI thread
            // after the background load.
            safeRunOnUiThread(()->{
                menuList.setAdapter(new MenuAdapter(getActivity(), menus));
                menuProgress.setVisibility(View.GONE);

                // If there is only one menu and it is a passthrough,
                // then trigger the passthrough action
                if (menus.size() == 1) {
                    GenericMenu menu = menus.get(0);
                    // Runs the single menu's action through the click listener, whose return value
                    // is taken as whether the menu is a passthrough.
                    boolean passThrough = menuItemClickListener.determineMenuAction(menu, false);

                    // If this is a passthrough, set popMySelfAfterPassThrough to true.
                    // This flag is checked in onStart(), onResume() and setUserVisibleHint(), and when
                    // the fragment is visible, onBackPressed() is posted, removing this fragment
                    if (passThrough) {
                        // No pop happens here; it waits for the next onStart, onResume or
                        // visibility change, so the user then lands on the menu behind this one.
                        popMySelfAfterPassThrough = true;
                    }
                }
            });
        });
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, padded or non-numeric text,
     * so all of those count as 1; "1" gives true and "2" gives false.
     */
    static boolean isSectionOrderOne(String sectionOrder) {
        try {
            return Integer.parseInt(sectionOrder) == 1;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
