/*
 * Runs one game inside a single fragment: optional intro pages shown by GameIntroFragment, then
 * the trivia questions fetched through WSTriviaSet, then a result page. The field position drives
 * the flow: -1 means the intro, 0 to n-1 index the questions, and reaching n leads to showFinish.
 * Each step forward comes from a "Game.NextPage" broadcast, which the receiver hears only between
 * onResume and onPause. Progress and answers are kept in the "TriviaTests" preferences under
 * "last", "test" and "done" keys suffixed by the trivia set id. showFinish scores from the "test"
 * entry, uploads it unless the set was answered before, and then clears it.
 */
package com.syrato.museumibeacon.fragments.games;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.GameEntity;
import com.syrato.museumibeacon.entities.TriviaDetailEntity;
import com.syrato.museumibeacon.entities.TriviaQuestionEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.EventLog;
import com.syrato.museumibeacon.ws.WSAppPoints;
import com.syrato.museumibeacon.ws.WSAsync;
import com.syrato.museumibeacon.ws.WSTriviaSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailFragment extends BaseFragment implements WSTriviaSet.WSTriviaSetListener {

    private BroadcastReceiver mReceiver;
    private GameEntity entity;
    private TriviaDetailEntity trivia_detail = null;
    /**
     * -1 selects the intro page; otherwise it is the index of the current question, and a value
     * equal to the question count leads to the result page.
     */
    private int position = -1;
    /**
     * Stays -1 until the arguments set it; createContentView logs an event only for values above
     * 0.
     */
    private long trivia_id = -1;
    /**
     * True when the game has no intro pages, so the questions start as soon as the trivia detail
     * arrives instead of waiting for the intro.
     */
    private boolean run_trivia = false;
    /**
     * True only for instances built by newInstanceForTrivia: no intro, and the questions start
     * once the detail arrives.
     */
    private boolean trivia_onlu = false;

    public static GameDetailFragment newInstance(GameEntity entity) {
        GameDetailFragment f = new GameDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("game_entity", entity);
        f.setArguments(b);

        return f;
    }

    /**
     * The id is stored under "trivia_id", and onCreate reads it back with getLong.
     */
    public static GameDetailFragment newInstanceForTrivia(long id) {
        GameDetailFragment f = new GameDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("trivia_id", id);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("game_entity")) {
                entity = (GameEntity) getArguments().getSerializable("game_entity");
                trivia_id = entity.getTrivia_set_id();
                // A missing or empty intro list sets run_trivia, so the questions start directly
                // from triviaDetailResponse.
                run_trivia = entity.getIntro_pages() == null || entity.getIntro_pages().size() == 0;
                if (entity.getTrivia_set_id() > 0 && (trivia_detail == null || trivia_detail.getId() != entity.getTrivia_set_id())) {
                    new WSTriviaSet(getActivity(), entity.getTrivia_set_id(), this).async();
                }
                setTitle(entity.getName());
            }
            if (getArguments().containsKey("trivia_id")) {
                trivia_id = getArguments().getLong("trivia_id");
                new WSTriviaSet(getActivity(), trivia_id, this).async();
                // Starts at the first question rather than the intro; triviaDetailResponse
                // replaces this with the saved index.
                position = 0;
                trivia_onlu = true;
                setTitle(R.string.trivia);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_detail, container, false);

        if (trivia_id > 0) {
            EventLog.sendLog(getActivity(), EventLog.LogEventType.TriviaOpened, EventLog.LogParamName.TriviaSetId, trivia_id);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver is only created here; onResume registers it and onPause removes it, so
        // NextPage broadcasts sent while paused are lost.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.Game.NextPage")) {
                    nextPage();
                }
            }
        };

        // Only a fresh view shows the first page, because after recreation the child fragment
        // manager restores the child page itself. Trivia-only mode waits for triviaDetailResponse
        // instead.
        if (savedInstanceState == null) {
            if (!trivia_onlu) {
                showPage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.Game.NextPage");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void triviaListResponse(ArrayList<TriviaDetailEntity> list) {

    }

    @Override
    public void triviaDetailResponse(TriviaDetailEntity detail) {
        trivia_detail = detail;
        if (run_trivia || trivia_onlu) {
            SharedPreferences pref = getActivity().getSharedPreferences("TriviaTests", Context.MODE_PRIVATE);
            position = pref.getInt("last" + trivia_detail.getId(), 0);
            Log.i("TRIVIA", "run_trivia position " + position);
            showPage();
        }
    }

    /**
     * Returns early, leaving position unchanged, if the detail has not arrived. Leaving the intro
     * (position -1) jumps to the saved index instead of incrementing. Example: with 5 questions
     * and saved index 2, question 2 is shown; from question 4, position becomes 5 and the result
     * page follows.
     */
    private void nextPage() {
        hideBarDialogMessage();
        Log.i("nextPage", "position " + position);


        if (trivia_detail == null || trivia_detail.getTrivias() == null)
            return;

        int triviaCount = trivia_detail.getTrivias().size();

        if (position < 0) {
            SharedPreferences pref = getActivity().getSharedPreferences("TriviaTests", Context.MODE_PRIVATE);
            position = pref.getInt("last" + trivia_detail.getId(), 0);
            Log.i("TRIVIA", "run_trivia position " + position);
        } else {
            position++;
        }

        if (position < triviaCount) {
            showPage();
        } else {
            showFinish();
        }
    }

    /**
     * A negative position shows the intro unless run_trivia is set, in which case nothing is shown
     * until the detail arrives. A missing detail or an out-of-range index goes straight to the
     * result page.
     */
    private void showPage() {
        Log.i("showPage", "position " + position);
        if (position < 0) {
            if (!run_trivia) {
                setChildPage(GameIntroFragment.newInstance(entity));
            }
        } else {
            if (trivia_detail == null || trivia_detail.getTrivias() == null) {
                showFinish();
                return;
            }

            if (position < trivia_detail.getTrivias().size()) {
                // The replay notice appears only on the first question of a set already answered,
                // and it is posted to the UI thread.
                if (position == 0 && trivia_detail.isAnswered_before()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBarDialogMessage(R.string.replayed_trivia, R.string.replayed_trivia_text, 20, 0, null);
                        }
                    });
                }
                setChildPage(TriviaQuestionBase.getQuestionFragment(trivia_detail, position));
            } else {
                showFinish();
            }
        }
    }

    /**
     * Both are reset to 0 and then added to, inside sendAndCalcPoints.
     */
    private int points;
    private int max_points;

    /**
     * Reads the saved answers JSON "test<id>". The fallback holds only the set id and has no
     * "all_answers", which gives 0 points out of the full total. Example: questions worth 10, 20
     * and 30, with the first and third marked correct, give 40 out of 60.
     */
    private void sendAndCalcPoints() {
        points = 0;
        max_points = 0;

        SharedPreferences pref = getActivity().getSharedPreferences("TriviaTests", Context.MODE_PRIVATE);
        String test_key = "test" + trivia_detail.getId();
        String testJson = pref.getString(test_key, "{\"triviaset_id\"=" + trivia_detail.getId() + "}");
        Log.i("TRIVIA", "read " + testJson);
        JSONObject trivia = null;

        try {
            trivia = new JSONObject(testJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If parsing fails, trivia stays null, so both scoring and upload are skipped and both
        // totals stay 0.
        if (trivia != null) {
            Set<Long> correct_set = new HashSet<>();

            if (trivia.has("all_answers")) {
                JSONArray tab;
                try {
                    tab = trivia.getJSONArray("all_answers");
                    for (int i = 0; i < tab.length(); i++) {
                        JSONObject ans = tab.getJSONObject(i);
                        // An answer counts only when "correct" is above 0; a question id repeated
                        // in the array collapses in the set and scores once.
                        if (ans.has("correct") && ans.getInt("correct") > 0) {
                            correct_set.add(ans.getLong("trivia_id"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (trivia_detail != null && trivia_detail.getTrivias() != null) {
                for (TriviaQuestionEntity t : trivia_detail.getTrivias()) {
                    max_points += t.getPoints();
                    if (correct_set.contains(t.getId())) {
                        points += t.getPoints();
                    }
                }
            }

            if (!trivia_detail.isAnswered_before()) {
                // In order, so the points fetched already count these answers.
                new WSAsync(new WSTriviaSet(getActivity(), trivia), new WSAppPoints(getActivity())).execute();
            }
        }
    }

    /**
     * Scores first, because the edit below removes the "test" entry that sendAndCalcPoints reads.
     * It then adds the result page over the last question and marks the set done. Removing "last"
     * makes the next run start at question 0.
     */
    private void showFinish() {
        sendAndCalcPoints();
        String message = "You got\n" + points + " out of " + max_points + " points\npossible!";
        addChildPage(TriviaResultFragment.newInstance(message));
        SharedPreferences pref = getActivity().getSharedPreferences("TriviaTests", Context.MODE_PRIVATE);
        pref.edit().putBoolean("done" + trivia_detail.getId(), true).remove("last" + trivia_detail.getId()).remove("test" + trivia_detail.getId()).apply();
    }

    /**
     * Ignores null and swaps the current child in R.id.content with slide animations.
     * commitAllowingStateLoss lets this run from network callbacks after the state has been saved.
     */
    private void setChildPage(Fragment f) {
        if (f != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            final FragmentTransaction ts = fragmentManager.beginTransaction();
            ts.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, R.animator.slide_in_from_left, R.animator.slide_out_to_right);
            ts.replace(R.id.content, f).commitAllowingStateLoss();
        }
    }

    /**
     * Unlike setChildPage, this adds the fragment with a fade and leaves the previous child
     * underneath.
     */
    private void addChildPage(Fragment f) {
        if (f != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            final FragmentTransaction ts = fragmentManager.beginTransaction();
            ts.setCustomAnimations(R.animator.feed_in, R.animator.feed_out, R.animator.feed_in, R.animator.feed_out);
            ts.add(R.id.content, f).commitAllowingStateLoss();
        }
    }
}
