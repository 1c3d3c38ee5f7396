/*
 * Shows one survey question from a survey set, lets the user pick answers from a list or type a
 * comment, and stores the response in shared preferences. newInstance packs the question and its
 * place in the set into fragment arguments. onCreate reads them back, chooses between answer list
 * and comment mode, and records the current position; createContentView then builds the views. The
 * list adapter and the comment watcher share the selected array and the next button, which stays
 * hidden until something is chosen or typed. Pressing the button appends the response to the set's
 * stored JSON and broadcasts a signal for the next page.
 */
package com.syrato.museumibeacon.fragments.survey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.SurveyAnswerEntity;
import com.syrato.museumibeacon.entities.SurveyDetailEntity;
import com.syrato.museumibeacon.entities.SurveyQuestionEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.items.GalleryPhotoPresentingViewPager;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedEditText;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyQuestion extends BaseFragment {

    /**
     * One flag per answer, indexed like question.getAnswers(). It is created only in answer list
     * mode, so it stays null for comment questions.
     */
    private boolean[] selected;
    private TypefacedButton nextButton;

    /**
     * Copied from the arguments in onCreate. has_next picks the button label between next question
     * and finish.
     */
    protected boolean answered_before = false, has_next = false;
    protected long surveyset_id;
    protected int survey_position;
    protected int survey_count;
    protected SurveyQuestionEntity question;

    /**
     * draw_test is true only when the question is not a comment question and has at least one
     * answer. has_background is set while building the views and picks the text colors and radio
     * icons.
     */
    private boolean has_background = false, comment_question = false, multiple_answers = false, draw_test = false, show_result = false;
    private SurveyQuestionListAdapter adapter;
    private TypefacedEditText comment;

    private int text_with_bg;
    private int text_without_bg;
    private View questionContent;

    /**
     * Position must be below the question count. Otherwise, or when the set or its list is null,
     * the arguments stay empty. Example: a set of 5 questions at position 4 gives has_next false,
     * so the button reads finish.
     */
    public static SurveyQuestion newInstance(SurveyDetailEntity survey_set, int position) {
        SurveyQuestion fragment = new SurveyQuestion();
        Bundle args = new Bundle();
        if (survey_set != null && survey_set.getQuestions() != null && position < survey_set.getQuestions().size()) {
            SurveyQuestionEntity question = survey_set.getQuestions().get(position);
            boolean has_next = position + 1 < survey_set.getQuestions().size();
            args.putSerializable("survey_question_entity_bundle_key", question);
            args.putBoolean("answered_before", survey_set.isAnswered_before());
            args.putBoolean("has_next", has_next);
            args.putLong("surveyset_id", survey_set.getId());
            args.putInt("survey_position", position);
            args.putInt("survey_count", survey_set.getQuestions().size());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHeader = false;
        if (getArguments() != null) {
            Bundle args = getArguments();
            question = (SurveyQuestionEntity) args.getSerializable("survey_question_entity_bundle_key");
            answered_before = args.getBoolean("answered_before", false);
            has_next = args.getBoolean("has_next", false);
            surveyset_id = args.getLong("surveyset_id");
            survey_position = args.getInt("survey_position");
            survey_count = args.getInt("survey_count");
        }
        // Reads question directly, so the arguments must have carried a question entity.
        multiple_answers = question.isMultiple_answers();
        comment_question = question.isComment();

        if (!comment_question && question.getAnswers() != null && question.getAnswers().size() > 0) {
            selected = new boolean[question.getAnswers().size()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
            draw_test = true;
        } else {
            draw_test = false;
        }

        // Stores the position under last plus the set id, for example last7 for set 7, so the
        // survey can reopen at this question. saveAnswer later moves this value one ahead.
        SharedPreferences pref = getActivity().getSharedPreferences("SurvayTests", Context.MODE_PRIVATE);
        String last_key = "last" + surveyset_id;
        // remember the question currently shown
        pref.edit()
                .remove(last_key)
                .putInt(last_key, survey_position)
                .apply();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        text_with_bg = getResources().getColor(R.color.trivia_text_with_bg);
        text_without_bg = getResources().getColor(R.color.trivia_text_without_bg);

        View rootView = inflater.inflate(R.layout.fragment_survey_question, container, false);
        ResImageView backgroundImage = (ResImageView) rootView.findViewById(R.id.backgroundImage);
        questionContent = rootView.findViewById(R.id.questionContent);

        nextButton = (TypefacedButton) questionContent.findViewById(R.id.nextQuestion);
        TypefacedTextView questionContainer = (TypefacedTextView) questionContent.findViewById(R.id.questionContainer);
        ListView listAnswers = (ListView) questionContent.findViewById(R.id.listAnswers);
        comment = (TypefacedEditText) questionContent.findViewById(R.id.comment);

        questionContainer.setText(question.getQuestion());

        // The list is shown only in answer mode. The adapter is kept in a field so its clicks can
        // update selected.
        if (draw_test && !comment_question) {
            listAnswers.setAdapter(adapter = new SurveyQuestionListAdapter(inflater, question.getAnswers()));
        } else {
            listAnswers.setVisibility(View.GONE);
        }

        if (comment_question) {
            comment.setVisibility(View.VISIBLE);
            // For comment questions the button appears as soon as the text is non-empty and hides
            // again when the text is cleared.
            comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    nextButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            });
        } else {
            comment.setVisibility(View.GONE);
        }
        // Starts hidden in both modes; the comment watcher or an answer click reveals it.
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setText(has_next ? R.string.next_question : R.string.finish);

        // The response is written before the broadcast, so the stored JSON already holds this
        // question when the parent moves on.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAnswer();
                getActivity().sendBroadcast(new Intent(SurveyDetailFragment.SignalNextPage));

            }
        });

        if (ResourceEntity.isEmpty(question.getImage())) {
            backgroundImage.setVisibility(View.GONE);
            has_background = false;
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setImageResource(question.getImage());
            has_background = true;
            // Tapping the background fades the question content out or back in, so the whole image
            // can be seen.
            backgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (questionContent.getVisibility() == View.VISIBLE) {
                        hideByAlpha(questionContent);
                    } else {
                        showByAlpha(questionContent);
                    }
                }
            });
        }

        // Light or dark text depending on whether an image lies behind it; the adapter rows use
        // the same rule.
        questionContainer.setTextColor(has_background ?
                text_with_bg :
                text_without_bg);

        return rootView;
    }


    /**
     * Reads the set's JSON under test plus the set id, appends one entry for this question to its
     * all_answers array, and writes it back together with the next position. For set 7 at position
     * 2, test7 gains an object with survey_id, answers and possibly comment, and last7 becomes 3.
     * Nothing is stored once the object has done set to true. A JSON error is only printed, and
     * preferences stay unchanged.
     */
    private void saveAnswer() {
        try {

            SharedPreferences pref = getActivity().getSharedPreferences("SurvayTests", Context.MODE_PRIVATE);
            String test_key = "test" + surveyset_id;
            String last_key = "last" + surveyset_id;
            // When nothing is stored yet, a fresh object holding only the set id is parsed
            // instead.
            String str = pref.getString(test_key, "{\"survey_set_id\"=" + surveyset_id + "}");

            JSONObject survey = new JSONObject(str);
            if (survey.has("done") && survey.getBoolean("done")) {

            } else {
                JSONArray answers;
                answers = new JSONArray();
                if (draw_test) {
                    // Only the ids of selected answers go in, in list order. A comment question
                    // stores an empty answers array.
                    for (int i = 0; i < selected.length; i++) {
                        if (selected[i]) {
                            answers.put(question.getAnswers().get(i).getId());
                        }
                    }
                }
                JSONObject quest = new JSONObject();
                quest.put("survey_id", question.getId());
                quest.put("answers", answers);
                if (comment_question) {
                    quest.put("comment", comment.getText().toString());
                }

                JSONArray all_answers;
                // getJSONArray returns the array held inside survey, so putting into it changes
                // the object serialized below.
                if (survey.has("all_answers")) {
                    all_answers = survey.getJSONArray("all_answers");
                } else {
                    all_answers = new JSONArray();
                    survey.put("all_answers", all_answers);
                }

                // Each press appends a new entry, and earlier entries for the same question are
                // kept.
                all_answers.put(quest);
                Log.i("SURVEY", "save " + survey.toString());

                // last_key gets position plus one, so a reopened survey resumes at the following
                // question.
                pref.edit()
                        .remove(test_key)
                        .remove(last_key)
                        .putString(test_key, survey.toString())
                        .putInt(last_key, ((survey_position + 1)))
                        .apply();
                Log.i("SURVEY", "set trivia position " + (survey_position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws each answer row with its text, an optional image and a radio icon read from selected.
     * One listener handles clicks on both rows and images, telling them apart by view id and
     * finding the answer through the position tag.
     */
    public class SurveyQuestionListAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<SurveyAnswerEntity> data;
        private LayoutInflater inflater;
        private int strokeColor;
        private float strokeWidth;

        public SurveyQuestionListAdapter(LayoutInflater inflater, ArrayList<SurveyAnswerEntity> data) {
            this.data = data;
            this.inflater = inflater;
            this.strokeColor = inflater.getContext().getResources().getColor(R.color.stroke_color);
            this.strokeWidth = inflater.getContext().getResources().getDimension(R.dimen.stroke_size);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled rows are reused, so text, color, image visibility, tag and listener are all
            // set again below for the current position.
            if (view == null) {
                view = inflater.inflate(R.layout.triviaquestion_text_answer_row, viewGroup, false);
            }
            SurveyAnswerEntity item = data.get(position);
            TypefacedTextView answerText = (TypefacedTextView) view.findViewById(R.id.answerText);

            answerText.setText(item.getText());

            answerText.setTextColor(has_background ?
                    text_with_bg :
                    text_without_bg);

            ResOvalImageView answerImage = (ResOvalImageView) view.findViewById(R.id.answerImage);

            if (ResourceEntity.isEmpty(item.getImage())) {
                answerImage.setVisibility(View.GONE);
            } else {
                answerImage.drawStroke(strokeColor, strokeWidth);
                answerImage.setImageResource(item.getImage());
                // The position tag lets onClick find the answer behind an image tap, just as the
                // row tag does for a row tap.
                answerImage.setTag(position);
                answerImage.setOnClickListener(this);
                answerImage.setVisibility(View.VISIBLE);
            }
            view.setTag(position);
            view.setOnClickListener(this);
            // The radio icon mirrors the shared selected array, so a redraw after
            // notifyDataSetChanged shows the current choice.
            showStatus((ImageView) view.findViewById(R.id.button), selected[position]);
            return view;
        }

        /**
         * The w icons are used over a background image and the d icons without one, matching the
         * text color rule.
         */
        private void showStatus(ImageView button, boolean select) {
            if (select) {
                button.setImageResource(has_background ? R.drawable.sel_rad_w : R.drawable.sel_rad_d);
            } else {
                button.setImageResource(has_background ? R.drawable.nonsel_rad_w : R.drawable.nonsel_rad_d);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() != null && v.getTag() instanceof Integer) {
                int pos = (Integer) v.getTag();
                // For an image tap, collects only the answers that have images and converts the
                // tapped answer's index into its index among them. Example: with images on answers
                // 0, 2 and 3, a tap on answer 2 gives pos_on_list 1, and the gallery opens at that
                // photo.
                if (v.getId() == R.id.answerImage) {
                    ArrayList<PhotoEntity> photos = new ArrayList<>();
                    int pos_on_list = 0;
                    for (int j = 0; j < data.size(); j++) {
                        if (!ResourceEntity.isEmpty(data.get(j).getImage())) {
                            if (pos == j)
                                pos_on_list = photos.size();
                            SurveyAnswerEntity item = data.get(j);
                            photos.add(new PhotoEntity(item.getImage(), item.getText(), ""));
                        }
                    }
                    addPage(GalleryPhotoPresentingViewPager.newInstanceWithPhotoEntites(photos, pos_on_list));
                } else if (v.getId() == R.id.answerContent) {
                    // Single answer questions clear every flag before the toggle. So a tap always
                    // leaves exactly the tapped answer selected, even when it was already
                    // selected. In multiple mode the tap just toggles that one flag.
                    if (!multiple_answers) {
                        if (selected != null) {
                            for (int j = 0; j < selected.length; j++) {
                                selected[j] = false;
                            }
                        }
                    }
                    selected[pos] = !selected[pos];
                    // sel stays true once any flag is true. For example, flags false, true, false
                    // give true and show the button, while all false hides it.
                    boolean sel = false;
                    for (boolean s : selected) {
                        if (sel || s) {
                            sel = true;
                        } else {
                            sel = false;
                        }
                    }
                    nextButton.setVisibility(sel ? View.VISIBLE : View.GONE);
                }
                // Redraws the rows so the radio icons follow selected. It also runs after image
                // taps.
                notifyDataSetChanged();
            }
        }
    }

}
