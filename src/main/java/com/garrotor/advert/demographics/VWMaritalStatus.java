/*
 * Lists marital status categories, each with a label that toString returns and DemographicsStore
 * saves. getMaritalStatusForValue maps the label back when loading.
 */
package com.garrotor.advert.demographics;

import android.support.annotation.Nullable;

/**
 * VWMaritalStatus
 *
 * Defines categories of the user's marital status.
 */
public enum VWMaritalStatus {
    DIVORCED("Divorced"),
    MARRIED("Married"),
    NEVER_MARRIED("Never Married"),
    SEPARATED("Separated"),
    WIDOWED("Widowed"),
    UNKNOWN("Unknown");

    private String value;

    VWMaritalStatus(String val) {
        value = val;
    }

    /**
     * Compares against labels such as "Never Married", not constant names, so "NEVER_MARRIED",
     * null or unmatched text all return UNKNOWN.
     */
    static VWMaritalStatus getMaritalStatusForValue(@Nullable String val) {
        if (val != null) {
            for (VWMaritalStatus education : VWMaritalStatus.values()) {
                if (val.equals(education.value)) return education;
            }
            return VWMaritalStatus.UNKNOWN;
        }
        else  return VWMaritalStatus.UNKNOWN;
    }

    @Override
    public String toString() {
        return value;
    }
}
