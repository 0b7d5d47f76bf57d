/*
 * Shows a dimmed dialog that closes only through its close button and offers ways out of the
 * current screen. The property option opens MainIceActivity, the parent option finishes this
 * activity and starts the dashboard or main activity with an EXIT flag, and on tablets a dashboard
 * option can appear. The parentEnabled argument decides whether the parent option is shown and is
 * forwarded to MainIceActivity. loadFragment assigns the label views that setIceDescriptions
 * fills, so the two must run in that order.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class NavigationDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "NavigationDialogFragment";

    private Boolean parentEnabled;
    private TextView propertyLabel;
    private TextView parentLabel;
    private TextView returnLabel;
    private TextView dashboardLabel;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Bundle.getBoolean yields false when the key is absent.
            parentEnabled = getArguments().getBoolean("parentEnabled");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, R.layout.navigation_dialog_fragment_layout);

        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // A dim amount of 0.9 darkens almost the whole screen behind the dialog, and it takes
        // effect only with FLAG_DIM_BEHIND, which is added two lines below.
        params.dimAmount = 0.9f;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside taps do not dismiss the dialog, so it is closed through the close button.
        getDialog().setCanceledOnTouchOutside(false);

        view.setLayoutParams(params);

        return view;
    }

    @Override
    protected void loadFragment() {

        final LinearLayout mParentLayout = (LinearLayout) view.findViewById(R.id.navigationDialog_parentLayout);
        final ImageView mParent = (ImageView) view.findViewById(R.id.navigationDialog_parent);
        final ImageView mProperty = (ImageView) view.findViewById(R.id.navigationDialog_property);
        propertyLabel = (TextView) view.findViewById(R.id.navigationDialog_propertyLabel);
        final Button mCancel = (Button) view.findViewById(R.id.navigationDialog_close);
        parentLabel = (TextView) view.findViewById(R.id.navigationDialog_parentLabel);
        returnLabel = (TextView) view.findViewById(R.id.navigationDialog_returnLabel);

        // dismissAllowingStateLoss lets the dialog close even after the activity has saved its
        // state.
        mCancel.setOnClickListener(v -> dismissAllowingStateLoss());

        mProperty.setOnClickListener(v -> {
            final Intent mainActivity = new Intent(getActivity(), MainIceActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainIceActivity in the task to the front
            // and finishes the activities above it.
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainActivity.putExtra("enableActivityBackNavigation", parentEnabled);
            getActivity().startActivity(mainActivity);
        });

        mParent.setOnClickListener(v -> {
            // The current activity finishes before the target starts, and EXIT true goes to
            // whichever activity GlobalSettings.dashboardEnabled selects.
            getActivity().finish();

            if (GlobalSettings.getInstance().dashboardEnabled) {
                final Intent dashboardActivity = new Intent(this.getActivity(), DashboardIceActivity.class);
                dashboardActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                dashboardActivity.putExtra("EXIT", true);
                getActivity().startActivity(dashboardActivity);
            } else {
                final Intent parentActivity = new Intent(this.getActivity(), MainIceActivity.class);
                parentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                parentActivity.putExtra("EXIT", true);
                getActivity().startActivity(parentActivity);
            }
        });

        if (Utility.isTabletDevice(getActivity())) {
            final LinearLayout dashboard = view.findViewById(R.id.navigationDialog_dashboardLayout);
            final ImageView showDashboard = view.findViewById(R.id.navigationDialog_dashboard);
            dashboardLabel = (TextView) view.findViewById(R.id.navigationDialog_dashboardLabel);
            showDashboard.setOnClickListener(v -> {
                final Intent dashboardActivity = new Intent(this.getActivity(), DashboardIceActivity.class);
                dashboardActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(dashboardActivity);
            });

            // The dashboard option takes precedence: when it is shown, the parent layout is left
            // as the layout file sets it, even if parentEnabled is true.
            if (GlobalSettings.getInstance().dashboardEnabled && GlobalSettings.getInstance().isInRoomDevice) {
                dashboard.setVisibility(View.VISIBLE);
            } else if (parentEnabled) {
                mParentLayout.setVisibility(View.VISIBLE);
            }
        } else if (parentEnabled) {
            mParentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setIceDescriptions() {
        returnLabel.setText(IceDescriptions.get("navigation", "returnLabel"));
        parentLabel.setText(IceDescriptions.get("navigation", "parentLabel"));
        propertyLabel.setText(IceDescriptions.get("navigation", "servicesLabel"));

        // dashboardLabel is assigned in loadFragment only on tablets, so the same test guards its
        // use here.
        if (Utility.isTabletDevice(getActivity())) {
            dashboardLabel.setText(IceDescriptions.get("navigation", "dashboardLabel"));
        }
    }
}
