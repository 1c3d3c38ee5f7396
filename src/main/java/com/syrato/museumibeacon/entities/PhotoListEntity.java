package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a list of photos in a Bundle. Serializing it requires the list and its PhotoEntity
 * elements to be serializable.
 */
public class PhotoListEntity implements Serializable {
    private List<PhotoEntity> list;

    public PhotoListEntity(List<PhotoEntity> list) {
        this.list = list;
    }

    public List<PhotoEntity> getList() {
        return list;
    }
}
