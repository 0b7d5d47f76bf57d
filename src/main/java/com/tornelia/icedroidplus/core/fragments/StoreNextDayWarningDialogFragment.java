/*
 * A modal warning about a future date. Pressing continue gives the DateTime passed to newInstance
 * to the registered listener and then dismisses the dialog. The date travels in the fragment
 * arguments and survives recreation, but the listener is a plain field that is not saved, so after
 * recreation it is null until set again. On tablets the window is sized in dp from integer
 * resources and has a close button; on phones it spans the full display. setIceDescriptions writes
 * into views found in loadFragment, so it must run after loadFragment.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.listeners.OnDateTimeSelectedListener;

import org.joda.time.DateTime;

public class StoreNextDayWarningDialogFragment extends BaseIceDialogFragment {

    public final static String TAG = "StoreNextDayWarningDialogFragment";
    private static final String ARG_SELECTED_DATE_TIME = "selected_date_time";

    private DateTime selectedDateTime;

    private TextView titleView;
    private TextView descriptionView;
    private Button continueButton;

    private OnDateTimeSelectedListener onDateTimeSelectedListener;

    /**
     * Lets the framework recreate the fragment; its state comes back from the arguments.
     */
    public StoreNextDayWarningDialogFragment() {
        // Required empty public constructor
    }

    public static StoreNextDayWarningDialogFragment newInstance(DateTime dt) {
        StoreNextDayWarningDialogFragment fragment = new StoreNextDayWarningDialogFragment();
        Bundle args = new Bundle();
        // The DateTime is stored as a Serializable, so a null dt is simply stored as null.
        args.putSerializable(ARG_SELECTED_DATE_TIME, dt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments leave selectedDateTime null, and continue then passes null to the
        // listener.
        if (args != null && args.containsKey(ARG_SELECTED_DATE_TIME)) {
            selectedDateTime = (DateTime) args.getSerializable(ARG_SELECTED_DATE_TIME);
        }
    }

    @Override
    protected void setIceDescriptions() {
        titleView.setText(IceDescriptions.get("stores", "warningFutureDateTitleLabel"));
        descriptionView.setText(IceDescriptions.get("stores", "warningFutureDateDescriptionLabel"));
        continueButton.setText(IceDescriptions.get("stores", "continueLabel"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.store_next_day_warning_dialog_fragment_layout);

        // Tablets convert the dp integers to pixels, so a width of 500 at density 2.0 becomes 1000
        // px. Phones use the display's pixel size, which COMPLEX_UNIT_PX returns unchanged.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        if (Utility.isTabletDevice(getActivity())) {
            int width = getActivity().getResources().getInteger(R.integer.form_dialog_width);
            int height = getActivity().getResources().getInteger(R.integer.form_dialog_height);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getActivity().getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        } else {
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = getActivity().getResources().getDisplayMetrics().heightPixels;
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width, getActivity().getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, getActivity().getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        }

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Taps outside the dialog do not dismiss it; continue and the tablet close button do.
        getDialog().setCanceledOnTouchOutside(false);

        view.setLayoutParams(params);

        return view;
    }

    @Override
    protected void loadFragment() {
        view.findViewById(R.id.storenextdaywarningdialog_header).setBackground(mTheme.colorHeaderBgGradient(context));

        titleView = (TextView) view.findViewById(R.id.storenextdaywarningdialog_title);
        descriptionView = (TextView) view.findViewById(R.id.storenextdaywarningdialog_description);

        continueButton = (Button) view.findViewById(R.id.storenextdaywarningdialog_continue);
        continueButton.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // With no listener set, continue still dismisses. dismissAllowingStateLoss also works
        // after instance state has been saved.
        continueButton.setOnClickListener(v -> {
            if (onDateTimeSelectedListener != null) {
                onDateTimeSelectedListener.onDateTimeSelected(selectedDateTime);
            }
            dismissAllowingStateLoss();
        });

        // On tablets, close dismisses without calling the listener. Phones have no close button
        // and instead theme the done container's background.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton close = (ImageButton) view.findViewById(R.id.storenextdaywarningdialog_close);
            close.setImageDrawable(mTheme.closePressedSelector(context));
            close.setOnClickListener(v -> dismissAllowingStateLoss());
        } else {
            view.findViewById(R.id.storenextdaywarningdialog_donecontainer).setBackground(mTheme.colorHeaderBgGradient(context));
        }
    }

    /**
     * The listener is not kept across recreation and must be set again on a new instance.
     */
    public void setOnDateTimeSelectedListener(OnDateTimeSelectedListener listener) {
        this.onDateTimeSelectedListener = listener;
    }

}
