/*
 * Shows a single trivia question, either with a list of selectable answers or with only the
 * question text and a next button. The answer is graded and saved under the "TriviaTests"
 * preferences. onCreate reads the arguments, counts the correct answers to choose single or
 * multiple choice, and stores the current position. createContentView builds the views. The inner
 * adapter draws the rows and handles taps. In single choice, the first row tap grades at once. In
 * multiple choice, the button first grades and then, on the next tap, broadcasts the move to the
 * next page. checkCorrect appends the result to a JSON record and advances the stored position.
 */
package com.syrato.museumibeacon.fragments.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.syrato.museumibeacon.entities.TriviaAnswerEntity;
import com.syrato.museumibeacon.fragments.items.GalleryPhotoPresentingViewPager;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriviaTextQuestion extends TriviaQuestionBase {

    /**
     * True only when the question has at least one answer; it decides between the answer list and
     * a bare next button.
     */
    private boolean draw_test = false;
    private boolean multiple_answers = false; // multiple correct answers
    /**
     * Once true, rows stop reacting to taps and showStatus draws correct and wrong marks; nothing
     * in this class sets it back to false.
     */
    private boolean show_result = false;
    private View questionContent;
    private TypefacedButton nextButton;
    /**
     * One flag per answer, indexed like question.getAnswers(); it is only allocated when draw_test
     * is true.
     */
    private boolean selected[];
    private TriviaTextAnswersListAdapter adapter;
    private TypefacedTextView correctText;
    /**
     * Colours loaded in createContentView and also used by the adapter, chosen by has_background.
     */
    private int text_with_bg, text_without_bg;
    private boolean has_background = false;

    public static TriviaTextQuestion newInstance(Bundle args) {
        TriviaTextQuestion f = new TriviaTextQuestion();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parseArgs(getArguments());
        }
        // For example, answers flagged correct, wrong, correct give count_correct 2, so
        // multiple_answers becomes true; exactly one correct answer means single choice.
        if (question.getAnswers() != null && question.getAnswers().size() > 0) {
            int count_correct = 0;
            for (TriviaAnswerEntity answer : question.getAnswers()) {
                if (answer.isCorrect()) {
                    count_correct++;
                }
            }
            multiple_answers = count_correct > 1;
            selected = new boolean[question.getAnswers().size()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = false;
            }
            draw_test = true;
        } else {
            draw_test = false;
        }
        setTitle(R.string.trivia);
        {
            // Records the position on entering the question, keyed per trivia set, so the set can
            // resume here.
            SharedPreferences pref = getActivity().getSharedPreferences("TriviaTests", Context.MODE_PRIVATE);
            String last_key = "last" + triviaset_id;
            pref.edit().remove(last_key).putInt(last_key, trivia_position).apply();
            Log.i("TRIVIA", "set trivia position " + trivia_position);
        }

    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text_with_bg = getResources().getColor(R.color.trivia_text_with_bg);
        text_without_bg = getResources().getColor(R.color.trivia_text_without_bg);
        View rootView = inflater.inflate(R.layout.fragment_trivia_text_question, container, false);
        ResImageView backgroundImage = (ResImageView) rootView.findViewById(R.id.backgroundImage);
        questionContent = rootView.findViewById(R.id.questionContent);
        nextButton = (TypefacedButton) questionContent.findViewById(R.id.nextTriviaQuestion);
        TypefacedTextView questionContainer = (TypefacedTextView) questionContent.findViewById(R.id.questionContainer);
        correctText = (TypefacedTextView) questionContent.findViewById(R.id.correctText);
        ListView triviaAnswersList = (ListView) questionContent.findViewById(R.id.triviaTextAnswers);
        questionContainer.setText(question.getQuestion());

        if (draw_test) {
            // The button stays hidden until a selection is made; in multiple choice it first reads
            // as a check-answers label.
            triviaAnswersList.setAdapter(adapter = new TriviaTextAnswersListAdapter(inflater, question.getAnswers()));
            nextButton.setVisibility(View.GONE);
            nextButton.setText(multiple_answers ? R.string.check_answers : (has_next ? R.string.next_question : R.string.finish));
        } else {
            triviaAnswersList.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setText(has_next ? R.string.next_question : R.string.finish);
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases go straight to the next page: no answers, single choice (the row tap
                // already graded), or results already shown. Otherwise this first tap on a
                // multiple-choice question reveals the results and relabels the button, so the
                // second tap advances.
                if (!draw_test || !multiple_answers || show_result) {
                    getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.Game.NextPage"));
                } else {
                    nextButton.setText(has_next ? R.string.next_question : R.string.finish);
                    show_result = true;
                    // Redraws the rows so they show marks and drop their click listeners, which
                    // freezes the selection before grading.
                    adapter.notifyDataSetChanged();
                    checkCorrect();
                }
            }
        });

        if (ResourceEntity.isEmpty(question.getImage())) {
            backgroundImage.setVisibility(View.GONE);
            has_background = false;
        } else {
            backgroundImage.setVisibility(View.VISIBLE);
            backgroundImage.setImageResource(question.getImage());
            // Tapping the background image toggles the question overlay so the full image can be
            // seen.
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
            has_background = true;

        }

        questionContainer.setTextColor(has_background ? text_with_bg : text_without_bg);

        return rootView;
    }

    /**
     * Grades by exact match: every correct answer must be selected and no wrong one. For example,
     * with correct answers {0,2}, selecting {0} fails and selecting {0,2} passes.
     */
    private void checkCorrect() {
        boolean correct_answer = true;
        for (int i = 0; i < selected.length; i++) {
            boolean correct = question.getAnswers().get(i).isCorrect();
            if ((correct && !selected[i]) || (!correct && selected[i])) {
                correct_answer = false;
            }
        }
        if (correct_answer) {
            correctText.setText(R.string.l_correct);
            correctText.setTextColor(getResources().getColor(R.color.color_correct));
        } else {
            correctText.setText(R.string.l_incorrect);
            correctText.setTextColor(getResources().getColor(R.color.color_wrong));
        }
        correctText.setVisibility(View.VISIBLE);

        try {
            SharedPreferences pref = getActivity().getSharedPreferences("TriviaTests", Context.MODE_PRIVATE);
            String test_key = "test" + triviaset_id;
            String last_key = "last" + triviaset_id;
            // When nothing is saved for this set, parsing starts from an object holding only the
            // triviaset id.
            String str = pref.getString(test_key, "{\"triviaset_id\"=" + triviaset_id + "}");
            JSONObject trivia = new JSONObject(str);
            // Once the record is marked done, later answers are not stored and the saved position
            // is not advanced.
            if (!trivia.has("done") || !trivia.getBoolean("done")) {

                // Stores the ids of the selected answers, not their row positions.
                JSONArray answers = new JSONArray();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i]) {
                        answers.put(question.getAnswers().get(i).getId());
                    }
                }

                JSONObject quest = new JSONObject();
                quest.put("trivia_id", question.getId());
                quest.put("correct", correct_answer ? 1 : 0);
                quest.put("answers", answers);
                JSONArray all_answers;
                // Each grading appends one entry to the set's list of answers.
                if (trivia.has("all_answers")) {
                    all_answers = trivia.getJSONArray("all_answers");
                } else {
                    trivia.put("all_answers", all_answers = new JSONArray());
                }

                all_answers.put(quest);
                Log.i("TRIVIA", "save " + trivia.toString());

                // Writes the record and position + 1 in one editor, so resuming the set continues
                // with the next question.
                pref.edit()
                        .remove(test_key)
                        .remove(last_key)
                        .putString(test_key, trivia.toString())
                        .putInt(last_key, trivia_position + 1)
                        .apply();
                Log.i("TRIVIA", "set trivia position " + (trivia_position + 1));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inner class, so it reads and changes the fragment's selected, show_result, has_background
     * and nextButton directly.
     */
    public class TriviaTextAnswersListAdapter extends BaseAdapter implements View.OnClickListener {

        private ArrayList<TriviaAnswerEntity> data;
        private LayoutInflater inflater;
        /**
         * Read once and used to outline the answer images.
         */
        private int strokeColor;
        private float strokeWidth;

        public TriviaTextAnswersListAdapter(LayoutInflater inflater,
                                            ArrayList<TriviaAnswerEntity> data) {

            this.data = data;
            this.inflater = inflater;
            strokeColor = inflater.getContext().getResources().getColor(R.color.stroke_color);
            strokeWidth = inflater.getContext().getResources().getDimension(R.dimen.stroke_size);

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
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled, so every property that varies (visibility, tag, listener,
            // colours) is set in each branch to clear the previous row's state.
            if (view == null) {
                view = inflater.inflate(R.layout.triviaquestion_text_answer_row, viewGroup, false);
            }
            TriviaAnswerEntity item = data.get(position);
            TypefacedTextView answerText = (TypefacedTextView) view.findViewById(R.id.answerText);
            answerText.setText(item.getText());
            answerText.setTextColor(has_background ? text_with_bg : text_without_bg);
            ResOvalImageView answerImage = (ResOvalImageView) view.findViewById(R.id.answerImage);
            if (ResourceEntity.isEmpty(item.getImage())) {
                answerImage.setVisibility(View.GONE);
            } else {
                answerImage.drawStroke(strokeColor, strokeWidth);
                answerImage.setImageResource(item.getImage());
                // The tag carries the row index so onClick knows which answer was tapped.
                answerImage.setTag(position);
                answerImage.setOnClickListener(this);
                answerImage.setVisibility(View.VISIBLE);

            }

            // After the results are shown, rows lose their listener so the selection can no longer
            // change.
            if (show_result) {
                view.setOnClickListener(null);
            } else {
                view.setTag(position);
                view.setOnClickListener(this);
            }
            showStatus(((ImageView) view.findViewById(R.id.button)), selected[position], item.isCorrect());

            return view;
        }

        /**
         * With results shown, a correct answer always gets the ok mark, a selected wrong answer
         * gets the bad mark, and an unselected wrong answer gets a plain radio. Before that, the
         * radio reflects the selection. The _w variants are used over a background image and _d
         * otherwise.
         */
        private void showStatus(ImageView button, boolean select, boolean correct) {

            if (show_result) {
                if (correct)
                    button.setImageResource(R.drawable.ok);
                else {
                    if (select) {
                        button.setImageResource(R.drawable.bad);
                    } else {
                        button.setImageResource(has_background ? R.drawable.nonsel_rad_w : R.drawable.nonsel_rad_d);
                    }
                }
            } else {
                if (select) {
                    button.setImageResource(has_background ? R.drawable.sel_rad_w : R.drawable.sel_rad_d);
                } else {
                    button.setImageResource(has_background ? R.drawable.nonsel_rad_w : R.drawable.nonsel_rad_d);
                }

            }

        }

        @Override
        public void onClick(View v) {
            // Views without an Integer tag are ignored.
            if (v.getTag() == null || !(v.getTag() instanceof Integer)) return;
            int pos = (Integer) v.getTag();
            // Opens a gallery of only the answers that have images, so the row index is mapped to
            // its index in that filtered list. For example, with images on rows 0 and 2, tapping
            // row 2 gives pos_on_list 1.
            if (v.getId() == R.id.answerImage) {
                ArrayList<PhotoEntity> photos = new ArrayList<>();
                int pos_on_list = 0;
                for (int index = 0; index < data.size(); index++) {
                    if (!ResourceEntity.isEmpty(data.get(index).getImage())) {
                        if (pos == index) {
                            pos_on_list = photos.size();
                        }
                        TriviaAnswerEntity item = data.get(index);
                        photos.add(new PhotoEntity(item.getImage(), item.getText(), ""));
                    }
                }
                addPage(GalleryPhotoPresentingViewPager.newInstanceWithPhotoEntites(photos, pos_on_list));
            } else if (v.getId() == R.id.answerContent) {
                selected[pos] = !selected[pos];
                // In multiple choice, the button is visible while at least one answer is selected;
                // deselecting the last one hides it again.
                if (multiple_answers) {
                    boolean correct = false;
                    for (boolean isSelected :
                            selected) {
                        correct = correct || isSelected;
                    }
                    nextButton.setVisibility(correct ? View.VISIBLE : View.GONE);
                } else {
                    show_result = true;
                    nextButton.setVisibility(View.VISIBLE);
                    checkCorrect();
                }
            }
            // Redraws all rows so the radios and marks match the new state.
            notifyDataSetChanged();
        }

    }

}
