/*
 * Holds one puzzle as plain serializable data: a long id, a name, the instruction text and a
 * SquareImageEntity picture. Each field has a matching getter and setter. The no-argument
 * constructor leaves the id at 0 and every other field null until it is set.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;

public class PuzzleEntity implements Serializable {
    private long id;
    private String name;
    private String instruction;
    private SquareImageEntity image;

    public PuzzleEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public SquareImageEntity getImage() {
        return image;
    }

    public void setImage(SquareImageEntity image) {
        this.image = image;
    }
}
