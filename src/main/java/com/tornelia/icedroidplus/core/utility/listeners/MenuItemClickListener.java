/*
 * Turns a tapped menu entry into a screen change, a dialog, a store activity or a followed link.
 * The target is chosen from the entry's systemFunction and from the parentFunction this instance
 * was built with, in separate tablet and phone branches. Clicks come in through the adapter
 * callback or the GenericMenu overload and pass the click guard. determineMenuAction then records
 * the selection, applies the premium and PIN gates, and dispatches. Tablet screens go through
 * changeFragmentListener with a slot number; phone screens are pushed through
 * phoneFragmentStackListener. Dialogs attach to the host fragment when one was given, otherwise to
 * the activity.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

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
import com.tornelia.icedroidplus.core.fragments.PhoneSubMenuFragment;
import com.tornelia.icedroidplus.core.fragments.PinDialogFragment;
import com.tornelia.icedroidplus.core.fragments.RequestDialogFragment;
import com.tornelia.icedroidplus.core.fragments.VideoDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.CustomLinkMovementMethod;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves one menu level named by parentFunction. The constructor used decides which
 * navigation path works: the context constructor sets only changeFragmentListener, and the
 * fragment constructor sets only phoneFragmentStackListener, the host fragment and imageUrl. Every
 * field the chosen constructor does not set stays null.
 */
public class MenuItemClickListener extends AbsClickListener
		implements IMenuItemClickListener
{
	public static final String TAG = "MenuClickListener";

	/**
	 * Null when built with the context constructor, in which case phoneNavigateFragment pushes
	 * nothing.
	 */
	private BaseIceFragment.PhoneFragmentStackListener phoneFragmentStackListener;
	/**
	 * Null when built with the fragment constructor, in which case both tablet navigation helpers
	 * do nothing.
	 */
	private BaseIceFragment.ChangeFragmentListener changeFragmentListener;
	private final Context context;
	/**
	 * When non-null, showDialog uses its child FragmentManager and toggles its user-visible hint;
	 * when null, dialogs go to the activity's manager.
	 */
	private final Fragment fragment;
	/**
	 * Compared case-insensitively with section names such as "Housekeeping" for most entries, so
	 * it must not be null once a click gets past the Link, Links Menu and Video checks.
	 */
	private final String parentFunction;
	/**
	 * Image sent with every phone push made here; it is null with the context constructor.
	 */
	private final String imageUrl;

	/**
	 * Tablet-style setup with no host fragment. The context must be a FragmentActivity for
	 * showDialog, and an Activity for the fade transition after a followed link.
	 */
	public MenuItemClickListener(Context context, String parentFunction, BaseIceFragment.ChangeFragmentListener changeFragmentListener)
	{
		this.fragment = null;
		this.context = context;
		this.parentFunction = parentFunction;
		this.changeFragmentListener = changeFragmentListener;
		this.imageUrl = null;
	}

	/**
	 * requireContext throws IllegalStateException if the fragment is not attached, so this must be
	 * called after attachment.
	 */
	public MenuItemClickListener(Fragment fragment, String parentFunction, BaseIceFragment.PhoneFragmentStackListener phoneFragmentStackListener, String imageUrl)
	{
		this.fragment = fragment;
		this.context = fragment.requireContext();
		this.parentFunction = parentFunction;
		this.phoneFragmentStackListener = phoneFragmentStackListener;
		this.imageUrl = imageUrl;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter item must be a GenericMenu or the cast throws; the boolean result is dropped
		// here.
		onItemClick((GenericMenu) parent.getItemAtPosition(position));
	}

	@Override
	public boolean onItemClick(GenericMenu menu)
	{
		// When the click guard refuses, nothing is recorded or shown and false is returned.
		if(!isSafeToHandleClick()) return false;
		return determineMenuAction(menu, false);
	}

	/**
	 * Returns true if a menu action was completed
	 */
	@Override
	public boolean determineMenuAction(GenericMenu menu, boolean pinAuthenticated)
	{
		// Logging and recording run before the premium and PIN gates, so a tap that is then
		// blocked is still recorded.
		IceLogger.d(TAG, "clicked function: " + menu.systemFunction);
		IceLogger.d(TAG, "parent function: " + parentFunction);

		ActivityAccess.getInstance().recordActivity(GlobalSettings.getInstance().icsUrl, menu.title, menu.id, GuestUserInfo.getInstance().guestUserId);
		ActivityAccess.getInstance().onMenuSelected(menu);

		// A premium entry for a guest without premium access opens only the paywall and returns
		// false, before any PIN prompt or navigation.
		if(menu.isPremium && !GuestUserInfo.getInstance().isPremiumAllowed())
		{
			showPayWall(menu);
			return false;
		}

		// The PIN dialog re-enters this method with pinAuthenticated true when it is dismissed
		// after a right PIN, so the PIN check is skipped on that second pass and the activity is
		// recorded a second time. A closed dialog opens nothing.
		if(!pinAuthenticated && menu.requiresPin())
		{
			Bundle args = new Bundle();
			// The expected PIN travels to the dialog in its arguments, and the dialog does the
			// comparison.
			args.putString("pin", menu.pin);

			PinDialogFragment pinDialog = new PinDialogFragment();
			pinDialog.setArguments(args);
			// The re-entry's own return value is dropped, because this outer call has already
			// returned false.
			pinDialog.setOnIceDialogDismissListener(() -> {
				if(pinDialog.isPinSubmitted())
					determineMenuAction(menu, true);
			});
			showDialog(pinDialog, "PinDialogFragment");
			return false;
		}


		// Both branches test in the same order: systemFunction Link, Links Menu, Video and
		// Information Page first, then the parentFunction sections, then Comment Card and Custom
		// Miscellaneous. Order decides the outcome; for example, an "Information Page" entry under
		// "Dining" opens an InfoFragment and never reaches the Dining section.
		if(Utility.isTabletDevice(context))
		{
			if (menu.systemFunction.equalsIgnoreCase("Link"))
			{
				// The context is cast to Activity for the fade transition, which runs only when
				// handleUrl reports the link as followed.
				boolean linkFollowed = new CustomLinkMovementMethod(context).handleUrl(menu.link);
				if(linkFollowed)
					((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

				// Link is the only supported case whose result depends on the action; every other
				// handled case falls through to return true.
				return linkFollowed;
			}
			else if (menu.systemFunction.equalsIgnoreCase("Links Menu"))
            {
                Bundle args = new Bundle();
                args.putString("url", "WSPartners.asmx/getUserPartnerMenus");
                args.putString("systemFunction", menu.systemFunction);
                args.putString("menuId", menu.id);
                args.putString("mainMenuId", menu.linksMenuId);

                MenuFragment menuFragment = new MenuFragment();
                menuFragment.setArguments(args);
                // Menu-style screens go to slot 2; content screens go to slot 3 through
                // tabletNavigateFragmentContent.
                tabletNavigateFragmentMenu(menuFragment, menu.title, menu.imageXLarge);
            }
			else if (menu.systemFunction.equalsIgnoreCase("Video"))
			{
				// A null or empty video URL shows a notice dialog instead, with texts from
				// IceDescriptions. Both cases count as handled and return true.
				if (!Utility.isStringNullOrEmpty(menu.video)) {
					Bundle args = new Bundle();
					args.putString("url", menu.video);

					VideoDialogFragment videoDialog = new VideoDialogFragment();
					videoDialog.setArguments(args);

					showDialog(videoDialog, "VideoDialogFragment");
				}
				else
				{
					IceDialog dialog = new IceDialog(context);
					dialog.setMessage(IceDescriptions.get("video", "noSupportText"));
					dialog.setGrayButton(IceDescriptions.get("video", "confirmLabel"));
					dialog.setGrayButtonClickListener(view -> dialog.dismiss());
					dialog.show();
				}
			}
			else if (menu.systemFunction.equalsIgnoreCase("Information Page"))
			{
				Bundle args = new Bundle();
				// When parentFunction is none of the three listed sections, for example "Spa", no
				// "url" key is put and the InfoFragment gets only name, id, image and the override
				// flag.
				if (parentFunction.equalsIgnoreCase("Local Attractions"))
					args.putString("url", "WSGuestService.asmx/getLASectionInfo");
				else if(parentFunction.equalsIgnoreCase("Recreation"))
					args.putString("url", "WSGuestService.asmx/getRecreationSectionInfo");
                else if(parentFunction.equalsIgnoreCase("Dining"))
                {
                    args.putString("url", "WSDiningService.asmx/getRestaurantById");
                    args.putBoolean("forDining", true);
                }

				// On tablets the name comes from menu.name; the phone branch uses menu.title.
				args.putString("name", menu.name);
				args.putString("sectionId", menu.id);
				args.putString("cardImage", menu.imageXLarge);
                args.putBoolean("overrideAuthentication", menu.overrideAuthentication);

				InfoFragment infoFragment = new InfoFragment();
				infoFragment.setArguments(args);

				// Content slot 3 with a null image; the card image travels in args instead.
				tabletNavigateFragmentContent(infoFragment, menu.title, null);
			}
			else if (parentFunction.equalsIgnoreCase("Housekeeping"))
			{
				// Only Laundry/Valet and Request Items open StoreIceActivity, with their
				// StoreType. Every other Housekeeping entry becomes a request dialog typed by its
				// systemFunction.
				if (menu.systemFunction.equalsIgnoreCase("Laundry/Valet"))
				{
					Intent intent = new Intent(context, StoreIceActivity.class);
					intent.putExtra("title", menu.title);
					intent.putExtra("storeType", StoreType.LAUNDRY_VALET);
					intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
					context.startActivity(intent);
				}
				else if (menu.systemFunction.equalsIgnoreCase("Request Items"))
				{
					Intent intent = new Intent(context, StoreIceActivity.class);
					intent.putExtra("title", menu.title);
					intent.putExtra("storeType", StoreType.REQUEST_ITEM);
					intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
					context.startActivity(intent);
				}
				else
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
			}
			else if (parentFunction.equalsIgnoreCase("Transportation"))
			{
				if (menu.systemFunction.equalsIgnoreCase("Flight Information"))
				{
					// Built without a title here; the title and XLarge image go through
					// changeFragment.
					FlightStatsFragment flightStatsFragment = new FlightStatsFragment();
					tabletNavigateFragmentContent(flightStatsFragment, menu.title, menu.imageXLarge);
				}
				else if (menu.systemFunction.equalsIgnoreCase("Airline Information"))
				{
					// A non-empty detail list opens a menu of those entries. Otherwise, for a
					// plain GenericMenu or a null or empty list, the menu is opened with
					// systemFunction "viewalltransportation" and no list.
					if(menu instanceof PassBoardingInfo &&
						   ((PassBoardingInfo) menu).passBoardingDetail != null &&
						   ((PassBoardingInfo) menu).passBoardingDetail.size() > 0)
					{
						// Copied into an ArrayList because putParcelableArrayList takes an
						// ArrayList; the cast is unchecked, so the entries must be Parcelable when
						// the bundle is parceled.
						List<GenericMenu> passboardingList = new ArrayList<>(((PassBoardingInfo)menu).passBoardingDetail);

						Bundle args = new Bundle();
						args.putString("systemFunction", menu.systemFunction);
						args.putParcelableArrayList("menus", (ArrayList<? extends Parcelable>) passboardingList);

						MenuFragment passboardingFragment = new MenuFragment();
						passboardingFragment.setArguments(args);
						tabletNavigateFragmentMenu(passboardingFragment, menu.title, menu.imageXLarge);
					}
					else
					{
						Bundle args = new Bundle();
						args.putString("systemFunction", "viewalltransportation");

						MenuFragment passboardingFragment = new MenuFragment();
						passboardingFragment.setArguments(args);
						tabletNavigateFragmentMenu(passboardingFragment, menu.title, menu.imageXLarge);
					}
				}
				else if (menu.systemFunction.equalsIgnoreCase("Luxury"))
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
				else if (menu.systemFunction.equalsIgnoreCase("Railway"))
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
				else if (menu.systemFunction.equalsIgnoreCase("Airport Shuttle"))
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
				else if (menu.systemFunction.equalsIgnoreCase("Rent A Car"))
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
				else if (menu.systemFunction.equalsIgnoreCase("Taxi"))
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
				else
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
			}
			else if (parentFunction.equalsIgnoreCase("Dining"))
			{
				// On tablets, "diningsectioninfo" also opens the dining store; on phones only
				// "DiningStore" does.
				if (menu.systemFunction.equalsIgnoreCase("DiningStore") || menu.systemFunction.equalsIgnoreCase("diningsectioninfo"))
				{
					Intent intent = new Intent(context, StoreIceActivity.class);
					intent.putExtra("title", menu.title);
					intent.putExtra("storeType", StoreType.DINING);
					intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
					context.startActivity(intent);
				}
				else if (menu.systemFunction.equalsIgnoreCase("DiningInfo"))
				{
					Bundle args = new Bundle();
					args.putString("url", "WSDiningService.asmx/getRestaurantById");
					args.putString("name", menu.name);
					args.putString("sectionId", menu.id);
					args.putString("cardImage", menu.imageXLarge);
					args.putBoolean("forDining", true);
					args.putBoolean("overrideAuthentication", menu.overrideAuthentication);

					InfoFragment infoFragment = new InfoFragment();
					infoFragment.setArguments(args);

					tabletNavigateFragmentContent(infoFragment, menu.title, null);
				}
				else
				{
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
				}
			}
			else if(menu.systemFunction.equalsIgnoreCase("Comment Card"))
			{
				Bundle args = new Bundle();
				args.putString("cardImage", menu.imageXLarge);

				CommentCardDialogFragment commentFragment = new CommentCardDialogFragment();
				commentFragment.setArguments(args);

				showDialog(commentFragment, "CommentCardDialogFragment");
			}
			else if(menu.systemFunction.equalsIgnoreCase("Custom Miscellaneous"))
			{
				showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
			}
			else
			{
				// Unknown entries are only logged and return false, so nothing visible happens.
				IceLogger.d(TAG, menu.title + " is not supported in this version.");
				return false;
			}

			return true;
		}
		else //Phone
		{
			// Mirrors the tablet branch, but screens are pushed through phoneNavigateFragment and
			// images mostly use imageLarge.
			if (menu.systemFunction.equalsIgnoreCase("Link"))
			{
				boolean followed = new CustomLinkMovementMethod(context).handleUrl(menu.link);
				if(followed)
					((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				return followed;
			}
			else if (menu.systemFunction.equalsIgnoreCase("Links Menu"))
            {
                Bundle args = new Bundle();
                args.putString("url", "WSPartners.asmx/getUserPartnerMenus");
                args.putString("systemFunction", menu.systemFunction);
                args.putString("menuId", menu.id);
                args.putString("title", menu.title);
                args.putString("mainmenuId", menu.linksMenuId);

                PhoneSubMenuFragment menuFragment = new PhoneSubMenuFragment();
                menuFragment.setArguments(args);
                // The menu's image is set on the fragment itself; the push passes this listener's
                // imageUrl.
                menuFragment.setImage(menu.imageLarge);

                phoneNavigateFragment(menuFragment);
            }
			else if (menu.systemFunction.equalsIgnoreCase("Video"))
			{
				if (!Utility.isStringNullOrEmpty(menu.video)) {
					Bundle args = new Bundle();
					args.putString("url", menu.video);

					VideoDialogFragment videoDialog = new VideoDialogFragment();
					videoDialog.setArguments(args);

					showDialog(videoDialog, "VideoDialogFragment");
				}
				else
				{
					IceDialog dialog = new IceDialog(context);
					dialog.setMessage(IceDescriptions.get("video", "noSupportText"));
					dialog.setGrayButton(IceDescriptions.get("video", "confirmLabel"));
					dialog.setGrayButtonClickListener(view -> dialog.dismiss());
					dialog.show();
				}
			}
			else if (menu.systemFunction.equalsIgnoreCase("Information Page"))
			{

				Bundle args = new Bundle();
				if (parentFunction.equalsIgnoreCase("Local Attractions"))
					args.putString("url", "WSGuestService.asmx/getLASectionInfo");
				else if(parentFunction.equalsIgnoreCase("Recreation"))
					args.putString("url", "WSGuestService.asmx/getRecreationSectionInfo");
				else if(parentFunction.equalsIgnoreCase("Dining"))
				{
					args.putString("url", "WSDiningService.asmx/getRestaurantById");
					args.putBoolean("forDining", true);
				}

				// On phones the "name" key carries menu.title.
				args.putString("name", menu.title);
				args.putString("sectionId", menu.id);
				args.putString("cardImage", menu.imageLarge);
                args.putBoolean("overrideAuthentication", menu.overrideAuthentication);


				InfoFragment infoFragment = new InfoFragment();
				infoFragment.setArguments(args);

				phoneNavigateFragment(infoFragment);
			}
			else if (parentFunction.equalsIgnoreCase("Housekeeping"))
			{
				if (menu.systemFunction.equalsIgnoreCase("Laundry/Valet"))
				{
					Intent intent = new Intent(context, StoreIceActivity.class);
					intent.putExtra("title", menu.title);
					intent.putExtra("storeType", StoreType.LAUNDRY_VALET);
					intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
					context.startActivity(intent);
				}
				else if (menu.systemFunction.equalsIgnoreCase("Request Items"))
				{
					Intent intent = new Intent(context, StoreIceActivity.class);
					intent.putExtra("title", menu.title);
					intent.putExtra("storeType", StoreType.REQUEST_ITEM);
					intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
					context.startActivity(intent);
				}
				else
					showRequest(menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
			}
			else if (parentFunction.equalsIgnoreCase("Transportation"))
			{
				if (menu.systemFunction.equalsIgnoreCase("Flight Information"))
				{
					// The phone variant receives the title through its constructor, because a
					// phone push carries no title.
					FlightStatsFragment flightStatsFragment = new FlightStatsFragment(menu.title);
					phoneNavigateFragment(flightStatsFragment);
				}
				else if (menu.systemFunction.equalsIgnoreCase("Airline Information"))
				{
					List<GenericMenu> passboardingList = new ArrayList<>();
					// A menu that is not a PassBoardingInfo, or has no detail list, passes an
					// empty list.
					if(menu instanceof PassBoardingInfo && ((PassBoardingInfo) menu).passBoardingDetail != null)
						passboardingList.addAll(((PassBoardingInfo)menu).passBoardingDetail);

					Bundle args = new Bundle();
					// Unlike the tablet path, the phone always opens the sub menu, sending both
					// this url and the list, which may be empty.
					args.putString("url", "WSGuestService.asmx/getUserLAMenus");
					args.putString("systemFunction", menu.systemFunction);
					args.putString("menuId", menu.id);
					args.putString("title", menu.title);
					args.putParcelableArrayList("menus", (ArrayList<? extends Parcelable>) passboardingList);

					PhoneSubMenuFragment passboardingFragment = new PhoneSubMenuFragment();
					passboardingFragment.setArguments(args);
					passboardingFragment.setImage(menu.imageLarge);

					phoneNavigateFragment(passboardingFragment);
				}
				else if (menu.systemFunction.equalsIgnoreCase("Luxury"))
					showRequest(menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
				else if (menu.systemFunction.equalsIgnoreCase("Railway"))
					showRequest(menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
				else if (menu.systemFunction.equalsIgnoreCase("Airport Shuttle"))
					showRequest(menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
				else if (menu.systemFunction.equalsIgnoreCase("Rent A Car"))
					showRequest(menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
				else if (menu.systemFunction.equalsIgnoreCase("Taxi"))
					showRequest(menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
				else
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
			}
			else if (parentFunction.equalsIgnoreCase("Dining"))
			{
				// Only "DiningStore" opens the dining store here; "diningsectioninfo" falls to the
				// request dialog.
				if (menu.systemFunction.equalsIgnoreCase("DiningStore"))
				{
					Intent intent = new Intent(context, StoreIceActivity.class);
					intent.putExtra("title", menu.title);
					intent.putExtra("storeType", StoreType.DINING);
					intent.putExtra("overrideAuthentication", menu.overrideAuthentication);
					context.startActivity(intent);
				}
				else if (menu.systemFunction.equalsIgnoreCase("DiningInfo"))
				{
					Bundle args = new Bundle();
					args.putString("url", "WSDiningService.asmx/getRestaurantById");
					args.putString("name", menu.title);
					args.putString("sectionId", menu.id);
					args.putString("cardImage", menu.imageLarge);
					args.putBoolean("forDining", true);
					args.putBoolean("overrideAuthentication", menu.overrideAuthentication);

					InfoFragment infoFragment = new InfoFragment();
					infoFragment.setArguments(args);

					phoneNavigateFragment(infoFragment);
				}
				else
					showRequest(menu.systemFunction, menu.id, menu.imageXLarge, menu.overrideAuthentication);
			}
			else if(menu.systemFunction.equalsIgnoreCase("Comment Card"))
			{
				Bundle args = new Bundle();
				args.putString("cardImage", menu.imageLarge);

				CommentCardDialogFragment commentFragment = new CommentCardDialogFragment();
				commentFragment.setArguments(args);

				showDialog(commentFragment, "CommentCardDialogFragment");
			}
			else if(menu.systemFunction.equalsIgnoreCase("Custom Miscellaneous"))
			{
				showRequest(menu.systemFunction, menu.id, menu.imageLarge, menu.overrideAuthentication);
			}
			else
			{
				IceLogger.d(TAG, menu.title + " is not supported in this version.");
				return false;
			}
			// Every supported phone case except Link ends here with true, including the video
			// notice.
			return true;
		}
	}

	private void tabletNavigateFragmentMenu(BaseIceFragment baseFragment, String title, String image)
	{
		// Does nothing when this instance has no changeFragmentListener, for example when built
		// with the fragment constructor.
		if(changeFragmentListener != null)
		{
			// The new fragment's own navigation requests are forwarded to this listener's
			// changeFragmentListener. The field is checked again at call time because it is not
			// final.
			baseFragment.setChangeFragmentListener((IceFragment, TitleText, cardImage, tabName) ->
			{
				if(changeFragmentListener != null)
					changeFragmentListener.changeFragment(IceFragment, TitleText, cardImage, tabName);
			});

			// The 2 is the slot used for menu-style screens; tabletNavigateFragmentContent uses 3.
			changeFragmentListener.changeFragment(baseFragment, title, image, 2);
		}
	}

	private void tabletNavigateFragmentContent(BaseIceFragment baseFragment, String title, String image)
	{
		if(changeFragmentListener != null)
		{
			// Same forwarding as in tabletNavigateFragmentMenu, so nested screens keep using the
			// same tablet listener.
			baseFragment.setChangeFragmentListener((IceFragment, TitleText, cardImage, tabName) ->
			{
				if(changeFragmentListener != null)
					changeFragmentListener.changeFragment(IceFragment, TitleText, cardImage, tabName);
			});

			// Content screens go to slot 3.
			changeFragmentListener.changeFragment(baseFragment, title, image, 3);
		}
	}

    private void showRequest(String type, String menuId, String cardImage, boolean overrideAuthentication)
    {
        Bundle args = new Bundle();
        args.putString("type", type);
        // The request type is stored under both "type" and "systemFunction" with the same value.
        args.putString("systemFunction", type);
        args.putString("menuId", menuId);
        args.putString("cardImage", cardImage);
        args.putBoolean("overrideAuthentication", overrideAuthentication);

		RequestDialogFragment requestFragment = new RequestDialogFragment();
		requestFragment.setArguments(args);

		showDialog(requestFragment, "RequestDialogFragment");
	}

	private void showDialog(BaseIceDialogFragment dialog, String tag)
	{
		// With a host fragment, its visible hint is set false while the dialog is open and set
		// true again on dismiss. The dismiss listener is added before show so that it is in place
		// once the dialog appears.
		if(fragment != null)
		{
			dialog.addOnIceDialogDismissListener(() -> fragment.setUserVisibleHint(true));
			fragment.setUserVisibleHint(false);
			dialog.show(fragment.getChildFragmentManager(), tag);
		}
		else
			dialog.show(((FragmentActivity)context).getSupportFragmentManager(), tag);
	}

	private void phoneNavigateFragment(BaseIceFragment baseFragment)
	{
		// The child's later pushes are forwarded to the same stack listener, with the image the
		// child supplies. The lambda parameter named fragment hides the host fragment field.
		baseFragment.setPhoneFragmentStackListener((fragment, image) -> {
			if(phoneFragmentStackListener != null)
				phoneFragmentStackListener.pushFragment(fragment, image);
		});

		if(phoneFragmentStackListener != null)
		{
			// The first push uses this listener's imageUrl rather than the menu's image.
			phoneFragmentStackListener.pushFragment(baseFragment, imageUrl);
		}
	}

	private void showPayWall(GenericMenu menu)
	{
		Bundle bundle = new Bundle();
		// The whole menu entry is parceled, so the paywall receives the entry that was tapped.
		bundle.putParcelable("menu", menu);

		PayWallDialogFragment payWallDialog = new PayWallDialogFragment();
		payWallDialog.setArguments(bundle);
		// This listener is handed to the paywall as its menu listener.
		payWallDialog.setMenuListener(this);

		showDialog(payWallDialog, "PayWallDialogFragment");
	}
}
