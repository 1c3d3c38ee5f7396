/*
 * Holds one section of a tour as serializable data: its place in the tour order, the
 * SiteSectionEntity it points to, an image and a name.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class TourSectionsEntity implements Serializable {
    /**
     * This section's position within its tour; it is 0 on a default-built entry until setOrder_num
     * is called.
     */
    private int order_num;
    private SiteSectionEntity site_section;
    private SquareImageEntity image;
    private String name;

    public TourSectionsEntity() {
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public SiteSectionEntity getSite_section() {
        return site_section;
    }

    public void setSite_section(SiteSectionEntity site_section) {
        this.site_section = site_section;
    }

    public void setImage(SquareImageEntity image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }
}
