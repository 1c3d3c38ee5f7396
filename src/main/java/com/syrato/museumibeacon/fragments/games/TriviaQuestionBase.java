/*
 * Base fragment for a trivia question. getQuestionFragment packs one question of a trivia set,
 * plus its place in the set, into a Bundle and creates the fragment. Subclasses call parseArgs to
 * copy the Bundle back into the protected fields. The Bundle keys in the two methods must match.
 */
package com.syrato.museumibeacon.fragments.games;

import android.os.Bundle;

import com.syrato.museumibeacon.entities.TriviaDetailEntity;
import com.syrato.museumibeacon.entities.TriviaQuestionEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;

public abstract class TriviaQuestionBase extends BaseFragment {

	protected TriviaQuestionEntity question;

	protected boolean answered_before;
	protected boolean has_next;
	protected long triviaset_id;
	protected int trivia_position;
	protected int trivia_count;

	/**
	 * The header is turned off when the object is created, before any lifecycle call.
	 */
	public TriviaQuestionBase() {
		showHeader = false;
	}

	/**
	 * Returns null when the set, its list or the question is missing, or when id is past the end.
	 * has_next is false only for the last question; for example, id 2 of 3 gives false.
	 */
	public static BaseFragment getQuestionFragment(TriviaDetailEntity triviaEntity, int id) {
		if (triviaEntity != null && triviaEntity.getTrivias() != null && id < triviaEntity.getTrivias().size()) {
			TriviaQuestionEntity questionEntity = triviaEntity.getTrivias().get(id);
			boolean has_next = (id + 1 < triviaEntity.getTrivias().size());

			Bundle b = new Bundle();
			b.putSerializable("trivia_question_entity_bundle_key", questionEntity);
			b.putBoolean("answered_before", triviaEntity.isAnswered_before());
			b.putBoolean("has_next", has_next);
			b.putLong("triviaset_id", triviaEntity.getId());
			b.putInt("trivia_position", id);
			b.putInt("trivia_count", triviaEntity.getTrivias().size());

			if (questionEntity != null) {
				// Each type value, including the default, currently creates a TriviaTextQuestion.
				switch (questionEntity.getType()) {
					case 2:
						return TriviaTextQuestion.newInstance(b);
					case 3:
						return TriviaTextQuestion.newInstance(b);
					default:
						return TriviaTextQuestion.newInstance(b);
				}
			}
		}
		return null;
	}

	/**
	 * Missing booleans read as false, and a missing id, position or count reads as 0.
	 */
	protected void parseArgs(Bundle bundle) {
		question = (TriviaQuestionEntity) bundle.getSerializable("trivia_question_entity_bundle_key");
		answered_before = bundle.getBoolean("answered_before", false);
		has_next = bundle.getBoolean("has_next", false);
		triviaset_id = bundle.getLong("triviaset_id");
		trivia_position = bundle.getInt("trivia_position");
		trivia_count = bundle.getInt("trivia_count");
	}

}
