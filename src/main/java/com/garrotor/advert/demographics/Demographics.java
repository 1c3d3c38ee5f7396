package com.garrotor.advert.demographics;

import android.support.v4.util.Pair;

import java.util.ArrayList;

/**
 * Demographics object that defines all the user's demographic data.
 * <p>
 * To set the user's age you may use one of the following:
 * 1) {@link #setAge(int)} - if age is available in existing data of the user.
 * 2) {@link #setAgeFromDate(VWDateComponents)} - if the user can insert birthday information by himself in any kind of situation.
 * 3) {@link #setAgeRange(VWAgeRange)} - If only the age range of the user is known.
 * <br>
 *
 * To set the user's income you may use one of the following: <br>
 * 1) {@link #setIncome(int)} - if income is available in existing data of the user.<br>
 * 2) {@link #setIncomeRange(VWIncomeRange)} - if you have the user's income range.<br>
 */
public class Demographics {
    /**
     * -1 and UNKNOWN mean "not set". DemographicsStore writes no field that holds one of these
     * values.
     */
    private int age = -1;
    private VWAgeRange ageRange = VWAgeRange.UNKNOWN;
    private int income = -1;
    private VWIncomeRange incomeRange = VWIncomeRange.UNKNOWN;
    private VWGender gender = VWGender.UNKNOWN;
    private VWEthnicity ethnicity = VWEthnicity.UNKNOWN;
    private VWEducation education = VWEducation.UNKNOWN;
    private VWMaritalStatus maritalStatus = VWMaritalStatus.UNKNOWN;

    // extras object - keys & values for additional fields.
    private ArrayList<Pair<String, String>> extras = new ArrayList<>();

    /**
     * Set the user's age. If a non-positive age is provided, the age is set to -1.
     *
     * @param age The user's age in years.
     */
    public void setAge(int age) {
        // Set the age range
        if (age>0) {
            // Only positive ages are kept. Zero and negatives are stored as -1 and logged.
            this.age = age;
        } else {
            this.age = -1;
            InvalidInputReporter.reportInvalidAge(age);
        }

        // Uses the argument, not the stored age. Age 0 gives UNDER_13 while age stays -1, and
        // negatives give UNKNOWN. Unlike setAgeRange and setAgeFromDate, this method makes no
        // under-13 report.
        this.ageRange = VWAgeRange.getRangeForAge(age);
    }

    /**
     * Set the user's age range. Use this method if you have the user's age range but not the actual age.
     * If the age range is under 13 it is reported as invalid input.
     *
     * @param ageRange The user's age range.
     */
    public void setAgeRange(VWAgeRange ageRange) {
        // The exact age is cleared so it cannot disagree with the new range.
        this.ageRange = ageRange;
        this.age = -1;
        checkAgeRestriction();
    }

    /**
     * Calculates the user's age based what is provided in dateComponents and set it as the user's age.
     * Month and day are optional.
     * If month or day are not included the default values are used.
     * If an invalid year/month/day was given the age is set to -1.
     * If age is under 13 it is reported as invalid input.
     *
     * @param dateComponents The components of the user's birthday.
     */
    public void setAgeFromDate(VWDateComponents dateComponents) {
        // calculate the user's age
        age = dateComponents.computeAge();

        // Set the age range
        ageRange = VWAgeRange.getRangeForAge(age);
        // An invalid date yields age -1 and range UNKNOWN. isAdult treats UNKNOWN as adult, so
        // nothing is reported.
        checkAgeRestriction();
    }

    /**
     * Set the user's ethnicity.
     *
     * @param ethnicity The user's ethnicity.
     */
    public void setEthnicity(VWEthnicity ethnicity) {
        this.ethnicity = ethnicity;
    }

    /**
     * Set the user's gender.
     *
     * @param gender The user's gender.
     */
    public void setGender(VWGender gender) {
        this.gender = gender;
    }

    /**
     * Set the user income. If a non-positive income is provided, the income is set to -1.
     *
     * @param income The user's income.
     */
    public void setIncome(int income) {
        if(income>0) {
            this.income = income;
        } else {
            this.income = -1;
            InvalidInputReporter.reportInvalidIncome(income);
        }

        // Uses the argument as well. Zero and negatives give UNKNOWN, and positive values follow
        // the half-open ranges of VWIncomeRange.
        this.incomeRange = VWIncomeRange.getRangeForIncome(income);
    }

    /**
     * Set the user's income range. Use this method if you have the user's income range but not the actual income.
     *
     * @param incomeRange The user's income range.
     */
    public void setIncomeRange(VWIncomeRange incomeRange) {
        this.incomeRange = incomeRange;
        // The exact income is cleared so it cannot disagree with the new range.
        income = -1;
    }

    /**
     * Set user's marital status.
     *
     * @param maritalStatus The user's marital status.
     */
    public void setMaritalStatus(VWMaritalStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    /**
     * Set user's education background.
     *
     * @param education The user's education background.
     */
    public void setEducation(VWEducation education) {
        this.education = education;
    }

    /**
     * Set custom key-value pair.
     *
     * @param key The key of an extra object.
     * @param value The value of an extra object.
     */
    public void addExtra(String key, String value){
        // Appends without checking for an existing key, so duplicate keys are kept in insertion
        // order and saved that way.
        extras.add(new Pair<>(key, value));
    }

    /**
     *
     * @return The user's age in years or -1 if not set.
     */
    public int getAge() {
        return this.age;
    }

    /**
     *
     * @return The user's age range or VWAgeRange.UNKNOWN if not set.
     */
    public VWAgeRange getAgeRange() {
        return this.ageRange;
    }

    /**
     *
     * @return The user's income or -1 if not set.
     */
    public int getIncome() {
        return this.income;
    }

    /**
     *
     * @return The user's income range or VWIncomeRange.UNKNOWN if not set.
     */
    public VWIncomeRange getIncomeRange() {
        return this.incomeRange;
    }

    /**
     *
     * @return The user's ethnicity or VWEthnicity.UNKNOWN if not set.
     */
    public VWEthnicity getEthnicity() {
        return this.ethnicity;
    }

    /**
     *
     * @return The user's gender or VWGender.UNKNOWN if not set.
     */
    public VWGender getGender() {
        return this.gender;
    }

    /**
     *
     * @return The user's education background or VWEducation.UNKNOWN if not set.
     */
    public VWEducation getEducation() {
        return this.education;
    }

    /**
     *
     * @return The user's marital status or VWMaritalStatus.UNKNOWN if not set.
     */
    public VWMaritalStatus getMaritalStatus() {
        return this.maritalStatus;
    }

    /**
     *
     * @return The extras key-pair array.
     */
    public ArrayList<Pair<String, String>> getExtras(){
        // Returns the live list, so changes the caller makes show up here and in the next save.
        return extras;
    }

    /** For internal use only. a setter for the extras array. */
    void setExtras(ArrayList<Pair<String, String>> extras){
        // Replaces the list without copying. DemographicsStore.load passes an empty list when
        // nothing readable is stored.
        this.extras = extras;
    }

    /**
     * Check if the user's age as under 13 and report it as invalid input if needed.
     */
    private void checkAgeRestriction() {
        if (!isAdult()) {
            InvalidInputReporter.reportAgeUnder13();
        }
    }

    /**
     * Check if the user's age is over or equal to 13.
     *
     * @return True if the user is not considered a child. Otherwise, false.
     */
    public boolean isAdult() {
        // Only UNDER_13 counts as a child. UNKNOWN and every other range count as adult.
        return (this.getAgeRange() != VWAgeRange.UNDER_13);
    }


    /**
     * @param age Sets the user's age without updating the age range or reporting invalid input.
     *            Used internally to restore the age from local storage.
     */
    void restoreAge(int age) {
        // Leaves ageRange untouched because load restores the saved range before calling this. A
        // non-positive value leaves age as it was.
        if (age>0) {
            this.age = age;
        }
    }

}
