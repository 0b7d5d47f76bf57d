/*
 * Shows flight statistics for one airport, filtered by airline, a time window and departures or
 * arrivals, with one setup for tablets and another for phones. On tablets each filter is a text
 * field that opens an anchored popup picker, and choosing a value reloads at once; on phones,
 * tapping the header opens a separate filter fragment whose callback writes back the new choices.
 * getData fetches the airport list on a worker thread and picks the starting airport, then calls
 * loadFlightStats. loadFlightStats reads the shared selected* fields, posts a request for the
 * chosen window and drops any response that is not from the newest request. Views bound in
 * loadFragment after getData starts are the ones that getData's UI-thread callbacks later touch.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.android.widget.FlightStatInfoPicker;
import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.android.widget.RadioButtonPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.AirlineInfoAdapter;
import com.tornelia.icedroidplus.core.adapters.AirportListAdapter;
import com.tornelia.icedroidplus.core.adapters.FlightHistoryInfoAdapter;
import com.tornelia.icedroidplus.core.adapters.TimeRangeAdapter;
import com.tornelia.icedroidplus.core.domain.AirportInfo;
import com.tornelia.icedroidplus.core.domain.AirportList;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class FlightStatsFragment extends BaseIceFragment {

    /**
     * Used as the log tag and returned by getIdentifierTag.
     */
    private static final String TAG = "FlighStatsFragment";
    private AirportList airportList;
    private PopupWindow airportPopup;
    private PopupWindow airlinePopup;
    private PopupWindow timeRangePopup;
    /**
     * Distinct airline names from the last successful load, kept in first-seen order; null until a
     * load succeeds. It feeds the tablet airline picker and the phone filter fragment's arguments.
     */
    private List<String> airlines;

    /**
     * Holds a localized label, not a code: loadFlightStats compares it with the current departures
     * label to choose the request type, so it must be refreshed when descriptions change.
     */
    private String selectedType                 = IceDescriptions.get("flightstats","departuresLabel");
    private AirportInfo selectedAirport;
    /**
     * "d" makes UpdateFlightStateIcon show the departures icon and any other value shows arrivals;
     * only the phone filter callback changes it.
     */
    private String selectedTypeCode             = "d";
    private String selectedAirline;
    /**
     * Display text shaped like "8:00 AM - 12:00 PM", set first by defaultTimeRange and parsed back
     * into hours by loadFlightStats.
     */
    private String selectedTimeRange;

    private RadioButtonPlus departuresButton;

    private List<FlightHistoryInfo> flightHistoryInfoList;
    /**
     * Id of the newest loadFlightStats request; each worker compares its own id against it before
     * touching views, so slower older responses are ignored.
     */
    private UUID uniqueLoadId;

    private LinearLayout content;
    private LinearLayout details;
    private LinearLayout errorWrapper;
    private TextView errorText;
    private ProgressBar progress;
    private ProgressBar filterProgress;
    private ListView detailsStats;
    private TextView arrivalsLabel;
    private TextView departuresLabel;
    private TextView airportLabel;
    private TextView airport;
    private TextView airlineLabel;
    private TextView airline;
    private TextView timeRangeLabel;
    private TextView timeRange;
    private TextView type;
    private String titleLabel;

    public FlightStatsFragment(){
        //default constructor
    }

    /**
     * The title is shown only by the phone layout.
     */
    public FlightStatsFragment(String titleLabel){
        this.titleLabel = titleLabel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        super.onCreateView(inflater, container,R.layout.flight_stats_fragment_layout);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // refresh the flight list so it re-lays out for the new configuration
        super.onConfigurationChanged(newConfig);
        // The instanceof test also skips the refresh while the list has no adapter, as before the
        // first successful load.
        if(detailsStats.getAdapter() instanceof FlightHistoryInfoAdapter){
            FlightHistoryInfoAdapter adapter = (FlightHistoryInfoAdapter)detailsStats.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadFragment() {

        // Started before any view lookups below; the airport and airline fields it later writes to
        // are the ones bound here.
        getData();

        // Tablet filters are edited in place through popups, while the phone branch hands the
        // whole filter state to a separate fragment.
        if (Utility.isTabletDevice(getActivity())) {

            filterProgress = (ProgressBar) view.findViewById(R.id.flightstatsfragment_filterprogress);
            airportLabel                       = (TextView) view.findViewById(R.id.flightstatsfragment_airportlabel);
            airport                            = (TextView) view.findViewById(R.id.flightstatsfragment_airport);
            airport.setBackground(mTheme.rectRoundCornerGradientForm(context));
            airport.setHintTextColor(mTheme.textHintSelector(context));
            airport.setOnClickListener(clickedView ->{
                LayoutInflater layoutInflater
                        = (LayoutInflater) getActivity()
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.flight_stats_info_picker_popup_layout, null, false);
                int popupWidth = getActivity().getResources().getInteger(R.integer.flight_stats_popup_width);
                int popupHeight = getActivity().getResources().getInteger(R.integer.flight_stats_popup_height);
                // The popup size resources are plain integers in dp, so they are turned into
                // pixels for the current screen density.
                popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,popupWidth, getActivity().getResources().getDisplayMetrics());
                popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,popupHeight, getActivity().getResources().getDisplayMetrics());
                // Closes any other open picker first, so at most one of the three popups is
                // visible at a time.
                dismissPopups();
                airportPopup = new PopupWindowPlus(
                        popupView,
                        popupWidth,
                        popupHeight,
                        false);
                airportPopup.setOutsideTouchable(true);
                FlightStatInfoPicker picker = (FlightStatInfoPicker)popupView.findViewById(R.id.flightstatinfo_picker);
                AirportListAdapter adapter = new AirportListAdapter(getActivity(),airportList,selectedAirport);
                picker.setListAdapter(adapter,adapter.getSelectedPosition());
                // A new airport resets the airline to the "all" label, because the airline names
                // came from the previous airport's results.
                picker.setOnFlightStatInfoChangedListener(selectedObj ->{
                    selectedAirport = (AirportInfo)selectedObj;
                    selectedAirline = IceDescriptions.get("flightstats","allLabel");
                    airport.setText(getString(R.string.airport_display_format,selectedAirport.airportCode,selectedAirport.name));
                    airline.setText(selectedAirline);
                    airportPopup.dismiss();
                    loadFlightStats();
                });
                airportPopup.setClippingEnabled(false);
                // Gives the popup a non-null background made of a 1x1 bitmap, which starts fully
                // transparent, so outside touches can dismiss it without drawing a visible frame.
                airportPopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888)));
                // A 90dp offset, converted to pixels, that places the popup relative to the anchor
                // field.
                int defaultMargin = 50 + 40;
                defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,defaultMargin, getActivity().getResources().getDisplayMetrics());
                int[] location = new int[2];
                airport.getLocationInWindow(location);
                // The popup's left edge sits 90dp left of the field's right edge, and its bottom
                // sits 90dp below the field's bottom. For example, at density 1 with the field at
                // (100, 400), size 300x40 and popup height 500, it is shown at x = 400 - 90 = 310
                // and y = 400 - 500 + 90 + 40 = 30.
                airportPopup.showAtLocation(airport, Gravity.NO_GRAVITY, (location[0] + airport.getWidth()) - defaultMargin, location[1] - popupHeight + defaultMargin + airport.getHeight());
                // Tapping anywhere on the fragment's root view closes the picker; this listener is
                // set again each time a popup opens.
                view.setOnClickListener(clickedView1 -> {
                    dismissPopups();
                });
            });
            airlineLabel                       = (TextView) view.findViewById(R.id.flightstatsfragment_airlinelabel);
            airline                            = (TextView) view.findViewById(R.id.flightstatsfragment_airline);
            airline.setBackground(mTheme.rectRoundCornerGradientForm(context));
            airline.setHintTextColor(mTheme.textHintSelector(context));
            airline.setOnClickListener(clickedView ->{
                LayoutInflater layoutInflater
                        = (LayoutInflater) getActivity()
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.flight_stats_info_picker_popup_layout, null, false);
                int popupWidth = getActivity().getResources().getInteger(R.integer.flight_stats_popup_width);
                int popupHeight = getActivity().getResources().getInteger(R.integer.flight_stats_popup_height);
                popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,popupWidth, getActivity().getResources().getDisplayMetrics());
                popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,popupHeight, getActivity().getResources().getDisplayMetrics());
                dismissPopups();
                airlinePopup = new PopupWindowPlus(
                        popupView,
                        popupWidth,
                        popupHeight,
                        false);
                airlinePopup.setOutsideTouchable(true);

                FlightStatInfoPicker picker = (FlightStatInfoPicker)popupView.findViewById(R.id.flightstatinfo_picker);
                // Besides the names, the adapter receives the loaded flight records and the
                // current choice, and it reports the position to preselect.
                AirlineInfoAdapter adapter = new AirlineInfoAdapter(getActivity(),airlines,flightHistoryInfoList,selectedAirline);
                picker.setListAdapter(adapter,adapter.getSelectedPosition());
                picker.setOnFlightStatInfoChangedListener(selectedObj ->{
                    selectedAirline = (String)selectedObj;
                    airline.setText((String)selectedObj);
                    airlinePopup.dismiss();
                    loadFlightStats();
                });


                airlinePopup.setClippingEnabled(false);
                airlinePopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888)));
                int defaultMargin = 50 + 40;
                defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,defaultMargin, getActivity().getResources().getDisplayMetrics());
                int[] location = new int[2];
                airline.getLocationInWindow(location);
                airlinePopup.showAtLocation(airline, Gravity.NO_GRAVITY, (location[0] + airline.getWidth()) - defaultMargin, location[1] - popupHeight + defaultMargin + airline.getHeight());
                view.setOnClickListener(clickedView1 -> {
                    dismissPopups();
                });

            });

            timeRangeLabel                     = (TextView) view.findViewById(R.id.flightstatsfragment_timerangelabel);
            timeRange                          = (TextView) view.findViewById(R.id.flightstatsfragment_timerange);
            timeRange.setBackground(mTheme.rectRoundCornerGradientForm(context));
            timeRange.setHintTextColor(mTheme.textHintSelector(context));
            // Besides returning the text, defaultTimeRange stores it in selectedTimeRange, so the
            // first load has a window to parse.
            timeRange.setText(defaultTimeRange());
            timeRange.setOnClickListener(clickedView ->{
                LayoutInflater layoutInflater
                        = (LayoutInflater) getActivity()
                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View popupView = layoutInflater.inflate(R.layout.flight_stats_info_picker_popup_layout, null, false);
                int popupWidth = getActivity().getResources().getInteger(R.integer.flight_stats_popup_width);
                int popupHeight = getActivity().getResources().getInteger(R.integer.flight_stats_popup_height);
                popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,popupWidth, getActivity().getResources().getDisplayMetrics());
                popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,popupHeight, getActivity().getResources().getDisplayMetrics());
                dismissPopups();
                timeRangePopup = new PopupWindowPlus(
                        popupView,
                        popupWidth,
                        popupHeight,
                        false);
                timeRangePopup.setOutsideTouchable(true);
                FlightStatInfoPicker picker = (FlightStatInfoPicker)popupView.findViewById(R.id.flightstatinfo_picker);
                TimeRangeAdapter adapter = new TimeRangeAdapter(getActivity(),selectedTimeRange);
                picker.setListAdapter(adapter,adapter.getSelectedPosition());
                // A chosen range must keep the "h:mm a - h:mm a" shape, because loadFlightStats
                // parses it with a regex.
                picker.setOnFlightStatInfoChangedListener(selectedObj ->{
                    selectedTimeRange = (String)selectedObj;
                    timeRange.setText((String)selectedObj);
                    timeRangePopup.dismiss();
                    loadFlightStats();
                });
                timeRangePopup.setClippingEnabled(false);
                timeRangePopup.setBackgroundDrawable(new BitmapDrawable(context.getResources(),Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888)));
                int defaultMargin = 50 + 40;
                defaultMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,defaultMargin, getActivity().getResources().getDisplayMetrics());
                int[] location = new int[2];
                timeRange.getLocationInWindow(location);
                timeRangePopup.showAtLocation(timeRange, Gravity.NO_GRAVITY, (location[0] + timeRange.getWidth()) - defaultMargin, location[1] - popupHeight + defaultMargin + timeRange.getHeight());
                view.setOnClickListener(clickedView1 -> {
                    dismissPopups();
                });
            });

            arrivalsLabel                      = (TextView) view.findViewById(R.id.flightstatsfragment_arrivalslabel);
            departuresLabel                    = (TextView) view.findViewById(R.id.flightstatsfragment_departureslabel);

            // ScaleDrawable draws nothing at level 0, so level 1 is set. At that level the icon is
            // shrunk by almost the full fractions, to roughly a quarter of the button width and
            // half its height, and centered over the button selector in the LayerDrawable.
            ScaleDrawable scale = new ScaleDrawable(mTheme.flightStatsDepartureSelector(context),Gravity.CENTER,.75f,.5f);
            scale.setLevel(1);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{mTheme.buttonLightBgLeftCheckedSelector(context),scale});
            departuresButton =  (RadioButtonPlus) view.findViewById(R.id.flightstatsfragment_departures);
            departuresButton.setBackground(mTheme.flightStatsDepartureSelector(context));
            departuresButton.setBackground(ld);
            departuresButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    selectedType = IceDescriptions.get("flightstats", "departuresLabel");
                    loadFlightStats();
                }
            });
            // Checking fires the listener above, which calls loadFlightStats; that returns at once
            // until getData has chosen an airport and airline.
            departuresButton.setChecked(true);
            scale = new ScaleDrawable(mTheme.flightStatsArrivalSelector(context),Gravity.CENTER,.75f,.5f);
            scale.setLevel(1);
            ld = new LayerDrawable(new Drawable[]{mTheme.buttonLightBgRightCheckedSelector(context),scale});
            RadioButtonPlus arrivalsButton =  (RadioButtonPlus) view.findViewById(R.id.flightstatsfragment_arrivals);
            arrivalsButton.setBackground(ld);
            // Selecting arrivals stores the arrivals label, which makes loadFlightStats send type
            // "0".
            arrivalsButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if(isChecked) {
                    selectedType = IceDescriptions.get("flightstats", "arrivalsLabel");
                    loadFlightStats();
                }
            });
            // This spinner is hidden by getData once the airport list request finishes, whether or
            // not it succeeded.
            progress = (ProgressBar)view.findViewById(R.id.flightstatsfragment_progress);

        }
        else {
            // The phone layout has no inline pickers; its single progress bar serves as
            // filterProgress.
            view.findViewById(R.id.flightstatsfragment_header).setBackground(mTheme.colorHeaderBgGradient(context));
            view.findViewById(R.id.flightstatsfragment_shadow).setBackground(mTheme.dropShadowHori(context));
            ImageView imageGradient = (ImageView)view.findViewById(R.id.flightstatsfragment_imagegradient);
            imageGradient.setImageDrawable(mTheme.blackTransGradient(context));
            UpdateFlightStateIcon();

            filterProgress = (ProgressBar) view.findViewById(R.id.flightstatsfragment_progress);
            airport = (TextView) view.findViewById(R.id.flightstatsfragment_airport);
            airline = (TextView) view.findViewById(R.id.flightstatsfragment_airline);
            timeRange = (TextView) view.findViewById(R.id.flightstatsfragment_timerange);
            type = (TextView) view.findViewById(R.id.flightstatsfragment_type);
            TextView title = (TextView) view.findViewById(R.id.flightstatsfragment_title);

            LinearLayout contentHeader = (LinearLayout)view.findViewById(R.id.flightstatsfragment_contentheader);
            // Tapping the header opens the filter fragment, passing the full current filter state
            // and the loaded lists in its arguments.
            contentHeader.setOnClickListener(clickedView -> {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

                Bundle args = new Bundle();
                args.putString("type",selectedType);
                args.putParcelable("airport",selectedAirport);
                args.putString("airline",selectedAirline);
                args.putString("timeRange",selectedTimeRange);
                args.putParcelable("airportList",airportList);
                // The cast works because loadFlightStats builds airlines as an ArrayList; before
                // any load the value is null.
                args.putStringArrayList("airlines", (ArrayList<String>)airlines);
                args.putParcelableArrayList("flightHistoryInfoList", (ArrayList<FlightHistoryInfo>) flightHistoryInfoList);
                args.putString("typeCode",selectedTypeCode);

                FlightStatsFilterFragment flightStatsFilterFragment = new FlightStatsFilterFragment();
                flightStatsFilterFragment.setArguments(args);
                // When filtering finishes, the old results are hidden and the spinner is shown.
                // The five new values are copied into the shared fields and the labels and icon
                // are refreshed before reloading.
                flightStatsFilterFragment.setOnFilterDoneListener((newType,newAirport, newAirline, newTimeRange,newTypeCode) -> {
                    content.setVisibility(View.GONE);
                    errorWrapper.setVisibility(View.GONE);
                    details.setVisibility(View.GONE);
                    filterProgress.setVisibility(View.VISIBLE);

                    selectedType = newType;
                    selectedAirport = newAirport;
                    selectedAirline = newAirline;
                    selectedTimeRange = newTimeRange;
                    selectedTypeCode = newTypeCode;

                    airport.setText(getString(R.string.airport_display_format,selectedAirport.airportCode,selectedAirport.name));
                    airline.setText(selectedAirline);
                    timeRange.setText(selectedTimeRange);
                    type.setText(selectedType);
                    UpdateFlightStateIcon();
                    loadFlightStats();
                });
                // Replaces the content of the nested container and adds the step to the back
                // stack, so Back returns to the statistics view.
                transaction.replace(R.id.flightstatsfragment_fragment, flightStatsFilterFragment).addToBackStack(flightStatsFilterFragment.getIdentifierTag());
                transaction.commit();
            });

            timeRange.setText(defaultTimeRange());
            type.setText(selectedType);
            title.setText(titleLabel);
        }

        // Bound in both layouts; loadFlightStats and displayNoResultsMessage use these views
        // regardless of device type.
        content = (LinearLayout) view.findViewById(R.id.flightstatsfragment_content);
        details = (LinearLayout) view.findViewById(R.id.flightstatsfragment_details);
        detailsStats = (ListView) view.findViewById(R.id.flightstatsfragment_detailsstats);
        errorWrapper = (LinearLayout) view.findViewById(R.id.flightstatsfragment_errorwrapper);
        errorText = (TextView) view.findViewById(R.id.flightstatsfragment_errortext);
    }

    private void UpdateFlightStateIcon() {
        View layout = view.findViewById(R.id.flightstateicon_layout);
        layout.setBackground(mTheme.rectRoundCornerActiveColor(context));

        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // users of the same resource.
        Drawable drawable = selectedTypeCode.equalsIgnoreCase("d")?ContextCompat.getDrawable(context, R.drawable.departures_on).mutate():ContextCompat.getDrawable(context, R.drawable.arrivals_on).mutate();
        DrawableCompat.setTint(drawable, mTheme.getActiveBgFontColor());
        ImageView icon = view.findViewById(R.id.flightstatsfragment_flightstateicon);
        icon.setImageDrawable(drawable);
    }

    @Override
    public void setIceDescriptions() {
        // Only the tablet layout has these labels. selectedType is rebuilt from the radio state so
        // it matches the label text that loadFlightStats compares against.
        if(Utility.isTabletDevice(getActivity())){
            arrivalsLabel.setText(IceDescriptions.get("flightstats", "arrivalsLabel").toUpperCase());
            departuresLabel.setText(IceDescriptions.get("flightstats", "departuresLabel").toUpperCase());
            airportLabel.setText(IceDescriptions.get("flightstats","airportLabel").toUpperCase());
            airlineLabel.setText(IceDescriptions.get("flightstats","airlineLabel").toUpperCase());
            timeRangeLabel.setText(IceDescriptions.get("flightstats","timeRangeLabel"));
            if(departuresButton.isChecked())
                selectedType = IceDescriptions.get("flightstats", "departuresLabel");
            else
                selectedType = IceDescriptions.get("flightstats","arrivalsLabel");
        }
    }

    private void getData(){
        Thread th = new Thread(() -> {
            // Posts an empty body, and runs off the main thread because Utility.post is a blocking
            // network call here.
            ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl+"WSTransportationService.asmx/getAirportList","");
            if (response.success()){
                airportList = AirportList.parseJson(response.mResponse);
                safeRunOnUiThread(() ->{
                    // With a default code, the matching airport is chosen; if no entry matches,
                    // selectedAirport stays unset and loadFlightStats does nothing. Without a
                    // default code, the first airport is used.
                    if(airportList.defaultAirportCode!=null){
                        for(AirportInfo air : airportList.airportInfoList){
                            if(airportList.defaultAirportCode.equals(air.airportCode)) {
                                selectedAirport = air;
                                airport.setText(getString(R.string.airport_display_format,selectedAirport.airportCode,selectedAirport.name));
                                break;
                            }
                        }
                    }
                    else {
                        selectedAirport = airportList.airportInfoList.get(0);
                        airport.setText(getString(R.string.airport_display_format,selectedAirport.airportCode,selectedAirport.name));
                    }
                    // The airline filter starts at the "all" label each time the airport list
                    // loads.
                    selectedAirline = IceDescriptions.get("flightstats","allLabel");
                    airline.setText(selectedAirline);
                    loadFlightStats();
                });
            }
            else {
                // On failure the airport field is cleared, selectedAirport stays unset and no
                // flight load starts.
                safeRunOnUiThread(() -> airport.setText(""));
            }
            // Runs for both success and failure, ending the tablet's initial loading state.
            safeRunOnUiThread(()->{
                if(Utility.isTabletDevice(getActivity())) {
                    progress.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                }
            });


        });
        th.start();
    }

    private void loadFlightStats() {
        // Nothing is requested until the airport, airline and time range are all known; early
        // calls, such as from the radio buttons, simply return.
        if(selectedAirport == null || selectedAirline == null || selectedTimeRange == null) {
            return;
        }
        errorWrapper.setVisibility(View.GONE);
        details.setVisibility(View.GONE);
        filterProgress.setVisibility(View.VISIBLE);

        Thread th = new Thread(() -> {
            // only the most recent request may update the views
            UUID loadId = UUID.randomUUID();
            uniqueLoadId = loadId;
            IceLogger.d(TAG,"generated UUID: " + loadId.toString());

            // Snapshots the shared selections so the rest of the request uses one consistent set
            // of values.
            String airport = selectedAirport.airportCode;
            String airline = selectedAirline;
            String type = selectedType.equals(IceDescriptions.get("flightstats", "departuresLabel"))?"1":"0";
            String AM = IceCalendarManager.printAmPmForDisplay("AM");
            String PM = IceCalendarManager.printAmPmForDisplay("PM");
            // Groups 1 and 3 capture the start and end hours, and groups 2 and 4 capture their
            // AM/PM markers; the minutes are matched but discarded. The AM/PM text comes from the
            // same display formatting used for the range.
            String regex = "(\\d+):\\d+ (" + AM + "|" + PM + ") - (\\d+):\\d+ (" + AM + "|" + PM + ")";
            int startTime = Integer.parseInt(IceNumberManager.convertToInternal(selectedTimeRange.replaceAll(regex, "$1")));
            String startString = selectedTimeRange.replaceAll(regex, "$2");
            int endTime = Integer.parseInt(IceNumberManager.convertToInternal(selectedTimeRange.replaceAll(regex, "$3")));
            String endString = selectedTimeRange.replaceAll(regex, "$4");
            int startDateTime = startTime;
            int endDateTime = endTime;
            // Converts the 12-hour values to hours after midnight. "12:00 AM" starts at 0, and a
            // PM start below 12 gains 12; if that window ends in AM, the end also gains 12. For
            // "8:00 PM - 12:00 AM" this gives 20 to 24; for "8:00 AM - 12:00 PM" it gives 8 to 12,
            // since a 12 PM end stays 12.
            if (startString.equals(AM) && startDateTime == 12) {
                startDateTime = 0;
            }
            if (startString.equals(PM) && startDateTime != 12) {
                startDateTime += 12;
                if (endString.equals(AM)) {
                    endDateTime += 12;
                }
            }
            if (endString.equals(PM) && endDateTime != 12) {
                endDateTime += 12;
            }
            // Adds the hours to today's midnight, so an end of 24 rolls over to the next midnight.
            DateTime minDate = IceCalendarManager.getTrimmedInstance().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).plusHours(startDateTime);
            DateTime maxDate = IceCalendarManager.getTrimmedInstance().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).plusHours(endDateTime);
            // Both bounds are printed in UTC with this pattern, which is the format sent in the
            // request.
            DateTimeFormatter formatter = IceCalendarManager.getDateTimeFormatICS("E MMM d H:mm:ss yyyy z").withZoneUTC();

            JSONBuilder json = new JSONBuilder();
            json.addField("airportCode",airport);
            json.addField("DateTimeMin",formatter.print(minDate));
            json.addField("DateTimeMax",formatter.print(maxDate));
            // The service gets "1" for departures and "0" for arrivals.
            json.addField("type",type);
            ServiceResponse response = Utility.post(GlobalSettings.getInstance().icsUrl+"WSSystemFunction.asmx/getAirlineInfo",json.toString());

            IceLogger.d(TAG,json.toString());

            // Only the newest request may change the views; a stale response, successful or not,
            // is dropped without any UI change.
            if( response.success() && loadId.equals(uniqueLoadId)){
                flightHistoryInfoList = FlightHistoryInfo.parseJson(response.mResponse);
                // Collects each airline name once, in the order flights first mention it, for the
                // airline picker.
                airlines = new ArrayList<>();
                for (FlightHistoryInfo info:flightHistoryInfoList) {
                    if(!airlines.contains(info.airlineinfo.name))
                        airlines.add(info.airlineinfo.name);
                }
                String finalType = type;
                safeRunOnUiThread(()->{
                    if(!flightHistoryInfoList.isEmpty()){
                        // The adapter also receives the selected airline and the departures flag,
                        // and can report zero rows for a non-empty list; that case also shows the
                        // no-results message.
                        FlightHistoryInfoAdapter adapter = new FlightHistoryInfoAdapter(getActivity(), flightHistoryInfoList,airline, finalType.equals("1"));
                        if(adapter.getCount() > 0){
                            detailsStats.setAdapter(adapter);
                            errorWrapper.setVisibility(View.GONE);
                            filterProgress.setVisibility(View.GONE);
                            details.setVisibility(View.VISIBLE);
                            content.setVisibility(View.VISIBLE);
                        }
                        else{
                            // Reached when the adapter yields no rows even though flight records
                            // were returned.
                            displayNoResultsMessage();
                        }
                    }
                    else {
                        displayNoResultsMessage();
                    }
                });


            }
            else if( loadId.equals(uniqueLoadId)){
                // A failed request from the newest load is shown the same way as an empty result.
                safeRunOnUiThread(()->{
                    displayNoResultsMessage();
                });
            }
        });
        th.start();
    }

    private void displayNoResultsMessage(){
        // On phones, content is hidden while filtering, so it is shown again here to host the
        // message; on tablets getData has already made it visible.
        if(!Utility.isTabletDevice(getActivity())) {
            content.setVisibility(View.VISIBLE);
        }
        filterProgress.setVisibility(View.GONE);
        errorText.setText(IceDescriptions.get("flightstats","noFlightLabel"));
        errorWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the 4-hour block of today that contains the current time and stores it in
     * selectedTimeRange.
     */
    private String defaultTimeRange(){
        DateTime currentDate = IceCalendarManager.getTrimmedInstance();
        DateTime startDate = IceCalendarManager.getTrimmedInstance().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
        DateTime minDate = IceCalendarManager.getTrimmedInstance();
        DateTime maxDate = IceCalendarManager.getTrimmedInstance();
        // step through the day in 4-hour blocks until the block containing now is reached
        for(int i = 0;i<6;i++){
            if(startDate.isBefore(currentDate)){
                minDate = startDate.toDateTime();
                startDate = startDate.plusHours(4);
                maxDate = startDate.toDateTime();
            }
        }
        // The "h:mm a - h:mm a" text built here is the shape that loadFlightStats' regex expects.
        SimpleDateFormat dt = IceCalendarManager.getSimpleDateFormat("h:mm a");
        selectedTimeRange = dt.format(minDate.toDate()) + " - " + dt.format(maxDate.toDate());
        return selectedTimeRange;
    }

    /**
     * Each popup is created only when its field is first tapped, so the unopened ones are still
     * null.
     */
    private void dismissPopups(){
        if(airportPopup!=null) {
            airportPopup.dismiss();
        }
        if(airlinePopup!=null) {
            airlinePopup.dismiss();
        }
        if(timeRangePopup!=null) {
            timeRangePopup.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes any open picker so no popup stays on screen after the fragment's views are gone.
        dismissPopups();
    }

    @Override
    public String getIdentifierTag() {
        return TAG;
    }

}
