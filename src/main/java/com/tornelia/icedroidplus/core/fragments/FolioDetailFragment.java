/*
 * Shows one folio order, passed in by FolioFragment under the "orderInfo" argument, as a title, a
 * due date and time, and a description broken into lines. onCreate reads the parcel and reports
 * the navigation. loadFragment then wires a back button that removes this fragment and calls
 * setDetails to fill the text views.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.OrderInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;

public class FolioDetailFragment extends BaseIceFragment {

	public static final String TAG = "FolioDetailFragment";
	
	private OrderInfo orderInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			orderInfo = (OrderInfo) getArguments().getParcelable("orderInfo");
			
			// Navigation is reported only on first creation; a fragment rebuilt from saved state
			// does not report it again.
			if (orderInfo != null && savedInstanceState == null)
				ActivityAccess.getInstance().onNavigateFolioDetails(orderInfo);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, R.layout.folio_detail_fragment_layout);
		// Returns the view field set by the base call, not that call's return value.
		return view;
	}

	@Override
	protected void setIceDescriptions() {
		
	}
	
	@Override
	public String getIdentifierTag() {
		return TAG;
	}

	@Override
	public void loadFragment() {
		ImageButton back = (ImageButton) view.findViewById(R.id.foliodetailfragment_back);
		back.setImageDrawable(mTheme.browserBackSelector(context));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getParentFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				// Removes this fragment directly with no back-stack entry.
				ft.remove(FolioDetailFragment.this);
				ft.commit();
			}
		});
		
		setDetails();
	}
	
	/**
	 * Fills the three text views from orderInfo, which must be non-null here. The date uses the
	 * MM.dd.yy pattern followed by the locale time. The description gets a line break before each
	 * known label, so "Meal 10.00 Tax 0.80 Total Price 10.80" shows as three lines: the item, the
	 * tax and the total.
	 */
	private void setDetails() {
		// Set title based on the order type
		
		((TextView) view.findViewById(R.id.foliodetailfragment_title)).setText(orderInfo.type);
		
		// Combine date and time
		String date = IceCalendarManager.printDateWithLocale(orderInfo.dueDate, "MM.dd.yy") + " " + IceCalendarManager.printTimeWithLocale(context, orderInfo.dueTime);
		((TextView) view.findViewById(R.id.foliodetailfragment_date)).setText(date);
		
		// Making the content print in different lines
		String content = orderInfo.description
				.replace("Gratuity", "\nGratuity")
				.replace("Delivery Fee", "\nDelivery Fee")
				.replace("Tax", "\nTax")
				.replace("Total Price", "\nTotal Price");
		
		((TextView) view.findViewById(R.id.foliodetailfragment_content)).setText(content);
	}
	
}
