/*
 * Runs one survey as a sequence of question pages, each a SurveyQuestion child fragment, with an
 * optional intro overlay and a result overlay on top. Progress is kept in the private
 * "SurvayTests" preferences file. The "last"+id integer selects the question that showPage
 * displays, and the "test"+id string holds the answers as JSON. A broadcast with the
 * SignalNextPage action drives nextPage, which either shows the stored question or finishes.
 * Finishing totals the question points, sends the stored answers unless the survey was answered
 * before, shows the result and clears the stored progress.
 */
package com.syrato.museumibeacon.fragments.survey;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.SurveyDetailEntity;
import com.syrato.museumibeacon.entities.SurveyQuestionEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.BoxMessage;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.ws.WSAppPoints;
import com.syrato.museumibeacon.ws.WSAsync;
import com.syrato.museumibeacon.ws.WSSurveySet;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDetailFragment extends BaseFragment {

    /**
     * Broadcast action that advances the survey. The receiver is registered only between onResume
     * and onPause, so an intent with this action sent while the fragment is paused is missed.
     */
    public static final String SignalNextPage = "com.syrato.museumibeacon.GameEntity.NextPage";

    /**
     * Survey being run, restored from the arguments in onCreate. Most methods use it without a
     * null check, so the fragment needs to be created through newInstance.
     */
    private SurveyDetailEntity entity;

    /**
     * Index of the question on screen. showPage reloads it from preferences each time, so this
     * field only mirrors the stored value.
     */
    private int position = 0;
    private TypefacedTextView pointsLabel;
    private View result;
    private View intro;
    /**
     * Total computed by sendAndCalcPoints and read straight after by showFinish to build the
     * result text.
     */
    private int points;
    private BroadcastReceiver mReceiver;

    /**
     * The entity travels as a Serializable argument, so it is available again when the system
     * recreates the fragment.
     */
    public static SurveyDetailFragment newInstance(SurveyDetailEntity entity) {
        SurveyDetailFragment f = new SurveyDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("survey_entity_bundle_key", entity);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getArguments() != null) && getArguments().containsKey("survey_entity_bundle_key")) {
            entity = (SurveyDetailEntity) getArguments().getSerializable("survey_entity_bundle_key");
            setTitle(entity.getName());
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_survey_detail, container, false);

        result = v.findViewById(R.id.result);
        intro = v.findViewById(R.id.intro);
        pointsLabel = (TypefacedTextView) v.findViewById(R.id.points);
        // Both overlays start hidden. Only showFinish reveals the result overlay, and tapping it
        // leaves the survey through back().
        result.setVisibility(View.GONE);
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        createIntroContent();

        return v;
    }

    /**
     * Fills the intro overlay from the entity but leaves it hidden; it appears only when the user
     * accepts the intro offer in showPage. The background image and the video section are hidden
     * when the entity has none, and the start button fades the overlay out again.
     */
    private void createIntroContent() {
        intro.setVisibility(View.GONE);
        ResImageView intro_bg = (ResImageView) intro.findViewById(R.id.intro_bg);
        TypefacedTextView intro_content = (TypefacedTextView) intro.findViewById(R.id.intro_content);
        ResImageView intro_video = (ResImageView) intro.findViewById(R.id.intro_video);

        if (entity.getIntroImage() == null || entity.getIntroImage().getFull() == null) {
            intro_bg.setVisibility(View.GONE);
        } else {
            intro_bg.setImageResource(entity.getIntroImage().getFull());
        }
        intro_content.setText(Html.fromHtml(entity.getIntro_text()));
        if (AppVideoEntity.isEmpty(entity.getVideo())) {
            intro.findViewById(R.id.intro_video_content).setVisibility(View.GONE);
        } else {
            intro_video.setImageResource(entity.getVideo().getImage());
            intro_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(entity.getVideo());
                }
            });
        }

        intro.findViewById(R.id.start_survey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideByAlpha(intro);
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is built here but registered in onResume and unregistered in onPause. Those
        // two calls must stay paired, because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals(SignalNextPage)) {
                    nextPage();
                }
            }
        };

        // Only a fresh start adds a page. After recreation, the child fragment manager restores
        // the question fragment that was already on screen, so no second replace transaction is
        // committed.
        if (savedInstanceState == null) {
            showPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SignalNextPage);
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * The comparison uses the position loaded by the previous showPage, not the stored one. For
     * example, with 3 questions, if the last page shown was index 2 and the stored index has since
     * become 3, then 2 < 3 sends control to showPage. That method's own bound check reads 3 and
     * calls showFinish.
     */
    private void nextPage() {
        hideBarDialogMessage();
        Log.i("nextPage", "position " + position);
        if (entity != null && entity.getQuestions() != null) {
            int n_t = entity.getQuestions().size();
            if (position < n_t) {
                showPage();
            } else {
                showFinish();
            }
        }
    }

    /**
     * Reads the current index from preferences, or 0 when none is stored. At index 0 it also shows
     * a notice: a replay notice for a survey answered before, and otherwise an offer to open the
     * intro when there is intro text or a video. The question fragment is added in both cases,
     * while an index at or past the question count goes to showFinish instead.
     */
    private void showPage() {
        SharedPreferences pref = getActivity().getSharedPreferences("SurvayTests", Context.MODE_PRIVATE);
        position = pref.getInt("last" + entity.getId(), 0);
        Log.i("showPage", "position " + position);
        if (entity != null && entity.getQuestions() != null && position < entity.getQuestions().size()) {
            if (position == 0) {
                if (entity.isAnswered_before()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBarDialogMessage(R.string.replayed_survey, R.string.replayed_survey_text, 10, 0, null);
                        }
                    });
                } else if (entity.getIntro_text().length() > 0 || !AppVideoEntity.isEmpty(entity.getVideo())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBarDialogMessage(R.string.intro_avaliable, R.string.intro_avaliable_text, 10, R.string.show, new BoxMessage.BarDialogMessageListener() {
                                @Override
                                public void pushYes() {
                                    // The intro is raised above its sibling views before it fades
                                    // in, so it covers the question page.
                                    intro.bringToFront();
                                    showByAlpha(intro);
                                }

                                @Override
                                public void pushNo() {

                                }

                                @Override
                                public void canceled() {

                                }

                                @Override
                                public void dismiss() {

                                }
                            });
                        }
                    });
                }
            }
            addChildPage(SurveyQuestion.newInstance(entity, position));
        } else {
            showFinish();
        }
    }

    /**
     * Points are the sum of every question's getPoints and do not depend on the stored answers;
     * questions worth 10, 5 and 0 give 15. The stored answers JSON, or a default object holding
     * only survayset_id, is parsed and sent unless the survey was answered before. If parsing
     * fails, the error is only printed: nothing is sent, but the points still stand.
     */
    private void sendAndCalcPoints() {
        // send answer arrays and calc points
        SharedPreferences pref = getActivity().getSharedPreferences("SurvayTests", Context.MODE_PRIVATE);
        String test_key = "test" + entity.getId();
        String str = pref.getString(test_key, "{\"survayset_id\"=" + entity.getId() + "}");
        Log.i("SURVEY", "read " + str);

        JSONObject survayset = null;

        if (entity != null && entity.getQuestions() != null) {
            points = 0;
            for (SurveyQuestionEntity t : entity.getQuestions()) {
                points += t.getPoints();
            }
        }
        try {
            survayset = new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (survayset != null) {
            Log.i("SURVEY", survayset.toString());

            if (!entity.isAnswered_before()) {
                // In order, so the points fetched already count these answers.
                new WSAsync(new WSSurveySet(getActivity(), survayset), new WSAppPoints(getActivity())).execute();
            }

        }


    }

    /**
     * sendAndCalcPoints has to run before the preferences edit below, because it reads the "test"
     * answers key that the edit removes. In the reverse order, only the default object would be
     * sent.
     */
    private void showFinish() {
        sendAndCalcPoints();

        String str = "You got\n" + points + " points!";
        pointsLabel.setText(str);
        showByAlpha(result);
        result.bringToFront();

        // Clears preferences
        SharedPreferences pref = getActivity().getSharedPreferences("SurvayTests", Context.MODE_PRIVATE);
        // Marks the survey done and drops the stored index and answers, so a later run of this
        // survey starts again at question 0. apply writes to disk in the background.
        pref.edit()
                .putBoolean("done" + entity.getId(), true)
                .remove("last" + entity.getId())
                .remove("test" + entity.getId())
                .apply();

    }

    /**
     * Replaces whatever page is in game_content without adding to the back stack, so Back does not
     * step through earlier questions. commitAllowingStateLoss lets this run from the broadcast
     * even after the activity state has been saved, at the cost of the change being lost if that
     * state is restored.
     */
    private void addChildPage(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ts = fragmentManager.beginTransaction();

            ts.setCustomAnimations(R.animator.slide_in_from_right,
                    R.animator.slide_out_to_left,
                    R.animator.slide_in_from_left,
                    R.animator.slide_out_to_right);

            ts.replace(R.id.game_content, fragment)
                    .commitAllowingStateLoss();
        }
    }


}
