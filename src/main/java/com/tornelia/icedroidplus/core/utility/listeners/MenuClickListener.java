/*
 * Routes a tapped menu entry to the screen, activity or dialog that serves it. Both onClick and
 * onItemClick lead into determineMenuAction, which records the selection, holds back premium
 * entries behind a paywall and PIN-protected entries behind a PIN dialog, then picks an action
 * from the entry's systemFunction and the parentFunction given at construction. Mobile Key is
 * handled on any device except in-room ones; every other function is handled only on tablets, and
 * phones get false. Tablet screens are swapped through changeFragmentListener with a slot width,
 * and dialogs go through the hosting fragment's child manager or the activity's manager.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.PassBoardingInfo;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.BaseIceDialogFragment;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.fragments.CommentCardDialogFragment;
import com.tornelia.icedroidplus.core.fragments.FlightStatsFragment;
import com.tornelia.icedroidplus.core.fragments.InfoFragment;
import com.tornelia.icedroidplus.core.fragments.MenuFragment;
import com.tornelia.icedroidplus.core.fragments.PayWallDialogFragment;
import com.tornelia.icedroidplus.core.fragments.PinDialogFragment;
import com.tornelia.icedroidplus.core.fragments.RequestDialogFragment;
import com.tornelia.icedroidplus.core.fragments.VideoDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivity;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;

/**
 * Passed as the menu listener to the paywall dialog, so that dialog holds a reference back to this
 * router.
 */
public class MenuClickListener extends AbsClickListener implements IMenuClickListener {
    public static final String TAG = "MenuClickListener";

    /**
     * Cast to Activity and FragmentActivity in several branches, so those paths need an activity
     * context.
     */
    private Context context;
    /**
     * Null when built from a Context; decides which fragment manager showDialog uses.
     */
    private Fragment fragment;
    /**
     * Function of the menu holding the item. It is compared with equalsIgnoreCase on the
     * Information Page and later tablet branches, so it must be non-null there.
     */
    private String parentFunction;
    /**
     * May be null, in which case tablet screen changes silently do nothing while
     * determineMenuAction still returns true.
     */
    private BaseIceFragment.ChangeFragmentListener changeFragmentListener;
    /**
     * Entry that onClick acts on; onItemClick may be handed a different one.
     */
    private GenericMenu menu;

    /**
     * requireContext throws IllegalStateException if the fragment is not attached, so build this
     * only from an attached fragment.
     */
    public MenuClickListener(Fragment fragment, String parentFunction, BaseIceFragment.ChangeFragmentListener changeFragmentListener, GenericMenu menu) {
        this.fragment = fragment;
        this.context = fragment.requireContext();
        this.parentFunction = parentFunction;
        this.changeFragmentListener = changeFragmentListener;
        this.menu = menu;
    }

    /**
     * Without a fragment, dialogs are shown through the activity's support manager, so the context
     * must be a FragmentActivity for dialog paths.
     */
    public MenuClickListener(Context context, String parentFunction, BaseIceFragment.ChangeFragmentListener changeFragmentListener, GenericMenu menu) {
        this.fragment = null;
        this.context = context;
        this.parentFunction = parentFunction;
        this.changeFragmentListener = changeFragmentListener;
        this.menu = menu;
    }

    @Override
    public void onClick(View view) {
        // The return value is dropped here, because a view click has nothing to report it to.
        onItemClick(menu);
    }

    @Override
    public boolean onItemClick(GenericMenu menu) {
        // The inherited isSafeToHandleClick guard decides whether this click is ignored; a refused
        // click gets false with no logging or recording.
        if (!isSafeToHandleClick())
            return false;

        // A fresh click always starts with pinIsValidated false, so PIN-protected entries ask for
        // the PIN every time.
        return determineMenuAction(menu, false);

    }
    @Override
    public boolean determineMenuAction(GenericMenu menu, boolean pinIsValidated) {
        IceLogger.d(TAG, "clicked function: " + menu.systemFunction);
        IceLogger.d(TAG, "parent function: " + parentFunction);

        // Recording happens before the premium and PIN gates, so blocked taps are recorded too. A
        // PIN re-entry runs this method again and records the selection a second time.
        ActivityAccess.getInstance().recordActivity(GlobalSettings.getInstance().icsUrl, menu.title, menu.id, GuestUserInfo.getInstance().guestUserId);
        ActivityAccess.getInstance().onMenuSelected(menu);

        // The premium check comes before the PIN check, so a guest without premium access sees the
        // paywall and never the PIN prompt.
        if (menu.isPremium) {
            if (!GuestUserInfo.getInstance().isPremiumAllowed()) {
                showPayWall(menu);
                return false;
            }
        }

        // Dismissing the PIN dialog after a right PIN re-enters with pinIsValidated = true; a
        // closed dialog opens nothing.
        if (!pinIsValidated && menu.requiresPin()) {

            // The expected PIN travels to the dialog in its arguments under "pin".
            Bundle bundle = new Bundle();
            bundle.putString("pin", menu.pin);

            PinDialogFragment pinDialogFragment = new PinDialogFragment();
            pinDialogFragment.setArguments(bundle);
            // On dismissal this re-enters with pinIsValidated true, so the PIN step is skipped
            // while the premium gate is evaluated again. A dialog closed without a submitted PIN
            // does nothing.
            pinDialogFragment.setOnIceDialogDismissListener(() -> {
                if (pinDialogFragment.isPinSubmitted()) {
                    determineMenuAction(menu, true);
                }
            });
            // Inside a fragment this also clears that fragment's user-visible hint until the
            // dialog is dismissed.
            showDialog(pinDialogFragment, "PinDialogFragment");
            // False here means the action is deferred, not refused; the real outcome comes from
            // the re-entry, whose return value is lost.
            return false;
        }

        // Checked ahead of the tablet test, which makes Mobile Key the only function that can act
        // on a phone.
        if (menu.systemFunction.equalsIgnoreCase("Mobile Key")) {
            if (GlobalSettings.getInstance().isInRoomDevice) {
                IceLogger.w(TAG, menu.title + " is not supported in this version.");
                return false;
            }

            // Any device that is not in-room reaches the key flow, whatever its screen size.
            MobileKeyFlowActivity.startMobileKeyFlowActivity(context);
            return true;
        }
        else if (Utility.isTabletDevice(context)) {
            /** Tablet Specific Functions **/
            if (menu.systemFunction.equalsIgnoreCase("Link")) {
                // The transition is applied only when handleUrl reports that it handled the link,
                // and that result is returned as is.
                boolean result = new CustomLinkMovementMethod(context).handleUrl(menu.link);
                if (result)
                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return result;
            }
            else if (menu.systemFunction.equalsIgnoreCase("Links Menu")) {
                Bundle bundle = new Bundle();
                // Relative service path for partner menus; linksMenuId is sent as mainMenuId,
                // while the entry's own id is sent as menuId.
                bundle.putString("url", "WSPartners.asmx/getUserPartnerMenus");
                bundle.putString("systemFunction", menu.systemFunction);
                bundle.putString("menuId", menu.id);
                bundle.putString("mainMenuId", menu.linksMenuId);

                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(bundle);

                // Menu-style screens take 2.0 slots, while content screens use 3.0.
                tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
            }
            else if (menu.systemFunction.equalsIgnoreCase("Video")) {
                // An entry with no video shows a notice with a single gray button that closes it,
                // and returns false.
                if (Utility.isStringNullOrEmpty(menu.video)) {
                    IceDialog dialog = new IceDialog(context);
                    dialog.setMessage(IceDescriptions.get("video", "noSupportText"));
                    dialog.setGrayButton(IceDescriptions.get("video", "confirmLabel"));
                    dialog.setGrayButtonClickListener(view -> {
                        dialog.dismiss();
                    });
                    dialog.show();
                    return false;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", menu.video);

                    VideoDialogFragment videoDialogFragment = new VideoDialogFragment();
                    videoDialogFragment.setArguments(bundle);

                    showDialog(videoDialogFragment, "VideoDialogFragment");
                }
            }
            else if (menu.systemFunction.equalsIgnoreCase("Information Page")) {
                Bundle bundle = new Bundle();

                // The parent function picks the info service. For any other parent, no "url" key
                // is put at all. For example, parent "Dining" sets the restaurant service and also
                // sets forDining true.
                if (parentFunction.equalsIgnoreCase("Local Attractions")) {
                    bundle.putString("url", "WSGuestService.asmx/getLASectionInfo");
                }
                else if (parentFunction.equalsIgnoreCase("Recreation")) {
                    bundle.putString("url", "WSGuestService.asmx/getRecreationSectionInfo");
                }
                else if (parentFunction.equalsIgnoreCase("Dining")) {
                    bundle.putString("url", "WSDiningService.asmx/getRestaurantById");
                    bundle.putBoolean("forDining", true);
                }

                bundle.putString("name", menu.name);
                bundle.putString("sectionId", menu.id);
                bundle.putString("cardImage", menu.imageXLarge);
                bundle.putBoolean("overrideAuthentication", menu.overrideAuthentication);

                InfoFragment infoFragment = new InfoFragment();
                infoFragment.setArguments(bundle);

                // Title only, no image, at content width.
                tabletNavigateFragmentContent(infoFragment, menu.title, null);
            }
            else if (parentFunction.equalsIgnoreCase("Housekeeping")) {
                // Laundry/Valet and Request Items both open StoreIceActivity and differ only in
                // storeType. Any other housekeeping function falls through to a request dialog.
                if (menu.systemFunction.equalsIgnoreCase("Laundry/Valet")) {
                    Intent intent = new Intent(context, StoreIceActivity.class);
                    intent.putExtra("title", menu.title);
                    intent.putExtra("storeType", StoreType.LAUNDRY_VALET);
                    intent.putExtra("overrideAuthentication", menu.overrideAuthentication);

                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    context.startActivity(intent);
                }
                else if (menu.systemFunction.equalsIgnoreCase("Request Items")) {
                    Intent intent = new Intent(context, StoreIceActivity.class);
                    intent.putExtra("title", menu.title);
                    intent.putExtra("storeType", StoreType.REQUEST_ITEM);
                    intent.putExtra("overrideAuthentication", menu.overrideAuthentication);

                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    context.startActivity(intent);
                }
                else {
                    // The system function doubles as the request type.
                    showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
                }
            }
            else if (parentFunction.equalsIgnoreCase("Transportation")) {
                if (menu.systemFunction.equalsIgnoreCase("Flight Information")) {
                    FlightStatsFragment flightStatsFragment = new FlightStatsFragment();

                    tabletNavigateFragmentContent(flightStatsFragment, menu.title, menu.imageXLarge);
                }
                else if (menu.systemFunction.equalsIgnoreCase("Airline Information")) {
                    // Stays true unless a non-empty airline submenu was found, so the generic
                    // transportation list is the fallback.
                    boolean useDefault = true;

                    // Check if Airline Info has submenu
                    if (menu instanceof PassBoardingInfo) {
                        PassBoardingInfo passBoardingInfo = (PassBoardingInfo)menu;
                        // Example: a PassBoardingInfo with three details opens a MenuFragment
                        // listing those three. One with a null or empty detail list, or a plain
                        // GenericMenu, opens "viewalltransportation" instead.
                        if (passBoardingInfo.passBoardingDetail != null && passBoardingInfo.passBoardingDetail.size() > 0) {

                            // Copied into an ArrayList because putParcelableArrayList accepts only
                            // that type.
                            ArrayList subMenus = new ArrayList<>(passBoardingInfo.passBoardingDetail);

                            Bundle bundle = new Bundle();
                            bundle.putString("systemFunction", menu.systemFunction);
                            bundle.putParcelableArrayList("menus", subMenus);

                            MenuFragment menuFragment = new MenuFragment();
                            menuFragment.setArguments(bundle);

                            useDefault = false;
                            tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
                        }
                    }

                    if (useDefault) {
                        Bundle bundle = new Bundle();
                        bundle.putString("systemFunction", "viewalltransportation");

                        MenuFragment menuFragment = new MenuFragment();
                        menuFragment.setArguments(bundle);

                        tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
                    }
                }
                else if (menu.systemFunction.equalsIgnoreCase("Luxury")) {
                    // Every named transportation function here, like the final else, opens the
                    // same request dialog; the branches differ only in the string matched.
                    showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
                }
                else if (menu.systemFunction.equalsIgnoreCase("Railway")) {
                    showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
                }
                else if (menu.systemFunction.equalsIgnoreCase("Airport Shuttle")) {
                    showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
                }
                else if (menu.systemFunction.equalsIgnoreCase("Rent A Car")) {
                    showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
                }
                else if (menu.systemFunction.equalsIgnoreCase("Taxi")) {
                    showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
                }
                else {
                    showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
                }
            }
            else if (parentFunction.equalsIgnoreCase("Dining")) {
                // Either of two system function names opens the dining store.
                if (menu.systemFunction.equalsIgnoreCase("DiningStore") ||
                        menu.systemFunction.equalsIgnoreCase("diningsectioninfo")) {
                    Intent intent = new Intent(context, StoreIceActivity.class);
                    intent.putExtra("title", menu.title);
                    intent.putExtra("storeType", StoreType.DINING);
                    intent.putExtra("overrideAuthentication", menu.overrideAuthentication);

                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    context.startActivity(intent);
                }
                else if (menu.systemFunction.equalsIgnoreCase("DiningInfo")) {
                    // Builds the same bundle as the Information Page branch with a Dining parent.
                    // That branch is tested first, so an "Information Page" item under Dining
                    // never reaches here.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "WSDiningService.asmx/getRestaurantById");
                    bundle.putString("name", menu.name);
                    bundle.putString("sectionId", menu.id);
                    bundle.putString("cardImage", menu.imageXLarge);

                    bundle.putBoolean("forDining", true);
                    bundle.putBoolean("overrideAuthentication", menu.overrideAuthentication);

                    InfoFragment infoFragment = new InfoFragment();
                    infoFragment.setArguments(bundle);

                    tabletNavigateFragmentContent(infoFragment, menu.title, null);
                }
                else {
                    showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
                }
            }
            else if (menu.systemFunction.equalsIgnoreCase("Comment Card")) {
                // Reached only when the parent is not Housekeeping, Transportation or Dining,
                // because those parent branches come first and catch every item under them.
                Bundle bundle = new Bundle();
                bundle.putString("cardImage", menu.imageXLarge);

                CommentCardDialogFragment commentCardDialogFragment = new CommentCardDialogFragment();
                commentCardDialogFragment.setArguments(bundle);

                showDialog(commentCardDialogFragment, "CommentCardDialogFragment");
            }
            else if (menu.systemFunction.equalsIgnoreCase("Custom Miscellaneous")) {
                // Custom Miscellaneous entries use the generic request dialog.
                showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
            }
            else {
                // An unknown function on a tablet is logged at debug level and reported as not
                // handled.
                IceLogger.d(TAG, menu.title + " is not supported in this version.");
                return false;
            }
        }
        else {
            // Phones get false for everything except Mobile Key.
            return false;
        }
        // Reached after any tablet branch that did not return early, even if its navigation was
        // skipped for lack of a listener.
        return true;
    }

    /**
     * The new fragment's own navigation requests are forwarded through this listener, so deeper
     * menus open in the same container.
     */
    private void tabletNavigateFragmentMenu(BaseIceFragment baseFragment, String title, String image) {
        if (changeFragmentListener != null) {
            baseFragment.setChangeFragmentListener(new BaseIceFragment.ChangeFragmentListener() {
                @Override
                public void changeFragment(BaseIceFragment baseIceFragment, String title, String image, float widthInSlots) {
                    // Reads the field again at call time, so a null field later makes forwarded
                    // requests no-ops.
                    if (changeFragmentListener != null) {
                        changeFragmentListener.changeFragment(baseIceFragment, title, image, widthInSlots);
                    }
                }
            });

            changeFragmentListener.changeFragment(baseFragment, title, image, 2.0f);
        }
    }

    /**
     * Same forwarding as tabletNavigateFragmentMenu but at 3.0 slots, the width used for content
     * screens.
     */
    private void tabletNavigateFragmentContent(BaseIceFragment baseFragment, String title, String image) {
        if (changeFragmentListener != null) {
            baseFragment.setChangeFragmentListener(new BaseIceFragment.ChangeFragmentListener() {
                @Override
                public void changeFragment(BaseIceFragment baseIceFragment, String title, String image, float widthInSlots) {
                    if (changeFragmentListener != null) {
                        changeFragmentListener.changeFragment(baseIceFragment, title, image, widthInSlots);
                    }
                }
            });

            changeFragmentListener.changeFragment(baseFragment, title, image, 3.0f);
        }
    }

    /**
     * The dialog receives the function name twice, as "type" and as "systemFunction".
     */
    private void showRequest(String systemFunction, String menuId, String cardImage, boolean overrideAuthentication) {
        Bundle bundle = new Bundle();
        bundle.putString("type", systemFunction);

        bundle.putString("systemFunction", systemFunction);
        bundle.putString("menuId", menuId);
        bundle.putString("cardImage", cardImage);
        bundle.putBoolean("overrideAuthentication", overrideAuthentication);

        RequestDialogFragment requestDialogFragment = new RequestDialogFragment();
        requestDialogFragment.setArguments(bundle);

        showDialog(requestDialogFragment, "RequestDialogFragment");
    }

    /**
     * The dismiss listener is added before show. When the dialog closes it restores the fragment's
     * user-visible hint, which is cleared while the dialog is open.
     */
    private void showDialog(BaseIceDialogFragment baseIceDialogFragment, String tag) {
        if (fragment != null) {
            baseIceDialogFragment.addOnIceDialogDismissListener(() -> fragment.setUserVisibleHint(true));

            fragment.setUserVisibleHint(false);
            baseIceDialogFragment.show(fragment.getChildFragmentManager(), tag);
        } else {
            // Without a fragment, the context must be a FragmentActivity or this cast throws
            // ClassCastException.
            baseIceDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), tag);
        }
    }

    /**
     * The whole entry goes to the paywall as a Parcelable, with this listener attached so the
     * paywall holds a reference back to it.
     */
    private void showPayWall(GenericMenu menu) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("menu", menu);

        PayWallDialogFragment payWallDialogFragment = new PayWallDialogFragment();
        payWallDialogFragment.setArguments(bundle);
        payWallDialogFragment.setMenuListener(this);

        showDialog(payWallDialogFragment, "PayWallDialogFragment");
    }



}
