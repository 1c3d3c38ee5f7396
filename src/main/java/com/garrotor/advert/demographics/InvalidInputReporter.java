/*
 * Turns each kind of rejected demographics input into a debug message through AdLog.d. Every
 * method here only logs: none throws or changes state. Demographics and VWDateComponents call them
 * after they have already judged a value invalid, and then apply their own fallback, such as
 * storing -1 or marking the date invalid.
 */
package com.garrotor.advert.demographics;

import android.annotation.SuppressLint;

import com.garrotor.advert.AdLog;

import java.util.Calendar;

/**
 *  InvalidInputReporter
 *
 *  Makes sure invalid input to the Demographics API gets reported to the client app using AdLog.d
 */
class InvalidInputReporter {

    /**
     * The upper bound in the message is read from the passed calendar, which VWDateComponents sets
     * to the current date before calling, so the text names this year.
     */
    @SuppressLint("WrongConstant")
    static void reportInvalidYear(Calendar calendar, int year) {
        AdLog.d("An invalid year (" + String.valueOf(year)
                + ") has been set. Please set a valid year between 1900 and " + String.valueOf(calendar.get(Calendar.YEAR)) + ".");
    }

    static void reportInvalidMonth(int month) {
        AdLog.d("An invalid month (" + String.valueOf(month)
                + ") has been set. Please set a valid month between 1 and 12.");
    }

    /**
     * month is the caller's 1 to 12 value, not Calendar's zero-based one.
     */
    static void reportInvalidDay(int day, int month) {
        AdLog.d("An invalid day (" + String.valueOf(day)
                + ") has been set. Please set a valid day for the given month (" + String.valueOf(month) + ").");
    }

    static void reportAgeUnder13() {
        AdLog.d("An age under 13 has been set. The Sample AdSDK cannot collect or store information for user\u2019s under 13. " +
                "The demographics object will not be saved.");
    }

    static void reportInvalidAge(int age) {
        AdLog.d("An invalid age (" + String.valueOf(age) + ") has been set.");
    }

    static void reportInvalidIncome(int income) {
        AdLog.d("An invalid income (" + String.valueOf(income) + ") has been set.");
    }
}
