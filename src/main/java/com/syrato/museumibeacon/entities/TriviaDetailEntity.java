/*
 * Holds one trivia set's detail for display: its questions, intro image and text, bonus points, an
 * answered-before flag and a video, all as plain fields with getters and setters and no logic
 * linking them.
 */
package com.syrato.museumibeacon.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class TriviaDetailEntity implements Serializable {
	/**
	 * Null until setTrivias is called; getTrivias hands out this same list, not a copy.
	 */
	private ArrayList<TriviaQuestionEntity> trivias;
	private SquareImageEntity introImage;
	private long id;
	private int bonus_points;
	private boolean answered_before;
	private String intro_text;
	private String name;

	public ArrayList<TriviaQuestionEntity> getTrivias() {
		return trivias;
	}

	public void setTrivias(ArrayList<TriviaQuestionEntity> trivias) {
		this.trivias = trivias;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Fixed key strings: code that stores this entity, or a question number, under a key and reads
	 * it back must use the same constants on both sides.
	 */
	public static final String TRIVIA_ENTITTY_BUNDLE_KEY = "trivia_entity_bundle_key";
	public static final String TRIVIA_QUESTION_NUMBER_BUNDLE_KEY = "trivia_number_key";

	private AppVideoEntity video;

	public AppVideoEntity getVideo() {
		return video;
	}

	public void setVideo(AppVideoEntity video) {
		this.video = video;
	}
}
