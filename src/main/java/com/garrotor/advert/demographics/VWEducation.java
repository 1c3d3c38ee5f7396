/*
 * Lists education categories, each paired with a display label. toString returns the label, and
 * DemographicsStore saves that label. getEducationForValue maps a label back to its constant.
 */
package com.garrotor.advert.demographics;

import android.support.annotation.Nullable;

/**
 *  VWEducation
 *
 *  Defines categories of educational background.
 */
public enum VWEducation {
    NONE("None"),
    HIGH_SCHOOL("High School"),
    SOME_COLLEGE("Some College"),
    POST_SECONDARY("Post Secondary"),
    ASSOCIATE("Associate"),
    BACHELORS("Bachelors"),
    MASTERS("Masters"),
    DOCTORATE("Doctorate"),
    UNKNOWN("Unknown");

    private String value;

    VWEducation(String val) {
        value = val;
    }

    /**
     * Matching is exact and case-sensitive, so "high school" or null gives UNKNOWN. Renaming a
     * label would make stored values load as UNKNOWN.
     */
    static VWEducation getEducationForValue(@Nullable String val) {
        if (val != null) {
            for (VWEducation education : VWEducation.values()) {
                if (val.equals(education.value)) return education;
            }
            return VWEducation.UNKNOWN;
        }
        else  return VWEducation.UNKNOWN;
    }

    @Override
    public String toString() {
        return value;
    }
}
