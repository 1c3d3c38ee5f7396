/*
 * Lists ethnicity categories, each with a label that toString returns and DemographicsStore saves.
 * getEthnicityForValue reverses that mapping.
 */
package com.garrotor.advert.demographics;

import android.support.annotation.Nullable;

/**
 *  VWEthnicity
 *
 *  Defines categories of user ethnicities. Used for targeting ad campaigns and contests.
 */
public enum VWEthnicity {
    AFRICAN("African"),
    ASIAN("Asian"),
    EUROPEAN("European"),
    HISPANIC("Hispanic"),
    UNKNOWN("Unknown");

    private String value;

    VWEthnicity(String val) {
        value = val;
    }

    /**
     * Compares against the labels, not the constant names, so "ASIAN" returns UNKNOWN, as do null
     * and any unmatched text.
     */
    static VWEthnicity getEthnicityForValue(@Nullable String val) {
        if (val != null) {
            for (VWEthnicity ethnicity : VWEthnicity.values()) {
                if (val.equals(ethnicity.value)) return ethnicity;
            }
            return VWEthnicity.UNKNOWN;
        }
        else  return VWEthnicity.UNKNOWN;
    }

    @Override
    public String toString() {
        return value;
    }
}
