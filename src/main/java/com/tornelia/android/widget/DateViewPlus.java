/*
 * Text view that shows the current date or time, formatted with dateFormat in the set time zone,
 * in a font taken from the date_font attribute. While the view is attached to a window, a receiver
 * for minute ticks and time-zone changes and a language listener each call updateClock, and both
 * are removed on detach. mUpdating records whether they are registered, so repeated attach or
 * detach calls never register twice or unregister something that is not registered.
 */
package com.tornelia.android.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.global.domain.Language;
import com.tornelia.icedroidplus.core.global.utility.FontCacheKt;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;

import java.util.TimeZone;

/**
 * Date view that allows custom formatting and sets a custom font.
 */
public final class DateViewPlus extends TextViewPlus {
    public static final String TAG = "DateViewPlus";

    private Context mContext;

    /**
     * Empty until set; the attribute-based constructor replaces it with the date_format attribute,
     * which is null when that attribute is absent.
     */
    private String dateFormat = "";

    private boolean mUpdating = false;

    /**
     * The refresh is posted to run on this view's UI thread rather than inside the listener call.
     */
    private final Language.OnLanguageChangedListener languageChangedListener = () -> post(DateViewPlus.this::updateClock);

    private TimeZone timeZone;

    public DateViewPlus(Context context) {
        super(context);
        mContext = context;
    }

    public DateViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setCustomFont(context, attrs);
        setDateString(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUpdates(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setUpdates(false);
    }

    // simplified version of the (protected) android.view.View.getSuggestedMinimumWidth()
    @Override
    protected int getSuggestedMinimumWidth() {
        // Only the minimum width set on the view counts; the background's minimum width is left
        // out.
        return getMinimumWidth();
    }

    /**
     * Formats the current time in timeZone, which is null until setTimeZone is called, using
     * dateFormat.
     */
    public final void updateClock() {
        setText(IceCalendarManager.printHotelDateTimeForDisplay(IceCalendarManager.getInstance(timeZone), dateFormat));
    }

    /**
     * Takes effect at the next updateClock call, which comes from the next tick, a time-zone
     * change or a reattach.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    private void setUpdates(boolean update) {
        if (update != mUpdating) {
            mUpdating = update;
            if (update) {
                final IntentFilter filter = new IntentFilter();

                filter.addAction(Intent.ACTION_TIME_TICK);
                filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                // Registered on the stored context; ACTION_TIME_TICK is delivered only to
                // receivers registered in code, once a minute.
                mContext.registerReceiver(mIntentReceiver, filter, null, null);
                Language.addOnLanguageChangedListener(languageChangedListener);

                // Refreshes immediately, so the text is current before the first tick arrives.
                updateClock();
            } else {
                Language.removeOnLanguageChangedListener(languageChangedListener);
                mContext.unregisterReceiver(mIntentReceiver);
            }
        }
    }

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((Intent.ACTION_TIME_TICK.equals(action)) || (Intent.ACTION_TIMEZONE_CHANGED.equals(action))) {
                updateClock();
            }
        }
    };

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String customFont = a.getString(R.styleable.custom_attributes_date_font);
        setCustomFont(context, customFont);
        a.recycle();
    }

    @Override
    public void setCustomFont(Context context, String asset) {
        Typeface tf = FontCacheKt.getFontFromAssets(asset, context);
        setTypeface(tf);
    }

    public void setDateString(String dateString) {
        dateFormat = dateString;
    }

    public void setDateString(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom_attributes);
        String attr = a.getString(R.styleable.custom_attributes_date_format);
        dateFormat = attr;
        a.recycle();
    }
}
