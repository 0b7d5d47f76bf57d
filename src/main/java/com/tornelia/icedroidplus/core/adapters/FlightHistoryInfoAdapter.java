package com.tornelia.icedroidplus.core.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.domain.FlightHistoryAirlineInfo;
import com.tornelia.icedroidplus.core.domain.FlightHistoryInfo;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceHtmlRenderer;
import com.tornelia.icedroidplus.core.global.utility.IceNumberManager;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

// Adapter for FlightHistoryInfo items
public class FlightHistoryInfoAdapter extends BaseIceAdapter {

    public static final String TAG = "FlightHistoryInfoAdapter";
    /**
     * Header rows come from dummy records; items use a separate view type per orientation so a
     * recycled portrait row is never handed to a landscape slot.
     */
    private static final int TYPE_HEADER = 0, TYPE_ITEM_PORTRAIT = 1, TYPE_ITEM_LANDSCAPE = 2;
    private LayoutInflater inflater;
    /**
     * Holds headers and flights interleaved in display order; positions index this list, not the
     * caller's list.
     */
    private List<FlightHistoryInfo> data = new ArrayList<>();
    private String selectedAirline;
    private boolean isDeparture;

    public FlightHistoryInfoAdapter(Context context, List<FlightHistoryInfo> pData, String selectedAirline, boolean isDeparture) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedAirline = selectedAirline;
        this.isDeparture = isDeparture;

        // Filtering and grouping happen once here, so a later change to selectedAirline or
        // isDeparture does not rebuild the rows.
        data.addAll(sortAndSectionData(pData));
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ constants, since getItemViewType returns values 0 to 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Dummy records are the airline headers inserted by sortAndSectionData.
        if (data.get(position).isDummy) {
            return TYPE_HEADER;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return TYPE_ITEM_PORTRAIT;
        } else {
            return TYPE_ITEM_LANDSCAPE;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, header or flight, is display only and cannot be clicked or selected.
        return false;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The view type picks which holder the recycled convertView carries, so headers and items
     * never swap tags.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ItemHolder holder = null;
        HeaderHolder headerHolder = null;
        FlightHistoryInfo fpItem;
        SimpleDateFormat simpleDateFormatDisplay;
        DateTimeFormatter dateTimeFormatter;

        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            if (convertView == null) {
                headerHolder = new HeaderHolder();
                v = inflater.inflate(R.layout.flight_stats_section_header_item, parent, false);
                headerHolder.header = (TextView) v.findViewById(R.id.flightstatdetail_header);
                // set gradient background
                headerHolder.header.setBackground(mTheme.colorActiveBgGradient(context));

                v.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
                v = convertView;
            }
            headerHolder.header.setText(data.get(position).airlineinfo.name);

        } else {
            if (convertView == null) {
                holder = new ItemHolder();
                v = inflater.inflate(R.layout.flight_stat_detail_item, parent, false);
                holder.location = (TextView) v.findViewById(R.id.flightstatdetail_location);
                holder.typeIndicator = (ImageView) v.findViewById(R.id.flightstatdetail_typeindicator);
                holder.flightNumber = (TextView) v.findViewById(R.id.flightstatdetail_flightnumber);
                holder.time = (TextView) v.findViewById(R.id.flightstatdetail_time);
                holder.delayedTime = (TextView) v.findViewById(R.id.flightstatdetail_timedelay);
                holder.statusIndicator = (ImageView) v.findViewById(R.id.flightstatdetail_statusindicator);
                // set status indicator icon
                holder.statusIndicator.setBackground(mTheme.statusGreen(context));
                holder.status = (TextView) v.findViewById(R.id.flightstatdetail_status);

                v.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
                v = convertView;
            }
            // The display format shows only the clock time, for example "3:05 PM"; input strings
            // are parsed with the full date pattern below.
            simpleDateFormatDisplay = IceCalendarManager.getSimpleDateFormat("h:mm a");
            dateTimeFormatter = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy h:mm:ss a");

            // Header rows never reach this branch, so airlineinfo, the origin and destination info
            // and the dates are read only from real flight records.
            fpItem = data.get(position);
            // airline
            holder.flightNumber.setText(fpItem.airlineinfo.airlineCode + " " + fpItem.flightNumber);

            // set status indicator
            holder.statusIndicator.setBackground(calculateStatusIndicator(fpItem, dateTimeFormatter));
            // set status text
            holder.status.setText(calculateStatus(fpItem, dateTimeFormatter));
            // set status delayed
            String delayMsg = calculateStatusDelayedTime(fpItem, dateTimeFormatter);
            // calculateStatusDelayedTime returns null unless the flight is 15 or more minutes
            // late, so the delay text is hidden for all other rows.
            if (Utility.isStringNullOrEmpty(delayMsg)) {
                holder.delayedTime.setVisibility(View.GONE);
            } else {
                holder.delayedTime.setVisibility(View.VISIBLE);
                holder.delayedTime.setText(IceHtmlRenderer.fromHtml(delayMsg));
            }

            Boolean isTablet;
            String flightInfoMsg;

            isTablet = Utility.isTabletDevice(context);
            fpItem = data.get(position);

            // Departures show where the flight goes; arrivals show where it came from.
            if (isDeparture) {
                flightInfoMsg = flightInfo(fpItem.destinationinfo.state, fpItem.destinationinfo.city, fpItem.destinationinfo.name, fpItem.destinationinfo.airportCode, isTablet);
                holder.location.setText(flightInfoMsg);
                holder.typeIndicator.setBackground(context.getResources().getDrawable(R.drawable.departures));

                // The chosen date string is parsed and then reformatted to the short clock time,
                // for example "3/14/2024 3:05:00 PM" becomes "3:05 PM".
                holder.time.setText(IceHtmlRenderer.fromHtml(simpleDateFormatDisplay.format(dateTimeFormatter.parseDateTime(retreiveDisplayTime(fpItem, dateTimeFormatter)).toDate())));

            } else {
                flightInfoMsg = flightInfo(fpItem.origininfo.state, fpItem.origininfo.city, fpItem.origininfo.name, fpItem.origininfo.airportCode, isTablet);
                holder.location.setText(flightInfoMsg);
                holder.typeIndicator.setBackground(context.getResources().getDrawable(R.drawable.arrivals));

                holder.time.setText(IceHtmlRenderer.fromHtml(simpleDateFormatDisplay.format(dateTimeFormatter.parseDateTime(retreiveDisplayTime(fpItem, dateTimeFormatter)).toDate())));
            }
        }


        return v;
    }

    /**
     * Builds "City, ST - CODE" on phones and "City, ST - Airport Name (CODE)" on tablets; the
     * state and its comma are left out when the state is null or empty.
     */
    private String flightInfo(String fpState, String fpCity, String fpName, String fpAirportCode, Boolean isTablet) {
        String flightInfo = "";

        flightInfo = flightInfo + fpCity;

        if (!Utility.isStringNullOrEmpty(fpState)) {
            flightInfo = flightInfo + ", " + fpState;
        }
        flightInfo = flightInfo + " - ";

        // show airport names for tablets only
        // showing them for phones will allow for overflow
        if (isTablet) {
            flightInfo = flightInfo + fpName + " (";
        }
        flightInfo = flightInfo + fpAirportCode;
        if (isTablet) {
            flightInfo = flightInfo + ")";
        }
        return flightInfo;
    }

    /**
     * Groups the flight records by airline. Each airline (only the selected
     * one unless the "all" option is selected) gets a dummy header record,
     * followed by its flight records sorted by date.
     */
    private List<FlightHistoryInfo> sortAndSectionData(List<FlightHistoryInfo> pData) {
        // populate a List with the unique Airline names of the flight records
        List<String> airlineNames = new ArrayList<>();
        // Keeps the first occurrence of each airline name, so duplicates produce a single header.
        for (FlightHistoryInfo flightItem : pData) {
            if (!airlineNames.contains(flightItem.airlineinfo.name)) {
                airlineNames.add(flightItem.airlineinfo.name);
            }

        }
        // sort the list of unique Airlines from records
        Collections.sort(airlineNames, String::compareToIgnoreCase);

        // allocate the global List that will be returned by this function
        List<FlightHistoryInfo> sortedArray = new ArrayList<>();
        // iterate the names of Airlines
        for (String airlineItem : airlineNames) {

            // if the All option is selected or user has selected to filter by a
            // particular Airline,
            // then process this Airline. Otherwise, ignore the Airline if a
            // particular one was selected and it doesn't match.
            if (selectedAirline.equals(IceDescriptions.get("flightstats", "allLabel")) || selectedAirline.equals(airlineItem)) {
                // create a dummy node that will have just the name of the
                // Airline and then append the
                // array of flight history records that match this Airline
                FlightHistoryInfo tmpFlightHistoryInfo = new FlightHistoryInfo();
                // assign the airline info with just the name property
                tmpFlightHistoryInfo.airlineinfo = new FlightHistoryAirlineInfo();
                // Only the name is set on the header record; other fields stay at their defaults
                // and must not be read for headers.
                tmpFlightHistoryInfo.airlineinfo.name = airlineItem;

                // used to flag if this is the dummy record node used for the
                // header
                tmpFlightHistoryInfo.isDummy = true;
                // add the header record to the global List
                sortedArray.add(tmpFlightHistoryInfo);

                // allocate List for matching records of this Airline
                List<FlightHistoryInfo> tmpFlightInfo = new ArrayList<>();
                // Name matching is exact and case-sensitive, the same as the uniqueness check
                // above.
                for (FlightHistoryInfo flightItem : pData) {
                    // check if matching record for this Airline
                    if (flightItem.airlineinfo.name.equals(airlineItem)) {
                        tmpFlightInfo.add(flightItem);
                    }
                }

                // sort the records for this Airline by date
                // and append it to the global List that will be returned
                sortedArray.addAll(sortByDateAscending(tmpFlightInfo));
            }
        }
        return sortedArray;
    }

    private List<FlightHistoryInfo> sortByDateAscending(List<FlightHistoryInfo> pFlightHistoryArray) {

        // Sorts the list in place and returns the same instance.
        if (pFlightHistoryArray.size() > 1) {
            // sort the results in ascending order based off departure/arrival
            // dates
            Collections.sort(pFlightHistoryArray, (itemA, itemB) -> {
                long a1;
                long a2;
                // The formatter is fetched on every comparison, so it is fetched many times for
                // each sort.
                DateTimeFormatter fmt = IceCalendarManager.getDateTimeFormatICS("M/d/yyyy h:mm:ss a");

                // to sort by departure
                if (isDeparture == true) {
                    DateTime dateTime1 = fmt.parseDateTime(itemA.estimatedRunwayDepartureDate);
                    DateTime dateTime2 = fmt.parseDateTime(itemB.estimatedRunwayDepartureDate);

                    // use each flight's estimated departure if available,
                    // otherwise its published departure date
                    a1 = dateTime1.getMillis() > 0 ? dateTime1.getMillis() : fmt.parseDateTime(itemA.publishedDepartureDate).getMillis();
                    a2 = dateTime2.getMillis() > 0 ? dateTime2.getMillis() : fmt.parseDateTime(itemB.publishedDepartureDate).getMillis();
                } else { // to sort by arrival

                    DateTime dateTime1 = fmt.parseDateTime(itemA.estimatedRunwayArrivalDate);
                    DateTime dateTime2 = fmt.parseDateTime(itemB.estimatedRunwayArrivalDate);

                    // use each flight's estimated arrival if available,
                    // otherwise its published arrival date
                    a1 = dateTime1.getMillis() > 0 ? dateTime1.getMillis() : fmt.parseDateTime(itemA.publishedArrivalDate).getMillis();
                    a2 = dateTime2.getMillis() > 0 ? dateTime2.getMillis() : fmt.parseDateTime(itemB.publishedArrivalDate).getMillis();
                }

                // Compares the longs directly rather than subtracting them, so a large gap cannot
                // overflow an int result.
                if (a1 < a2) {
                    return -1;
                }
                if (a1 > a2) {
                    return 1;
                }
                return 0;
            });

        }

        return pFlightHistoryArray;
    }

    private String calculateStatus(FlightHistoryInfo pFlightStatus, DateTimeFormatter dateTimeFormatter) {
        DateTime expectedTime;
        DateTime scheduledTime;
        // check for special status labels first landed or cancelled
        if (pFlightStatus.status.equals("Landed")) {
            return IceDescriptions.get("flightstats", "landedStatusLabel");
        }
        if (pFlightStatus.status.equals("Cancelled")) {
            return IceDescriptions.get("flightstats", "canceledStatusLabel");
        }

        // compare estimated time to scheduled time
        if (isDeparture == true) {
            // estimated departure
            expectedTime = dateTimeFormatter.parseDateTime(pFlightStatus.estimatedRunwayDepartureDate);
            // scheduled departure
            scheduledTime = dateTimeFormatter.parseDateTime(pFlightStatus.scheduledRunwayDepartureDate);
        } else {
            // arrival
            expectedTime = dateTimeFormatter.parseDateTime(pFlightStatus.estimatedRunwayArrivalDate);
            scheduledTime = dateTimeFormatter.parseDateTime(pFlightStatus.scheduledRunwayArrivalDate);
        }

        // A non-positive parsed time means no usable time, and the status becomes unknown.
        if (expectedTime.getMillis() > 0 && scheduledTime.getMillis() > 0) {
            // Milliseconds become seconds and then whole minutes, truncating toward zero; a 14 min
            // 59 s delay gives 14 minutes and counts as on time, while early flights give negative
            // values and are also on time.
            long minutesLate = (int) ((expectedTime.getMillis() - scheduledTime.getMillis()) / 1000);
            minutesLate /= 60;
            // The 15-minute limit must match calculateStatusDelayedTime and
            // calculateStatusIndicator so the label, delay text and color agree.
            if (minutesLate >= 15) {
                return IceDescriptions.get("flightstats", "delayedStatusLabel");
            } else {
                return IceDescriptions.get("flightstats", "onTimeStatusLabel");
            }
        } else {
            return IceDescriptions.get("flightstats", "unknownStatusLabel");
        }
    }

    private String calculateStatusDelayedTime(FlightHistoryInfo pFlightStatus, DateTimeFormatter dateTimeFormatter) {
        // Cancelled flights never show a delay; landed flights can still show one.
        if (pFlightStatus.status.equals("Cancelled") == false) {
            DateTime expectedTime;
            DateTime scheduledTime;

            // compare estimated time to scheduled time
            if (isDeparture == true) {
                // estimated departure
                expectedTime = dateTimeFormatter.parseDateTime(pFlightStatus.estimatedRunwayDepartureDate);
                // scheduled departure
                scheduledTime = dateTimeFormatter.parseDateTime(pFlightStatus.scheduledRunwayDepartureDate);
            } else {
                // arrival
                expectedTime = dateTimeFormatter.parseDateTime(pFlightStatus.estimatedRunwayArrivalDate);
                scheduledTime = dateTimeFormatter.parseDateTime(pFlightStatus.scheduledRunwayArrivalDate);
            }

            // determine how the flight has been delayed
            if (expectedTime.getMillis() > 0 && scheduledTime.getMillis() > 0) {
                long minutesLate = (int) ((expectedTime.getMillis() - scheduledTime.getMillis()) / 1000);
                minutesLate /= 60;
                if (minutesLate >= 15) {
                    // Produces HTML that is rendered in red by fromHtml, for example " (20 minutes
                    // late)".
                    return "<font color=#F00000> (" + IceNumberManager.formatNumber((int) minutesLate) + " " + IceDescriptions.get("flightstats", "minutesLateLabel") + ")</font>";
                }
            }
        }

        return null;
    }

    private Drawable calculateStatusIndicator(FlightHistoryInfo pFlightStatus, DateTimeFormatter dateTimeFormatter) {

        /*
         * Red = Delayed or Cancelled, Green = On time, Blue = Landed,
         * Gray = Unknown
         */
        DateTime expectedTime;
        DateTime scheduledTime;

        // check for special status labels first landed or cancelled
        if (pFlightStatus.status.equals("Landed")) {
            // Blue means Landed, Red means Cancelled or delayed 15 or more minutes, Green means on
            // time, and Gray means unknown.
            return mTheme.statusBlue(context);
        }
        if (pFlightStatus.status.equals("Cancelled")) {
            return mTheme.statusRed(context);
        }

        // compare estimated time to scheduled time
        if (isDeparture == true) {
            // estimated departure
            expectedTime = dateTimeFormatter.parseDateTime(pFlightStatus.estimatedRunwayDepartureDate);
            // scheduled departure
            scheduledTime = dateTimeFormatter.parseDateTime(pFlightStatus.scheduledRunwayDepartureDate);
        } else {
            // arrival
            expectedTime = dateTimeFormatter.parseDateTime(pFlightStatus.estimatedRunwayArrivalDate);
            scheduledTime = dateTimeFormatter.parseDateTime(pFlightStatus.scheduledRunwayArrivalDate);
        }

        if (expectedTime.getMillis() > 0 && scheduledTime.getMillis() > 0) {
            long minutesLate = (int) ((expectedTime.getMillis() - scheduledTime.getMillis()) / 1000);
            minutesLate /= 60;
            // Flight is normal Green
            if (minutesLate <= 0 || minutesLate < 15) {
                return mTheme.statusGreen(context);
            }
            return mTheme.statusRed(context);

        } else {
            return mTheme.statusGray(context);
        }

    }

    /**
     * Returns the raw date string, not a DateTime; the estimated time is preferred when it parses
     * to a positive value, otherwise the published time is used.
     */
    private String retreiveDisplayTime(FlightHistoryInfo pFlightHistoryResult, DateTimeFormatter dateTimeFormatter) {
        if (isDeparture == true) {
            // estimated departure
            DateTime actualDeparture = dateTimeFormatter.parseDateTime(pFlightHistoryResult.estimatedRunwayDepartureDate);
            // if estimated date is available
            if (actualDeparture.getMillis() > 0) {

                return pFlightHistoryResult.estimatedRunwayDepartureDate;
            }
            return pFlightHistoryResult.publishedDepartureDate;
        } else {// display arrival estimated vs published

            DateTime actualDeparture = dateTimeFormatter.parseDateTime(pFlightHistoryResult.estimatedRunwayArrivalDate);
            if (actualDeparture.getMillis() > 0) {
                return pFlightHistoryResult.estimatedRunwayArrivalDate;
            }
            return pFlightHistoryResult.publishedArrivalDate;
        }
    }

    // ----INNER CLASSES
    private static class HeaderHolder {
        /**
         * Shows the airline name taken from a dummy header record.
         */
        TextView header;
    }

    private static class ItemHolder {
        TextView location;
        TextView flightNumber;
        TextView time;
        TextView delayedTime;
        TextView status;
        ImageView statusIndicator;
        ImageView typeIndicator;

    }
}
