/*
 * Holds one start time and one end time of a zoo event as serializable long values; both read 0 on
 * a default-built entry until their setters run.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

/**
 * Dates are in milliseconds.
 */
public class ZooEventTimeEntity implements Serializable {
    private long start_date;
    private long end_date;

    public ZooEventTimeEntity() {
    }

    public long getStart_date() {
        return start_date;
    }

    public void setStart_date(long start_date) {
        this.start_date = start_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }
}
