/*
 * Holds a serializable map from Long ids to Double distances, with thin wrappers that read and
 * write that single HashMap.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DistanceEntity implements Serializable {

    private Map<Long, Double> distance;

    public DistanceEntity() {
        distance = new HashMap<>();
    }

    public int size() {
        return distance.size();
    }

    /**
     * Returns the live map, so changes made by the caller show here; setDistances swaps in a
     * different map.
     */
    public Map<Long, Double> getDistances() {
        return distance;
    }

    public Set<Long> keySet() {
        return distance.keySet();
    }

    public Double getDistance(Long id) {
        return distance.get(id);
    }

    public void setDistances(Map<Long, Double> distance) {
        this.distance = distance;
    }

    public void addDistance(final Long id, final Double val) {
        distance.put(id, val);
    }

    @Override
    public String toString() {
        String res = "";
        for (Long id : distance.keySet()) {
            if (res.length() > 0) res = res + ", ";
            res = res + "{" + id + ", " + String.valueOf(distance.get(id)) + "}";
        }
        return "DistanceEntity{" + res + "}";
    }

}
