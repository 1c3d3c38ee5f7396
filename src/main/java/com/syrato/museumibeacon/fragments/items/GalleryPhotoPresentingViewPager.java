/*
 * Shows a pager over a list of photos, where each page is a SinglePhotoFragment owned by this
 * fragment's child fragment manager. Caption and description panels fade in or out to match the
 * selected page. The static factories put the photo list and an optional starting page into the
 * arguments, and onCreate reads them back. createContentView then builds the pager and attaches a
 * page listener that calls displayTexts. There is no enter animation and no orientation handling.
 */
package com.syrato.museumibeacon.fragments.items;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.entities.PhotoListEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.SquareImageEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryPhotoPresentingViewPager extends BaseFragment {

    /**
     * Argument key for the first page index. The single-photo factories omit it, so they open at
     * page 0.
     */
    public static final String POSITION_KEY = "position";

    /**
     * Photo list shared with the adapter. It stays null when the arguments carry no list.
     */
    private List<PhotoEntity> mData;

    private TextView caption_view;

    private View caption_main;

    private TextView description_view;

    private View description_main;

    private int position = 0;

    /**
     * Wraps the list in a PhotoListEntity so the whole list is stored as one Serializable
     * argument, next to the starting index.
     */
    public static GalleryPhotoPresentingViewPager newInstanceWithPhotoEntites(List<PhotoEntity> resourceEntities, int position) {
        GalleryPhotoPresentingViewPager fragment = new GalleryPhotoPresentingViewPager();
        Bundle args = new Bundle();
        args.putSerializable("photo_list_entity", new PhotoListEntity(resourceEntities));
        args.putInt(POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single-photo screen: the image and its texts become a one-item list.
     */
    public static GalleryPhotoPresentingViewPager newInstance(SquareImageEntity image, String caption, String description) {
        List<PhotoEntity> resourceEntities = new ArrayList<>();
        resourceEntities.add(new PhotoEntity(image, caption, description));
        GalleryPhotoPresentingViewPager fragment = new GalleryPhotoPresentingViewPager();
        Bundle args = new Bundle();
        args.putSerializable("photo_list_entity", new PhotoListEntity(resourceEntities));
        fragment.setArguments(args);
        return fragment;
    }

    public static GalleryPhotoPresentingViewPager newInstance(ResourceEntity image, String caption, String description) {
        List<PhotoEntity> resourceEntities = new ArrayList<>();
        resourceEntities.add(new PhotoEntity(image, caption, description));
        GalleryPhotoPresentingViewPager fragment = new GalleryPhotoPresentingViewPager();
        Bundle args = new Bundle();
        args.putSerializable("photo_list_entity", new PhotoListEntity(resourceEntities));
        fragment.setArguments(args);
        return fragment;
    }

    public GalleryPhotoPresentingViewPager() {
    }

    /**
     * Every key is optional. Missing keys leave mData null and position 0, which displayTexts and
     * the adapter's getCount treat as an empty pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey("photo_list_entity")) {
                PhotoListEntity photoList = (PhotoListEntity) args.getSerializable("photo_list_entity");
                if (photoList != null) {
                    mData = photoList.getList();
                }
            }

            if (args.containsKey(POSITION_KEY)) {
                position = args.getInt(POSITION_KEY);
            }
        }

        setTitle(R.string.photo_detail);
    }


    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gallery_presenting_viewpager_fragment, container, false);

        caption_main = rootView.findViewById(R.id.caption_main);
        caption_view = (TextView) rootView.findViewById(R.id.caption_view);
        rootView.findViewById(R.id.hide_caption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCaption();
            }
        });
        description_main = rootView.findViewById(R.id.description_main);
        description_view = (TextView) rootView.findViewById(R.id.description_view);
        rootView.findViewById(R.id.hide_description).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDescription();
            }
        });

        ViewPager mPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Uses the child fragment manager so the page fragments belong to this fragment rather
        // than to the activity.
        PhotoScreenSlideViewPagerAdapter mPagerAdapter = new PhotoScreenSlideViewPagerAdapter(getChildFragmentManager());
        mPagerAdapter.setDataPhotoEntites(mData);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(position);
        // The listener is attached only after this point, so the texts for the initial page come
        // from this direct call rather than from a page change.
        displayTexts(position);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                displayTexts(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }

    /**
     * Null text is treated as empty. Text is trimmed, so a caption made only of spaces also counts
     * as empty and hides its panel.
     */
    private void displayTexts(int position) {

        // Guards against a null list and an out-of-range index. In that case only the description
        // is hidden, and the caption keeps its last state.
        if (mData != null && position >= 0 && position < mData.size()) {

            String caption = mData.get(position).getCaption() != null ? mData.get(position).getCaption().trim() : "";
            String description = mData.get(position).getDescription() != null ? mData.get(position).getDescription().trim() : "";
            if (caption.length() > 0) {
                if (caption_view != null) caption_view.setText(caption);
                showCaption();
            } else {
                hideCaption();
            }
            if (description.length() > 0) {
                if (description_view != null) description_view.setText(description);
                showDescription();
            } else {
                hideDescription();
            }
        } else {
            hideDescription();
        }
    }

    private void showCaption() {
        // Acts only when the panel is GONE, so repeated calls do nothing. The panel becomes
        // VISIBLE at once, and the animation draws a 300 ms fade-in.
        if (caption_main.getVisibility() == View.GONE) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            caption_main.setVisibility(View.VISIBLE);
            caption_main.startAnimation(anim);
        }
    }

    private void hideCaption() {
        // Acts only when the panel is VISIBLE. The panel becomes GONE at once, before the 300 ms
        // fade-out starts.
        if (caption_main.getVisibility() == View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            caption_main.setVisibility(View.GONE);
            caption_main.startAnimation(anim);
        }
    }

    private void showDescription() {
        if (description_main.getVisibility() == View.GONE) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            description_main.setVisibility(View.VISIBLE);
            description_main.startAnimation(anim);
        }
    }

    private void hideDescription() {
        if (description_main.getVisibility() == View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            description_main.setVisibility(View.GONE);
            description_main.startAnimation(anim);
        }
    }

    /**
     * A state-saving pager adapter that creates a new SinglePhotoFragment per photo. When a page
     * leaves the pager's range, its fragment is released and its state is saved.
     */
    public class PhotoScreenSlideViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<PhotoEntity> photos;

        public PhotoScreenSlideViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Holds the fragment's mData reference rather than a copy, so both see the same entries.
         */
        public final void setDataPhotoEntites(List<PhotoEntity> data) {
            photos = data;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only for a page that has no live fragment, so the position
            // stays within 0 to getCount() minus 1.
            SinglePhotoFragment viewer = SinglePhotoFragment.newInstance(photos.get(position));
            return viewer;
        }

        @Override
        public int getCount() {
            return photos != null ? photos.size() : 0;
        }
    }
}
