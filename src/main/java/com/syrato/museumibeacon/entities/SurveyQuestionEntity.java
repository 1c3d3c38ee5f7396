/*
 * Holds one survey question as serializable data: the question text, its points value, a numeric
 * type, an optional image, and the answer choices as a list of SurveyAnswerEntity. Two flags, read
 * through isComment and isMultiple_answers, describe how the question is answered.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyQuestionEntity implements Serializable {
    private long id;
    private int points;
    private String question;
    /**
     * Written only through setType; a default-built question has type 0.
     */
    private int type;
    private ResourceEntity image;
    private boolean comment;
    private boolean multiple_answers;
    /**
     * Stores the reference passed to setAnswers and stays null until then, so callers must check
     * for null before they iterate over it.
     */
    private ArrayList<SurveyAnswerEntity> answers;

    public SurveyQuestionEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ResourceEntity getImage() {
        return image;
    }

    public void setImage(ResourceEntity image) {
        this.image = image;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isMultiple_answers() {
        return multiple_answers;
    }

    public void setMultiple_answers(boolean multiple_answers) {
        this.multiple_answers = multiple_answers;
    }

    public ArrayList<SurveyAnswerEntity> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<SurveyAnswerEntity> answers) {
        this.answers = answers;
    }
}
