/*
 * Holds one step count as serializable data, filled field by field through setters after the
 * no-argument constructor. On a default-built row, steps and meters read 0 and every text field is
 * null.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

/**
 * A step count: a leaderboard row (with the walker's names) or a day of history (with its date).
 */
public class StepCounterEntity implements Serializable {
    private String first_name;
    private String last_name;
    private String display_name;
    private String email;
    /**
     * An int count, next to a float distance in meters; neither is derived from the other here.
     */
    private int steps;
    private float meters;
    /**
     * Kept as text exactly as given; nothing here parses it or checks its format.
     */
    private String date;

    public StepCounterEntity() {
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public float getMeters() {
        return meters;
    }

    public void setMeters(float meters) {
        this.meters = meters;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
