/*
 * Maps day numbers 1 to 7, Monday first, to constants.
 */
package com.tornelia.icedroidplus.core.enums;

/**
 * Days as store menu times name them in their period; the values follow joda's getDayOfWeek.
 */
public enum DayOfWeek {
    MONDAY(1), TUESDAY(2), WEDNESDAY(3), THURSDAY(4), FRIDAY(5), SATURDAY(6), SUNDAY(7);

    private final int value;

    DayOfWeek(int value) {
        this.value = value;
    }

    public static DayOfWeek fromValue(int value) {
        // Scans the seven constants in order, so fromValue(7) gives SUNDAY, while 0 or 8 throws
        // IllegalArgumentException.
        for (DayOfWeek day : values()) {
            if (day.value == value) {
                return day;
            }
        }
        throw new IllegalArgumentException("No day " + value);
    }

    public String getName() {
        // Returns the constant's name, such as MONDAY.
        return name();
    }
}
