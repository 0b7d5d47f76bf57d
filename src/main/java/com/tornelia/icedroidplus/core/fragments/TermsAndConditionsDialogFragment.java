/*
 * Shows the store's policy title and description, taken from StoreIceActivity.STORE_INFO, in a
 * dialog that cannot be dismissed by touching outside it. onCreateView sizes and dims the dialog
 * window. On tablets it uses a fixed size in dp from integer resources; on other devices it uses
 * the full display size in pixels. loadFragment then themes the header, adds a back button on
 * tablets only, and fills in the two text views.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.global.utility.Utility;

/**
 * Fragment that shows the store's terms and conditions in a dialog.
 * 
 */
public class TermsAndConditionsDialogFragment extends BaseIceDialogFragment {
	public static final String TAG = "TermsAndConditionsDialogFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, R.layout.store_terms_and_conditions_dialog_fragment_layout);

		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		if (Utility.isTabletDevice(getActivity())) {
			int width = getActivity().getResources().getInteger(R.integer.form_dialog_width);
			int height = getActivity().getResources().getInteger(R.integer.form_dialog_height);

			// With DIP the value is multiplied by the display density, so 600 at density 2.0 gives
			// 1200 pixels; the cast drops any fraction.
			params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources()
					.getDisplayMetrics());
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources()
					.getDisplayMetrics());
			// The dim amount only takes effect because FLAG_DIM_BEHIND is added below.
			params.dimAmount = 0.80f;
		} else {
			int width = getActivity().getResources().getDisplayMetrics().widthPixels;
			int height = getActivity().getResources().getDisplayMetrics().heightPixels;

			// With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so the window
			// matches the display's pixel width and height.
			params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getActivity().getResources()
					.getDisplayMetrics());
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, getActivity().getResources()
					.getDisplayMetrics());
			params.dimAmount = 0.80f;
		}
		getDialog().getWindow().setAttributes(params);
		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().setCanceledOnTouchOutside(false);
		// The root view gets the same width and height as the window.
		view.setLayoutParams(params);

		return view;
	}

	@Override
	protected void loadFragment() {
		view.findViewById(R.id.storetermsdialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

		// Load back button, but only for tablet UI
		if (Utility.isTabletDevice(getActivity())) {
			ImageButton backButton = (ImageButton) view.findViewById(R.id.storetermsdialog_back);
			backButton.setImageDrawable(mTheme.navBackButtonSelector(context));
			backButton.setOnClickListener((v) -> {
				// dismissAllowingStateLoss does not throw if the host's state has already been
				// saved, which plain dismiss would.
				dismissAllowingStateLoss();
			});
			backButton.setVisibility(View.VISIBLE);
		}

		((TextView) view.findViewById(R.id.storetermsdialog_title)).setText(StoreIceActivity.STORE_INFO.policyTitle);
		((TextView) view.findViewById(R.id.storetermsdialog_description)).setText(StoreIceActivity.STORE_INFO.policyDescription);
	}

	/**
	 * Nothing to localise here; both texts come from STORE_INFO in loadFragment.
	 */
	@Override
	protected void setIceDescriptions() {
		/* no op */
	}
}
