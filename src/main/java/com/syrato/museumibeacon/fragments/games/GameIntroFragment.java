/*
 * Shows a game's intro pages in a ViewPager, plus one extra video page when the entity has a
 * video, with progress dots and a button that steps forward. Selecting a page updates the
 * position, the last-page flag and the dots at once. After 200 ms it cross-fades the background to
 * that page's image and relabels the button. On the last page the button records "intro<id>" in
 * the "TriviaTests" preferences and broadcasts "Game.NextPage" for the hosting fragment. A
 * returning viewer is offered a skip that sends the same broadcast. The page position and
 * background survive recreation through the saved state.
 */
package com.syrato.museumibeacon.fragments.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.AppVideoEntity;
import com.syrato.museumibeacon.entities.GameEntity;
import com.syrato.museumibeacon.entities.IntroPagesEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.BoxMessage;
import com.syrato.museumibeacon.widgets.PagerProgressDots;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;

import java.util.HashMap;
import java.util.Map;

public class GameIntroFragment extends BaseFragment {

    private GameEntity entity;
    private ViewPager viewPager;
    private PagePagerAdapter adapter;
    private Handler handler;
    private PagerProgressDots progressDots;
    /**
     * Number of intro pages; the video page, when there is one, sits at index pageCount.
     */
    private int pageCount = 0;
    private int pagePosition = 0;
    /**
     * True when the entity's video is not empty, which adds one page after the intro pages.
     */
    private boolean video_page = false;
    /**
     * Set by pageChange; makes the button end the intro instead of advancing.
     */
    private boolean last_page = false;
    /**
     * Image of the last selected page that had one; it is saved and restored so the background
     * survives recreation.
     */
    private ResourceEntity bgImage;
    private TypefacedTextView next_text;

    /**
     * switchImage swaps these two views so one fades in over the other; after a swap,
     * backgroundImage1 is the one shown.
     */
    private ResImageView backgroundImage1;
    private ResImageView backgroundImage2;

    public static GameIntroFragment newInstance(GameEntity entity) {
        GameIntroFragment f = new GameIntroFragment();
        Bundle b = new Bundle();
        b.putSerializable("game_entity", entity);
        f.setArguments(b);

        return f;
    }

    /**
     * Only this variant shows the header; without a title, onCreate hides it.
     */
    public static GameIntroFragment newInstance(GameEntity entity, String title) {
        GameIntroFragment f = new GameIntroFragment();
        Bundle b = new Bundle();

        b.putSerializable("game_entity", entity);
        b.putString("title", title);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("game_entity")) {
                entity = (GameEntity) getArguments().getSerializable("game_entity");
            }
        }

        if (getArguments() != null && getArguments().containsKey("title")) {
            setTitle(getArguments().getString("title"));
            showHeader = true;
        } else
            showHeader = false;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_game_intro, container, false);
        if (entity == null) {
            back();
        } else {

            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("pagePosition"))
                    pagePosition = savedInstanceState.getInt("pagePosition");
                if (savedInstanceState.containsKey("bgImage"))
                    bgImage = (ResourceEntity) savedInstanceState.getSerializable("bgImage");
            }

            setTitle(entity.getName());
            pageCount = entity == null || entity.getIntro_pages() == null ? 0 : entity.getIntro_pages().size();
            final AppVideoEntity video = entity.getVideo();
            video_page = !AppVideoEntity.isEmpty(video);

            viewPager = (ViewPager) v.findViewById(R.id.viewPager);
            progressDots = (PagerProgressDots) v.findViewById(R.id.progressDots);

            backgroundImage1 = (ResImageView) v.findViewById(R.id.backgroundImage1);
            backgroundImage2 = (ResImageView) v.findViewById(R.id.backgroundImage2);

            // A restored background takes precedence over the default drawable.
            if (bgImage != null) {
                backgroundImage1.setImageResource(bgImage);
                backgroundImage1.setVisibility(View.VISIBLE);
            } else {
                backgroundImage1.setImageResource(R.drawable.bggame);
                backgroundImage1.setVisibility(View.VISIBLE);
            }

            viewPager.setAdapter(adapter = new PagePagerAdapter(inflater));

            View next = v.findViewById(R.id.next);
            next_text = (TypefacedTextView) next.findViewById(R.id.next_text);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the last page, the button scrolls one page forward and never past the
                    // end.
                    if (last_page) {
                        SharedPreferences pref = getActivity().getSharedPreferences("TriviaTests", Context.MODE_PRIVATE);
                        pref.edit().putBoolean("intro" + entity.getId(), true).apply();
                        getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.Game.NextPage"));
                    } else {
                        int n = viewPager.getCurrentItem() + 1;
                        if (n < adapter.getCount()) {
                            viewPager.setCurrentItem(n, true);
                        }
                    }
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pageChange(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // The dots start at 0; pageChange in onViewCreated then moves them to any restored
            // position.
            progressDots.setPosAndCount(0, adapter.getCount());
            // Created last, but before onViewCreated, because pageChange posts to it.
            handler = new Handler();

        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putInt("pagePosition", pagePosition);
        outState.putSerializable("bgImage", bgImage);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (entity != null)
            pageChange(pagePosition);

        SharedPreferences pref = getActivity().getSharedPreferences("TriviaTests", Context.MODE_PRIVATE);
        if (entity != null && pref.contains("intro" + entity.getId())) {
            showBarDialogMessage(R.string.intro_already_watched, R.string.intro_watched_text, 20, R.string.skip, new BoxMessage.BarDialogMessageListener() {
                @Override
                public void pushYes() {
                    getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.Game.NextPage"));
                }

                @Override
                public void pushNo() {

                }

                @Override
                public void dismiss() {

                }

                @Override
                public void canceled() {

                }
            });
        }
    }

    /**
     * Builds pages on demand: index pageCount is the video page and every lower index is an intro
     * page. Live views are tracked by index in pages.
     */
    private class PagePagerAdapter extends PagerAdapter {

        LayoutInflater inflater;
        Map<Integer, View> pages = new HashMap<>();
        int size;

        public PagePagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.size = (int) (160 * getResources().getDisplayMetrics().density);
        }

        @Override
        public int getCount() {
            // Example: 3 intro pages plus a video give 4 pages, with the video at index 3.
            return video_page ? pageCount + 1 : pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, final int i) {

            View v;
            // Without a video, getCount equals pageCount, so this index is never requested.
            if (i == pageCount) {
                v = getActivity().getLayoutInflater().inflate(R.layout.game_intro_video_page, pager, false);

                final AppVideoEntity video = entity.getVideo();

                TypefacedTextView title = (TypefacedTextView) v.findViewById(R.id.title);
                ResImageView image = (ResImageView) v.findViewById(R.id.image);

                title.setText(video.getName());
                image.setImageResource(video.getImage());

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(video);
                    }
                });

                pager.addView(v);
                pages.put(i, v);

            } else {
                v = getActivity().getLayoutInflater().inflate(R.layout.game_intro_page, pager, false);

                IntroPagesEntity item = entity.getIntro_pages().get(i);

                TypefacedTextView title = (TypefacedTextView) v.findViewById(R.id.title);
                TypefacedTextView content = (TypefacedTextView) v.findViewById(R.id.content);

                title.setText(item.getName());
                // Descriptions are rendered as HTML.
                content.setText(Html.fromHtml(item.getDescription()));

                pager.addView(v);
                pages.put(i, v);
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
            pages.remove(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Example for last_page: with 3 intro pages and a video, position 3 gives 4 >= 4, so it is the
     * last page; with no pages and no video, position 0 is already last.
     */
    private void pageChange(final int position) {
        pagePosition = position;
        last_page = position + 1 >= (video_page ? pageCount + 1 : pageCount);
        progressDots.setPosition(position);

        // The runnable reads last_page when it runs. The video page index is past the intro list,
        // so that page keeps the current background.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (entity.getIntro_pages() != null && position < entity.getIntro_pages().size()) {
                    ResourceEntity res = entity.getIntro_pages().get(position).getImage();
                    if (!ResourceEntity.isEmpty(res)) {
                        switchImage(bgImage = res);
                    }
                }

                next_text.setText(last_page ? R.string.start_game : R.string.next);
            }
        }, 200);
    }

    /**
     * Swaps the references first, so the new image goes into the view that was hidden, fades it in
     * and fades the old one out.
     */
    private void switchImage(ResourceEntity res) {
        ResImageView temp = backgroundImage1;
        backgroundImage1 = backgroundImage2;
        backgroundImage2 = temp;
        backgroundImage1.setImageResource(res);
        showByAlpha(backgroundImage1);
        hideByAlpha(backgroundImage2);
    }
}
