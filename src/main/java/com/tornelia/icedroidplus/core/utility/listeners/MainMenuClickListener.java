/*
 * Turns a tap on a menu entry into the matching app action, chosen by the entry's system function
 * text compared without regard to case. A click goes through onItemClick, which drops it unless
 * the base class allows handling, and then into determineMenuAction. That method records the
 * selection, sends premium entries to a paywall and PIN-protected entries to a PIN dialog, and
 * re-enters itself once a PIN is submitted. Apart from Mobile Key, actions run only on tablets:
 * they open a menu or content fragment through the shared fragment-change listener, show a dialog
 * fragment on the activity's fragment manager, or start another activity.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.activities.BrowserIceActivity;
import com.tornelia.icedroidplus.core.activities.MapIceActivity;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GenericMenu;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.enums.RequestType;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.BaseIceDialogFragment;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.fragments.CommentCardDialogFragment;
import com.tornelia.icedroidplus.core.fragments.DailyEventsFragment;
import com.tornelia.icedroidplus.core.fragments.InfoFragment;
import com.tornelia.icedroidplus.core.fragments.MenuFragment;
import com.tornelia.icedroidplus.core.fragments.PayWallDialogFragment;
import com.tornelia.icedroidplus.core.fragments.PinDialogFragment;
import com.tornelia.icedroidplus.core.fragments.PostCardDialogFragment;
import com.tornelia.icedroidplus.core.fragments.RequestDialogFragment;
import com.tornelia.icedroidplus.core.fragments.VideoDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.mobilekey.MobileKeyFlowActivity;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

//Click listener for menu items. Uses the menu's system function
//identifier to determine what action to take.
public class MainMenuClickListener extends AbsClickListener implements IMenuClickListener {

    public static final String TAG = "MenuClickListener";

    /**
     * Used to start activities, to check for a tablet and to reach the fragment manager; dialogs
     * need it to be a FragmentActivity.
     */
    private Context context;

    /**
     * The entry that a plain view click acts on; onItemClick can act on any other entry passed to
     * it.
     */
    private GenericMenu menu;

    /**
     * May be null, in which case the tablet fragment navigations below do nothing, while
     * determineMenuAction still reports the click as handled.
     */
    private BaseIceFragment.ChangeFragmentListener changeFragmentListener;

    /**
     * Binds one listener to one menu entry, so each view needs its own instance to act on its own
     * entry.
     */
    public MainMenuClickListener(Context context,
                                 BaseIceFragment.ChangeFragmentListener changeFragmentListener,
                                 GenericMenu menu) {
        this.context = context;
        this.changeFragmentListener = changeFragmentListener;
        this.menu = menu;
    }

    /**
     * The clicked view is ignored; the action depends only on the menu entry given at
     * construction.
     */
    @Override
    public void onClick(View v) {
        onItemClick(menu);
    }

    @Override
    public boolean onItemClick(GenericMenu item) {
        // When the base class says handling is not safe, the click is dropped with no logging or
        // activity recording.
        if(!isSafeToHandleClick()) {
            return false;
        }

        // A fresh click always starts unverified, so an entry that requires a PIN shows the PIN
        // dialog first.
        return determineMenuAction(item, false);
    }

    /**
     * Returns false when the click is blocked by the paywall, deferred to the PIN dialog,
     * unsupported, or made on a non-tablet device (other than Mobile Key). Returns true when a
     * supported branch ran; for Link, it returns whatever the URL handler reports. The entry's
     * systemFunction must not be null, or the first comparison throws.
     */
    @Override
    public boolean determineMenuAction(GenericMenu menuItem, boolean isPinVerified) {
        IceLogger.d(TAG, "clicked function: " + menuItem.systemFunction);

        // Recording happens before the premium and PIN checks, so blocked and deferred clicks are
        // counted too. A PIN-verified re-entry records the entry again.
        ActivityAccess.getInstance().recordActivity(GlobalSettings.getInstance().icsUrl, menuItem.title,
                menuItem.id, GuestUserInfo.getInstance().guestUserId);

        ActivityAccess.getInstance().onMenuSelected(menuItem);

        // Premium entries stop here for guests without premium access; this listener is handed to
        // the paywall dialog and false is returned.
        if(menuItem.isPremium && !GuestUserInfo.getInstance().isPremiumAllowed()) {
            showPayWall(menuItem);
            return false;
        }

        // isPinVerified is true only on re-entry from the PIN dialog's dismiss callback, which
        // keeps the dialog from reopening in a loop.
        if(!isPinVerified && menuItem.requiresPin()) {
            Bundle pinArgs = new Bundle();
            // The entry's expected PIN is passed to the dialog, which does the comparison; this
            // listener only checks whether a PIN was submitted.
            pinArgs.putString("pin", menuItem.pin);
            PinDialogFragment pinDialogFragment = new PinDialogFragment();
            pinDialogFragment.setArguments(pinArgs);
            // Dismissing without a submitted PIN ends the flow silently. After a submission, the
            // whole method runs again with the PIN treated as verified, including the premium
            // check.
            pinDialogFragment.setOnIceDialogDismissListener(() -> {
                if(pinDialogFragment.isPinSubmitted()) {
                    determineMenuAction(menuItem, true);
                }
            });
            showDialog(pinDialogFragment, "PinDialogFragment");
            return false;
        }

        // Mobile Key is checked before the tablet test, so on phones it is the only function that
        // does anything here.
        if(menuItem.systemFunction.equalsIgnoreCase("Mobile Key")) {
            // In-room devices log a warning and report the click as not handled instead of
            // starting the key flow.
            if (GlobalSettings.getInstance().isInRoomDevice) {
                IceLogger.w(TAG, menuItem.title + " is not supported in this version.");
                return false;
            } else {
                MobileKeyFlowActivity.startMobileKeyFlowActivity(context);
                return true;
            }
        } else if(Utility.isTabletDevice(context)) {
            if(menuItem.systemFunction.equalsIgnoreCase("Link")) {
                // The link's result is returned directly instead of reaching the shared return
                // true.
                return new CustomLinkMovementMethod(context).handleUrl(menuItem.link);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Links Menu")) {
                // The partner links menu also gets the entry's id, which the other menu fragments
                // below do not receive.
                Bundle args = new Bundle();
                args.putString("url", "WSPartners.asmx/getUserPartnerMenus");
                args.putString("systemFunction", menuItem.systemFunction);
                args.putString("menuId", menuItem.id);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(args);
                tabletNavigateFragmentMenu(menuFragment, menuItem.title, menuItem.imageXLarge);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Hotel Information")) {
                Bundle args = new Bundle();
                args.putString("url", "WSGuestService.asmx/getHotelInfo");
                args.putString("name", menuItem.title);
                args.putString("cardImage", menuItem.imageXLarge);
                args.putBoolean("overrideAuthentication", menuItem.overrideAuthentication);
                InfoFragment infoFragment = new InfoFragment();
                infoFragment.setArguments(args);
                tabletNavigateFragmentContent(infoFragment, menuItem.title, null);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Local Attractions")) {
                Bundle args = new Bundle();
                args.putString("url", "WSGuestService.asmx/getUserLAMenus");
                args.putString("systemFunction", menuItem.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(args);
                tabletNavigateFragmentMenu(menuFragment, menuItem.title, menuItem.imageXLarge);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Recreation")) {
                Bundle args = new Bundle();
                args.putString("url", "WSGuestService.asmx/getUserRecreationMenus");
                args.putString("systemFunction", menuItem.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(args);
                tabletNavigateFragmentMenu(menuFragment, menuItem.title, menuItem.imageXLarge);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Transportation")) {
                Bundle args = new Bundle();
                args.putString("url", "WSTransportationService.asmx/getUserTransportationMenus");
                args.putString("systemFunction", menuItem.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(args);
                tabletNavigateFragmentMenu(menuFragment, menuItem.title, menuItem.imageXLarge);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Housekeeping")) {
                Bundle args = new Bundle();
                args.putString("url", "WSHouseKeeping.asmx/getUserTopMenus");
                args.putString("systemFunction", menuItem.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(args);
                tabletNavigateFragmentMenu(menuFragment, menuItem.title, menuItem.imageXLarge);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Dining")) {
                Bundle args = new Bundle();
                args.putString("url", "WSDiningService.asmx/getUserRestaurantMenus");
                args.putString("systemFunction", menuItem.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(args);
                tabletNavigateFragmentMenu(menuFragment, menuItem.title, menuItem.imageXLarge);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Map & Directions")) {
                // Opens the map as its own activity, with no data from the menu entry.
                Intent mapIntent = new Intent(context, MapIceActivity.class);
                context.startActivity(mapIntent);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Wake-up Call")) {
                // Each request type shares one dialog; only the RequestType constant differs
                // between these branches.
                showRequest(RequestType.WAKE_UP_CALL, menuItem.systemFunction, menuItem.id, menuItem.imageXLarge,
                        menuItem.overrideAuthentication);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Valet Parking")) {
                showRequest(RequestType.VALET_PARKING, menuItem.systemFunction, menuItem.id, menuItem.imageXLarge,
                        menuItem.overrideAuthentication);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Custom Valet")) {
                showRequest(RequestType.CUSTOM_VALET, menuItem.systemFunction, menuItem.id, menuItem.imageXLarge,
                        menuItem.overrideAuthentication);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Concierge")) {
                showRequest(RequestType.CONCIERGE, menuItem.systemFunction, menuItem.id, menuItem.imageXLarge,
                        menuItem.overrideAuthentication);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Custom Concierge")) {
                showRequest(RequestType.CUSTOM_CONCIERGE, menuItem.systemFunction, menuItem.id, menuItem.imageXLarge,
                        menuItem.overrideAuthentication);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Custom Miscellaneous")) {
                showRequest(RequestType.MISCELLANEOUS, menuItem.systemFunction, menuItem.id, menuItem.imageXLarge,
                        menuItem.overrideAuthentication);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Video")) {
                // A non-empty video URL plays in a dialog fragment; an empty or null one shows a
                // notice whose text comes from the described labels.
                if(!Utility.isStringNullOrEmpty(menuItem.video)) {
                    Bundle args = new Bundle();
                    args.putString("url", menuItem.video);
                    VideoDialogFragment videoDialogFragment = new VideoDialogFragment();
                    videoDialogFragment.setArguments(args);
                    showDialog(videoDialogFragment, "VideoDialogFragment");
                } else {
                    IceDialog dialog = new IceDialog(context);
                    dialog.setMessage(IceDescriptions.get("video", "noSupportText"));
                    dialog.setGrayButton(IceDescriptions.get("video", "confirmLabel"));
                    // The single gray button only dismisses the notice; no other action follows.
                    dialog.setGrayButtonClickListener(view -> dialog.dismiss());
                    dialog.show();
                }
            }
            else if (menuItem.systemFunction.equalsIgnoreCase("Spa Services")) {
                // Spa and Store both open StoreIceActivity. Spa passes StoreType.SPA without a
                // menu id, while Store passes StoreType.CUSTOM with the entry's id.
                Intent spaIntent= new Intent(context, StoreIceActivity.class);
                spaIntent.putExtra("title", menuItem.title);
                spaIntent.putExtra("storeType", StoreType.SPA);
                spaIntent.putExtra("overrideAuthentication", menuItem.overrideAuthentication);
                context.startActivity(spaIntent);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Store")) {
                Intent storeIntent = new Intent(context, StoreIceActivity.class);
                storeIntent.putExtra("title", menuItem.title);
                storeIntent.putExtra("storeType", StoreType.CUSTOM);
                storeIntent.putExtra("menuId", menuItem.id);
                storeIntent.putExtra("overrideAuthentication", menuItem.overrideAuthentication);
                context.startActivity(storeIntent);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Internet")) {
                // The browser opens the entry's link with the address bar shown.
                Intent browserIntent = new Intent(context, BrowserIceActivity.class);
                browserIntent.putExtra("url", menuItem.link);
                browserIntent.putExtra("showAddressBar", true);
                context.startActivity(browserIntent);
            } else if(menuItem.systemFunction.equalsIgnoreCase("Comment Card")) {
                Bundle args = new Bundle();
                args.putString("cardImage", menuItem.imageXLarge);
                CommentCardDialogFragment commentCardDialogFragment = new CommentCardDialogFragment();
                commentCardDialogFragment.setArguments(args);
                showDialog(commentCardDialogFragment, "CommentCardDialogFragment");
            } else if(menuItem.systemFunction.equalsIgnoreCase("Daily Events")) {
                // Daily Events gets an empty argument bundle and opens as a content fragment with
                // the entry's large image.
                Bundle args = new Bundle();
                DailyEventsFragment dailyEventsFragment = new DailyEventsFragment();
                dailyEventsFragment.setArguments(args);
                tabletNavigateFragmentContent(dailyEventsFragment, menuItem.title, menuItem.imageXLarge);
            }  else if(menuItem.systemFunction.equalsIgnoreCase("Post Card")) {
                Bundle args = new Bundle();
                args.putString("id", menuItem.id);
                PostCardDialogFragment postCardDialogFragment = new PostCardDialogFragment();
                postCardDialogFragment.setArguments(args);
                showDialog(postCardDialogFragment, "CommentCardDialogFragment");
            } else {
                IceLogger.d(TAG, menuItem.title + " is not supported in this version.");
                return false;
            }

            // Reached by every handled tablet branch except Link, whether or not a listener was
            // there to act.
            return true;
        }

        // Reached only on non-tablet devices for functions other than Mobile Key.
        return false;
    }

    /**
     * Shows a menu-type fragment at weight 2.0f. It also gives that fragment a listener that
     * relays its own navigation requests to this class's listener, so deeper menus open through
     * the same path.
     */
    private void tabletNavigateFragmentMenu(BaseIceFragment tabletNavFragment,
                                            String title, String cardImage) {
        if(changeFragmentListener != null) {
            // The relay passes the child's title, image and weight through unchanged, so the child
            // chooses the weight of what it opens next.
            tabletNavFragment.setChangeFragmentListener((fragment, newTitle, newCardImage, weight) -> {
                if(changeFragmentListener != null)
                    changeFragmentListener.changeFragment(fragment, newTitle,
                            newCardImage, weight);
            });

            changeFragmentListener.changeFragment(tabletNavFragment, title, cardImage, 2.0f);
        }
    }

    /**
     * Same as tabletNavigateFragmentMenu, except the fragment is shown at weight 3.0f.
     */
    private void tabletNavigateFragmentContent(BaseIceFragment tabletNavFragment,
                                               String title, String cardImage) {
        if(changeFragmentListener != null) {
            tabletNavFragment.setChangeFragmentListener((fragment, newTitle, newCardImage, weight) -> {
                if(changeFragmentListener != null)
                    changeFragmentListener.changeFragment(fragment, newTitle,
                            newCardImage, weight);
            });

            changeFragmentListener.changeFragment(tabletNavFragment, title, cardImage, 3.0f);
        }
    }

    /**
     * Builds the arguments shared by all request dialogs, with the request type converted to its
     * function string by the enum.
     */
    private void showRequest(RequestType requestType, String systemFunction,
                             String menuId, String cardImage, boolean overrideAuthentication) {
        Bundle args = new Bundle();
        args.putString("type", requestType.getFunction());
        args.putString("systemFunction", systemFunction);
        args.putString("menuId", menuId);
        args.putString("cardImage", cardImage);
        args.putBoolean("overrideAuthentication", overrideAuthentication);
        RequestDialogFragment requestDialogFragment = new RequestDialogFragment();
        requestDialogFragment.setArguments(args);
        showDialog(requestDialogFragment, "RequestDialogFragment");
    }

    /**
     * Casts the context to FragmentActivity, so the listener must be built with an activity of
     * that kind before any dialog branch runs.
     */
    private void showDialog(BaseIceDialogFragment dialogFragment, String tag) {
        dialogFragment.show(((FragmentActivity)context).getSupportFragmentManager(), tag);
    }

    /**
     * The whole menu entry is passed as a Parcelable so the paywall knows which entry was blocked.
     * It uses the same FragmentActivity cast as showDialog.
     */
    private void showPayWall(GenericMenu menu) {
        Bundle args = new Bundle();
        args.putParcelable("menu", menu);
        PayWallDialogFragment payWallDialogFragment = new PayWallDialogFragment();
        payWallDialogFragment.setArguments(args);
        // This listener is registered with the paywall dialog, which lets the dialog call back
        // into menu handling after it is shown.
        payWallDialogFragment.setMenuListener(this);
        payWallDialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(),
                "PayWallDialogFragment");
    }
}
