package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The purpose of this class is to manage all operations involving DateTime
 */
public class IceCalendarManager {

    public static final String TAG = "IceCalendarManager";
    public static final Locale DEFAULT_LOCALE = Locale.US;

    /**
     * @return A new DateTime object with the hotel's time zone
     */
    public static DateTime getInstance() {
        // A new DateTime holds the current time in the hotel's zone.
        DateTime result = null;
        result = new DateTime(getDateTimeZone());
        return result;
    }

    /**
     * @return A new DateTime object with the specified time zone
     */
    public static DateTime getInstance(TimeZone t) {
        // A null time zone falls back to the hotel's zone.
        return t != null ? new DateTime(DateTimeZone.forTimeZone(t)) : getInstance();
    }

    public static DateTime getTrimmedInstance() {
        // Drops seconds and milliseconds, so 10:42:37.512 becomes 10:42:00.000.
        return getInstance().withSecondOfMinute(0).withMillisOfSecond(0);
    }

    /**
     * Get's the hotel's time zone
     */
    public static DateTimeZone getDateTimeZone() {
        DateTimeZone tz = null;

        try {
            // Joda rejects some java.util zones with IllegalArgumentException; in that case a
            // fixed zero-offset UTC zone without daylight time is used.
            tz = DateTimeZone.forTimeZone(getTimeZone());
        } catch (IllegalArgumentException e) {
            tz = DateTimeZone.forTimeZone(new TimeZone() {

                @Override
                public String getID() {
                    return "UTC";
                }

                @Override
                public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
                    return 0;
                }

                @Override
                public int getRawOffset() {
                    return 0;
                }

                @Override
                public boolean inDaylightTime(Date date) {
                    return false;
                }

                @Override
                public void setRawOffset(int offsetMillis) {

                }

                @Override
                public boolean useDaylightTime() {
                    return false;
                }

            });
        }

        return tz;
    }

    /**
     * @return The hotel's time zone
     */
    public static TimeZone getTimeZone() {
        TimeZone tz = null;

        // The zone ID is preferred; the offset string is used only when no ID is set, and the
        // device default only when neither is set.
        if (HotelInformation.getInstance().timeZone != null) {
            tz = TimeZone.getTimeZone(HotelInformation.getInstance().timeZone);
        } else if (HotelInformation.getInstance().timeZoneOffset != null) {
            tz = TimeZone.getTimeZone(HotelInformation.getInstance().timeZoneOffset);
            // The offset string is kept as the ID so the zone reports the same text the hotel
            // gave.
            tz.setID(HotelInformation.getInstance().timeZoneOffset);
        } else {
            tz = TimeZone.getDefault();
        }

        return tz;
    }

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return getSimpleDateFormat(pattern, GlobalSettings.getInstance().shouldEnableCLDR);
    }

    /**
     * @return SimpleDateFormat with the hotel's time zone
     */
    public static SimpleDateFormat getSimpleDateFormat(String pattern, boolean shouldEnableCLDR) {
        Locale locale = GlobalSettings.getInstance().getLocale();
        String format = pattern;
        if (shouldEnableCLDR) {
            // With CLDR on, the pattern acts as a skeleton and the locale picks field order and
            // separators, so the output may not match the pattern literally.
            format = DateFormat.getBestDateTimePattern(locale, pattern);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        // Formatting uses the hotel's zone, not the device's zone.
        sdf.setTimeZone(getTimeZone());
        return sdf;
    }

    public static DateTimeFormatter getDateTimeFormat(String pattern) {
        return getDateTimeFormatWithLocale(pattern);
    }

    public static DateTimeFormatter getDateTimeFormatICS(String pattern) {
        // Always uses the US locale, so text such as AM/PM markers parses the same whatever the
        // user's language.
        return DateTimeFormat.forPattern(pattern).withZone(getDateTimeZone()).withLocale(DEFAULT_LOCALE);
    }

    /**
     * @return DateTimeFormatter with the hotel's time zone and the current
     *         locale
     */
    public static DateTimeFormatter getDateTimeFormatWithLocale(String pattern) {
        return DateTimeFormat.forPattern(pattern).withZone(getDateTimeZone()).withLocale(
                GlobalSettings.getInstance().getLocale());
    }

    /**
     * Formats the DateTime object with the specified pattern and the hotel's
     * time zone
     */
    public static String printHotelDateTimeForDisplay(DateTime dateTime, String pattern) {
        SimpleDateFormat sdf = getSimpleDateFormat(pattern);
        Date date = dateTime.toDate();
        return sdf.format(date);
    }

    /**
     * Formats the DateTime object with the given SimpleDateFormat
     */
    public static String printDateTimeForDisplay(DateTime dateTime, SimpleDateFormat simpleDateFormat) {
        Date date = dateTime.toDate();
        return simpleDateFormat.format(date);
    }

    public static String printDateTimeForDisplay(DateTime dateTime, String pattern) {
        SimpleDateFormat sdf = getSimpleDateFormat(pattern);
        Date date = dateTime.toDate();
        return sdf.format(date);
    }

    /**
     * Converts an American-formatted am/pm string to the current locale for
     * display
     *
     * @return The localized am/pm marker for display
     */
    public static String printAmPmForDisplay(String amPmString) {
        String pattern = "a";
        // The input is parsed as a US marker, then printed with the user's locale.
        DateTimeFormatter f = DateTimeFormat.forPattern(pattern).withLocale(DEFAULT_LOCALE);
        DateTime result = f.parseDateTime(amPmString);
        f = f.withLocale(GlobalSettings.getInstance().getLocale());
        return f.print(result);
    }

    /**
     * Returns the short date in the current hotel's time zone
     */
    public static String printDateWithLocale(DateTime dateTime) {
        java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT,
                GlobalSettings.getInstance().getLocale());
        df.setTimeZone(getTimeZone());
        return df.format(dateTime.toDate());
    }

    /**
     * Returns the short date in the current hotel's time zone
     */
    public static String printDateWithLocale(String dateTimeString, String pattern) {
        DateTime result;
        try {
            DateTimeFormatter f = getDateTimeFormatICS(pattern);
            result = f.parseDateTime(dateTimeString);
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse date", e);
            // A parse failure is logged and an empty string is returned instead of throwing.
            return "";
        }
        return printDateWithLocale(result);
    }

    /**
     * Returns the specified format in the current hotel's time zone
     */
    public static String printTimeWithLocale(DateTime dateTime, String pattern) {
        SimpleDateFormat df = getSimpleDateFormat(pattern);
        return df.format(dateTime.toDate());
    }

    /**
     * Returns the date and time in the current hotel's time zone
     */
    public static String printDateTimeWithLocale(Context context, DateTime dateTime) {
        // CLDR is forced on here, so the day-month-year skeleton is reordered for the locale.
        SimpleDateFormat sdf = is24h(context) ? getSimpleDateFormat("dd/MM/yy " + "H:mm", true)
                : getSimpleDateFormat("dd/MM/yy " + "h:mm a", true);
        String dateTimeString = sdf.format(dateTime.toDate());
        return dateTimeString;
    }

    /**
     * Returns the specified format in the current hotel's time zone
     *
     * @return Example: 8:40 am
     */
    public static String printTimeWithLocale(Context context, DateTime dateTime) {
        String timeString;
        boolean is24Hour = is24h(context);
        String pattern = null;
        if (is24Hour) {
            // A format from the descriptions overrides the default; if it is empty or invalid, the
            // H:mm or h:mm a fallback below is used.
            pattern = IceDescriptions.get("dateTimeFormat", "timeFormat24");
        } else {
            pattern = IceDescriptions.get("dateTimeFormat", "timeFormat12");
        }
        if (!TextUtils.isEmpty(pattern)) {
            try {
                // CLDR is off so the configured pattern is used exactly as written.
                SimpleDateFormat sdf = getSimpleDateFormat(pattern, false);
                return sdf.format(dateTime.toDate());
            } catch (Exception e) {
                IceLogger.e(TAG, "Invalid time format", e);
            }
        }

        if (is24Hour) {
            SimpleDateFormat df = getSimpleDateFormat("H:mm");
            timeString = df.format(dateTime.toDate());

        } else {
            SimpleDateFormat df = getSimpleDateFormat("h:mm a");
            timeString = df.format(dateTime.toDate());
        }
        return timeString;
    }

    /**
     * Returns the specified format in the current hotel's time zone
     *
     * @return Example: 8:40 am
     */
    public static String printTimeWithLocale(Context context, String dateTimeString) {
        DateTime result;
        try {
            // The input must be a US-locale 12-hour time such as "8:40 AM"; anything else returns
            // an empty string.
            DateTimeFormatter f = getDateTimeFormatICS("h:mm a");
            result = f.parseDateTime(dateTimeString);
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse date", e);
            return "";
        }

        return printTimeWithLocale(context, result);
    }

    /**
     * Returns the specified format in the current hotel's time zone
     */
    public static String printDateTimeWithLocale(DateTime dateTime, String formatPattern) {
        SimpleDateFormat sdf = getSimpleDateFormat(formatPattern);
        String dateTimeString = sdf.format(dateTime.toDate());
        return dateTimeString;
    }

    /**
     * Returns the specified time in the hotel's time zone in this format:
     * yyyy-MM-dd h:mm:ss:S a Z
     */
    public static String printDateTime(DateTime dateTime) {
        // Always US locale, so the output is the same on every device; only the zone follows the
        // hotel.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd h:mm:ss:S a Z", DEFAULT_LOCALE);
        sdf.setTimeZone(getTimeZone());
        String dateString = sdf.format(dateTime.toDate());
        return dateString;
    }

    /**
     * Returns the specified time in the current hotel's time zone
     *
     * @return A formatted date and time. Use SimpleDateFormat format
     */
    public static String printDateTime(DateTime dateTime, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, DEFAULT_LOCALE);
        sdf.setTimeZone(getTimeZone());

        String dateTimeString = sdf.format(dateTime.toDate());
        return dateTimeString;
    }

    /**
     * Parses the epoch milliseconds between the parentheses of a JSON date such
     * as "/Date(1379071200000)/"; returns the current time if parsing fails
     */
    public static DateTime parseDateTime(String dateTime) {
        DateTime result = null;
        try {
            // The text between the first "(" and ")" is read as epoch millis; a missing paren,
            // null input or a non-number all end in the current time.
            long unixTime = Long.parseLong(dateTime.substring(dateTime.indexOf("(") + 1, dateTime.indexOf(")")));
            result = Instant.ofEpochMilli(unixTime).toDateTime(getDateTimeZone());
        } catch (Exception e) {
            result = getInstance();
        }

        return result;
    }

    public static boolean is24h(Context context) {
        // Sets the global context as a side effect before reading the 12/24-hour setting.
        GlobalSettings.getInstance().setContext(context);
        return GlobalSettings.getInstance().is24Hour();
    }
}
