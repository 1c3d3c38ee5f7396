/*
 * Holds one survey for passing around as a Serializable object: its id, bonus points, name, intro
 * text, whether it was answered before, an optional video and intro image, and its questions.
 * BUNDLE_KEY is the fixed key string for the whole entity.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyDetailEntity implements Serializable {
    public static final String BUNDLE_KEY = "survey_entity_bundle_key";
    private long id;
    private int bonus_points;
    private String name;
    private String intro_text;
    private boolean answered_before;
    private AppVideoEntity video;
    private SquareImageEntity introImage;

    public SquareImageEntity getIntroImage() {
        return introImage;
    }

    public void setIntroImage(SquareImageEntity introImage) {
        this.introImage = introImage;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getBonus_points() {
        return bonus_points;
    }

    public void setBonus_points(int bonus_points) {
        this.bonus_points = bonus_points;
    }

    public boolean isAnswered_before() {
        return answered_before;
    }

    public void setAnswered_before(boolean answered_before) {
        this.answered_before = answered_before;
    }

    public String getIntro_text() {
        return intro_text;
    }

    public void setIntro_text(String intro_text) {
        this.intro_text = intro_text;
    }

    /**
     * Stays null until setQuestions or addQuestions is called, so getQuestions can return null and
     * callers should check for it.
     */
    private ArrayList<SurveyQuestionEntity> questions;
    public ArrayList<SurveyQuestionEntity> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<SurveyQuestionEntity> questions) {
        this.questions = questions;
    }

    /**
     * Creates the list on the first call and then appends to it. Duplicate and null questions are
     * accepted as given.
     */
    public void addQuestions(SurveyQuestionEntity question) {
        if(questions==null){
            questions = new ArrayList<SurveyQuestionEntity>();
        }
        questions.add(question);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppVideoEntity getVideo() {
        return video;
    }

    public void setVideo(AppVideoEntity video) {
        this.video = video;
    }
}
