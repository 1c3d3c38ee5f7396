/*
 * Lists gender categories, each with a label that toString returns and DemographicsStore saves.
 * getGenderForValue turns a saved label back into a constant.
 */
package com.garrotor.advert.demographics;

import android.support.annotation.Nullable;

/**
 *  VWGender
 *
 *  Defines user gender categories.
 */
public enum VWGender {
    FEMALE("Female"),
    MALE("Male"),
    OTHER("Other"),
    UNKNOWN("Unknown");
    public static final String AD_CELL_KEY = "gender";

    private String value;

    VWGender(String val) {
        value = val;
    }

    /**
     * Matching is exact, so "female" or null returns UNKNOWN rather than FEMALE.
     */
    static VWGender getGenderForValue(@Nullable String val) {
        if (val != null) {
            for (VWGender gender : VWGender.values()) {
                if (val.equals(gender.value)) return gender;
            }
            return VWGender.UNKNOWN;
        }
        else  return VWGender.UNKNOWN;
    }

    @Override
    public String toString() {
        return value;
    }
}
