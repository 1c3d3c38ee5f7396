/*
 * Shows one image trivia question. Arguments are read in onCreate through parseArgs, the button is
 * labelled "next question" or "finish" from has_next, and a click broadcasts the game's next-page
 * action for the hosting screen to handle.
 */
package com.syrato.museumibeacon.fragments.games;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrato.museumibeacon.R;

public class TriviaImageQuestion extends TriviaQuestionBase {

	private Button nextQuestionButton;

	public static TriviaImageQuestion newInstance(Bundle args) {
		TriviaImageQuestion f = new TriviaImageQuestion();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			parseArgs(getArguments());
		}

		setTitle(R.string.trivia);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_trivia_image_question, container, false);


		nextQuestionButton = (Button) rootView.findViewById(R.id.nextTriviaQuestion);
		// has_next is false on the last question, so the same button acts as the finish action
		// there.
		nextQuestionButton.setText(has_next ? R.string.next_question : R.string.finish);
		nextQuestionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.Game.NextPage"));
			}
		});

		return rootView;
	}

}
