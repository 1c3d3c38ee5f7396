/*
 * Loads a trivia set through WSTriviaSet once the view exists and shows its questions one at a
 * time in questionContainer. triviaDetailResponse stores the set and resets to the first question
 * on the UI thread. Each tap on the next button moves one question forward, stopping at the last.
 */
package com.syrato.museumibeacon.fragments.games;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.TriviaDetailEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSTriviaSet;

import java.util.ArrayList;

public class ParticularTriviaQuestionFragment extends BaseFragment implements WSTriviaSet.WSTriviaSetListener, View.OnClickListener
{
    TypefacedTextView questionContainer;
    TypefacedButton nextQuestionButton;
    TriviaDetailEntity triviaEntity;
    /**
     * Index into triviaEntity's trivia list, kept between 0 and size minus 1 by onClick.
     */
    private int current_question;

    public ParticularTriviaQuestionFragment()
    {
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.particular_question_fragment, container, false);
        questionContainer = (TypefacedTextView)rootView.findViewById(R.id.questionContainer);
        nextQuestionButton = (TypefacedButton)rootView.findViewById(R.id.nextTriviaQuestion);
        nextQuestionButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        new WSTriviaSet(getActivity(), this).async(getProgress());
    }

    @Override
    public void triviaListResponse(ArrayList<TriviaDetailEntity> entities)
    {

    }

    @Override
    public void triviaDetailResponse(final TriviaDetailEntity triviaEntity)
    {
        if (getActivity() != null)
        {
            // The entity and the index are set on the UI thread, the same thread that runs
            // onClick, before question reads them.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ParticularTriviaQuestionFragment.this.triviaEntity = triviaEntity;
                    current_question = 0;
                    question();

                }
            });
        }
    }

    /**
     * Needs triviaEntity to be set; it is called only from triviaDetailResponse or from onClick
     * once the set has loaded.
     */
    private void question()
    {
        Log.i("Init was called:", Integer.toString(triviaEntity.getTrivias().size()));
        // An empty trivia list shows no question.
        if (triviaEntity.getTrivias().size() == 0)
        {
            return;
        }
        questionContainer.setText(triviaEntity.getTrivias().get(current_question).getQuestion());
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.nextTriviaQuestion:
                // Does nothing before the set has loaded or at the last question: with three
                // trivias, taps move the index from 0 to 1 to 2, then stop.
                if (triviaEntity != null && current_question < triviaEntity.getTrivias().size()-1)
                {
                    current_question++;
                    question();
                }
        }
    }
}
