/*
 * Holds one stop of a treasure hunt as serializable data. Plain fields are set one at a time
 * through setters, while the two lists grow only through their add methods. The answers list is
 * created together with the object, but item_beacons stays null until addItem_beacon first runs.
 * The nested Answer class, also serializable, pairs an answer's text with a flag that tells
 * whether it is correct.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One stop of a treasure hunt flow: where to look (map, overlay, hint photo, text), the item to
 * find, and the question asked there with its answers.
 */
public class TreasureHuntItemEntity implements Serializable {
    private int id;
    private ResourceEntity map;
    private ResourceEntity overlay;
    private ResourceEntity hint_photo;
    private String location_text;
    private long item_id;
    private String item_name;
    private SquareImageEntity item_image;
    /**
     * Created lazily by addItem_beacon on the first add, so it stays null for a stop that has no
     * beacons.
     */
    private ArrayList<BeaconsEntity> item_beacons;
    private String question_text;
    /**
     * Allocated at construction, unlike item_beacons, so addAnswer can append to it without a null
     * check.
     */
    private ArrayList<Answer> answers = new ArrayList<Answer>();

    public TreasureHuntItemEntity() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public ResourceEntity getMap() {
        return map;
    }

    public void setMap(ResourceEntity map) {
        this.map = map;
    }

    public ResourceEntity getOverlay() {
        return overlay;
    }

    public void setOverlay(ResourceEntity overlay) {
        this.overlay = overlay;
    }

    public ResourceEntity getHint_photo() {
        return hint_photo;
    }

    public void setHint_photo(ResourceEntity hint_photo) {
        this.hint_photo = hint_photo;
    }

    public String getLocation_text() {
        return location_text;
    }

    public void setLocation_text(String location_text) {
        this.location_text = location_text;
    }

    /**
     * A long, as the found-item sets and the "item_id" extra hold it.
     */
    public long getItem_id() {
        return item_id;
    }

    public void setItem_id(long item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public SquareImageEntity getItem_image() {
        return item_image;
    }

    public void setItem_image(SquareImageEntity item_image) {
        this.item_image = item_image;
    }

    /**
     * Appends the beacon, creating the list first if needed; nothing is checked, so duplicates and
     * null values are appended as given.
     */
    public void addItem_beacon(BeaconsEntity beacon) {
        if (item_beacons == null) {
            item_beacons = new ArrayList<BeaconsEntity>();
        }
        item_beacons.add(beacon);
    }

    public String getQuestion_text() {
        return question_text;
    }

    public void setQuestion_text(String question_text) {
        this.question_text = question_text;
    }

    /**
     * Never null: empty when the stop has no question.
     */
    public ArrayList<Answer> getAnswers() {
        return answers;
    }

    /**
     * Appends to the list made at construction; adding the same answer twice makes it appear
     * twice.
     */
    public void addAnswer(Answer answer) {
        answers.add(answer);
    }

    /**
     * One answer choice at a stop; nothing here limits how many answers of a stop may be marked
     * correct.
     */
    public static class Answer implements Serializable {
        private String text;
        /**
         * False on a default-built Answer, so an answer counts as wrong until setCorrect(true) is
         * called.
         */
        private boolean correct;

        public Answer() {
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isCorrect() {
            return correct;
        }

        public void setCorrect(boolean correct) {
            this.correct = correct;
        }
    }
}
