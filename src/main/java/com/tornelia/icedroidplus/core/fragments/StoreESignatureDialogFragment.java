/*
 * Shows a modal confirmation step before a store order goes ahead: an optional e-signature
 * checkbox and optional hotel instructions, each switched on by a global setting. onCreateView
 * sizes and dims the dialog window, loadFragment binds the widgets and wires their listeners, and
 * setIceDescriptions fills in localized texts on the widgets that loadFragment assigned. Pressing
 * Continue with the box ticked tells the registered OnOrderSignedListener and closes the dialog.
 * With both settings off, the dialog confirms itself as soon as it loads.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class StoreESignatureDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "StoreESignatureDialogFragment";
    private Button continueButton;
    private CheckBox eSignatureField;
    private TextView eSignatureError;
    private TextView hotelInstructionsField;
    /**
     * Optional callback; when it is null, Continue still closes the dialog but notifies no one.
     */
    private OnOrderSignedListener onOrderSignedListener;

    /**
     * Called when Continue is pressed with the box ticked, just before the dialog dismisses; the
     * tablet close button dismisses without calling it.
     */
    public interface OnOrderSignedListener { void onOrderSigned(); }
    public void setOnOrderSignedListener(OnOrderSignedListener listener) { onOrderSignedListener = listener; }

    /**
     * Writes to widget fields that loadFragment assigns, so it must run after that method or these
     * fields are still null.
     */
    @Override protected void setIceDescriptions() {
        hotelInstructionsField.setText(IceDescriptions.get("stores", "hotelInstructionsText"));
        eSignatureField.setText(IceDescriptions.get("stores", "eSignatureLabel"));
        eSignatureError.setText(IceDescriptions.get("stores", "requiredLabel"));
        continueButton.setText(IceDescriptions.get("stores", "continueLabel"));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.store_e_signature_dialog_fragment_layout);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // On tablets the size comes from integer resources in dp, converted to pixels; for
        // example, 600 dp on a density-2.0 screen becomes 1200 px.
        if (Utility.isTabletDevice(getActivity())) {
            int dialog_width = getActivity().getResources().getInteger(R.integer.form_dialog_width);
            int dialog_height = getActivity().getResources().getInteger(R.integer.form_dialog_height);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialog_width, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialog_height, getActivity().getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        } else {
            // On phones the dialog takes the full screen size; applyDimension with COMPLEX_UNIT_PX
            // returns the value unchanged, so 1080 by 1920 stays 1080 by 1920.
            int dialog_width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int dialog_height = getActivity().getResources().getDisplayMetrics().heightPixels;
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dialog_width, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dialog_height, getActivity().getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        }
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside taps do not dismiss the dialog, so leaving it takes an explicit button.
        getDialog().setCanceledOnTouchOutside(false);
        // The inflated view gets the same params, so its size matches the window.
        view.setLayoutParams(params);
        return view;
    }

    @Override protected void loadFragment() {
        view.findViewById(R.id.store_e_signature_dialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

        ViewGroup eSignatureWrapper = (ViewGroup) view.findViewById(R.id.store_e_signature_dialog_esignature_wrapper);
        eSignatureField = (CheckBox) view.findViewById(R.id.store_e_signature_dialog_esignature);
        eSignatureError = (TextView) view.findViewById(R.id.store_e_signature_dialog_esignature_error);
        // With e-signature on, the box starts unticked and the required label stays visible until
        // it is ticked; unticking shows the label again.
        if (GlobalSettings.getInstance().storesESignatureEnabled) {
            eSignatureError.setVisibility(View.VISIBLE);
            eSignatureField.setChecked(false);
            eSignatureField.setEnabled(true);
            eSignatureField.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) eSignatureError.setVisibility(View.INVISIBLE);
                else eSignatureError.setVisibility(View.VISIBLE);
            });
            eSignatureWrapper.setVisibility(View.VISIBLE);
        } else {
            eSignatureField.setChecked(true);
            eSignatureField.setEnabled(false);
            eSignatureWrapper.setVisibility(View.GONE);
        }

        ViewGroup hotelInstructionsWrapper = (ViewGroup) view.findViewById(R.id.store_e_signature_dialog_hotel_instructions_wrapper);
        hotelInstructionsField = (TextView) view.findViewById(R.id.store_e_signature_dialog_hotel_instructions);
        if (GlobalSettings.getInstance().storesHotelInstructionsEnabled) hotelInstructionsWrapper.setVisibility(View.VISIBLE);
        else hotelInstructionsWrapper.setVisibility(View.GONE);

        continueButton = (Button) view.findViewById(R.id.store_e_signature_dialog_continue);
        continueButton.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // Continue does nothing while the box is unticked. Once it is ticked, Continue notifies
        // the listener first and then dismisses, allowing state loss so the dismissal also goes
        // through after the activity has saved its state.
        continueButton.setOnClickListener(v -> {
            if (eSignatureField.isChecked()) {
                if (onOrderSignedListener != null) onOrderSignedListener.onOrderSigned();
                dismissAllowingStateLoss();
            }
        });

        // Nothing to show or confirm, so continue right away
        if (!GlobalSettings.getInstance().storesESignatureEnabled && !GlobalSettings.getInstance().storesHotelInstructionsEnabled) {
            // post queues the click on the main thread, so it runs after loadFragment has returned
            // and the listeners are wired; the box is ticked by then, so the listener fires and
            // the dialog closes.
            continueButton.post(() -> continueButton.callOnClick());
        }
        // Tablets get a close button that dismisses without signing; phones only restyle the
        // bottom container.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton backButton = (ImageButton) view.findViewById(R.id.store_e_signature_dialog_close);
            backButton.setImageDrawable(mTheme.closePressedSelector(context));
            backButton.setOnClickListener(v -> dismissAllowingStateLoss());
        } else {
            view.findViewById(R.id.store_e_signature_dialog_donecontainer).setBackground(mTheme.colorHeaderBgGradient(context));
        }
    }

}
