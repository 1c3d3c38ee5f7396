/*
 * Shows the trivia result string passed to newInstance, with the header hidden; a tap anywhere on
 * the view calls back().
 */
package com.syrato.museumibeacon.fragments.games;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

public class TriviaResultFragment extends BaseFragment {

	public static TriviaResultFragment newInstance(String result) {
		TriviaResultFragment f = new TriviaResultFragment();

		Bundle b = new Bundle();
		b.putString("result", result);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showHeader = false;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_trivia_result, container, false);

		// The text view keeps its layout text when no result argument was supplied.
		if (getArguments() != null && getArguments().containsKey("result")) {
			TypefacedTextView pointsTv = (TypefacedTextView) v.findViewById(R.id.points);
			pointsTv.setText(getArguments().getString("result"));
		}

		// The listener is set on the root view, so any tap not consumed by a child goes back.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		return v;
	}
}
