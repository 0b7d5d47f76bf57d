/*
 * Shows a fixed-size, dimmed dialog that asks for an origin and a destination, with an optional
 * default origin address taken from the fragment arguments. onCreate reads that default,
 * onCreateView sizes and dims the window, and loadFragment binds and themes the views and wires
 * the two buttons. The public origin and destination fields and the dialogClosed flag hold the
 * result after dismissal: a valid search leaves dialogClosed false, while the header X or a cancel
 * sets it true.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class MapSearchDialogFragment extends BaseIceDialogFragment {

    public static final String TAG = "MapSearchDialogFragment";

    private TextView originHeader;
    private TextView originError;
    public EditText origin;
    private TextView destinationHeader;
    private TextView destinationError;
    public EditText destination;
    private ButtonPlus search;

    public boolean dialogClosed = false; // used to know if the dialog was closed by the X in the header

    /**
     * Origin used when the user leaves the origin field blank; null when the fragment has no
     * arguments or no "defaultAddress" entry.
     */
    private String defaultAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the origin hint falls back to the generic text and
        // a blank origin fails validation.
        Bundle args = getArguments();
        if (args != null) {
            defaultAddress   = args.getString("defaultAddress");
        }
    }

    @Override
    protected void setIceDescriptions() {
        originHeader.setText(IceDescriptions.get("directions", "originHeaderLabel"));
        // The hint shows the default address so the user can see what a blank origin will mean;
        // valid() later writes that address into the field.
        origin.setHint(!Utility.isStringNullOrEmpty(defaultAddress) ? defaultAddress : IceDescriptions.get("directions", "originHintText"));
        destinationHeader.setText(IceDescriptions.get("directions", "destinationHeaderLabel"));
        destination.setHint(IceDescriptions.get("directions", "destinationHintText"));
        search.setText(IceDescriptions.get("directions", "searchLabel"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.map_search_dialog_fragment_layout);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

        // The integer resources are in dp and are converted to pixels for the current density,
        // e.g. a width of 400 on a density of 2.0 gives 800 px.
        int width = getActivity().getResources().getInteger(R.integer.map_search_dialog_width);
        int height = getActivity().getResources().getInteger(R.integer.map_search_dialog_height);

        params.width       = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,  getActivity().getResources().getDisplayMetrics());
        params.height      = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
        // The dim amount only takes effect because FLAG_DIM_BEHIND is added below.
        params.dimAmount   = 0.8f;

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside touches no longer dismiss, so the dialog ends only through search, the X, or a
        // cancel such as the back key, which goes through onCancel.
        getDialog().setCanceledOnTouchOutside(false);

        // WindowManager.LayoutParams is a ViewGroup.LayoutParams, so the root view gets the same
        // pixel size as the window.
        view.setLayoutParams(params);

        return view;
    }

    @Override
    protected void loadFragment() {
        ((RelativeLayout) view.findViewById(R.id.mapsearchdialog)).requestFocus();

        // Header
        view.findViewById(R.id.mapsearchdialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

        // ORIGIN
        originHeader = (TextView) view.findViewById(R.id.mapsearchdialog_originheader);
        originError = (TextView) view.findViewById(R.id.mapsearchdialog_originerror);
        origin = (EditText) view.findViewById(R.id.mapsearchdialog_origin);
        origin.setBackground(mTheme.fieldBgSelector(context));
        origin.setHintTextColor(mTheme.textHintSelector(context));

        // DESTINATION
        destinationHeader = (TextView) view.findViewById(R.id.mapsearchdialog_destinationheader);
        destinationError = (TextView) view.findViewById(R.id.mapsearchdialog_destinationerror);
        destination = (EditText) view.findViewById(R.id.mapsearchdialog_destination);
        destination.setBackground(mTheme.fieldBgSelector(context));
        destination.setHintTextColor(mTheme.textHintSelector(context));

        // BUTTON
        search = (ButtonPlus) view.findViewById(R.id.mapsearchdialog_search);
        search.setBackground(mTheme.rectRoundCornerActiveColor(context));
        search.setOnClickListener(view -> {
            // On failure valid() has already shown the error labels, and the dialog stays open.
            if (valid()) {
            // Cleared before dismissing, so the dismiss listeners take this as a search.
            dialogClosed = false;
            dismissAllowingStateLoss();
        }});

        // CLOSE (i.e. the "X" in the header)
        ImageButton close = (ImageButton) view.findViewById(R.id.mapsearchdialog_close);
        close.setImageDrawable(mTheme.closePressedSelector(context));
        close.setOnClickListener(
                view -> {
                    // Set before dismissing so the dismiss listeners already see a close rather
                    // than a search.
                    dialogClosed = true;
                    dismissAllowingStateLoss();
                });
    }

    /**
     * Makes sure the origin and destination fields are filled in.
     * @return True if they are.
     */
    private boolean valid() {

        // Both checks always run, so both error labels can show at once.
        boolean valid = true;

        // Example: a blank origin with defaultAddress "Main St" stays valid; a blank origin with
        // no default shows the required-field error.
        if (origin.getText() == null || origin.getText().toString().isEmpty()) {

            if (!Utility.isStringNullOrEmpty(defaultAddress))
                valid = true;
            else {
                originError.setText(IceDescriptions.get("share", "validationRequiredLabel"));
                originError.setVisibility(View.VISIBLE);
                valid = false;
            }
        }
        if (destination.getText() == null || destination.getText().toString().isEmpty()) {

            destinationError.setText(IceDescriptions.get("share", "validationRequiredLabel"));
            destinationError.setVisibility(View.VISIBLE);
            valid = false;
        }

        // Reached with a blank origin only when a default address exists, because otherwise valid
        // is already false.
        if (valid && (origin.getText() == null || origin.getText().toString().isEmpty())) {
            origin.setText(defaultAddress);
        }

        return valid;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A back press or other cancel counts as a close, the same as the X.
        dialogClosed = true;
    }
}
