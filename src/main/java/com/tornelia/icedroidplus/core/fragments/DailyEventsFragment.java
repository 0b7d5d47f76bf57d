/*
 * Shows the daily events for a chosen company and date, fetched from two web service endpoints.
 * loadFragment wires either the tablet controls or the phone header and filter row, then calls
 * loadCompanies; when that succeeds with at least one company, it selects the first one and calls
 * loadEvents, which posts the company id and selected date and fills the list. The date popup and,
 * on tablets, the company popup write selectedDate or selectedCompany and reload the events. On
 * phones the filter row opens DailyEventsFilterFragment, which reads and writes these public
 * fields directly through its parentFragment reference. Both background requests hide the list,
 * show the progress bar and disable the date and company fields until their results arrive.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.android.widget.ButtonPlus;
import com.tornelia.android.widget.DatePicker;
import com.tornelia.android.widget.OptionsPicker;
import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.FloorPlansIceActivity;
import com.tornelia.icedroidplus.core.adapters.EventInfoAdapter;
import com.tornelia.icedroidplus.core.adapters.OptionsListAdapter;
import com.tornelia.icedroidplus.core.domain.CompanyInfo;
import com.tornelia.icedroidplus.core.domain.EventInfo;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class DailyEventsFragment extends BaseIceFragment {

    public static final String TAG = "DailyEventsFragment";

    /**
     * Sent to the service cut to the start of its day, and shown in the date field through
     * dateFormat.
     */
    public DateTime selectedDate = IceCalendarManager.getTrimmedInstance();

    // Data display formatter
    public final SimpleDateFormat dateFormat = IceCalendarManager.getSimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * Stays null until loadCompanies succeeds with a non-empty list; loadEvents checks this to
     * decide whether it must fetch companies first.
     */
    public CompanyInfo selectedCompany;

    /**
     * Written on a background thread by loadCompanies; the company pickers search it to turn a
     * picked name back into a CompanyInfo, and it is also handed to EventInfoAdapter.
     */
    public List<CompanyInfo> companyData;

    /**
     * Holds the names of companyData in the same order, rebuilt after every successful company
     * load.
     */
    public List<String> companyNames;

    /**
     * Replaced on every successful events request; a failed request leaves the previous list in
     * place.
     */
    public List<EventInfo> eventData;

    /**
     * Assigned only on phones, so it is null on tablets; each use checks the device type first.
     */
    private RelativeLayout filter;

    private ProgressBar filterProgress;

    private TextView date;

    private TextView company;

    private ListView events;

    private TextView dateHeader;

    private TextView companyHeader;

    /**
     * Assigned only on tablets, together with dateHeader and companyHeader.
     */
    private ButtonPlus floorPlans;

    private ImageView imgDatePicker;

    /**
     * Comes from the "title" argument; shown in the phone header and read by
     * DailyEventsFilterFragment for its own header.
     */
    public String title;

    /**
     * Set in onAttach and used for theme drawables and for the language id lookup, which also runs
     * on the background request threads.
     */
    private Context context;

    // ctor --------------------------------------------------------------------------------------

    public DailyEventsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    // lifecycle ---------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, title stays null.
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.daily_events_fragment_layout);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void loadFragment() {

        // The two branches bind different layouts; only date, imgDatePicker and company are bound
        // in both, so shared code touches only those fields plus filterProgress and events.
        if (Utility.isTabletDevice(getActivity())) {
            // find date label
            dateHeader = view.findViewById(R.id.dailyevents_dateheader);

            imgDatePicker = view.findViewById(R.id.imgDatePicker);

            // date field
            RelativeLayout dateFrm = view.findViewById(R.id.dailyEvents_date_layout);
            date = view.findViewById(R.id.dailyevents_date);
            dateFrm.setBackground(mTheme.rectRoundCornerGradientForm(context));
            date.setHintTextColor(mTheme.textHintSelector(context));
            date.setOnClickListener(dateFieldClickListener);
            imgDatePicker.setOnClickListener(dateFieldClickListener);

            // company label
            companyHeader = view.findViewById(R.id.dailyevents_companyheader);

            // company field
            company = view.findViewById(R.id.dailyevents_company);
            company.setBackground(mTheme.rectRoundCornerGradientForm(context));
            company.setHintTextColor(mTheme.textHintSelector(context));
            // On tablets the company is picked in place from a popup instead of a separate filter
            // fragment.
            company.setOnClickListener((View view) -> {
                // inflate the popup layout
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                final View pl = layoutInflater.inflate(R.layout.options_picker_popup_layout,
                        null, false);

                // determine width and height of popup.
                int w = getActivity().getResources().getInteger(
                        R.integer.option_picker_popup_width);
                int h = getActivity().getResources().getInteger(
                        R.integer.option_picker_popup_height);

                // set dynamic width and height for the pop-up window.
                int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w,
                        getActivity().getResources().getDisplayMetrics());
                int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h,
                        getActivity().getResources().getDisplayMetrics());

                // create the actual pop-up.
                final PopupWindow popup = new PopupWindowPlus(pl, popupWidth, popupHeight, true);

                // find the picker in the pop-up.
                OptionsPicker cp = pl.findViewById(R.id.optionspicker_picker);

                // initialize the options list with the current company selected.
                OptionsListAdapter adapter = new OptionsListAdapter(getActivity(),
                        companyNames, company.getText().toString());

                // The adapter is built with the current field text, so getSelectedPosition points
                // at the company shown now.
                cp.setListAdapter(adapter, adapter.getSelectedPosition());

                cp.setOnOptionSelectedListenerListener((String item) -> {
                    // We need to resolve the actual CompanyInfo object here and update
                    // selection.
                    for (CompanyInfo i : companyData) {
                        // Names are compared by equals and the first match wins, so if two
                        // companies share a name the earlier one is chosen.
                        if (i.companyName.equals(item)) {
                            selectedCompany = i;
                            break;
                        }
                    }

                    company.setText(item);
                    popup.dismiss();

                    // Unlike the phone filter, which waits for its done button, a tablet pick
                    // reloads at once.
                    loadEvents(); // load events on filter.
                });

                // Allow the popup to extend beyond the screen edges.
                popup.setClippingEnabled(false);

                // dynamically locate the popup starting from the 90 dp left of the right end of the textfield.
                int xOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                        getActivity().getResources().getDisplayMetrics());
                // The popup's left edge is placed 90 dp left of the field's right edge and its
                // vertical centre on the field's top edge. For example, at density 2 the offset is
                // 180 px; a field at x 400 that is 300 px wide puts the popup at x 520, and a 400
                // px tall popup at a field y of 600 is placed at y 400.
                int[] location = new int[2];
                company.getLocationInWindow(location);
                popup.showAtLocation(company, Gravity.NO_GRAVITY,
                        location[0] + company.getWidth() - xOffset, location[1]
                        - (popupHeight / 2));
            });

            floorPlans =  view.findViewById(R.id.dailyevents_floorplans);
            floorPlans.setBackground(mTheme.rectRoundCornerActiveColor(context));
            floorPlans.setOnClickListener((View v) -> {

                // Opens the floor plans as a separate activity.
                Intent i = new Intent(getActivity(), FloorPlansIceActivity.class);
                getActivity().startActivity(i);
            });

        } else {

            // find the components
            view.findViewById(R.id.dailyevents_header).setBackground(
                    mTheme.colorHeaderBgGradient(context));
            ((ImageView) view.findViewById(R.id.dailyevents_shadow)).setImageDrawable(
                    mTheme.dropShadowHori(context));

            this.date = view.findViewById(R.id.dailyevents_date);
            this.imgDatePicker = view.findViewById(R.id.imgDatePicker);
            this.company = view.findViewById(R.id.dailyevents_company);
            this.filter = view.findViewById(R.id.dailyevents_filter);
            // The filter fragment replaces the contents of the filter container and joins the back
            // stack, so its done button can pop it and return here.
            this.filter.setOnClickListener((View view) -> {
                // start the filter
                DailyEventsFilterFragment def = new DailyEventsFilterFragment();
                // Must be set before the commit, because the filter fragment reads title,
                // selectedDate, dateFormat, selectedCompany and companyData from it as soon as it
                // loads.
                def.parentFragment = DailyEventsFragment.this;

                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.dailyevents_filterfragment,
                        def).addToBackStack("DailyEventsFilterFragment");
                transaction.commit();
            });

            // The phone layout shows the title in its own header view.
            TextView h = view.findViewById(R.id.dailyevents_title);
            h.setText(title);
        }

        // progress indicator
        this.filterProgress = view.findViewById(R.id.dailyevents_filterprogress);

        // initialize the events
        this.events = view.findViewById(R.id.dailyevents_events);

        // load the companies
        loadCompanies();
    }

    @Override
    protected void setIceDescriptions() {

        // Only tablets bind these labels here; on phones the same labels are set inside
        // DailyEventsFilterFragment.
        if (Utility.isTabletDevice(getActivity())) {
            dateHeader.setText(IceDescriptions.get("dailyevents", "dateLabel"));
            companyHeader.setText(IceDescriptions.get("dailyevents", "companyLabel"));
            floorPlans.setText(IceDescriptions.get("dailyevents", "floorPlansLabel"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebinding the rows lets them redraw after a configuration change; the instanceof check
        // also skips the case where no adapter has been set yet.
        if (events.getAdapter() instanceof EventInfoAdapter) {
            ((EventInfoAdapter) events.getAdapter()).notifyDataSetChanged();
        }
    }

    // private methods ---------------------------------------------------------------------------

    /*
     * Loads and parses the companies from the Daily Events service
     */
    private void loadCompanies() {

        // Runs on the thread pool executor, so it may overlap with a loadEvents request still in
        // flight.
        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected void onPreExecute() {
                events.setVisibility(ListView.GONE);
                filterProgress.setVisibility(ProgressBar.VISIBLE);

                date.setEnabled(false);
                company.setEnabled(false);
            }

            @Override
            protected Boolean doInBackground(Object... arg0) {
                // The request carries the language, device id and guest id; no company or date
                // filter is sent here.
                JSONBuilder json = new JSONBuilder();

                // Build request
                json.addField("languageId",
                        PropertyLanguage.getInstance().getLanguageId(context));
                json.addField("device",
                        GlobalSettings.getInstance().deviceId);
                json.addField("guestID",
                        GuestUserInfo.getInstance().guestUserId);

                // Call web service
                ServiceResponse r = Utility.post(
                        GlobalSettings.getInstance().icsUrl + "WSDailyEvent.asmx/getCompaniesHavingEvents",
                        json.toString());

                // companyNames is rebuilt from scratch here, so it always matches the companyData
                // just parsed.
                if (r.success()) {
                    companyData = CompanyInfo.parseJsonList(r.mResponse);

                    // initialize the picker names
                    companyNames = new ArrayList<>();
                    for (CompanyInfo co : companyData) {
                        companyNames.add(co.companyName);
                    }

                    return true;
                }

                // On failure companyData and companyNames keep whatever they held before.
                return false;
            }

            // process the return results
            @Override
            protected void onPostExecute(Boolean result) {

                // select the first company and load its events
                if (result && companyData.size() > 0) {
                    // The first company in the service's order becomes the default, for example
                    // the top entry of the list returned.
                    selectedCompany = companyData.get(0);
                    loadEvents();
                } else {
                    // If the list is empty or the request fails, the progress bar is hidden and
                    // the date field and phone filter row are made available to retry.
                    if (!Utility.isTabletDevice(getActivity())) {
                        // filter is null on tablets, so the row is shown only on phones; the list
                        // stays hidden and the company field stays disabled on this path.
                        filter.setVisibility(RelativeLayout.VISIBLE);
                    }
                    filterProgress.setVisibility(ProgressBar.GONE);
                    date.setEnabled(true);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * Loads and parses the data from the Daily Events service
     */
    public void loadEvents() {

        // loadCompanies calls back into loadEvents only when it finds a company, so an empty or
        // failed company load ends here without looping.
        if (selectedCompany == null) {
            // No company has been loaded yet, so fetch the companies first.
            loadCompanies();
            return;
        }

        new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected void onPreExecute() {
                events.setVisibility(ListView.GONE);
                filterProgress.setVisibility(ProgressBar.VISIBLE);

                date.setEnabled(false);
                company.setEnabled(false);
            }

            @Override
            protected Boolean doInBackground(Object... arg0) {
                JSONBuilder json = new JSONBuilder();

                // Build request
                json.addField("languageId",
                        PropertyLanguage.getInstance().getLanguageId(context));
                json.addField("device",
                        GlobalSettings.getInstance().deviceId);
                // A company flagged allEvent sends an empty companyId instead of its own id.
                json.addField("companyId",
                        selectedCompany.allEvent ? "" : selectedCompany.companyId);
                json.addField("guestId",
                        GuestUserInfo.getInstance().guestUserId);
                // The start of the selected day is printed in UTC: if selectedDate is in a
                // UTC+02:00 zone, its local midnight is sent as 22:00:00 of the previous day.
                json.addField("date",
                        IceCalendarManager.getDateTimeFormatICS(
                                "E MMM d H:mm:ss yyyy z").withZoneUTC().print(
                                selectedDate.withTimeAtStartOfDay()));

                // Call web service
                ServiceResponse r = Utility.post(
                        GlobalSettings.getInstance().icsUrl + "WSDailyEvent.asmx/getCompanyEventsByDate",
                        json.toString());

                // Parsing runs on the background thread; the adapter is built from eventData later
                // on the main thread.
                if (r.success()) {
                    eventData = EventInfo.parseJsonList(r.mResponse);

                    return true;
                }

                return false;
            }

            // process the return results
            @Override
            protected void onPostExecute(Boolean result) {

                // build the list
                if (result && getActivity() != null) {
                    // initialize the events
                    events.setAdapter(new EventInfoAdapter(context, eventData, companyData));

                    //  load the filter to show which company is selected
                    date.setText(IceCalendarManager.printDateTimeForDisplay(selectedDate,
                            dateFormat));
                    company.setText(selectedCompany.companyName);
                    // The picker icon is shown once a load has succeeded.
                    imgDatePicker.setVisibility(View.VISIBLE);
                }

                if (!Utility.isTabletDevice(getActivity())) {
                    filter.setVisibility(RelativeLayout.VISIBLE);
                }

                // The progress bar is hidden and the list shown even when the request failed,
                // keeping any adapter set earlier.
                filterProgress.setVisibility(ProgressBar.GONE);
                events.setVisibility(ListView.VISIBLE);

                // Both fields are re-enabled here, unlike the failed company load, which
                // re-enables only the date.
                date.setEnabled(true);
                company.setEnabled(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // action listeners --------------------------------------------------------------------------
    private View.OnClickListener dateFieldClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            LayoutInflater layoutInflater = (LayoutInflater) getLayoutInflater();

            final View pl = layoutInflater.inflate(
                    R.layout.date_picker_popup_layout, null);

            // determine width and height of popup.
            int w = getActivity().getResources().getInteger(R.integer.date_picker_popup_width);
            int h = getActivity().getResources().getInteger(R.integer.date_picker_popup_height);

            // set dynamic width and height for the pop-up window.
            int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w,
                    getActivity().getResources().getDisplayMetrics());
            int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h,
                    getActivity().getResources().getDisplayMetrics());

            // If either of the width and height exceed the bounds of the window,
            // force it to fit the screen.
            popupWidth = Math.min(popupWidth, getActivity().getWindow().getDecorView().getWidth());

            // Clamped to the window: a 360 dp width at density 3 is 1080 px, which becomes 720 on
            // a 720 px wide window.
            popupHeight = Math.min(popupHeight,
                    getActivity().getWindow().getDecorView().getHeight());

            final PopupWindow popup = new PopupWindowPlus(pl, popupWidth, popupHeight, true);

            // find the date picker in the pop-up.
            final DatePicker cp = pl.findViewById(
                    R.id.datePickerPopupLayout_datePicker);

            // The picker allows days up to 100 years ahead; build is called after that limit is
            // set and before setDate.
            cp.setLastAvailableDay(
                    IceCalendarManager.getTrimmedInstance().plusYears(100));
            cp.build();

            // init the date chosen.
            cp.setDate(selectedDate);

            // Picking a date updates the field and selectedDate, closes the popup and reloads the
            // events for the new day.
            cp.setOnDateChangedListener(() -> {

                // update TextField with chosen date.
                date.setText(IceCalendarManager.printDateTimeForDisplay(cp.selectedDate,
                        dateFormat));
                selectedDate = cp.selectedDate;

                // close the popup.
                popup.dismiss();

                // If no company was loaded, this fetches the companies first and then the events
                // for the chosen date.
                loadEvents();

            });
            // Allow the popup to extend beyond the screen edges.
            popup.setClippingEnabled(false);

            // display the popup at the center of the layout.
            popup.showAtLocation(
                    requireView(), Gravity.CENTER, 0, 0);
        }
    };
}
