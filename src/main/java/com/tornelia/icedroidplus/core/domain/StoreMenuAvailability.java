package com.tornelia.icedroidplus.core.domain;

import org.joda.time.DateTime;

/**
 * Stores the menu time and the day for an item availability check.
 */
public class StoreMenuAvailability {
    /// The menu time used for this availability check.
    public final StoreMenuTime mStoreMenuTime;
    /// The currently selected day for the availability check.
    public final DateTime mDay;

    /**
     * Constructs the menu availability object.
     *
     * @param storeMenuTime The currently selected store menu time.
     * @param dateTime      The currently selected calendar day.
     */
    public StoreMenuAvailability(StoreMenuTime storeMenuTime, DateTime dateTime) {
        // Both values are stored as given; nulls are accepted.
        mStoreMenuTime = storeMenuTime;
        mDay = dateTime;
    }
}
