package com.tornelia.icedroidplus.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tornelia.android.widget.DatePicker;
import com.tornelia.android.widget.OptionsPicker;
import com.tornelia.android.widget.PopupWindowPlus;
import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.adapters.OptionsListAdapter;
import com.tornelia.icedroidplus.core.domain.CompanyInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.util.ArrayList;

/**
 * A fragment that show options for Daily Events.
 *
 */
public class DailyEventsFilterFragment extends BaseIceFragment {

    // fields ------------------------------------------------------------------------------------
    public static final String TAG = "DailyEventsFilterFragment";

    /**
     * Must be set by the creator before this fragment loads; loadFragment reads title,
     * selectedDate, selectedCompany and companyData from it without a null check.
     */
    public DailyEventsFragment parentFragment;

    private TextView date;

    private TextView company;

    private Button done;

    private TextView dateHeader;

    private TextView companyHeader;

    // ctor --------------------------------------------------------------------------------------

    /** Default ctor. */
    public DailyEventsFilterFragment() {
        // Required empty public constructor
    }

    // lifecycle ---------------------------------------------------------------------------------

    /*
     * Inflate the view for the fragment based on layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.daily_events_filter_fragment_layout);
    }

    @Override
    protected void loadFragment() {

        view.findViewById(R.id.dailyeventsfilter_header).setBackground(
                mTheme.colorHeaderBgGradient(context));

        TextView titleView = (TextView) view.findViewById(R.id.dailyeventsfilter_title);
        // The title comes from the parent rather than this fragment's own arguments, so the filter
        // screen always shows the same header as the list it filters.
        titleView.setText(parentFragment.title);

        // date label
        dateHeader = (TextView) view.findViewById(R.id.dailyeventsfilter_dateheader);

        // date field
        LinearLayout date_frm = view.findViewById(R.id.dailyeventsfilter_date_layout);
        this.date = (TextView) view.findViewById(R.id.dailyeventsfilter_date);
        date_frm.setBackground(mTheme.rectRoundCornerGradientForm(context));
        this.date.setHintTextColor(mTheme.textHintSelector(context));
        this.date.setText(IceCalendarManager.printDateTimeForDisplay(parentFragment.selectedDate,
                parentFragment.dateFormat));
        this.date.setOnClickListener(dateFieldClickListener);
        ImageView imgDatePicker = view.findViewById(R.id.imgDatePicker);
        imgDatePicker.setOnClickListener(dateFieldClickListener);

        // company label
        companyHeader = (TextView) view.findViewById(R.id.dailyeventsfilter_companyheader);

        // company field
        this.company = (TextView) view.findViewById(R.id.dailyeventsfilter_company);
        this.company.setBackground(mTheme.rectRoundCornerGradientForm(context));
        this.company.setHintTextColor(mTheme.textHintSelector(context));
        // selectedCompany is only assigned once the parent's company load succeeds and returns at
        // least one company, so opening the filter before that point fails here.
        this.company.setText(parentFragment.selectedCompany.companyName);
        company.setOnClickListener((View view) -> {
            // inflate the popup layout
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A null root means layout params in the popup layout's root element are not applied;
            // the PopupWindow size below decides the final dimensions.
            final View pl = layoutInflater.inflate(R.layout.options_picker_popup_layout,
                    null, false);

            // determine width and height of popup.
            int w = getActivity().getResources().getInteger(R.integer.option_picker_popup_width);
            // These integers are in dp and are converted to pixels below. For example, 300 dp at
            // density 2.0 gives 600 px. Unlike the date popup, this size is not clamped to the
            // window.
            int h = getActivity().getResources().getInteger(R.integer.option_picker_popup_height);

            // set dynamic width and height for the pop-up window.
            int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w,
                    getActivity().getResources().getDisplayMetrics());
            int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h,
                    getActivity().getResources().getDisplayMetrics());

            // create the actual pop-up.
            final PopupWindow popup = new PopupWindowPlus(pl, popupWidth, popupHeight, true);

            // find the picker in the pop-up.
            OptionsPicker cp = (OptionsPicker) pl.findViewById(
                    R.id.optionspicker_picker);

            // initialize the options list with the current company selected.
            OptionsListAdapter adapter = new OptionsListAdapter(getActivity(),
                    parentFragment.companyNames, company.getText().toString());

            // The adapter finds the preselected row by matching the field's current text, so that
            // text has to equal one of the companyNames entries.
            cp.setListAdapter(adapter, adapter.getSelectedPosition());

            cp.setOnOptionSelectedListenerListener((String item) -> {
                // We need to resolve the actual CompanyInfo object here and update
                // selection.
                for (CompanyInfo i : parentFragment.companyData) {
                    // Selection is matched by display name, and the first company with that name
                    // wins. If two companies share a name, the later one can never be chosen.
                    if (i.companyName.equals(item)) {
                        parentFragment.selectedCompany = i;
                        break;
                    }
                }

                // Only the parent's state and this field change here; events are not reloaded
                // until Done is pressed.
                this.company.setText(item);
                popup.dismiss();
            });

            // Allow the popup to extend beyond the screen edges.
            popup.setClippingEnabled(false);

            popup.showAtLocation(this.company, Gravity.CENTER, 0, 0);
        });

        this.done = (Button) view.findViewById(R.id.dailyeventsfilter_done);
        this.done.setBackground(mTheme.rectRoundCornerActiveColor(context));
        this.done.setOnClickListener((View view) -> {
            // press done.
            parentFragment.loadEvents();
            // Loading starts before the pop, so the parent's list refreshes with the new date and
            // company while this filter screen is removed.
            getParentFragmentManager().popBackStackImmediate();
        });

        // initialize the picker names
        parentFragment.companyNames = new ArrayList<>();
        // This rebuilds the parent's name list from companyData in the same order. It runs after
        // the listeners are set up, but before any click can read companyNames.
        for (CompanyInfo co : parentFragment.companyData) {
            parentFragment.companyNames.add(co.companyName);
        }
    }

    @Override
    protected void setIceDescriptions() {
        // The views used here are looked up in loadFragment, so this must run after it or these
        // fields are still null.
        dateHeader.setText(IceDescriptions.get("dailyevents", "dateLabel"));

        companyHeader.setText(IceDescriptions.get("dailyevents", "companyLabel"));

        done.setText(IceDescriptions.get("dailyevents", "doneLabel"));
    }

    // action listeners --------------------------------------------------------------------------

    private View.OnClickListener dateFieldClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            final View pl = layoutInflater.inflate(
                    R.layout.date_picker_popup_layout, null);

            // determine width and height of popup.
            int w = getActivity().getResources().getInteger(R.integer.date_picker_popup_width);
            // Date picker size in dp. Unlike the company popup, the result is clamped below to the
            // decor view's current size.
            int h = getActivity().getResources().getInteger(R.integer.date_picker_popup_height);

            // set dynamic width and height for the pop-up window.
            int popupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w,
                    getActivity().getResources().getDisplayMetrics());
            int popupHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h,
                    getActivity().getResources().getDisplayMetrics());

            // If either of the width and height exceed the bounds of the window,
            // force it to fit the screen.
            popupWidth = Math.min(popupWidth, getActivity().getWindow().getDecorView().getWidth());

            // If the decor view has not been laid out yet, its size is 0 and the popup gets
            // clamped to zero.
            popupHeight = Math.min(popupHeight,
                    getActivity().getWindow().getDecorView().getHeight());

            final PopupWindow popup = new PopupWindowPlus(pl, popupWidth, popupHeight, true);

            // find the date picker in the pop-up.
            final DatePicker cp = pl
                    .findViewById(R.id.datePickerPopupLayout_datePicker);

            // The picker offers dates up to 100 years after today's trimmed date. This limit must
            // be set before build().
            cp.setLastAvailableDay(IceCalendarManager.getTrimmedInstance().plusYears(100));
            cp.build();

            // init the date chosen.
            cp.setDate(parentFragment.selectedDate);

            cp.setOnDateChangedListener(() -> {

                // update TextField with chosen date.
                date.setText(IceCalendarManager.printDateTimeForDisplay(cp.selectedDate,
                        parentFragment.dateFormat));
                // Writing directly into the parent means the chosen date survives when this
                // fragment is popped. Loading is still deferred until Done.
                parentFragment.selectedDate = cp.selectedDate;

                // close the popup.
                popup.dismiss();

            });
            // Allow the popup to extend beyond the screen edges.
            popup.setClippingEnabled(false);

            // display the popup at the center of the layout.
            popup.showAtLocation(date,
                    Gravity.CENTER, 0, 0);
        }
    };

}
