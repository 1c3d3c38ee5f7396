/*
 * Holds one day's opening hours: a day number plus start and end times kept as text, written only
 * through setters.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class DayEntity implements Serializable {
    private int day;
    private String end_time;
    private String start_time;

    public DayEntity() {
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
