package com.garrotor.advert.demographics;

import android.support.annotation.Nullable;

/**
 *  VWIncomeRange
 *
 *  Defines user income ranges. Used for targeting ad campaigns and contests.
 *  <p>
 *  You may set the income range which the user belongs to by yourself, or
 *  use {@link Demographics#setIncome(int)}. In most cases, the required set method to use is {@link Demographics#setIncome(int)}.
 */
public enum VWIncomeRange {
    /**
     * The lower bound is inclusive and the upper bound exclusive, so each boundary value belongs
     * to the higher range: 25000 falls in FROM_25K_TO_50K.
     */
    LESS_THAN_25K(0, 25000, "Less than 25K"),
    FROM_25K_TO_50K(25000, 50000, "25 to 50K"),
    FROM_50K_TO_75K(50000, 75000, "50 to 75K"),
    FROM_75K_TO_100K(75000, 100000, "75 to 100K"),
    FROM_100K_TO_150K(100000, 150000, "100 to 150K"),
    FROM_150K_TO_200K(150000, 200000, "150 to 200K"),
    OVER_200K(200000, Integer.MAX_VALUE, "Over 200K"),
    UNKNOWN(-1, -1, "Unknown");

    private int from;
    private int to;
    private String value;

    VWIncomeRange(int f, int t, String v) {
        from = f;
        to = t;
        value = v;
    }

    /**
     * Half-open test: 24999 gives LESS_THAN_25K and 200000 gives OVER_200K. Negative input and
     * Integer.MAX_VALUE match nothing and give UNKNOWN.
     */
    static VWIncomeRange getRangeForIncome(int income) {
        for (VWIncomeRange range : VWIncomeRange.values()) {
            if (income >= range.from && income < range.to) return range;
        }
        return VWIncomeRange.UNKNOWN;
    }

    /**
     * Exact match on the label. A null or unknown label gives UNKNOWN.
     */
    static VWIncomeRange getIncomeRangeForValue(@Nullable String val) {
        if (val != null) {
            for (VWIncomeRange range : VWIncomeRange.values()) {
                if (val.equals(range.value)) return range;
            }
            return VWIncomeRange.UNKNOWN;
        }
        else  return VWIncomeRange.UNKNOWN;
    }

    /**
     * DemographicsStore persists this label, so it must stay stable.
     */
    @Override
    public String toString() {
        return value;
    }
}
