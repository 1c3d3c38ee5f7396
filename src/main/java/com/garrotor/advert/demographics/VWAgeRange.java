package com.garrotor.advert.demographics;

import android.support.annotation.Nullable;

/**
 *  VWAgeRange
 *
 *  Defines ranges of ages. Used for targeting ad campaigns and contests.
 *  <p>
 *  You may set the age range which the user belongs to by yourself, or use {@link Demographics#setAge(int)}. In most cases, the required input
 *  to the SDK will be the specific age. This method will automatically compute the appropriate range.
 */
public enum VWAgeRange {
    /**
     * Bounds are inclusive at both ends and leave no gaps from 0 upward. UNKNOWN matches only -1
     * itself.
     */
    UNDER_13(0, 12, "Under 13"),
    FROM_13_TO_17(13, 17, "13 to 17"),
    FROM_18_TO_24(18, 24, "18 to 24"),
    FROM_25_TO_34(25, 34, "25 to 34"),
    FROM_35_TO_44(35, 44, "35 to 44"),
    FROM_45_TO_54(45, 54, "45 to 54"),
    FROM_55_TO_64(55, 64, "55 to 64"),
    FROM_65_AND_OVER(65, Integer.MAX_VALUE, "65 and Over"),
    UNKNOWN(-1, -1, "Unknown");

    private int from;
    private int to;
    private String value;

    VWAgeRange(int f, int t, String v) {
        from = f;
        to = t;
        value = v;
    }

    /**
     * Returns the first range that holds the age: 12 gives UNDER_13, 13 gives FROM_13_TO_17, and
     * any negative age gives UNKNOWN.
     */
    static VWAgeRange getRangeForAge(int age) {
        for (VWAgeRange range : VWAgeRange.values()) {
            if (age >= range.from && age <= range.to) return range;
        }
        return VWAgeRange.UNKNOWN;
    }

    /**
     * Exact, case-sensitive match on the label that toString returns. A null or unmatched label
     * gives UNKNOWN.
     */
    static VWAgeRange getAgeRangeForValue(@Nullable String val) {
        if (val != null) {
            for (VWAgeRange range : VWAgeRange.values()) {
                if (val.equals(range.value)) return range;
            }
            return VWAgeRange.UNKNOWN;
        }
        else  return VWAgeRange.UNKNOWN;
    }

    /**
     * DemographicsStore saves this label and reads it back, so renaming a label makes ranges saved
     * earlier load as UNKNOWN.
     */
    @Override
    public String toString() {
        return value;
    }
}
