/*
 * Opens a detail dialog for one store item when a view is clicked. Each click builds a fresh
 * argument bundle from the stored item and up-sell flag, creates a new
 * StoreItemDetailDialogFragment, hands it the optional up-sell callback, and shows it through the
 * activity's support fragment manager.
 */
package com.tornelia.icedroidplus.core.utility.listeners;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.fragments.StoreItemDetailDialogFragment;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

/**
 * A click listener that shows the item detail dialog fragment for a store item.
 */

public class StoreItemAddListener implements View.OnClickListener
{
	public static final String TAG = "StoreItemAddListener";

	private StoreItem item;
	private FragmentActivity activityContext;
	private boolean isUpSell;
	private StoreItemDetailDialogFragment.OnUpSellItemAddedListener onUpSellItemAddedListener;

	/**
	 * The context must be a FragmentActivity, or the cast throws ClassCastException. This form
	 * leaves the up-sell callback null, and the dialog receives that null.
	 */
	public StoreItemAddListener(Context context, StoreItem item, boolean upSell) {
		this.activityContext = (FragmentActivity) context;
		this.item = item;
		this.isUpSell = upSell;
	}

	public StoreItemAddListener(Context context, StoreItem item, boolean upSell, StoreItemDetailDialogFragment.OnUpSellItemAddedListener upSellItemAddedListener) {
		activityContext = (FragmentActivity) context;
		this.item = item;
		this.isUpSell = upSell;
		this.onUpSellItemAddedListener = upSellItemAddedListener;
	}

	@Override
	public void onClick(View view) {

		IceLogger.d(TAG, "clicked: " + this.item.name);

		Bundle args = new Bundle();
		args.putParcelable("item", this.item);
		// The title is taken from the item's topMenuName rather than its name.
		args.putString("title", this.item.topMenuName);
		args.putBoolean("upsell", isUpSell);

		StoreItemDetailDialogFragment dialogFragment = new StoreItemDetailDialogFragment();
		dialogFragment.setArguments(args);
		dialogFragment.setOnUpSellItemAddedListener(onUpSellItemAddedListener);
		dialogFragment.show(activityContext.getSupportFragmentManager(), "StoreItemDetailDialogFragment");
	}
}
