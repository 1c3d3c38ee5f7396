/*
 * Holds one tour: its name and id, display order, purchase and self-guide flags, item count, cost,
 * location and duration text, starting coordinates, images, items, sections and owning site
 * section. Implements Serializable, so the SiteSectionEntity and the lists it refers to are
 * written out with it.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class TourEntity implements Serializable  {
    public static final String BUNDLE_KEY = "Tour_entity";
    private int id;
    private String name;
    private int order_num;
    private boolean in_app_purchase;
    private boolean self_guides;
    /**
     * Kept separately from tourItemEntities; nothing here keeps the count in step with that list.
     */
    private int tour_items_count;
    private String cost;
    private String location;
    private String duration;
    private boolean nearby_tour;
    private String description;
    private int starting_x_point;
    private int starting_y_point;
    private ArrayList<ResourceEntity> images;
    private ArrayList<TourItemEntity> tourItemEntities;
    private SiteSectionEntity siteSectionEntity;


    public SiteSectionEntity getSiteSectionEntity() {
        return siteSectionEntity;
    }

    public void setSiteSectionEntity(SiteSectionEntity siteSectionEntity) {
        this.siteSectionEntity = siteSectionEntity;
    }

    public ArrayList<TourItemEntity> getTourItemEntities() {
        return tourItemEntities;
    }

    public void setTourItemEntities(ArrayList<TourItemEntity> tourItemEntities) {
        this.tourItemEntities = tourItemEntities;
    }

    /**
     * Leaves id at 0 and all lists and references null.
     */
    public TourEntity(){

    }

    /**
     * Sets id to -1, so a tour built from a name alone has a different id from the no-arg
     * constructor's 0.
     */
    public TourEntity(String name){
        this.name = name;
        this.id = -1;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<ResourceEntity> getImages() {
        return images;
    }

    public void setImages(ArrayList<ResourceEntity> images) {
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public boolean isIn_app_purchase() {
        return in_app_purchase;
    }

    public void setIn_app_purchase(boolean in_app_purchase) {
        this.in_app_purchase = in_app_purchase;
    }

    public boolean isSelf_guides() {
        return self_guides;
    }

    public void setSelf_guides(boolean self_guides) {
        this.self_guides = self_guides;
    }

    public int getTour_items_count() {
        return tour_items_count;
    }

    public void setTour_items_count(int tour_items_count) {
        this.tour_items_count = tour_items_count;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getLocation() {
        return location;
    }

    /**
     * The parameter is named starting_location, but it sets the location field that getLocation
     * returns.
     */
    public void setLocation(String starting_location) {
        this.location = starting_location;
    }

    public int getStarting_x_point() {
        return starting_x_point;
    }

    public void setStarting_x_point(int starting_x_point) {
        this.starting_x_point = starting_x_point;
    }

    public int getStarting_y_point() {
        return starting_y_point;
    }

    public void setStarting_y_point(int starting_y_point) {
        this.starting_y_point = starting_y_point;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isNearby_tour() {
        return nearby_tour;
    }

    public void setNearby_tour(boolean nearby_tour) {
        this.nearby_tour = nearby_tour;
    }


    /**
     * Stays null until setTour_sections or addTourSections is called, so getTour_sections can
     * return null.
     */
    private ArrayList<TourSectionsEntity> tour_sections;
    public ArrayList<TourSectionsEntity> getTour_sections() {
        return tour_sections;
    }

    public void setTour_sections(ArrayList<TourSectionsEntity> tour_sections) {
        this.tour_sections = tour_sections;
    }

    /**
     * Creates the list on the first call and then appends; duplicates and null sections are
     * accepted.
     */
    public void addTourSections(TourSectionsEntity section) {
        if(tour_sections==null){
            tour_sections = new ArrayList<TourSectionsEntity>();
        }
        tour_sections.add(section);
    }
}
