/*
 * Lets the user pick a delivery time for a store item from a grid of offered times, or tells them
 * that none are available. onCreate takes the item and its availability from the parcelable
 * arguments. onCreateView sizes the window, loadFragment builds the grid and the Done handler, and
 * setIceDescriptions chooses the text by whether any times exist. Done with a time selected writes
 * that time into the item, informs the optional listener and ActivityAccess, then closes.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.StoreItemAvailabilityAdapter;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreItemAvailability;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import org.joda.time.DateTime;

public class StoreItemAvailabilityDialogFragment extends BaseIceDialogFragment {
    public static final String TAG = "StoreItemAvailabilityDialogFragment";
    /**
     * Item whose itemDateTime is overwritten with the chosen time.
     */
    private StoreItem storeItem;
    private StoreItemAvailability availability;
    /**
     * Created only when the time list is non-null; Done reads it only when that list is also
     * non-empty, so Done never reads it while it is null.
     */
    private StoreItemAvailabilityAdapter adapter;
    private TextView description;
    private Button done;
    private OnAvailableTimeSelectedListener selectedListener;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storeItem = getArguments().getParcelable("storeItem");
            availability = getArguments().getParcelable("availability");
        }
    }

    /**
     * Uses widgets assigned in loadFragment; a null or empty time list shows the no-availability
     * text instead of the selection instructions.
     */
    @Override protected void setIceDescriptions() {
        done.setText(IceDescriptions.get("stores", "doneLabel"));
        if (availability.availableTimes != null && availability.availableTimes.size() > 0) description.setText(IceDescriptions.get("stores", "availabilityText"));
        else description.setText(IceDescriptions.get("stores", "noAvailabilityText"));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        super.onCreateView(inflater, R.layout.store_item_availability_dialog_fragment_layout);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Tablets convert dp sizes from resources to pixels; phones take the full screen size,
        // which applyDimension with COMPLEX_UNIT_PX leaves unchanged.
        if (Utility.isTabletDevice(getActivity())) {
            int dialog_width = getResources().getInteger(R.integer.form_dialog_width);
            int dialog_height = getResources().getInteger(R.integer.form_dialog_height);
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialog_width, getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dialog_height, getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        } else {
            int dialog_width = getResources().getDisplayMetrics().widthPixels;
            int dialog_height = getResources().getDisplayMetrics().heightPixels;
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dialog_width , getResources().getDisplayMetrics());
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dialog_height , getResources().getDisplayMetrics());
            params.dimAmount = 0.8f;
        }
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Outside taps do not dismiss the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        view.setLayoutParams(params);
        return view;
    }

    @Override protected void loadFragment() {
        view.findViewById(R.id.storeitemavailability_header).setBackground(mTheme.colorHeaderBgGradient(context));
        // Tablets get a back button that closes without selecting anything; phones restyle the
        // bottom container instead.
        if (Utility.isTabletDevice(getActivity())) {
            ImageButton backButton = (ImageButton) view.findViewById(R.id.storeitemavailability_back);
            backButton.setImageDrawable(mTheme.navBackButtonSelector(context));
            backButton.setOnClickListener(v -> dismissAllowingStateLoss());
        } else {
            view.findViewById(R.id.storeitemavailability_donecontainer).setBackground(mTheme.colorHeaderBgGradient(context));
        }
        done = (Button) view.findViewById(R.id.storeitemavailability_done);
        done.setBackground(mTheme.rectRoundCornerActiveColor(context));
        done.setOnClickListener(v -> {
            // With a null or empty time list, Done just closes; with times, it stays open until a
            // time is selected.
            if (availability.availableTimes != null && availability.availableTimes.size() > 0) {
                // Order on selection: the item is updated first, then the local listener, then the
                // ActivityAccess hook, then the dialog dismisses; with nothing selected, the click
                // is ignored and the dialog stays open.
                DateTime selected = adapter.getSelectedValue();
                if (selected != null) {
                    storeItem.itemDateTime = selected;
                    if (selectedListener != null) selectedListener.onAvailableTimeSelected(selected);
                    ActivityAccess.getInstance().onDeliveryTimeSelected(selected);
                    dismissAllowingStateLoss();
                }
            } else dismissAllowingStateLoss();
        });

        description = (TextView) view.findViewById(R.id.storeitemavailability_description);

        // Two columns for a phone in portrait; any other orientation, and any tablet, gets three.
        int columns = 2;
        if (getResources().getConfiguration().orientation!= Configuration.ORIENTATION_PORTRAIT || Utility.isTabletDevice(getActivity())) {
            columns = 3;
        }
        GridView timesList = (GridView) view.findViewById(R.id.storeitemavailability_times);
        timesList.setNumColumns(columns);

        // With a null time list, the grid gets no adapter and stays empty.
        if (availability.availableTimes != null) {
            adapter = new StoreItemAvailabilityAdapter(getActivity(), availability.availableTimes);
            timesList.setAdapter(adapter);
        }
        inflater = LayoutInflater.from(getActivity());
    }

    /**
     * Receives the chosen time right after it is stored on the item; ActivityAccess is notified as
     * well, whether or not a listener is set.
     */
    public interface OnAvailableTimeSelectedListener { void onAvailableTimeSelected(DateTime value); }
    public void setOnAvailableTimeSelectedListener(OnAvailableTimeSelectedListener listener) { selectedListener = listener; }
}
