/*
 * Holds one zoo history entry as serializable data: a date as text and a description, both filled
 * through setters.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class ZooHistoryEntity implements Serializable {
    private String date;
    private String description;

    public ZooHistoryEntity() {
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
