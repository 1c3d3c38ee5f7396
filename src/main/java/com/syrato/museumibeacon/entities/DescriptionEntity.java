/*
 * Pairs a name with a description text. Both are plain strings that start null, and Serializable
 * lets the pair travel in a Bundle or Intent.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class DescriptionEntity implements Serializable {
    private String name;
    private String description;

    public DescriptionEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
