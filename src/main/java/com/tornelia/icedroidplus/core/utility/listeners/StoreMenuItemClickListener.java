/*
 * Reacts to taps on store menus by opening the menu's item list, showing a pay wall, or offering
 * to clear the cart. Adapter clicks and direct clicks both pass a click guard inherited from
 * AbsClickListener and then reach determineMenuAction. That method copies the listener's menu
 * times onto the menus, records the selection, and branches on premium access and the isEnabled
 * flag. Navigation goes through the optional ChangeFragmentListener. The shared
 * StoreIceActivity.CART is read for the current menu time and is cleared when the guest chooses
 * to.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.content.Context;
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
import com.tornelia.icedroidplus.core.domain.StoreMenu;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.fragments.BaseIceFragment;
import com.tornelia.icedroidplus.core.fragments.PayWallDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreItemsFragment;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;
import java.util.List;

public class StoreMenuItemClickListener extends AbsClickListener implements IMenuItemClickListener {

	public static final String TAG = "StoreMenuItemClickListener";

	private final Fragment fragment;
	private final String parent;
	private final Context context;
	private final List<GenericMenu> subMenus;
	private final BaseIceFragment.ChangeFragmentListener changeFragmentListener;
	private boolean isEnabled;
	private final List<StoreMenuTime> times;

	/**
	 * requireContext throws IllegalStateException when the fragment is not attached, so this
	 * constructor must run after attachment.
	 */
	public StoreMenuItemClickListener(Fragment fragment, String parent,
																		List<GenericMenu> subMenus, List<StoreMenuTime> times, BaseIceFragment.ChangeFragmentListener changeFragmentListener, boolean isEnabled) {
		this.fragment = fragment;
		this.context = fragment.requireContext();
		this.parent = parent;
		this.subMenus = subMenus;
		this.changeFragmentListener = changeFragmentListener;
		this.isEnabled = isEnabled;
		this.times = times;
	}

	/**
	 * @param context           The context being used
	 * @param parent            The title for the parent menu
	 * @param subMenus          The menus to showcase
	 * @param changeFragmentListener The fragment navigation listener
	 */
	public StoreMenuItemClickListener(Context context, String parent, List<GenericMenu> subMenus, List<StoreMenuTime> times, BaseIceFragment.ChangeFragmentListener changeFragmentListener, boolean isEnabled) {
		// Without a fragment, the context is the only host, and showPayWall casts it to
		// FragmentActivity.
		this.fragment = null;
		this.context = context;
		this.parent = parent;
		this.subMenus = subMenus;
		this.changeFragmentListener = changeFragmentListener;
		this.isEnabled = isEnabled;
		this.times = times;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		//get the clicked menu object
		GenericMenu menu = (GenericMenu) adapterView.getItemAtPosition(index);
		// The boolean result is dropped here because adapter callbacks return nothing.
		onItemClick(menu);
	}

	@Override
	public boolean onItemClick(GenericMenu menu) {
		if (!isSafeToHandleClick()) {
			return false; //do nothing if this is a multi click instance
		}

		return determineMenuAction(menu, false);
	}

	@Override
	public boolean determineMenuAction(GenericMenu menu, boolean clearedOrder) {
		IceLogger.d(TAG, "clicked function: " + menu.systemFunction);

		//set menu times if the menu is a store menu and has times
		if (menu instanceof StoreMenu && times != null) {
			((StoreMenu)menu).menuTimes = this.times;
			// Every StoreMenu among the sub-menus is given the same list reference, so a later
			// change to that list shows up on all of them.
			for (GenericMenu genericMenu: this.subMenus) {
				if (genericMenu instanceof StoreMenu) {
					((StoreMenu)genericMenu).menuTimes = this.times;
				}
			}
		}

		//track the activity
		ActivityAccess.getInstance().recordActivity(GlobalSettings.getInstance().icsUrl,
																								menu.title,
																								menu.id,
																								GuestUserInfo.getInstance().guestUserId);
		ActivityAccess.getInstance().onMenuSelected(menu);

		// Premium menus are blocked before any navigation, but the activity was already recorded
		// above, so a blocked tap is still tracked.
		if (menu.isPremium && !GuestUserInfo.getInstance().isPremiumAllowed()) {
			showPayWall(menu); //show pay wall dialog
			return false; // stop executing further
		}

		//add the details of the menu to a bundle
		if (isEnabled) {
			Bundle args = new Bundle();
			args.putParcelable("selectedMenu", menu);
			// The cast requires subMenus to be an ArrayList at run time; any other List type
			// throws ClassCastException here.
			args.putParcelableArrayList("menus", (ArrayList<? extends Parcelable>) subMenus);
			//create the items fragment and carry the bundle along
			StoreItemsFragment storeItem = new StoreItemsFragment();
			storeItem.setArguments(args);

			if (this.times != null) {
				// currentMenuTimes is set before getMenuTime is called on the cart. If that call
				// returns null, the title falls back to the plain parent text.
				StoreIceActivity.CART.currentMenuTimes = this.times;
				StoreMenuTime time = StoreIceActivity.CART.getMenuTime();
				// Tablets get a bold parent title with a locale-formatted time range, for example
				// <b>Breakfast</b> 7:00 AM - 11:00 AM.
				if (Utility.isTabletDevice(this.context) && time != null) {
					this.navigateFragment(
						storeItem,
						"<b>"+parent+"</b> " + IceCalendarManager.printTimeWithLocale(this.context, time.startTime) + " - " + IceCalendarManager.printTimeWithLocale(this.context, time.endTime)
					);
				} else {
					this.navigateFragment(storeItem, parent);
				}
			} else {
				if (Utility.isTabletDevice(this.context)) {
					this.navigateFragment(storeItem, "<b>"+parent+"</b>");
				} else {
					this.navigateFragment(storeItem, parent);
				}
			}
			// This is the only path that returns true, meaning a fragment change was requested. If
			// no listener was given, nothing happens.
			return true;

		} else {

			// A disabled menu shows a two-button dialog instead. Dismiss leaves everything as it
			// is, while clear order cancels the order and empties the shared cart.
			IceDialog iceAlert = new IceDialog(this.context);
			iceAlert.setMessage(IceDescriptions.get("stores", "menuUnavailableText"));
			iceAlert.setGrayButton(IceDescriptions.get("stores", "dismissLabel"));
			iceAlert.setGrayButtonClickListener((v) -> iceAlert.dismiss());
			iceAlert.setRedButton(IceDescriptions.get("stores", "clearOrderLabel"));
			iceAlert.setRedButtonClickListener((v) -> {
				ActivityAccess.getInstance().onOrderCanceled(StoreIceActivity.CART);
				StoreIceActivity.CART.clearCart();
				iceAlert.dismiss();
				// Enabling the listener before re-running determineMenuAction makes the second
				// pass take the navigation branch. The premium check and the activity recording
				// run again as well.
				isEnabled = true;
				determineMenuAction(menu, clearedOrder);
			});
			iceAlert.show();
		}

		// False is returned at once on this path, before the guest answers the dialog.
		return false;
	}

	/**
	 * Does nothing when no ChangeFragmentListener was given.
	 */
	private void navigateFragment(BaseIceFragment fragment, String text) {
		if (changeFragmentListener != null) {
			changeFragmentListener.changeFragment(fragment, text, null, 3.0F);
		}
	}


	private void showPayWall(GenericMenu menu) {
		final Bundle args = new Bundle();
		args.putParcelable("menu", menu);

		PayWallDialogFragment dialogFragment = new PayWallDialogFragment();
		dialogFragment.setArguments(args);
		dialogFragment.setMenuListener(this);
		// The context is cast to FragmentActivity, so any other context throws ClassCastException.
		dialogFragment.show(
			((FragmentActivity) context).getSupportFragmentManager(),
			"PayWallDialogFragment"
		);

	}

}
