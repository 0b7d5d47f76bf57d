/*
 * Shows a modal message dialog whose title and message come from the "title" and "message"
 * arguments read in onCreate. onCreateView sizes the dialog window from two integer resources.
 * loadFragment themes the header, fills in the text and wires the close button. The overridden
 * show replaces any fragment already holding the same tag. Both show and close use
 * state-loss-tolerant calls, so they can run after the activity has saved its state.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;

public class IceMessageDialogFragment extends BaseIceDialogFragment {

	public static final String TAG = "IceMessageDialogFragment";
	
	private String title;
	private String message;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null) {
			title = getArguments().getString("title");
			message = getArguments().getString("message");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, R.layout.ice_message_dialog_fragment_layout);
		
		WindowManager.LayoutParams layout = getDialog().getWindow().getAttributes();
		int width = getActivity().getResources().getInteger(R.integer.ice_message_dialog_width);
		int height = getActivity().getResources().getInteger(R.integer.ice_message_dialog_height);
		// The integer resources are in dp and are converted to window pixels; for example, 300 at
		// a density of 2.0 gives 600 px.
		layout.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
		layout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
		layout.dimAmount = 0.8f;
		getDialog().getWindow().setAttributes(layout);
		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Touches outside the dialog do not cancel it, leaving the close button to dismiss it.
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		view.setLayoutParams(layout);
		
		return view;
	}

	@Override
	protected void setIceDescriptions() {
	}
	
	@Override
	public void show(FragmentManager manager, String tag) {
		Fragment prev = (Fragment) manager.findFragmentByTag(tag);
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		if (prev != null)
			fragmentTransaction.remove(prev);
		fragmentTransaction.add(this, tag);
        // commitAllowingStateLoss avoids the IllegalStateException that commit throws after
        // onSaveInstanceState, at the cost that this change may be lost if the activity is
        // restored.
        fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	protected void loadFragment() {
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.icemessagedialog);
		layout.requestFocus();
		
		View header = view.findViewById(R.id.icemessagedialog_header);
		
		header.setBackground(mTheme.colorHeaderBgGradient(context));
		
		((TextView) view.findViewById(R.id.icemessagedialog_message)).setText(message);
		
		TextView title_ = (TextView) view.findViewById(R.id.icemessagedialog_title);
		title_.setText(title);
		
		ImageButton close = (ImageButton) view.findViewById(R.id.icemessagedialog_close);
		close.setImageDrawable(mTheme.closePressedSelector(context));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IceMessageDialogFragment.this.dismissAllowingStateLoss();
			}
		});
	}
	
}
