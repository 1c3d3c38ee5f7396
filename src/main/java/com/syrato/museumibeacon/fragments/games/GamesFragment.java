/*
 * Shows one scrolling list that mixes games and puzzles fetched by two web-service calls, WSGames
 * and WSPuzzle, which start together when the view is created. Each list response stores its data
 * in game_data or puzzle_data, then calls refresh on the UI thread. refresh rebuilds every row
 * from both arrays, so the list can briefly show only the half that has arrived. Tapping a game
 * row makes a second WSGames call for its details, and gamesDetailsResponse opens a page chosen by
 * the game's type. Tapping a puzzle row opens PuzzleGameFragment directly, with no request.
 */
package com.syrato.museumibeacon.fragments.games;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.GameEntity;
import com.syrato.museumibeacon.entities.PuzzleEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.explore.ScavengerHuntFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.listlayout.ListLayout;
import com.syrato.museumibeacon.widgets.listlayout.ListLayoutItem;
import com.syrato.museumibeacon.ws.WSGames;
import com.syrato.museumibeacon.ws.WSPuzzle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GamesFragment extends BaseFragment implements View.OnClickListener, WSGames.WSGamesListResponse, WSGames.WSGamesDetailsResponse, WSPuzzle.WSPuzzleListResponse
{
    public static BaseFragment newInstance()
    {
        return new GamesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.games);
    }

    private SwipeRefreshLayout refreshLayout;
    private ScrollView scroll;
    private ListLayout list;
    private View no_games;
    /**
     * Time in milliseconds of the latest games list response, zero until the first one arrives;
     * pull-to-refresh compares the clock against it.
     */
    private long last_updated = 0;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_games, container, false);
        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.refresh_content);
        // Pulling to refresh requests the games list again but not the puzzles; the spinner is
        // cleared by gamesListResponse, or at once when the clock is not past last_updated.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (System.currentTimeMillis() > last_updated)
                {
                    new WSGames(getActivity(), GamesFragment.this).async(getProgress());
                }
                else
                {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        scroll = (ScrollView)v.findViewById(R.id.scroll);
        list = (ListLayout)v.findViewById(R.id.list);
        list.addObserver(scroll);
        no_games = v.findViewById(R.id.no_games);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Both requests run in parallel and their responses can arrive in either order; each one
        // refreshes the list on its own.
        new WSGames(getActivity(), this).async(getProgress());
        new WSPuzzle(getActivity(), this).async(getProgress());
    }

    private ArrayList<GameEntity> game_data;
    private ArrayList<PuzzleEntity> puzzle_data;

    @Override
    public void gamesListResponse(ArrayList<GameEntity> entities)
    {
        // Only games for which GameExtFactory.canShow returns true are kept, so a response that is
        // empty or fully filtered leaves game_data empty and can bring up the no-games view.
        ArrayList<GameEntity> filtered = new ArrayList<GameEntity>();
        for (GameEntity g:entities)
        {
            if (GameExtFactory.canShow(g))
            {
                filtered.add(g);
            }
        }
        game_data = filtered;
        last_updated = System.currentTimeMillis();
        // A response can arrive after the fragment has left its activity; the data is still
        // stored, but no view is touched.
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refresh();
                }
            });
        }
    }

    @Override
    public void puzzleListResponse(ArrayList<PuzzleEntity> entities)
    {
        // Unlike games, puzzles are stored unfiltered and do not update last_updated.
        puzzle_data = entities;
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refresh();
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        // The tag set in refresh tells which kind of row was tapped; a game needs its details
        // fetched first, while a puzzle already holds all that PuzzleGameFragment needs.
        if ((v.getTag() != null) && (v.getTag() instanceof GameEntity))
        {
            GameEntity t = (GameEntity)v.getTag();
            new WSGames(getActivity(), t.getId(), this).async(getProgress());
        }
        if ((v.getTag() != null) && (v.getTag() instanceof PuzzleEntity))
        {
            PuzzleEntity t = (PuzzleEntity)v.getTag();
            addPage(PuzzleGameFragment.newInstance(t));
        }
    }

    @Override
    public void gamesDetailsResponse(GameEntity entity)
    {
        if (getActivity() != null)
        {
            // Copied into a final local so the runnable can capture it.
            final GameEntity f_entity = entity;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // game types: 2 scavenger hunt, 3 trivia, 4 extension game
                    switch (f_entity.getType())
                    {
                        // A trivia game whose trivia set id is zero or less opens nothing, and a
                        // type other than 2, 3 or 4 is ignored as well.
                        case 3:
                            if (f_entity.getTrivia_set_id() > 0)
                            {
                                addPage(GameDetailFragment.newInstance(f_entity));
                            }
                            break;
                        case 2:
                            // The scavenger hunt page is built with no arguments, so the game's
                            // details are not passed to it.
                            addPage(ScavengerHuntFragment.newInstance());
                            break;
                        case 4:
                            addPage(GameExtFactory.newInstance(4, f_entity));
                            break;
                    }
                }
            });
        }
    }

    private void refresh()
    {
        // Rebuilds the list from scratch: games first, then puzzles, each row tagged with its
        // entity for onClick. count covers both kinds, so the no-games view shows only when
        // neither list adds a row, including while both are still null.
        int count = 0;
        list.removeAllViews();
        if (game_data != null)
        {
            for(GameEntity game:game_data)
            {
                Item v = new Item(getActivity(), game);
                v.setOnClickListener(this);
                v.setTag(game);
                list.addItem(v);
                count++;
            }
        }
        if (puzzle_data != null)
        {
            for(PuzzleEntity puzzle:puzzle_data)
            {
                Item v = new Item(getActivity(), puzzle);
                v.setOnClickListener(this);
                v.setTag(puzzle);
                list.addItem(v);
                count++;
            }
        }
        scroll.requestLayout();
        list.requestLayout();
        list.postInvalidate();
        scroll.scrollBy(0,1);
        no_games.setVisibility((count < 1) ? View.VISIBLE : View.GONE);
    }

    /**
     * Row view for either entity kind, built from the same cell layout; the game form renders its
     * description as HTML, while the puzzle form leaves the description unset and loads the square
     * image instead.
     */
    public class Item extends ListLayoutItem
    {
        View content;
        ImageView image;
        TypefacedTextView title;
        TypefacedTextView desc;

        public Item(Context context, GameEntity entity)
        {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.game_item_cell, this, false);
            image = (ImageView)content.findViewById(R.id.image);
            title = (TypefacedTextView)content.findViewById(R.id.titleLabel);
            desc = (TypefacedTextView)content.findViewById(R.id.descLabel);
            // The image loads only when both the image resource and its URL exist; otherwise the
            // cell keeps its layout default.
            if ( (entity.getImage() != null) && (entity.getImage().getUrl() != null))
            {
                Picasso.with(getActivity()).load(entity.getImage().getUrl()).into(image);
            }
            title.setText(entity.getName());
            desc.setText(Html.fromHtml(entity.getDescription()));
            addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        public Item(Context context, PuzzleEntity puzzle)
        {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.game_item_cell, this, false);
            image = (ImageView)content.findViewById(R.id.image);
            title = (TypefacedTextView)content.findViewById(R.id.titleLabel);
            desc = (TypefacedTextView)content.findViewById(R.id.descLabel);
            if ( (puzzle.getImage() != null) && (puzzle.getImage().getSquare() != null) && (puzzle.getImage().getSquare().getUrl() != null))
            {
                Picasso.with(getActivity()).load(puzzle.getImage().getSquare().getUrl()).into(image);
            }
            title.setText(puzzle.getName());
            addView(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        /**
         * Pins the title to min_size and fades the description in as the row grows: alpha is
         * actual_size / min_size minus one, capped at 1. With min_size 100, an actual_size of 150
         * gives 0.5, 200 or more gives 1, and 100 or less hides it.
         */
        @Override
        public void resizeItem(int min_size, int actual_size)
        {
            title.getLayoutParams().height = min_size;
            if (min_size >= actual_size)
            {
                desc.setAlpha(0);
            }
            else
            {
                float w = (actual_size * 1.f) / min_size;
                float alpha = 1.f;
                if (w < 2)
                {
                    alpha = w - 1;
                }
                desc.setAlpha(alpha);
            }
        }
    }
}
