/*
 * Formats numbers with the locale from GlobalSettings and converts temperatures between the two
 * scales. Each call builds a fresh NumberFormat, so a locale change takes effect on the next call
 * and no formatter is shared between threads.
 */
package com.tornelia.icedroidplus.core.global.utility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class IceNumberManager {

    /*
     * CONSTANTS
     */
    public static final String TAG = "IceNumberManager";

    /*
     * HELPER METHODS
     */
    public static NumberFormat buildLocalizedNumberFormat() {
        return NumberFormat.getInstance(GlobalSettings.getInstance().getLocale());
    }

    /**
     * Returns the number with formatting suitable to the set locale
     */
    public static String formatNumber(long number) {
        return buildLocalizedNumberFormat().format(number);
    }

    public static String formatNumber(double number) {
        return buildLocalizedNumberFormat().format(number);
    }

    public static String formatNumber(int number) {
        return buildLocalizedNumberFormat().format(number);
    }


    public static String formatNumber(String number) {
        // Integer.parseInt throws NumberFormatException for text such as "1.5", "" or values
        // beyond the int range.
        return formatNumber(Integer.parseInt(number));
    }

    public static String formatNumber(long number, String forcedFormattingPattern) {
        NumberFormat nf = buildLocalizedNumberFormat();
        // The cast requires the locale's format to be a DecimalFormat, or a ClassCastException is
        // thrown.
        DecimalFormat df = (DecimalFormat) nf;
        // The pattern replaces the layout, but the separators stay localized, so "#,##0.00" with a
        // German locale turns 1234.5 into "1.234,50".
        df.applyPattern(forcedFormattingPattern);
        return df.format(number);
    }

    public static String formatNumber(double number, String forcedFormattingPattern) {
        NumberFormat nf = buildLocalizedNumberFormat();
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern(forcedFormattingPattern);
        return df.format(number);
    }

    /**
     * Returns the number with formatting suitable to the set locale
     */
    public static String formatNumber(String number, String forcedFormattingPattern) {
        int parsedInt = Integer.parseInt(number);
        NumberFormat nf = buildLocalizedNumberFormat();
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern(forcedFormattingPattern);
        return df.format(parsedInt);
    }


    /**
     * Returns the number with no special formatting in US locale
     */
    public static String convertToInternal(String number) {
        int parsedInt = Integer.parseInt(number);
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        // The US locale groups with commas, so "12345" becomes "12,345".
        return nf.format(parsedInt);
    }

    public static int convertCelsiusToFahrenheit(int value) {
        float val = (value * 9.0f / 5.f) + 32;
        // The cast truncates toward zero, so 37 becomes 98.6 and then 98; -40 maps to itself.
        return (int) val;
    }

    public static int convertFahrenheitToCelsius(int value) {
        float val = (value - 32) * 5.0f / 9.f;
        // Truncation again applies, so 100 becomes 37.77 and then 37, and 0 becomes -17.
        return (int) val;
    }
}
