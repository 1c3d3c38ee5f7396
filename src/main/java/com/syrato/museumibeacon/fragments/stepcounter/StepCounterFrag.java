/*
 * Drives a step-counter screen with three panels: a swipeable pager of per-day results, a history
 * list and a leaderboard. createContentView binds the views and installs empty adapters, and
 * onViewCreated then starts three independent web-service requests. Their callbacks move onto the
 * UI thread and feed the adapters. The history response both fills the list and rebuilds the
 * pager, which then jumps to its last page. The tab buttons swap panels by alpha and selection
 * state, and the user's own leaderboard row is found by matching each entity's email against
 * WSBase.getSessionLogin().
 */
package com.syrato.museumibeacon.fragments.stepcounter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.config.BranchConfig;
import com.syrato.museumibeacon.entities.StepCounterEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.ws.WSBase;
import com.syrato.museumibeacon.ws.WSStepCounter;
import com.syrato.museumibeacon.ws.WSStepCounterFacts;
import com.syrato.museumibeacon.ws.WSStepCounterHistory;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The view and adapter fields are set once in createContentView and then read by the click handler
 * and by the three response callbacks.
 */
public class StepCounterFrag extends BaseFragment implements View.OnClickListener,
        WSStepCounterHistory.WSStepCounterHistoryResponse,
        WSStepCounterFacts.WSStepCounterFactsResponse,
        WSStepCounter.WSStepCounterGetResponse {

    private TextView title, step_counter_fact, leaderboard_position;
    /**
     * Tab buttons; each one's selected state shows which panel in the next line is active.
     */
    private View result, history, leaderboard;
    private View stepcounter_result, stepcounter_history, stepcounter_leaderboard;

    private ViewPager pager_result;
    private ResultAdapter result_adapter;
    /**
     * Arrow buttons faded in or out by onPageSelected according to whether a page exists on that
     * side.
     */
    private View next_result, prev_result;

    private RecyclerView history_list;
    private HistoryAdapter history_adapter;

    private RecyclerView leader_list;
    private LeaderAdapter leader_adapter;


    public static StepCounterFrag newInstance() {
        StepCounterFrag fragment = new StepCounterFrag();
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showHeader = false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stepcounter_frag, container, false);

        title = (TextView) v.findViewById(R.id.title);
        result = v.findViewById(R.id.result);
        result.setOnClickListener(this);
        history = v.findViewById(R.id.history);
        history.setOnClickListener(this);
        leaderboard = v.findViewById(R.id.leaderboard);
        leaderboard.setOnClickListener(this);
        stepcounter_result = v.findViewById(R.id.stepcounter_result);
        stepcounter_history = v.findViewById(R.id.stepcounter_history);
        stepcounter_leaderboard = v.findViewById(R.id.stepcounter_leaderboard);

        step_counter_fact = (TextView) v.findViewById(R.id.step_counter_fact);

        // The my-position button lives inside the leaderboard panel, so it is looked up there
        // rather than in the root view.
        stepcounter_leaderboard.findViewById(R.id.my_position).setOnClickListener(this);

        // Starts on the results tab, matching what selectPage(R.id.result) would show, except that
        // the title and the other panels keep their layout defaults.
        result.setSelected(true);
        stepcounter_result.setVisibility(View.VISIBLE);

        prev_result = stepcounter_result.findViewById(R.id.prev_result);
        prev_result.setOnClickListener(this);
        next_result = stepcounter_result.findViewById(R.id.next_result);
        next_result.setOnClickListener(this);

        pager_result = (ViewPager) stepcounter_result.findViewById(R.id.pager_result);
        // A null list still yields one empty page, so the pager has content before any response
        // arrives; the field is kept because onPageSelected reads its count.
        pager_result.setAdapter(result_adapter = new ResultAdapter(null));
        pager_result.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With three pages, position 0 hides prev and shows next, position 1 shows both,
                // and position 2 shows prev and hides next.
                if (position > 0) {
                    showByAlpha(prev_result);
                } else {
                    hideByAlpha(prev_result);
                }
                if (position + 1 < result_adapter.getCount()) {
                    showByAlpha(next_result);
                } else {
                    hideByAlpha(next_result);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        history_list = (RecyclerView) stepcounter_history.findViewById(R.id.history_list);
        history_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        history_list.setAdapter(history_adapter = new HistoryAdapter(inflater));

        leader_list = (RecyclerView) stepcounter_leaderboard.findViewById(R.id.leader_list);
        leader_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        leader_list.setAdapter(leader_adapter = new LeaderAdapter(inflater));

        leaderboard_position = (TextView) stepcounter_leaderboard.findViewById(R.id.leaderboard_position);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Times are built in the museum's zone so both bounds refer to that zone's day. Only the
        // hour and minute are reset, so the current seconds carry into both values.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(BranchConfig.muzeum_zone);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        // 100 days back from the start of today, in seconds
        long start_time = c.getTimeInMillis() / 1000 - 100 * 24 * 60 * 60;

        // The same calendar day at 23:59 gives the upper bound, again in epoch seconds.
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        long end_time = c.getTimeInMillis() / 1000;

        // The three requests run independently and may answer in any order; each callback touches
        // only its own views, except that history also rebuilds the pager.
        new WSStepCounter(getActivity(), start_time, end_time, this).async(getProgress());
        new WSStepCounterFacts(getActivity(), this).async(getProgress());
        new WSStepCounterHistory(getActivity(), this).async(getProgress());

    }


    @Override
    public void onClick(View v) {
        // Tab ids go to selectPage. My-position scrolls only when a matching row was found, since
        // -1 means none. Prev and next move one page with animation, and ViewPager clamps a target
        // beyond either end.
        switch (v.getId()) {
            case R.id.result:
            case R.id.leaderboard:
            case R.id.history:
                selectPage(v.getId());
                break;
            case R.id.my_position:
                if (leader_adapter.getMyPosition() >= 0) {
                    leader_list.smoothScrollToPosition(leader_adapter.getMyPosition());
                }
                break;
            case R.id.prev_result:
                pager_result.setCurrentItem(pager_result.getCurrentItem() - 1, true);
                break;
            case R.id.next_result:
                pager_result.setCurrentItem(pager_result.getCurrentItem() + 1, true);
                break;

        }
    }

    /**
     * Shows one panel, hides the other two and sets the title. Then it sets the selected state of
     * all three tabs, so exactly one tab stays highlighted for any of the three ids.
     */
    private void selectPage(int id) {
        switch (id) {
            case R.id.result:
                title.setText(R.string.step_counter);
                showByAlpha(stepcounter_result);
                hideByAlpha(stepcounter_history);
                hideByAlpha(stepcounter_leaderboard);
                break;
            case R.id.leaderboard:
                title.setText(R.string.leaderboard);
                showByAlpha(stepcounter_leaderboard);
                hideByAlpha(stepcounter_result);
                hideByAlpha(stepcounter_history);
                break;
            case R.id.history:
                title.setText(R.string.history);
                showByAlpha(stepcounter_history);
                hideByAlpha(stepcounter_result);
                hideByAlpha(stepcounter_leaderboard);
                break;
        }
        result.setSelected(id == R.id.result);
        history.setSelected(id == R.id.history);
        leaderboard.setSelected(id == R.id.leaderboard);
    }


    @Override
    public void stepCounterGetResponse(final ArrayList<StepCounterEntity> res) {
        // A null activity means the fragment is no longer attached, so the response is dropped
        // rather than touching views.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    leader_adapter.refresh(res);
                    // The stored index is zero-based, so index 4 is shown as "#5"; with no match
                    // the label is emptied.
                    leaderboard_position.setText(leader_adapter.getMyPosition() >= 0
                            ? String.format(Locale.US, "#%d", (leader_adapter.getMyPosition() + 1)) : "");
                }
            });
        }
    }

    @Override
    public void stepCounterFactsResponse(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null message clears the fact text instead of failing.
                    step_counter_fact.setText(message != null ? message : "");
                }
            });
        }
    }

    @Override
    public void stepCounterHistoryResponse(final ArrayList<StepCounterEntity> res) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The history adapter keeps this list itself, while the new ResultAdapter
                    // below works on its own copy.
                    history_adapter.refresh(res);

                    // The field is reassigned along with the pager so that onPageSelected compares
                    // against the new count.
                    pager_result.setAdapter(result_adapter = new ResultAdapter(res));
                    // Jumps without animation to the trailing empty page: five entries give a
                    // count of six, so item 5 is selected.
                    pager_result.setCurrentItem(result_adapter.getCount() - 1, false);
                }
            });
        }
    }


    /**
     * Splits d on "-" and builds "<short month> <first part>,<third part>", taking the second part
     * as the month (1 to 12) for the US short-month array. With fewer than three parts, a
     * non-numeric month or one outside the array, d is returned unchanged.
     */
    private String dateParser(String d) {
        String[] tab = d.split("-");
        if (tab.length > 2) {
            try {
                int m = Integer.parseInt(tab[1]);
                DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.US);
                String[] months = dfs.getShortMonths();

                // For example "07-03-2016" gives "Mar 07,2016". Month 0 indexes -1 and throws,
                // which the catch absorbs, leaving d unchanged.
                d = months[m - 1] + " " + tab[0] + "," + tab[2];

            } catch (Exception e) {
            }
        }
        return d;
    }


    /**
     * Rows are shown in the order the response supplies, and a row's index plus one is displayed
     * as its rank.
     */
    class LeaderAdapter extends RecyclerView.Adapter<LeaderAdapter.ViewHolder> {
        private ArrayList<StepCounterEntity> tab;
        /**
         * Minus one until refresh finds a row whose email equals the session login.
         */
        private int my_position = -1;
        private LayoutInflater inflater;
        private int step_leader_me;
        private int step_leader_color;

        public LeaderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // Both highlight colours are resolved once here, not on every bind.
            step_leader_me = inflater.getContext().getResources().getColor(R.color.step_leader_me);
            step_leader_color = inflater.getContext().getResources().getColor(R.color.step_leader_color);
        }

        /**
         * Stores the first row whose email matches the session login. If nothing matches,
         * my_position is -1.
         */
        public void refresh(ArrayList<StepCounterEntity> res) {
            tab = res;
            my_position = -1;
            // The loop stops at the first match, so if the same email appears more than once only
            // its first index is kept.
            for (int i = 0; i < tab.size(); i++) {
                if (tab.get(i).getEmail().contentEquals(WSBase.getSessionLogin())) {
                    my_position = i;
                    break;
                }
            }
            // Triggers a rebind of every visible row, so rank numbers and highlighting follow the
            // new list.
            notifyDataSetChanged();
        }

        public int getMyPosition() {
            return my_position;
        }

        @Override
        public int getItemCount() {
            return tab != null ? tab.size() : 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.stepcounter_leader_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(position, tab.get(position));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView position;
            TextView display_name;
            TextView result_steps;
            TextView result_miles;

            public ViewHolder(View itemView) {
                super(itemView);
                position = (TextView) itemView.findViewById(R.id.position);
                display_name = (TextView) itemView.findViewById(R.id.display_name);
                result_steps = (TextView) itemView.findViewById(R.id.result_steps);
                result_miles = (TextView) itemView.findViewById(R.id.result_miles);
            }

            void bind(int pos, StepCounterEntity e) {

                // The rank is the one-based adapter position, not a value taken from the entity.
                position.setText(String.format(Locale.US, "%d", pos + 1));
                display_name.setText(e.getDisplay_name());
                result_steps.setText(String.valueOf(e.getSteps()));
                // Meters are divided by 1609 to give miles to one decimal: 8045 meters shows as
                // "5.0".
                result_miles.setText(String.format(Locale.US, "%.1f", e.getMeters() / 1609f));


                // Both branches set the background and colours because holders are recycled.
                // Without the else branch, a reused row could keep another row's highlight.
                if (e.getEmail().contentEquals(WSBase.getSessionLogin())) {
                    display_name.setBackgroundResource(R.drawable.step_leader_me);
                    result_steps.setTextColor(step_leader_me);
                    result_miles.setTextColor(step_leader_me);
                } else {
                    display_name.setBackgroundResource(R.drawable.step_leader_color);
                    result_steps.setTextColor(step_leader_color);
                    result_miles.setTextColor(step_leader_color);
                }


            }
        }
    }


    private class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
        private ArrayList<StepCounterEntity> tab;
        private LayoutInflater inflater;

        public HistoryAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        /**
         * Stores the caller's list by reference and redraws all rows; a null list shows as empty
         * through getItemCount.
         */
        public void refresh(ArrayList<StepCounterEntity> res) {
            tab = res;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return tab != null ? tab.size() : 0;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.stepcounter_history_cell, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(tab.get(position));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView date;
            TextView result_steps;
            TextView result_miles;

            public ViewHolder(View itemView) {
                super(itemView);
                date = (TextView) itemView.findViewById(R.id.date);
                result_steps = (TextView) itemView.findViewById(R.id.result_steps);
                result_miles = (TextView) itemView.findViewById(R.id.result_miles);
            }

            void bind(StepCounterEntity e) {
                if (e.getDate() != null)
                    date.setText(dateParser(e.getDate()));
                result_steps.setText(String.valueOf(e.getSteps()));
                // Uses the same 1609-meter mile conversion as the leaderboard rows.
                result_miles.setText(String.format(Locale.US, "%.1f", e.getMeters() / 1609f));
            }
        }
    }

    /**
     * Holds one page per history entry plus one trailing empty page, created fresh for each
     * history response.
     */
    private class ResultAdapter extends PagerAdapter {

        private ArrayList<StepCounterEntity> tab;

        public ResultAdapter(ArrayList<StepCounterEntity> res) {
            if (res != null) {
                // Copying keeps the extra trailing entity out of the list that HistoryAdapter
                // holds.
                tab = new ArrayList<>(res);
            } else {
                tab = new ArrayList<>();
            }
            // trailing empty page, shown with zero values
            tab.add(new StepCounterEntity());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are inflated on demand each time the pager asks for a position, and nothing is
            // cached here.
            View page = getActivity().getLayoutInflater().inflate(R.layout.stepcounter_result_cell, container, false);
            StepCounterEntity item = tab.get(position);
            TextView date = (TextView) page.findViewById(R.id.date);
            TextView result = (TextView) page.findViewById(R.id.result);
            TextView miles = (TextView) page.findViewById(R.id.miles);
            // The trailing default entity has no date, so it takes the zero branch; the date view
            // then keeps its layout text.
            if (item != null && item.getDate() != null) {
                date.setText(dateParser(item.getDate()));
                // "%," adds thousands grouping, so 12345 steps show as "12,345".
                result.setText(String.format(Locale.US, "%,d", item.getSteps()));
                miles.setText(String.format(Locale.US, "%.1f %s", item.getMeters() / 1609f, getString(R.string.miles)));
            } else {
                result.setText("0");
                miles.setText(String.format(Locale.US, "0 %s",getString(R.string.miles)));
            }
            // The pager expects instantiateItem to attach the view itself. The page view is
            // returned as the key that isViewFromObject compares by identity and destroyItem
            // removes.
            container.addView(page);


            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The constructor always assigns tab and adds the trailing entity, so the count is at
            // least one.
            return tab != null ? tab.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
