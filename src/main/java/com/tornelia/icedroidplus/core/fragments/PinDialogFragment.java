/*
 * A modal PIN dialog that checks the typed text against an expected PIN passed in the "pin"
 * argument. A matching submit sets pinSubmit and dismisses the dialog, while the close button
 * dismisses without setting it. Callers read isPinSubmitted from their dismiss listeners to tell
 * the two apart. The error label shows after a failed submit and is hidden again when the field
 * gains focus or is cleared.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelia.android.widget.EditTextPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.listeners.SimpleTextWatcher;

public class PinDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "PinDialogFragment";
    private EditTextPlus pinField;
    private TextView pinHeader;
    private Button submit;
    private TextView pinError;

    /**
     * Set only by a valid submit; the close button leaves it false.
     */
    private boolean pinSubmit = false;
    public boolean success;
    private String pin;

    public PinDialogFragment(){ }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // If no pin argument is given this stays null, and valid() then fails for any
            // non-empty input, because equals(null) is false.
            pin = getArguments().getString("pin");
        }
    }

    @Override
    protected void setIceDescriptions() {
        // Uses pinHeader, pinField and submit, which loadFragment assigns, so it depends on
        // running after loadFragment.
        pinHeader.setText(IceDescriptions.get("pin", "headerLabel"));
        pinField.setHint(IceDescriptions.get("pin", "hintLabel"));
        submit.setText(IceDescriptions.get("pin", "submitLabel"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.pin_dialog_fragment_layout);

        android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        int dialogWidth;
        int dialogHeight;
        if(Utility.isTabletDevice(getActivity())){
            dialogWidth = getActivity().getResources().getInteger(R.integer.pin_dialog_width);
            dialogHeight = getActivity().getResources().getInteger(R.integer.pin_dialog_height);
        }else{
            dialogWidth = getActivity().getResources().getInteger(R.integer.pin_dialog_width);
            dialogHeight = getActivity().getResources().getInteger(R.integer.pin_dialog_height);
        }
        // The resource values are dp and are converted to pixels; for example, 300 at density 2.0
        // gives 600 px.
        params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogWidth, getActivity().getResources().getDisplayMetrics());
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialogHeight, getActivity().getResources().getDisplayMetrics());

        params.dimAmount = .8f;

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touching outside cannot dismiss the dialog, so submit and close are the only ways out.
        getDialog().setCanceledOnTouchOutside(false);

        view.setLayoutParams(params);

        return view;
    }


    @Override
    protected void loadFragment(){
        ((RelativeLayout)view.findViewById(R.id.pindialog)).requestFocus();
        view.findViewById(R.id.pindialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

        pinHeader = (TextView)view.findViewById(R.id.pindialog_pinheader);
        pinError = (TextView)view.findViewById(R.id.pindialog_pinerror);
        pinField = (EditTextPlus)view.findViewById(R.id.pindialog_pin);
        pinField.setBackground(mTheme.fieldBgSelector(context));
        pinField.setHintTextColor(mTheme.textHintSelector(context));
        pinField.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                // Hides the error from an earlier failed submit as soon as the user returns to the
                // field.
                pinError.setVisibility(View.INVISIBLE);
            }
        });
        pinField.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                // Clearing the field also clears a shown error.
                if(s.length() == 0){
                    pinError.setVisibility(View.INVISIBLE);
                }
            }
        });

        submit = (Button)view.findViewById(R.id.pindialog_submit);
        submit.setBackground(mTheme.rectRoundCornerActiveColor(context));
        submit.setOnClickListener(v -> {
            if(valid()){
                // The dismiss listeners run once, on dismissal, and read isPinSubmitted().
                PinDialogFragment.this.pinSubmit = true;
                // Text watchers are detached before dismissing, so they do not run while the
                // dialog is being torn down.
                pinField.removeAllTextChangedListeners();
                // Allowing state loss lets the dismiss go through even if the host has already
                // saved its state.
                dismissAllowingStateLoss();
            }
        });

        ImageButton closePin = (ImageButton)view.findViewById(R.id.pindialog_close);
        closePin.setImageDrawable(mTheme.closePressedSelector(context));
        // Dismisses without setting pinSubmit, so listeners see isPinSubmitted as false.
        closePin.setOnClickListener(v -> {
            pinField.removeAllTextChangedListeners();
            dismissAllowingStateLoss();
        });
    }


    private boolean valid(){
        boolean isValid = false;

        // An empty field shows the required message, and any text that is not exactly equal to
        // pin, case-sensitive, shows the invalid message.
        if(pinField.getText() == null || pinField.getText().toString().isEmpty()){
            pinError.setText(IceDescriptions.get("global", "requiredLabel"));
            pinError.setVisibility(View.VISIBLE);
        }else if(!pinField.getText().toString().equals(pin)){
            pinError.setText(IceDescriptions.get("global", "invalidLabel"));
            pinError.setVisibility(View.VISIBLE);
        }else{
            isValid = true;
        }

        return isValid;
    }


    public boolean isPinSubmitted(){
        return pinSubmit;
    }
}
