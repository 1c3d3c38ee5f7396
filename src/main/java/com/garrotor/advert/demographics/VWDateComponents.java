package com.garrotor.advert.demographics;

import android.annotation.SuppressLint;
import android.support.annotation.VisibleForTesting;

import java.util.Calendar;

/**
 * Wrapper utility class used for setting the user's age ({@link Demographics#setAgeFromDate(VWDateComponents)}.
 *
 * The year is mandatory (see {@link VWDateComponents#VWDateComponents(int)},
 * the month and day-of-the-month parameters are optional.
 */
@SuppressLint("WrongConstant")
public class VWDateComponents {

    private Calendar calendar; //Calendar wraps a date and time - in this case the user's birthday
    private boolean invalid; //whether an invalid user birthday date was supplied to this class

    /**
     * Creates a new date components object. The month parameter is optional (see {@link VWDateComponents#VWDateComponents(int)}).
     *
     * @param year
     * The year of the user's birthday.
     * @param month
     * The month of the year of the user's birthday.
     */
    public VWDateComponents(int year, int month) {
        // -999 means the part was not given. The three-argument constructor replaces it with
        // December or with the month's last day.
        this(year, month, -999);
    }

    /**
     * Creates a new date components object.
     *
     * @param year
     * The year of the user's birthday.
     * @param month
     * The month of the year of the user's birthday. By default December is used.
     * @param dayOfMonth
     * The day of the month of the user's birthday. By default the last day of the month is used.
     */
    public VWDateComponents(int year, int month, int dayOfMonth) {
        invalid = false;

        // The current year is the upper bound, so a birth year equal to this year is accepted.
        calendar = currentCalendar();

        // the user's year of birth must be between 1900 and the current year.
        if ((year < 1900) || (year > calendar.get(Calendar.YEAR))) {
            invalid = true;
            InvalidInputReporter.reportInvalidYear(calendar, year);
            // The calendar is left at today, and invalid makes computeAge return -1.
            return;
        }

        // start from the first day so that changing year and month does not roll over into the next month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);

        //month of year must be between 1-12 - unless month's default value has been used
        if (month == -999) {
            // A year-only date defaults to the last day of December.
            month = 12;
        }
        else if ((month < 1) || (month > 12)) {
            invalid = true;
            InvalidInputReporter.reportInvalidMonth(month);
        }
        // Calendar months are zero-based, so 1 to 12 becomes 0 to 11. An out-of-range month is
        // still applied, but invalid is already set.
        calendar.set(Calendar.MONTH, month - 1);

        //day of month must be in range of specified year and month
        if (dayOfMonth == -999) {
            // Read after the year and month are set, so a leap-year February gives 29 and other
            // Februaries give 28.
            dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        else if (dayOfMonth == 29
                && calendar.get(Calendar.MONTH) == 1
                && calendar.getMaximum(Calendar.DAY_OF_MONTH) == 28) { //Leap year hack
            invalid = true;
            InvalidInputReporter.reportInvalidDay( dayOfMonth, month);
            return;
        }
        else if ((dayOfMonth < 1) || (dayOfMonth > calendar.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            invalid = true;
            InvalidInputReporter.reportInvalidDay( dayOfMonth, month);
            return;
        }

        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * Creates a new date components object. The month and day-of-the-month parameters are optional
     * (see {@link VWDateComponents#VWDateComponents(int)}).
     *
     * @param year
     * The year of the user's birthday.
     */
    public VWDateComponents(int year) throws IllegalArgumentException {
        this(year, -999, -999);
    }

    /**
     * Calculate the user's age according to the date given.
     *
     * @return the age calculated from the date given, or -1 if the date is invalid.
     */
    int computeAge() {
        if (invalid) {
            return -1;
        }
        int age;
        Calendar today = currentCalendar();

        // Starts from the difference in years and subtracts one if this year's birthday is still
        // ahead. Born on month index 5, day 10, with today on month index 5, day 9, gives the
        // difference minus one.
        age = today.get(Calendar.YEAR) - calendar.get(Calendar.YEAR);

        int month = today.get(Calendar.MONTH);
        int birthMonth = calendar.get(Calendar.MONTH);

        // if birth month is after current month naturally not reached age
        if (birthMonth > month) {
            age--;
        } else if (month == birthMonth) { // otherwise if same month, check the day
            int day = today.get(Calendar.DAY_OF_MONTH);

            int birthDay = calendar.get(Calendar.DAY_OF_MONTH);

            if (birthDay > day) { // if current is smaller then not reached age
                age--;
            }
        }

        return age;
    }

    /**
     * Tests override this to fix "today". Both the constructor and computeAge read it.
     */
    @VisibleForTesting
    Calendar currentCalendar() {
        return Calendar.getInstance();
    }
}
