/*
 * Turns a tap on a main-menu item into the matching screen, dialog, activity or browser action,
 * chosen by the item's system function and by whether the device is a tablet. A click comes in
 * through onItemClick, which takes the GenericMenu from the adapter, checks isSafeToHandleClick
 * and calls determineMenuAction. That method records the activity, then applies the premium
 * paywall, the PIN dialog and the Mobile Key case before the tablet or phone dispatch. Tablet
 * instances hand fragments to a ChangeFragmentListener with a split ratio, while phone instances
 * push them onto a stack through a PhoneFragmentStackListener; which listener is set depends on
 * the constructor used. A PIN-protected item finishes later, when the PIN dialog's dismiss
 * listener calls determineMenuAction again with checkPin true.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.activities.BrowserIceActivity;
import com.tornelia.icedroidplus.core.activities.DailyEventsIceActivity;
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
import com.tornelia.icedroidplus.core.fragments.PhoneSubMenuFragment;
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

/**
 * Custom OnItemClickListener implementation that handles menu clicks.
 *
 * Determines what action to take when a menu item is clicked via the system function
 * and performs that action.
 *
 * <p>
 * Tablet systemFunctions
 *      Links Menu                  -   tablet menu fragment
 *      Hotel Information           -   tablet content fragment
 *      Local Attractions           -   tablet menu fragment
 *      Recreation                  -   tablet menu fragment
 *      Transportation              -   tablet menu fragment
 *      Housekeeping                -   tablet menu fragment
 *      Custom Miscellaneous        -   request dialog
 *      Dining                      -   tablet menu fragment
 *      Map & Directions            -   activity (fade out)
 *      Wake-up Call                -   request dialog
 *      Valet Parking               -   request dialog
 *      Custom Valet                -   request dialog
 *      Concierge                   -   request dialog
 *      Custom Concierge            -   request dialog
 *      Internet                    -   activity (fade out)
 *      Link                        -   browser (internal or external)
 *      Video                       -   video dialog
 *      Spa Services                -   activity (fade out)
 *      Store                       -   activity (fade out)
 *      Comment Card                -   comment card dialog
 *      Post Card                   -   post card dialog
 *      Daily Events                -   daily events tablet content fragment
 *      All other system functions  -   current system functions that are not supported by
 *                                          this version show "is not supported in this version."
 * </p>
 * <p>
 * Phone systemFunctions
 *      Links Menu                  -   add submenu fragment
 *      Hotel Information           -   add content fragment
 *      Local Attractions           -   add submenu fragment
 *      Recreation                  -   add submenu fragment
 *      Transportation              -   add submenu fragment
 *      Housekeeping                -   add submenu fragment
 *      Custom Miscellaneous        -   request dialog
 *      Dining                      -   add submenu fragment
 *      Map & Directions            -   start map activity
 *      Wake-up Call                -   request dialog
 *      Valet Parking               -   request dialog
 *      Custom Valet                -   request dialog
 *      Concierge                   -   request dialog
 *      Custom Concierge            -   request dialog
 *      Internet                    -   browser (internal or external)
 *      Link                        -   browser (internal or external)
 *      Video                       -   video dialog
 *      Spa Services                -   start store activity
 *      Store                       -   start store activity
 *      Comment Card                -   comment card dialog
 *      Post Card                   -   post card dialog
 *      Daily Events                -   daily events activity
 *      All other system functions  -   current system functions that are not supported by
 *                                          this version show "is not supported in this version."
 * </p>
 * */
public class MainMenuItemClickListener extends AbsClickListener implements IMenuItemClickListener {

    /**
     * Log tag used by every IceLogger call in this listener.
     */
    public static final String TAG = "MenuClickListener";

    /**
     * Used as a Context for intents and dialogs, and cast to Activity for fade transitions and to
     * FragmentActivity for dialog fragments, so those branches need it to be a FragmentActivity or
     * they fail with a ClassCastException.
     */
    private final Context context;

    // used for navigating to submenus on TABLETS only
    private BaseIceFragment.ChangeFragmentListener changeFragmentListener;

    // used on PHONES only to add fragments to the main activity stack
    private BaseIceFragment.PhoneFragmentStackListener phoneFragmentStackListener;

    /**
     * Tablet constructor. Only the change-fragment listener is set, so phoneFragmentStackListener
     * stays null and phoneNavigateFragment pushes nothing. The tablet/phone choice in
     * determineMenuAction comes from Utility.isTabletDevice, not from which constructor was used,
     * so the listener supplied has to match the device the menu runs on.
     */
    public MainMenuItemClickListener(Context context, BaseIceFragment.ChangeFragmentListener changeFragmentListener) {
        this.context = context;
        this.changeFragmentListener = changeFragmentListener;
    }

    /**
     * PHONE ONLY
     *
     * Used for phone layouts to add menu fragments to the fragment stack
     * @param context needed to start activities and show dialogs that require a context
     * @param phoneFragmentStackListener in phone settings, used to add to the fragment stack
     */
    public MainMenuItemClickListener(Context context, BaseIceFragment.PhoneFragmentStackListener phoneFragmentStackListener) {
        // The change-fragment listener stays null here, so the null checks in the tablet helpers
        // skip all tablet pane navigation.
        this.context = context;
        this.phoneFragmentStackListener = phoneFragmentStackListener;
    }

    /**
     * Adapter entry point. The item at the position is cast to GenericMenu, so the adapter must
     * hold GenericMenu items. The boolean from the inner call is dropped because this callback
     * returns void.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // delegates the on item click to the more generic onItemClick
        this.onItemClick((GenericMenu)parent.getItemAtPosition(position));
    }

    /**
     * Returns false without acting when isSafeToHandleClick() refuses. Otherwise it starts the
     * dispatch with checkPin false, so any PIN on the item is still asked for.
     */
    public boolean onItemClick(GenericMenu menu) {
        if (!isSafeToHandleClick()) { return false; }
        return determineMenuAction(menu, false);
    }

    /**
     * Central dispatcher. checkPin true means the PIN was already accepted and the PIN step is
     * skipped. It returns false when the paywall blocks the item, when the PIN dialog defers it,
     * when the function is unsupported, or when handleUrl does not handle a link; otherwise it
     * returns true once a supported branch has run. Matching on systemFunction ignores case, and
     * systemFunction must be non-null because equalsIgnoreCase is called on it.
     */
    public boolean determineMenuAction(GenericMenu menu, boolean checkPin) {
        IceLogger.d(TAG, "clicked function: " + menu.systemFunction);

        // record user activity when menu item is clicked
        ActivityAccess.getInstance().recordActivity(
                GlobalSettings.getInstance().icsUrl,
                menu.title, menu.id, GuestUserInfo.getInstance().guestUserId);

        // The activity recording and this selection notice both run before the paywall and PIN
        // checks, so they happen even for clicks that end up blocked. A PIN-protected item passes
        // through them a second time when the dismiss listener re-enters with checkPin true.
        ActivityAccess.getInstance().onMenuSelected(menu);

        // premium menus require explicit authorization
        if (menu.isPremium && !GuestUserInfo.getInstance().isPremiumAllowed()) {
            // Premium is checked before the PIN, so a guest without premium access sees the
            // paywall and never the PIN dialog, and nothing else happens for this click.
            showPayWall(menu);
            return false;
        }

        // if pin required, verify pin (only show pin dialog if it hasn't been checked yet)
        if (!checkPin && menu.requiresPin()) {
            // The dialog gets the expected PIN in its arguments under "pin" and reports the
            // outcome only through isPinSubmitted().
            Bundle pinFragmentBundle = new Bundle();
            pinFragmentBundle.putString("pin", menu.pin);
            PinDialogFragment pinFragment = new PinDialogFragment();
            pinFragment.setArguments(pinFragmentBundle);
            // The dismiss listener is attached before the dialog is shown. It captures both the
            // menu and the dialog instance so the original item can be replayed after a successful
            // submit.
            pinFragment.setOnIceDialogDismissListener(() -> {
                if (pinFragment.isPinSubmitted()) {
                    // pin matched, continue menu item selection logic
                    // override pin check to true prevent showing dialog again
                    // if pin doesnt match, dialog is dismissed and user must re-select menu item
                    // to be notified of incorrect pin
                    determineMenuAction(menu, true);
                }
            });
            showDialog(pinFragment, "PinDialogFragment");

            return false;// the action continues from the pin dialog's dismiss listener
        }

        // MOBILE KEY IS APP WIDE AND NOT DEPENDENT ON TABLET OR PHONE
        if (menu.systemFunction.equalsIgnoreCase("Mobile Key")) {
            // Mobile Key is checked before the tablet/phone split, so it behaves the same on both.
            // On an in-room device it is only logged as unsupported and returns false.
            if (GlobalSettings.getInstance().isInRoomDevice) {
                IceLogger.w(TAG, menu.title + " is not supported in this version.");
                return false;
            } else {
                MobileKeyFlowActivity.startMobileKeyFlowActivity(context);
                return true;
            }
        }

        // TABLET VERSIONS
        if (Utility.isTabletDevice(context)) {
            // Tablet branch. Images use imageXLarge, and the activity launches for map, store, spa
            // and internet add a fade transition. Every case except Link falls through to the
            // shared return true.
            if (menu.systemFunction.equalsIgnoreCase("Link")) {
                // The boolean from handleUrl becomes this method's result, and the fade transition
                // is applied only when it is true.
                boolean result = (new CustomLinkMovementMethod(context)).handleUrl(menu.link);
                if (result) {
                    ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                return result;
            } else if (menu.systemFunction.equalsIgnoreCase("Links Menu")) {
                Bundle menuFragmentBundle = new Bundle();
                // Links Menu is the only tablet submenu bundle that also carries menuId; the other
                // tablet submenus send only url and systemFunction.
                menuFragmentBundle.putString("url", "WSPartners.asmx/getUserPartnerMenus");
                menuFragmentBundle.putString("systemFunction", menu.systemFunction);
                menuFragmentBundle.putString("menuId", menu.id);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(menuFragmentBundle);
                // Submenus go through tabletNavigateFragmentMenu with split ratio 2.0f. Content
                // screens such as Hotel Information and Daily Events use
                // tabletNavigateFragmentContent with 3.0f.
                tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
            } else if (menu.systemFunction.equalsIgnoreCase("Hotel Information")) {
                Bundle infoFragmentBundle = new Bundle();
                infoFragmentBundle.putString("url", "WSGuestService.asmx/getHotelInfo");
                infoFragmentBundle.putString("name", menu.title);
                infoFragmentBundle.putString("cardImage", menu.imageXLarge);
                infoFragmentBundle.putBoolean("overrideAuthentication", menu.overrideAuthentication);
                InfoFragment infoFragment = new InfoFragment();
                infoFragment.setArguments(infoFragmentBundle);
                // The card image goes into the bundle as cardImage, while null is given to the
                // navigation call itself. Daily Events, by contrast, passes imageXLarge there.
                tabletNavigateFragmentContent(infoFragment, menu.title, null);
            } else if (menu.systemFunction.equalsIgnoreCase("Local Attractions")) {
                // Local Attractions, Recreation, Transportation, Housekeeping and Dining build the
                // same bundle shape and differ only in the service URL.
                Bundle menuFragmentBundle = new Bundle();
                menuFragmentBundle.putString("url", "WSGuestService.asmx/getUserLAMenus");
                menuFragmentBundle.putString("systemFunction", menu.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(menuFragmentBundle);
                tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
            } else if (menu.systemFunction.equalsIgnoreCase("Recreation")) {
                Bundle menuFragmentBundle = new Bundle();
                menuFragmentBundle.putString("url", "WSGuestService.asmx/getUserRecreationMenus");
                menuFragmentBundle.putString("systemFunction", menu.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(menuFragmentBundle);
                tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
            } else if (menu.systemFunction.equalsIgnoreCase("Transportation")) {
                Bundle menuFragmentBundle = new Bundle();
                menuFragmentBundle.putString("url", "WSTransportationService.asmx/getUserTransportationMenus");
                menuFragmentBundle.putString("systemFunction", menu.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(menuFragmentBundle);
                tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
            } else if (menu.systemFunction.equalsIgnoreCase("Housekeeping")) {
                Bundle menuFragmentBundle = new Bundle();
                menuFragmentBundle.putString("url", "WSHouseKeeping.asmx/getUserTopMenus");
                menuFragmentBundle.putString("systemFunction", menu.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(menuFragmentBundle);
                tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
            } else if (menu.systemFunction.equalsIgnoreCase("Dining")) {
                Bundle menuFragmentBundle = new Bundle();
                menuFragmentBundle.putString("url", "WSDiningService.asmx/getUserRestaurantMenus");
                menuFragmentBundle.putString("systemFunction", menu.systemFunction);
                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(menuFragmentBundle);
                tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
            } else if (menu.systemFunction.equalsIgnoreCase("Map & Directions")) {
                // The tablet map launch passes no title extra, unlike the phone branch.
                Intent intent = new Intent(context, MapIceActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (menu.systemFunction.equalsIgnoreCase("Wake-up Call")) {
                // The six request-style functions differ only in their RequestType; showRequest
                // packs the remaining arguments the same way for each.
                showRequest(RequestType.WAKE_UP_CALL, menu.systemFunction, menu.id,
                        menu.imageXLarge, menu.overrideAuthentication);
            } else if (menu.systemFunction.equalsIgnoreCase("Valet Parking")) {
                showRequest(RequestType.VALET_PARKING, menu.systemFunction, menu.id,
                        menu.imageXLarge, menu.overrideAuthentication);
            } else if (menu.systemFunction.equalsIgnoreCase("Custom Valet")) {
                showRequest(RequestType.CUSTOM_VALET, menu.systemFunction, menu.id,
                        menu.imageXLarge, menu.overrideAuthentication);
            } else if (menu.systemFunction.equalsIgnoreCase("Concierge")) {
                showRequest(RequestType.CONCIERGE, menu.systemFunction, menu.id,
                        menu.imageXLarge, menu.overrideAuthentication);
            } else if (menu.systemFunction.equalsIgnoreCase("Custom Concierge")) {
                showRequest(RequestType.CUSTOM_CONCIERGE, menu.systemFunction, menu.id,
                        menu.imageXLarge, menu.overrideAuthentication);
            } else if (menu.systemFunction.equalsIgnoreCase("Custom Miscellaneous")) {
                showRequest(RequestType.MISCELLANEOUS, menu.systemFunction, menu.id,
                        menu.imageXLarge, menu.overrideAuthentication);
            } else if (menu.systemFunction.equalsIgnoreCase("Video")) {
                // A null or empty video URL shows a one-button notice instead of the player. Both
                // texts come from IceDescriptions under the "video" group.
                if (!Utility.isStringNullOrEmpty(menu.video)) {
                    Bundle videoDialogBundle = new Bundle();
                    videoDialogBundle.putString("url", menu.video);
                    VideoDialogFragment videoDialog = new VideoDialogFragment();
                    videoDialog.setArguments(videoDialogBundle);
                    showDialog(videoDialog, "VideoDialogFragment");
                } else {
                    IceDialog noSupportDialog = new IceDialog(context);
                    noSupportDialog.setMessage(IceDescriptions.get("video", "noSupportText"));
                    noSupportDialog.setGrayButton(IceDescriptions.get("video", "confirmLabel"));
                    // The gray button's listener only dismisses the dialog it belongs to; nothing
                    // else runs after the notice.
                    noSupportDialog.setGrayButtonClickListener(v -> noSupportDialog.dismiss());
                    noSupportDialog.show();
                }
            } else if (menu.systemFunction.equalsIgnoreCase("Spa Services")) {
                // Spa Services and Store both open StoreIceActivity and differ by storeType (SPA
                // versus CUSTOM). Only Store also sends the menu id.
                Intent intent = new Intent(context, StoreIceActivity.class);
                intent.putExtra("title", menu.title);
                intent.putExtra("storeType", StoreType.SPA);
                intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (menu.systemFunction.equalsIgnoreCase("Store")) {
                Intent intent = new Intent(context, StoreIceActivity.class);
                intent.putExtra("title", menu.title);
                intent.putExtra("storeType", StoreType.CUSTOM);
                intent.putExtra("menuId", menu.id);
                intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (menu.systemFunction.equalsIgnoreCase("Internet")) {
                // On tablets Internet opens BrowserIceActivity directly with showAddressBar true,
                // whereas on phones it goes through handleUrl like Link.
                Intent intent = new Intent(context, BrowserIceActivity.class);
                intent.putExtra("url", menu.link);
                intent.putExtra("showAddressBar", true);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else if (menu.systemFunction.equalsIgnoreCase("Comment Card")) {
                // The comment card dialog receives only its card image; the post card dialog below
                // receives only the menu id.
                Bundle commentCardFragment = new Bundle();
                commentCardFragment.putString("cardImage", menu.imageXLarge);
                CommentCardDialogFragment commentCardDialogFragment = new CommentCardDialogFragment();
                commentCardDialogFragment.setArguments(commentCardFragment);
                showDialog(commentCardDialogFragment, "CommentCardDialogFragment");
            } else if (menu.systemFunction.equalsIgnoreCase("Daily Events")) {
                // Daily Events gets an empty argument bundle and is shown as a content pane on
                // tablets; phones open DailyEventsIceActivity instead.
                Bundle dailyEventsFragmentBundle = new Bundle();
                DailyEventsFragment dailyEventsFragment = new DailyEventsFragment();
                dailyEventsFragment.setArguments(dailyEventsFragmentBundle);
                tabletNavigateFragmentContent(dailyEventsFragment, menu.title, menu.imageXLarge);
            } else if (menu.systemFunction.equalsIgnoreCase("Post Card")) {
                Bundle postCardBundle = new Bundle();
                postCardBundle.putString("id", menu.id);
                PostCardDialogFragment postCardDialogFragment = new PostCardDialogFragment();
                postCardDialogFragment.setArguments(postCardBundle);
                showDialog(postCardDialogFragment, "CommentCardDialogFragment");
            } else {
                // Any other function, including unrecognised spellings, is logged at debug level
                // and reported as not handled.
                IceLogger.d(TAG, menu.title + " is not supported in this version.");
                return false;
            }
            // Every supported tablet branch except Link reaches this line. It returns true even
            // when the navigation helpers did nothing because changeFragmentListener was null.
            return true;
        }

        // PHONE VERSIONS
        if (menu.systemFunction.equalsIgnoreCase("Link") || menu.systemFunction.equalsIgnoreCase("Internet")) {
            // Phone branch. Link and Internet share handleUrl, and the result and fade follow the
            // same rule as the tablet Link case.
            boolean result = (new CustomLinkMovementMethod(context)).handleUrl(menu.link);
            if (result) {
                ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            return result;
        } else if (menu.systemFunction.equalsIgnoreCase("Links Menu")) {
            // Phone submenus use PhoneSubMenuFragment, carry menuId and title in every bundle, and
            // receive imageLarge through setImage rather than in the arguments.
            Bundle menuFragmentBundle = new Bundle();
            menuFragmentBundle.putString("url", "WSPartners.asmx/getUserPartnerMenus");
            menuFragmentBundle.putString("systemFunction", menu.systemFunction);
            menuFragmentBundle.putString("menuId", menu.id);
            menuFragmentBundle.putString("title", menu.title);
            PhoneSubMenuFragment menuFragment = new PhoneSubMenuFragment();
            menuFragment.setArguments(menuFragmentBundle);
            menuFragment.setImage(menu.imageLarge);
            // phoneNavigateFragment pushes the fragment and also gives it a listener, so its own
            // child screens reach the same stack.
            phoneNavigateFragment(menuFragment);
        } else if (menu.systemFunction.equalsIgnoreCase("Hotel Information")) {
            // Same arguments as the tablet info screen, but with imageLarge instead of
            // imageXLarge.
            Bundle infoFragmentBundle = new Bundle();
            infoFragmentBundle.putString("url", "WSGuestService.asmx/getHotelInfo");
            infoFragmentBundle.putString("name", menu.title);
            infoFragmentBundle.putString("cardImage", menu.imageLarge);
            infoFragmentBundle.putBoolean("overrideAuthentication", menu.overrideAuthentication);
            InfoFragment infoFragment = new InfoFragment();
            infoFragment.setArguments(infoFragmentBundle);
            phoneNavigateFragment(infoFragment);
        } else if (menu.systemFunction.equalsIgnoreCase("Local Attractions")) {
            Bundle menuFragmentBundle = new Bundle();
            menuFragmentBundle.putString("url", "WSGuestService.asmx/getUserLAMenus");
            menuFragmentBundle.putString("systemFunction", menu.systemFunction);
            menuFragmentBundle.putString("menuId", menu.id);
            menuFragmentBundle.putString("title", menu.title);
            PhoneSubMenuFragment menuFragment = new PhoneSubMenuFragment();
            menuFragment.setArguments(menuFragmentBundle);
            menuFragment.setImage(menu.imageLarge);
            phoneNavigateFragment(menuFragment);
        } else if (menu.systemFunction.equalsIgnoreCase("Recreation")) {
            Bundle menuFragmentBundle = new Bundle();
            menuFragmentBundle.putString("url", "WSGuestService.asmx/getUserRecreationMenus");
            menuFragmentBundle.putString("systemFunction", menu.systemFunction);
            menuFragmentBundle.putString("menuId", menu.id);
            menuFragmentBundle.putString("title", menu.title);
            PhoneSubMenuFragment menuFragment = new PhoneSubMenuFragment();
            menuFragment.setArguments(menuFragmentBundle);
            menuFragment.setImage(menu.imageLarge);
            phoneNavigateFragment(menuFragment);
        } else if (menu.systemFunction.equalsIgnoreCase("Transportation")) {
            Bundle menuFragmentBundle = new Bundle();
            menuFragmentBundle.putString("url", "WSTransportationService.asmx/getUserTransportationMenus");
            menuFragmentBundle.putString("systemFunction", menu.systemFunction);
            menuFragmentBundle.putString("menuId", menu.id);
            menuFragmentBundle.putString("title", menu.title);
            PhoneSubMenuFragment menuFragment = new PhoneSubMenuFragment();
            menuFragment.setArguments(menuFragmentBundle);
            menuFragment.setImage(menu.imageLarge);
            phoneNavigateFragment(menuFragment);
        } else if (menu.systemFunction.equalsIgnoreCase("Housekeeping")) {
            Bundle menuFragmentBundle = new Bundle();
            menuFragmentBundle.putString("url", "WSHouseKeeping.asmx/getUserTopMenus");
            menuFragmentBundle.putString("systemFunction", menu.systemFunction);
            menuFragmentBundle.putString("menuId", menu.id);
            menuFragmentBundle.putString("title", menu.title);
            PhoneSubMenuFragment menuFragment = new PhoneSubMenuFragment();
            menuFragment.setArguments(menuFragmentBundle);
            menuFragment.setImage(menu.imageLarge);
            phoneNavigateFragment(menuFragment);
        } else if (menu.systemFunction.equalsIgnoreCase("Dining")) {
            Bundle menuFragmentBundle = new Bundle();
            menuFragmentBundle.putString("url", "WSDiningService.asmx/getUserRestaurantMenus");
            menuFragmentBundle.putString("systemFunction", menu.systemFunction);
            menuFragmentBundle.putString("menuId", menu.id);
            menuFragmentBundle.putString("title", menu.title);
            PhoneSubMenuFragment menuFragment = new PhoneSubMenuFragment();
            menuFragment.setArguments(menuFragmentBundle);
            menuFragment.setImage(menu.imageLarge);
            phoneNavigateFragment(menuFragment);
        } else if (menu.systemFunction.equalsIgnoreCase("Map & Directions")) {
            // The phone map launch passes the title and keeps the default transition.
            Intent intent = new Intent(context, MapIceActivity.class);
            intent.putExtra("title", menu.title);
            context.startActivity(intent);
        } else if (menu.systemFunction.equalsIgnoreCase("Wake-up Call")) {
            // Phone request dialogs use imageLarge as their card image and are otherwise identical
            // to the tablet calls.
            showRequest(RequestType.WAKE_UP_CALL, menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
        } else if (menu.systemFunction.equalsIgnoreCase("Valet Parking")) {
            showRequest(RequestType.VALET_PARKING, menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
        } else if (menu.systemFunction.equalsIgnoreCase("Custom Valet")) {
            showRequest(RequestType.CUSTOM_VALET, menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
        } else if (menu.systemFunction.equalsIgnoreCase("Concierge")) {
            showRequest(RequestType.CONCIERGE, menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
        } else if (menu.systemFunction.equalsIgnoreCase("Custom Concierge")) {
            showRequest(RequestType.CUSTOM_CONCIERGE, menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
        } else if (menu.systemFunction.equalsIgnoreCase("Custom Miscellaneous")) {
            showRequest(RequestType.MISCELLANEOUS, menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
        } else if (menu.systemFunction.equalsIgnoreCase("Video")) {
            // Same empty-URL fallback notice as the tablet Video case.
            if (!Utility.isStringNullOrEmpty(menu.video)) {
                Bundle videoDialogBundle = new Bundle();
                videoDialogBundle.putString("url", menu.video);
                VideoDialogFragment videoDialog = new VideoDialogFragment();
                videoDialog.setArguments(videoDialogBundle);
                showDialog(videoDialog, "VideoDialogFragment");
            } else {
                IceDialog noSupportDialog = new IceDialog(context);
                noSupportDialog.setMessage(IceDescriptions.get("video", "noSupportText"));
                noSupportDialog.setGrayButton(IceDescriptions.get("video", "confirmLabel"));
                noSupportDialog.setGrayButtonClickListener(v -> noSupportDialog.dismiss());
                noSupportDialog.show();
            }
        } else if (menu.systemFunction.equalsIgnoreCase("Spa Services")) {
            // No fade override on the phone path, so the store activity opens with the default
            // transition.
            Intent intent = new Intent(context, StoreIceActivity.class);
            intent.putExtra("title", menu.title);
            intent.putExtra("storeType", StoreType.SPA);
            intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
            context.startActivity(intent);
        } else if (menu.systemFunction.equalsIgnoreCase("Store")) {
            Intent intent = new Intent(context, StoreIceActivity.class);
            intent.putExtra("title", menu.title);
            intent.putExtra("storeType", StoreType.CUSTOM);
            intent.putExtra("menuId", menu.id);
            intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
            context.startActivity(intent);
        } else if (menu.systemFunction.equalsIgnoreCase("Comment Card")) {
            Bundle commentCardFragment = new Bundle();
            commentCardFragment.putString("cardImage", menu.imageLarge);
            CommentCardDialogFragment commentCardDialogFragment = new CommentCardDialogFragment();
            commentCardDialogFragment.setArguments(commentCardFragment);
            showDialog(commentCardDialogFragment, "CommentCardDialogFragment");
        } else if (menu.systemFunction.equalsIgnoreCase("Daily Events")) {
            // Phones show daily events as a separate activity, passing the title and large image
            // as extras.
            Intent intent = new Intent(context, DailyEventsIceActivity.class);
            intent.putExtra("title", menu.title);
            intent.putExtra("cardImage", menu.imageLarge);
            context.startActivity(intent);
        } else if (menu.systemFunction.equalsIgnoreCase("Post Card")) {
            Bundle postCardBundle = new Bundle();
            postCardBundle.putString("id", menu.id);
            PostCardDialogFragment postCardDialogFragment = new PostCardDialogFragment();
            postCardDialogFragment.setArguments(postCardBundle);
            showDialog(postCardDialogFragment, "CommentCardDialogFragment");
        } else {
            // Unknown functions are logged at warning level here (debug on tablets) and return
            // false.
            IceLogger.w(TAG, menu.title + " is not supported in this version.");
            return false;
        }

        // Shared success result for every phone branch that did not return earlier.
        return true;
    }

    /**
     * Shows a submenu pane through the tablet listener with split ratio 2.0f. It does nothing when
     * the instance was built with the phone constructor.
     */
    private void tabletNavigateFragmentMenu(BaseIceFragment fragment, String title, String cardImage) {
        if (changeFragmentListener != null) {
            // The wrapper is handed to the new fragment so that its own navigation is forwarded to
            // changeFragmentListener. The field is read and null-checked when the wrapper is
            // invoked, not when it is created.
            BaseIceFragment.ChangeFragmentListener compositeChangeFragmentListener = (sentFragment, sentTitle, sentCardImage, sentSplitRatio) -> {
                if (changeFragmentListener != null) {
                    changeFragmentListener.changeFragment(sentFragment, sentTitle, sentCardImage, sentSplitRatio);
                }
            };
            fragment.setChangeFragmentListener(compositeChangeFragmentListener);

            // Example: tapping Dining on a tablet ends in changeFragment(menuFragment, menu.title,
            // menu.imageXLarge, 2.0f).
            changeFragmentListener.changeFragment(fragment, title, cardImage, 2.0f);
        }
    }

    /**
     * Same as tabletNavigateFragmentMenu except the split ratio is 3.0f; it is used for the Hotel
     * Information and Daily Events content panes.
     */
    private void tabletNavigateFragmentContent(BaseIceFragment fragment, String title, String cardImage) {
        if (changeFragmentListener != null) {
            BaseIceFragment.ChangeFragmentListener compositeChangeFragmentListener = (sentFragment, sentTitle, sentCardImage, sentSplitRatio) -> {
                if (changeFragmentListener != null) {
                    changeFragmentListener.changeFragment(sentFragment, sentTitle, sentCardImage, sentSplitRatio);
                }
            };
            fragment.setChangeFragmentListener(compositeChangeFragmentListener);

            changeFragmentListener.changeFragment(fragment, title, cardImage, 3.0f);
        }
    }

    /**
     * Builds the arguments for a RequestDialogFragment. The dialog learns which request it is from
     * requestType.getFunction() under "type", and also receives the raw systemFunction, the menu
     * id, the card image and the authentication override.
     */
    private void showRequest(RequestType requestType, String systemFunction, String menuId, String cardImage, boolean overrideAuthentication) {
        Bundle requestDialogBundle = new Bundle();
        requestDialogBundle.putString("type", requestType.getFunction());
        requestDialogBundle.putString("systemFunction", systemFunction);
        requestDialogBundle.putString("menuId", menuId);
        requestDialogBundle.putString("cardImage", cardImage);
        requestDialogBundle.putBoolean("overrideAuthentication", overrideAuthentication);
        RequestDialogFragment requestFragment = new RequestDialogFragment();
        requestFragment.setArguments(requestDialogBundle);
        showDialog(requestFragment, "RequestDialogFragment");
    }
    /**
     * Shows the dialog fragment on the activity's support fragment manager under the given tag, so
     * context must be a FragmentActivity.
     */
    private void showDialog(BaseIceDialogFragment dialog, String tag) {
        dialog.show(((FragmentActivity)context).getSupportFragmentManager(), tag);
    }

    /**
     * Unlike the tablet helpers, this attaches the wrapper listener even when
     * phoneFragmentStackListener is null; only the push itself is skipped.
     */
    private void phoneNavigateFragment(BaseIceFragment fragment) {

        BaseIceFragment.PhoneFragmentStackListener compositePhoneFragmentStackListener = (sentFragment, sentTitle) -> {
            if (phoneFragmentStackListener != null) {
                phoneFragmentStackListener.pushFragment(sentFragment, sentTitle);
            }
        };
        fragment.setPhoneFragmentStackListener(compositePhoneFragmentStackListener);

        if (phoneFragmentStackListener != null) {
            // Pushes the new fragment with its baseImageUrl as the second argument. The fragment's
            // own later pushes pass through the wrapper unchanged.
            phoneFragmentStackListener.pushFragment(fragment, fragment.baseImageUrl);
        }
    }

    /**
     * Shows the paywall for a premium item the guest cannot open yet. The whole menu goes in as a
     * Parcelable, and this listener is registered as the dialog's menu listener; the click that
     * triggered it has already returned false.
     */
    private void showPayWall(GenericMenu menu) {
        Bundle paywallBundle = new Bundle();
        paywallBundle.putParcelable("menu", menu);
        PayWallDialogFragment payWallDialogFragment = new PayWallDialogFragment();
        payWallDialogFragment.setArguments(paywallBundle);
        payWallDialogFragment.setMenuListener(this);
        payWallDialogFragment.show(((FragmentActivity)context).getSupportFragmentManager(),
                "PayWallDialogFragment");
    }
}
