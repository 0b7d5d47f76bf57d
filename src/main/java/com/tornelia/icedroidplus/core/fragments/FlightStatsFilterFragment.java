/*
 * Edits a flight stats filter made of direction (departures or arrivals), airport, airline and
 * time range, starting from values passed in the arguments. Tapping the airport, airline or time
 * range field opens a FlightStatsFilterPickerFragment in an inner container. The picker calls back
 * into this fragment, which stores the pick in its selected fields and updates that field's text.
 * Done hands the five selections to the listener and pops the back stack. The selected fields are
 * the state shared between the radio button listeners, the picker callbacks and Done.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.AirlineInfoAdapter;
import com.tornelia.icedroidplus.core.adapters.AirportListAdapter;
import com.tornelia.icedroidplus.core.adapters.TimeRangeAdapter;
import com.tornelia.icedroidplus.core.domain.AirportInfo;
import com.tornelia.icedroidplus.core.domain.AirportList;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.List;

public class FlightStatsFilterFragment extends BaseIceFragment {
    public static final String TAG = "FlightStatsFilterFragment";
    public interface OnFilterDoneListner {
        void onFilterDone(String type, AirportInfo selectedAirport, String selectedAirline, String selectedTimeRange, String selectedTypeCode);
    }

    // Arguments
    private String selectedType;
    private AirportInfo selectedAirport;
    private String selectedAirline;
    private String selectedTimeRange;
    private String selectedTypeCode;
    private AirportList airportList;
    private List<FlightHistoryInfo> flightHistoryInfoList;
    /**
     * Airline names, passed with flightHistoryInfoList to the airline picker's adapter.
     */
    private List<String> airlines;

    // Listeners
    private OnFilterDoneListner onFilterDoneListener;

    // Views
    private TextView title;
    private RadioButton departures;
    private TextView departuresLabel;
    private RadioButton arrivals;
    private TextView arrivalsLabel;
    private TextView airportLabel;
    private TextView airport;
    private TextView airlineLabel;
    private TextView airline;
    private TextView timeRangeLabel;
    private TextView timeRange;
    private Button done;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            selectedType = getArguments().getString("type");
            selectedAirport = getArguments().getParcelable("airport");
            selectedAirline = getArguments().getString("airline");
            selectedTimeRange = getArguments().getString("timeRange");
            airportList = getArguments().getParcelable("airportList");
            airlines = getArguments().getStringArrayList("airlines");
            flightHistoryInfoList = (List<FlightHistoryInfo>) getArguments().get("flightHistoryInfoList");
            selectedTypeCode = getArguments().getString("typeCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, R.layout.flight_stats_filter_fragment_layout);

        return view;
    }

    @Override
    public void loadFragment() {
        // Set Background
        view.findViewById(R.id.flightstatsfilterfragment_header).setBackground(mTheme.colorHeaderBgGradient(context));

        // Title
        title = (TextView) view.findViewById(R.id.flightstatsfilterfragment_title);

        // Arrivals / Departures Button
          ScaleDrawable sClose = new ScaleDrawable(mTheme.flightStatsDepartureSelector(context), Gravity.CENTER, 0.8f, 0.5f);
          // A ScaleDrawable at level 0 draws nothing. At level 1 it applies almost the full
          // shrink, so the icon is drawn centred at about 20 percent of the width and 50 percent
          // of the height, for example 20 by 20 px on a 100 by 40 px button.
          sClose.setLevel(1);
          // The background selector is the bottom layer, and the scaled icon is drawn on top of
          // it.
          Drawable[] layers = {mTheme.buttonLightBgLeftCheckedSelector(context), sClose};
          LayerDrawable f = new LayerDrawable(layers);
          departures = (RadioButton) view.findViewById(R.id.flightstatsfilterfragment_departures);

        departures.setBackground(f);

          // Acts only on the button that becomes checked, so the other button being unchecked does
          // not overwrite the selection.
          departures.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked == true) {
              selectedType = IceDescriptions.get("flightstats", "departuresLabel");
              selectedTypeCode = (String) departures.getTag();
            }
          });

        // Label
        departuresLabel = (TextView) view.findViewById(R.id.flightstatsfilterfragment_departureslabel);

          ScaleDrawable sClose1 = new ScaleDrawable(mTheme.flightStatsArrivalSelector(context), Gravity.CENTER, 0.8f, 0.5f);
          sClose1.setLevel(1);
          Drawable[] layers1 = {mTheme.buttonLightBgRightCheckedSelector(context), sClose1};
          LayerDrawable f1 = new LayerDrawable(layers1);
          arrivals = (RadioButton) view.findViewById(R.id.flightstatsfilterfragment_arrivals);

        arrivals.setBackground(f1);

        arrivals.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
          if (isChecked == true) {
            selectedType = IceDescriptions.get("flightstats", "arrivalsLabel");
            selectedTypeCode = (String) arrivals.getTag();
          }
        });

        // Label

        arrivalsLabel = (TextView) view.findViewById(R.id.flightstatsfilterfragment_arrivalslabel);

        // Runs after both listeners are attached, so the initial setChecked can fire one of them
        // and replace selectedType with the localized label. A code of d or D checks departures,
        // and any other value checks arrivals; the typeCode argument is expected to be set.
        if (selectedTypeCode.equalsIgnoreCase("d")) {
          departures.setChecked(true);
        } else {
          arrivals.setChecked(true);
        }

        // Airport
        airportLabel = (TextView) view.findViewById(R.id.flightstatsfilterfragment_airportlabel);
        airport = (TextView) view.findViewById(R.id.flightstatsfilterfragment_airport);
        airport.setBackground(mTheme.rectRoundCornerGradientForm(context));
        airport.setHintTextColor(mTheme.textHintSelector(context));
        // Expects the airport argument to be set; the format string receives the airport code and
        // then the name.
        airport.setText(getString(R.string.airport_display_format, selectedAirport.airportCode, selectedAirport.name));
        // All three pickers follow the same steps: build an adapter around the current choice,
        // pass its selected position as the picker's scroll position, hand the adapter over
        // through a setter, and show the picker in the inner container.
        airport.setOnClickListener(v -> {
          AirportListAdapter adapter = new AirportListAdapter(getActivity(), airportList, selectedAirport);
          FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
          Bundle args = new Bundle();
          args.putInt("scrollPosition", adapter.getSelectedPosition());
          FlightStatsFilterPickerFragment fragment = new FlightStatsFilterPickerFragment();
          fragment.setArguments(args);
          fragment.setAdapter(adapter);
          fragment.setOnFlightStatInfoChangedListener(info -> {
            // The items from this adapter are AirportInfo objects; a new airport resets the
            // airline to the all label, so the earlier airline choice is not carried over.
            selectedAirport = (AirportInfo) info;
            selectedAirline = IceDescriptions.get("flightstats", "allLabel");
            airport.setText(getString(R.string.airport_display_format, selectedAirport.airportCode, selectedAirport.name));
            airline.setText(selectedAirline);
          });

          // replace swaps out whatever occupies the inner container, and addToBackStack(null) lets
          // the picker's popBackStackImmediate undo this transaction and return here.
          transaction.replace(R.id.flightstatsfilterfragment_fragment, fragment).addToBackStack(null);
          transaction.commit();
        });

        // Airline
        airlineLabel = (TextView) view.findViewById(R.id.flightstatsfilterfragment_airlinelabel);
        airline = (TextView) view.findViewById(R.id.flightstatsfilterfragment_airline);
        airline.setBackground(mTheme.rectRoundCornerGradientForm(context));
        airline.setHintTextColor(mTheme.textHintSelector(context));
        airline.setText(selectedAirline);
        airline.setOnClickListener(v -> {
          // Built from the airline names and the flight history list, with the current airline
          // preselected.
          AirlineInfoAdapter adapter = new AirlineInfoAdapter(getActivity(), airlines, flightHistoryInfoList, selectedAirline);
          FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
          Bundle args = new Bundle();

          args.putInt("scrollPosition", adapter.getSelectedPosition());
          FlightStatsFilterPickerFragment fragment = new FlightStatsFilterPickerFragment();
          fragment.setArguments(args);
          fragment.setAdapter(adapter);
          // Only the airline changes here; the airport and the time range keep their values.
          fragment.setOnFlightStatInfoChangedListener(info -> {
            selectedAirline = (String) info;
            airline.setText(selectedAirline);
          });

          transaction.replace(R.id.flightstatsfilterfragment_fragment, fragment).addToBackStack(null);
          transaction.commit();
        });

        // Time Range
        timeRangeLabel = (TextView) view.findViewById(R.id.flightstatsfilterfragment_timerangelabel);
        timeRange = (TextView) view.findViewById(R.id.flightstatsfilterfragment_timerange);
        timeRange.setBackground(mTheme.rectRoundCornerGradientForm(context));
        timeRange.setHintTextColor(mTheme.textHintSelector(context));
        timeRange.setText(selectedTimeRange);
        timeRange.setOnClickListener(v -> {
          // The adapter supplies the time ranges itself; only the current selection is passed in.
          TimeRangeAdapter adapter = new TimeRangeAdapter(getActivity(), selectedTimeRange);
          FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
          Bundle args = new Bundle();
          args.putInt("scrollPosition", adapter.getSelectedPosition());
          FlightStatsFilterPickerFragment fragment = new FlightStatsFilterPickerFragment();
          fragment.setArguments(args);
          fragment.setAdapter(adapter);
          fragment.setOnFlightStatInfoChangedListener(info -> {
            selectedTimeRange = (String) info;
            timeRange.setText(selectedTimeRange);
          });

          transaction.replace(R.id.flightstatsfilterfragment_fragment, fragment).addToBackStack(null);
          transaction.commit();
        });

        // Done Button
        done = (Button) view.findViewById(R.id.flightstatsfilterfragment_done);
        done.setBackground(mTheme.rectRoundCornerActiveColor(context));
        // Reports all five current selections, including any left unchanged from the arguments,
        // and then pops the parent manager's back stack at once; the pop happens even when no
        // listener is set.
        done.setOnClickListener(v -> {
          if(onFilterDoneListener != null)
              onFilterDoneListener.onFilterDone(selectedType, selectedAirport, selectedAirline, selectedTimeRange,selectedTypeCode);
          getParentFragmentManager().popBackStackImmediate();
        });

    }

    @Override
    public void setIceDescriptions() {
    	title.setText(IceDescriptions.get("flightstats", "filterLabel"));
    	airportLabel.setText(IceDescriptions.get("flightstats", "airportLabel").toUpperCase());
    	airlineLabel.setText(IceDescriptions.get("flightstats", "airlineLabel").toUpperCase());
    	timeRangeLabel.setText(IceDescriptions.get("flightstats", "timeRangeLabel"));
    	done.setText(IceDescriptions.get("flightstats", "doneLabel"));
    	arrivalsLabel.setText(IceDescriptions.get("flightstats", "arrivalsLabel").toUpperCase());
    	departuresLabel.setText(IceDescriptions.get("flightstats", "departuresLabel").toUpperCase());
    }

    /**
     * Held only by this instance and not stored in the arguments.
     */
    public void setOnFilterDoneListener(OnFilterDoneListner onFilterDoneListener) {
        this.onFilterDoneListener = onFilterDoneListener;
    }

    @Override
    public String getIdentifierTag() {
        return TAG;
    }
}
