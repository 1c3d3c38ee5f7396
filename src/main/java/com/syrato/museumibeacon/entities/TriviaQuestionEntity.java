/*
 * Holds one trivia question as serializable data: the question text, its points value, a numeric
 * type, an optional image, and the answer choices as a list of TriviaAnswerEntity. Each field is
 * read and written through a matching accessor pair.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class TriviaQuestionEntity implements Serializable {
    private long id;
    private int points;
    private String question;
    private int type;
    private ResourceEntity image;
    /**
     * Holds the reference passed to setAnswers and is null until then; which choices are right is
     * read from each answer's own correct flag.
     */
    private ArrayList<TriviaAnswerEntity> answers;

    public TriviaQuestionEntity() {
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

    public int getType() {
        return type;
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

    public ArrayList<TriviaAnswerEntity> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<TriviaAnswerEntity> answers) {
        this.answers = answers;
    }
}
