/*
 * Shows a FlightStatInfoPicker filled from an adapter given through setAdapter and scrolled to the
 * position from the scrollPosition argument. When the user picks an item, the item goes to the
 * listener and this fragment pops itself off the parent manager's back stack.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tornelia.android.widget.FlightStatInfoPicker;
import com.tornelia.android.widget.FlightStatInfoPicker.OnFlightStatInfoChangedListener;
import com.tornelia.icedroidplus.core.R;

public class FlightStatsFilterPickerFragment extends BaseIceFragment {
    public static final String TAG = "FlightStatsFilterPickerFragment";

    // Arguments
    private int scrollPosition;

    // Data
    private BaseAdapter adapter;

    // Listeners
    private OnFlightStatInfoChangedListener listener;

    public FlightStatsFilterPickerFragment() {}

    /**
     * Must be set before loadFragment runs, because loadFragment passes this adapter to the
     * picker; the adapter is not kept in the arguments.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            // Stays 0, the first item, when the argument is missing.
            scrollPosition = getArguments().getInt("scrollPosition");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.flight_stats_filter_picker_layout);

        return view;
    }

    @Override
    public void loadFragment() {
        FlightStatInfoPicker picker = (FlightStatInfoPicker) view.findViewById(R.id.flightstatsfilterpicker_picker);
        picker.setListAdapter(adapter, scrollPosition);
        picker.setOnFlightStatInfoChangedListener(info -> {
          if(listener != null)
              listener.onFlightStatInfoChanged(info);

          // Pops even when no listener is set, returning to the screen that added this picker with
          // a back-stack entry.
          getParentFragmentManager().popBackStackImmediate();
        });
    }

	@Override
	public void setIceDescriptions() {
	}

    public void setOnFlightStatInfoChangedListener(OnFlightStatInfoChangedListener listener) {
        this.listener = listener;
    }
}
