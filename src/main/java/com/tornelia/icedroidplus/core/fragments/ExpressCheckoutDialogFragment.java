/*
 * Shows a fixed-size, dimmed modal dialog with an order total and an email field, and hands the
 * entered email to a listener on submit. loadFragment wires the views and starts a background
 * request that reads a server setting into emailRequired. valid() checks that flag on every
 * submit, so an empty email is accepted until the request has succeeded. A submit that passes
 * validation calls the listener, if one is set, and then dismisses the dialog; the close button
 * dismisses it without calling the listener.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.regex.Pattern;

public class ExpressCheckoutDialogFragment extends BaseIceDialogFragment {
	public static final String TAG = "ExpressCheckoutDialogFragment";
	public interface OnSubmitExpressCheckoutListener {
		public void onSubmit(String email);
	}

	// Arguments and state
	private String total;
	/**
	 * Written from a pool thread in loadEmailRequired and read on the UI thread in valid().
	 */
	private boolean emailRequired = false;
	/**
	 * Optional; when it is null, a valid submit still closes the dialog without reporting the
	 * email.
	 */
	private OnSubmitExpressCheckoutListener onSubmitExpressCheckoutListener;

	// UI
	private EditText emailAddress;
	private TextView description;
	private TextView emailAddressHeader;
	private TextView emailAddressError;
	private Button submit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			total = getArguments().getString("total");
		}
	}

	@Override
	protected void setIceDescriptions() {
		emailAddressHeader.setText(IceDescriptions.get("expresscheckout", "emailAddressLabel"));
		emailAddress.setHint(IceDescriptions.get("expresscheckout", "emailAddressHintLabel"));
		description.setText(IceDescriptions.get("expresscheckout", "descriptionText"));
		submit.setText(IceDescriptions.get("expresscheckout", "submitLabel"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, R.layout.express_checkout_dialog_fragment_layout);

		// Set Size
	    WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
	    int width = getResources().getInteger(R.integer.express_checkout_dialog_width);
	    int height = getResources().getInteger(R.integer.express_checkout_dialog_height);
	    // Converts the dp sizes from resources to pixels; for example, 400 dp at density 2.0 gives
	    // 800 px.
	    params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
	    params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        // Dims the activity behind the dialog by 80 percent; the FLAG_DIM_BEHIND flag added below
        // is what makes this amount take effect.
        params.dimAmount = .8f;
	    getDialog().getWindow().setAttributes(params);

	    getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	    // Taps outside the dialog do not close it, so only the close button or a valid submit can
	    // dismiss it.
	    getDialog().setCanceledOnTouchOutside(false);
	    view.setLayoutParams(params);

		return view;
	}

	@Override
	protected void loadFragment() {
		((RelativeLayout)view.findViewById(R.id.expresscheckoutdialog)).requestFocus();

		view.findViewById(R.id.expresscheckoutdialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

		emailAddressHeader = (TextView) view.findViewById(R.id.expresscheckoutdialog_emailaddressheader);
		emailAddressError = (TextView) view.findViewById(R.id.expresscheckoutdialog_emailaddresserror);
		emailAddress = (EditText) view.findViewById(R.id.expresscheckoutdialog_emailaddress);
		emailAddress.setBackground(mTheme.fieldBgSelector(context));
		emailAddress.setHintTextColor(mTheme.textHintSelector(context));
		// Hides the validation message as soon as the user returns to the field; INVISIBLE rather
		// than GONE keeps the row's space, so the layout does not shift.
		emailAddress.setOnFocusChangeListener((v, hasFocus) -> {
          if(hasFocus) {
              emailAddressError.setVisibility(View.INVISIBLE);
          }
        });

		// This local view shadows the field, so this.total is the string from the arguments; that
		// string stays null when no arguments were given.
		TextView total = (TextView) view.findViewById(R.id.expresscheckoutdialog_total);
		total.setText(this.total);

		this.description = (TextView) view.findViewById(R.id.expresscheckoutdialog_description);

		this.submit = (Button) view.findViewById(R.id.expresscheckoutdialog_submit);
		this.submit.setBackground(mTheme.rectRoundCornerActiveColor(context));
		// Only a valid email reaches the listener, and the dialog closes right after;
		// dismissAllowingStateLoss lets the dialog close even after the host's state has been
		// saved.
		this.submit.setOnClickListener(v -> {
              if(valid()) {
                  // Call Listener
                  if(onSubmitExpressCheckoutListener != null) {
                      onSubmitExpressCheckoutListener.onSubmit(emailAddress.getText().toString());
                  }

                  // Exit
                  dismissAllowingStateLoss();
              }
            });

		ImageButton close = (ImageButton) view.findViewById(R.id.expresscheckoutdialog_close);
		close.setImageDrawable(mTheme.closePressedSelector(context));
		close.setOnClickListener(v -> dismissAllowingStateLoss());

        loadEmailRequired();
	}

	private boolean valid() {
		// Check for Empty Email Address
		if(emailRequired && (emailAddress.getText() == null || emailAddress.getText().toString().isEmpty())) {
			emailAddressError.setText(IceDescriptions.get("expresscheckout", "validationRequiredLabel"));
			emailAddressError.setVisibility(View.VISIBLE);
			return false;
		} else if(emailAddress.getText() != null && !emailAddress.getText().toString().isEmpty() && !Pattern.matches("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?", emailAddress.getText())) {
			emailAddressError.setText(IceDescriptions.get("expresscheckout", "validationInvalidLabel"));
			emailAddressError.setVisibility(View.VISIBLE);
			return false;
		}


		return true;
	}

	private void loadEmailRequired() {
		// Fetches the require-email setting off the UI thread through the shared AsyncTask pool.
		// Boolean.parseBoolean yields true only for the text true, in any case, and a failed
		// response leaves the flag at its current value.
		AsyncTask.THREAD_POOL_EXECUTOR.execute(
                () -> {
                  JSONBuilder params = new JSONBuilder();
                  params.addField("key", "EXPRESS_CHECKOUT_REQUIRE_EMAILFLAG");

                  ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl + "WSSystemFunction.asmx/GetSettingValueByKey", params.toString());
                  if(response.success()) {
                    emailRequired = Boolean.parseBoolean(response.mResponse);
                  }
                });
	}

	/**
	 * @param onSubmitExpressCheckoutListener the onSubmitExpressCheckoutListener to set
	 */
	public void setOnSubmitExpressCheckoutListener(OnSubmitExpressCheckoutListener onSubmitExpressCheckoutListener) {
		this.onSubmitExpressCheckoutListener = onSubmitExpressCheckoutListener;
	}
}
