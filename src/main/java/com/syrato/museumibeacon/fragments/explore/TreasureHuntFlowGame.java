/*
 * Runs a six-piece puzzle game in which slot i stands for the i-th item of the treasure hunt
 * entity, at most six. A piece opens when its item shows up in MainActivity's nearby set after a
 * VISIBLE_ITEMS broadcast, or when the hint screen reports it with FindOnHint. Opening a piece
 * slides up a panel with the item and a multiple-choice question. A correct answer plus a second
 * press of the check button records the item through PointsHelper. Tapping a locked piece
 * broadcasts ShowHint. The isPaused flag stops automatic detection while a hint or question is
 * open, and HideHint or FindOnHint clears it.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.TreasureHuntFlowDetailEntity;
import com.syrato.museumibeacon.entities.TreasureHuntItemEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.PointsHelper;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefacedButton;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Set;

public class TreasureHuntFlowGame extends BaseFragment implements TreasureHuntPuzzleView.PuzzleViewListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private TreasureHuntFlowDetailEntity entity;
    private TypefacedTextView treasures_count;
    private TreasureHuntPuzzleView puzzle_view;
    private Target loadTarget;
    private View find_item, questrion_view;
    private ResImageView item_image;
    private TypefacedTextView item_name, question;
    private TypefacedButton check_button;
    private CharSequence checkLabel;
    /**
     * One flag per answer of the selected item, toggled by row taps; puzzleShowed recreates it so
     * its length always matches the current answer list.
     */
    private boolean[] tabChecked;

    /**
     * True once the check button has graded the selection; the adapter then shows ok or wrong
     * icons and colours on checked rows. After a wrong answer it is cleared again 800 ms later.
     */
    private boolean checkedCorrect;

    /**
     * True once every answer's checked state matches its correct flag; from then on row taps no
     * longer toggle, and the next check press records the item instead of grading again.
     */
    private boolean isCorrect;

    /**
     * While true, checkItems ignores nearby items, so a second piece cannot open over a hint or an
     * open question.
     */
    private boolean isPaused = false;

    private Handler handler;

    /**
     * Per-slot found flag (1 found, 0 not), with index i matching entity.getItems().get(i);
     * refreshPuzzle fills it from PointsHelper and checkCorrect sets it to 1.
     */
    private int[] founded = new int[]{0, 0, 0, 0, 0, 0};

    /**
     * The entity travels as a Serializable under "thf_detail_entity" and onCreate reads it back;
     * the view code dereferences entity directly, so the argument is required.
     */
    public static TreasureHuntFlowGame newInstance(TreasureHuntFlowDetailEntity entity) {
        Bundle b = new Bundle();
        b.putSerializable("thf_detail_entity", entity);
        TreasureHuntFlowGame f = new TreasureHuntFlowGame();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey("thf_detail_entity")) {
                entity = (TreasureHuntFlowDetailEntity) getArguments().getSerializable("thf_detail_entity");
            }
        }
        setTitle(R.string.treasure_hunt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = super.onCreateView(inflater, container, savedInstanceState);
        // The question panel is inflated on its own, added hidden to fragment_content, and made
        // visible only by puzzleShowed.
        find_item = inflater.inflate(R.layout.fragment_treasure_hunt_flow_find_item, container, false);
        item_name = (TypefacedTextView) find_item.findViewById(R.id.item_name);
        item_image = (ResImageView) find_item.findViewById(R.id.image);
        questrion_view = find_item.findViewById(R.id.questrion_view);
        question = (TypefacedTextView) find_item.findViewById(R.id.question);
        final ListView list = (ListView) find_item.findViewById(R.id.list);
        check_button = (TypefacedButton) find_item.findViewById(R.id.check_button);
        // The original label is saved so puzzleShowed can restore it after a correct answer
        // switched the text to find_next.
        checkLabel = check_button.getText();
        list.setAdapter(adapter = new AnswerListAdapter(inflater));
        list.setOnItemClickListener(this);

        // Opaque ARGB text colours used by the adapter: black for neutral rows, green for a
        // checked correct answer, red for a checked wrong one.
        normal = 0xff000000;
        correct = 0xff619d54;
        wrong = 0xffaf2020;

        check_button.setOnClickListener(this);
        find_item.findViewById(R.id.solve_the_puzzle).setOnClickListener(this);
        handler = new Handler();
        find_item.setVisibility(View.GONE);
        fragment_content.addView(find_item);
        TextView items_text = (TextView) frame.findViewById(R.id.items_text);
        items_text.setText(replace_items(items_text.getText().toString()));
        return frame;
    }

    @Override
    public void onDestroyView() {
        if (puzzle_view != null) {
            puzzle_view.release();
        }
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treasure_hunt_flow_game, container, false);
        puzzle_view = (TreasureHuntPuzzleView) v.findViewById(R.id.puzzle_view);
        puzzle_view.setPuzzleTouchListener(this);

        treasures_count = (TypefacedTextView) v.findViewById(R.id.treasures_count);
        // Shows "0 of 6" until the puzzle view reports a count through puzzleCounted.
        puzzleCounted(0);

        int halfWidth = getResources().getDisplayMetrics().widthPixels / 2;

        // The progress stays up until loading settles: success, failure and the no-URL branch all
        // hide it and call initPuzzle, so the puzzle starts even without an image.
        showProgress();
        // Kept in a field because Picasso holds only a weak reference to a Target, so a local
        // target could be collected before its callback runs.
        loadTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                hideProgress();
                puzzle_view.setImage(bitmap);

                initPuzzle();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.e("Picasso", "onBitmapFailed");
                hideProgress();
                initPuzzle();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.e("Picasso", "onPrepareLoad");
            }
        };

        // The image is loaded only when it has a non-empty URL.
        if (entity.getImage() != null && entity.getImage().getUrl() != null && entity.getImage().getUrl().length() > 0) {
            Picasso.with(getActivity()).load(entity.getImage().getUrl()).into(loadTarget);
        } else {
            hideProgress();
            initPuzzle();
        }

        return v;
    }

    private BroadcastReceiver mReceiver;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is built here but registered only between onResume and onPause.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.VISIBLE_ITEMS")) {
                    checkItems();
                } else if (intent.getAction().contentEquals("com.syrato.museumibeacon.TreasureHuntFlow.HideHint")) {
                    refreshPuzzle();
                    setPaused(false);
                } else if (intent.getAction().contentEquals("com.syrato.museumibeacon.TreasureHuntFlow.FindOnHint")) {
                    // A missing extra defaults to 0, which fails the check below and falls through
                    // to refresh and unpause.
                    long item_id = intent.getLongExtra("item_id", 0);
                    if (item_id > 0) {
                        // show the piece of the item found while the hint was open
                        for (int i = 0; i < 6 && i < entity.getItems().size(); i++) {
                            // The piece opens only if it is still locked; otherwise the loop ends
                            // and the code refreshes and unpauses as for HideHint.
                            if (founded[i] < 1) {
                                TreasureHuntItemEntity item = entity.getItems().get(i);
                                if (item_id == item.getItem_id()) {
                                    setPaused(true);
                                    puzzle_view.showPuzzle(i);
                                    return;
                                }
                            }
                        }
                    }
                    refreshPuzzle();
                    setPaused(false);
                }
            }
        };
    }

    private int normal, correct, wrong;


    private void initPuzzle() {
        // The piece states are synced only after the view's shrink animation has been started.
        puzzle_view.animToSmall();
        refreshPuzzle();
    }

    /**
     * Slots past the item count are left alone. For example, with 4 items, slots 4 and 5 get no
     * puzzle_view call and their founded entries keep their values.
     */
    private void refreshPuzzle() {
        for (int i = 0; i < 6; i++) {
            if (i < entity.getItems().size()) {
                long item_id = entity.getItems().get(i).getItem_id();
                if (PointsHelper.foundedTreasureHuntFlowItem(item_id)) {
                    puzzle_view.setAsFounded(i);
                    founded[i] = 1;
                } else {
                    puzzle_view.setAsHide(i);
                    founded[i] = 0;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.VISIBLE_ITEMS");
        intentFilter.addAction("com.syrato.museumibeacon.TreasureHuntFlow.HideHint");
        intentFilter.addAction("com.syrato.museumibeacon.TreasureHuntFlow.FindOnHint");
        // Registers the same three actions the receiver dispatches on.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    private void setPaused(boolean paused) {
        isPaused = paused;
    }

    /**
     * Opens at most one piece per call: the lowest-index locked slot whose item id is in the
     * nearby set. For example, with founded {1,0,0,0,0,0} and nearby ids for items 1 and 2, only
     * showPuzzle(1) runs and detection pauses. Nothing happens while paused or while the puzzle
     * view is animating.
     */
    private void checkItems() {
        if (!isPaused && !puzzle_view.isAnimationInProgress()) {
            Set<Long> items_id = null;
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                items_id = ((MainActivity) getActivity()).getItemsNearMe();
            }
            if (items_id != null) {
                for (int i = 0; i < 6 && i < entity.getItems().size(); i++) {
                    if (founded[i] < 1) {
                        TreasureHuntItemEntity item = entity.getItems().get(i);
                        if (items_id.contains(item.getItem_id())) {
                            setPaused(true);
                            puzzle_view.showPuzzle(i);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared debounce timestamp for puzzleTouched and puzzleShowed: an event within 300 ms of the
     * last accepted one from either method is dropped.
     */
    long lastTouch = 0;

    @Override
    public void puzzleTouched(int pos) {
        if (System.currentTimeMillis() - lastTouch >= 300) {
            lastTouch = System.currentTimeMillis();
            // Found pieces ignore taps; a locked piece requests a hint with its slot position and
            // pauses detection until HideHint or FindOnHint comes back.
            if (!puzzle_view.isFounded(pos)) {
                Intent i = new Intent("com.syrato.museumibeacon.TreasureHuntFlow.ShowHint");
                i.putExtra("position", pos);
                getActivity().sendBroadcast(i);
                setPaused(true);
            }
        }
    }

    @Override
    public void puzzleCounted(final int pos) {
        // The update goes through runOnUiThread so the text changes on the UI thread whichever
        // thread reports the count; pos 3 displays "3 of 6".
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = pos + " of 6";
                treasures_count.setText(str);
            }
        });
    }

    /**
     * The item and slot whose question panel is open; checkCorrect uses selected_pos to mark the
     * slot found.
     */
    private TreasureHuntItemEntity selected_item;
    private int selected_pos;

    @Override
    public void puzzleShowed(final int pos) {
        if (System.currentTimeMillis() - lastTouch >= 300) {
            lastTouch = System.currentTimeMillis();
            ArrayList<TreasureHuntItemEntity> items = entity.getItems();
            selected_pos = pos;
            // pos must be a valid index into the item list, or get throws.
            selected_item = items.get(pos);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Resets all per-question state before the adapter redraws for the new item.
                    tabChecked = new boolean[selected_item.getAnswers().size()];
                    checkedCorrect = isCorrect = false;
                    check_button.setText(checkLabel);
                    item_name.setText(selected_item.getItem_name());
                    item_image.setImageResource(selected_item.getItem_image().getFull());
                    question.setText(selected_item.getQuestion_text());
                    adapter.notifyDataSetChanged();
                    // The question stays hidden until solve_the_puzzle is pressed; the panel
                    // slides up from one screen height below over 400 ms.
                    questrion_view.setVisibility(View.GONE);
                    find_item.setVisibility(View.VISIBLE);
                    TranslateAnimation anim = new TranslateAnimation(0, 0, getResources().getDisplayMetrics().heightPixels, 0);
                    anim.setDuration(400);
                    find_item.startAnimation(anim);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.solve_the_puzzle: {
                questrion_view.setVisibility(View.VISIBLE);
                // The question slides in from the right edge, one screen width away, over 400 ms.
                TranslateAnimation anim = new TranslateAnimation(getResources().getDisplayMetrics().widthPixels, 0, 0, 0);
                anim.setDuration(400);
                questrion_view.startAnimation(anim);
                break;
            }
            case R.id.check_button: {
                checkCorrect();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // After a correct answer the selection is frozen, though the list still redraws.
        if (!isCorrect) {
            tabChecked[position] = !tabChecked[position];
        }
        adapter.notifyDataSetChanged();
    }

    private AnswerListAdapter adapter;

    /**
     * Two-phase check: while isCorrect is false, a press grades the selection; once it is true,
     * the next press records the item and closes the panel.
     */
    private void checkCorrect() {
        if (isCorrect) {
            // Records the item, marks its slot, resumes detection, then hides the panel and plays
            // a slide-down animation.
            PointsHelper.addTreasureHuntFlowItem(selected_item.getItem_id());
            founded[selected_pos] = 1;
            setPaused(false);
            find_item.setVisibility(View.GONE);
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, getResources().getDisplayMetrics().heightPixels);
            anim.setDuration(400);
            find_item.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the slide ends, a completed puzzle broadcasts ShowCong; otherwise any
                    // other locked item already nearby is offered at once.
                    if (puzzle_view.isCorrect()) {
                        getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.TreasureHuntFlow.ShowCong"));
                    } else {
                        checkItems();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // The answer is correct only if every correct answer is checked and every wrong one is
            // not. For example, correct flags [true,false,true] with checks [true,false,false]
            // fail at index 2.
            isCorrect = true;
            for (int i = 0; i < tabChecked.length; i++) {
                isCorrect = isCorrect && (tabChecked[i] == selected_item.getAnswers().get(i).isCorrect());
            }

            checkedCorrect = true;

            // The label change and redraw are posted to the handler created on the main thread in
            // onCreateView.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCorrect) {
                        check_button.setText(R.string.find_next);
                    }
                    adapter.notifyDataSetChanged();
                }
            });


            // After a wrong answer, the grading marks stay 800 ms, then the selection and marks
            // clear; isCorrect stays false so the user can try again.
            if (!isCorrect) {
                // clear the wrong selection after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < tabChecked.length; i++) {
                            tabChecked[i] = false;
                        }
                        checkedCorrect = false;
                        adapter.notifyDataSetChanged();
                    }
                }, 800);
            }
        }
    }

    /**
     * Lists the selected item's answers and reads tabChecked for row state; the count is 0 until
     * an item has been selected.
     */
    class AnswerListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AnswerListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return selected_item != null && selected_item.getAnswers() != null ? selected_item.getAnswers().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return selected_item.getAnswers().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.treasure_hunt_flow_find_item_row, parent, false);
            }
            TreasureHuntItemEntity.Answer item = selected_item.getAnswers().get(position);

            TypefacedTextView text = (TypefacedTextView) convertView.findViewById(R.id.text);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);

            text.setText(item.getText());
            // Checked rows get a light grey background and unchecked rows white.
            convertView.setBackgroundColor(tabChecked[position] ? 0xffdddddd : 0xffffffff);

            // Marks appear only after grading and only on checked rows, so an unchecked correct
            // answer stays neutral and is not revealed.
            if (checkedCorrect) {
                if (tabChecked[position]) {
                    image.setImageResource(item.isCorrect() ? R.drawable.oktt : R.drawable.wrongtt);
                    text.setTextColor(item.isCorrect() ? correct : wrong);
                } else {
                    image.setImageResource(R.drawable.emptytt);
                    text.setTextColor(normal);
                }
            } else {
                image.setImageResource(R.drawable.emptytt);
                text.setTextColor(normal);
            }
            return convertView;
        }

    }


}
