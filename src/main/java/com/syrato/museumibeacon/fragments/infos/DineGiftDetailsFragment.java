/*
 * Shows the details of one DineGiftEntity passed in the arguments: a map image with a marked
 * position, an HTML description and hours, and a photo grid. Tapping a photo opens a photo pager
 * at that position. The entity is read and the title set in onCreate, views are found in
 * createContentView, and onViewCreated fills them. The fragment must therefore be made with
 * newInstance, or onViewCreated has no entity to read.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.adapters.GalleryAdapter;
import com.syrato.museumibeacon.entities.DineGiftEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.items.GalleryPhotoPresentingViewPager;
import com.syrato.museumibeacon.widgets.ExpandableHeightGridView;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

public class DineGiftDetailsFragment extends BaseFragment {

    /**
     * Set only from the arguments in onCreate; each view filled in onViewCreated reads from it.
     */
    DineGiftEntity dineGiftEntity;

    private ScrollView contentScrollView;
    private ImageMapView imageHeader;
    private TypefacedTextView descriptions;
    private TypefacedTextView hoursHeader;

    private GalleryAdapter mAdapter;
    private ExpandableHeightGridView mGridView;

    public static DineGiftDetailsFragment newInstance(DineGiftEntity entity) {
        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads back.
        args.putSerializable("DineGiftEntity", entity);
        DineGiftDetailsFragment fragment = new DineGiftDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public DineGiftDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            dineGiftEntity = (DineGiftEntity) getArguments().getSerializable("DineGiftEntity");
            // The title comes from the entity's info name.
            setTitle(dineGiftEntity.getInfo_name());
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_dine_gifts_details, container, false);
        imageHeader = (ImageMapView) rootView.findViewById(R.id.dineGiftImage);
        contentScrollView = (ScrollView) rootView.findViewById(R.id.dineGiftDetailsScroller);
        mGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.items_gridview);
        mGridView.setExpanded(true);
        descriptions = (TypefacedTextView) rootView.findViewById(R.id.dineGiftDescriptions);
        hoursHeader = (TypefacedTextView) rootView.findViewById(R.id.dineGiftHours);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageHeader.setImageResource(dineGiftEntity.getMap_image());
        // The map image is set first, then the marker position is placed on it.
        imageHeader.setPosition(dineGiftEntity.getMap_x(), dineGiftEntity.getMap_y());
        // Description and hours are rendered from HTML markup.
        descriptions.setText(Html.fromHtml(dineGiftEntity.getDescription()));
        hoursHeader.setText(Html.fromHtml(dineGiftEntity.getHours()));

        final LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        linearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);

        Log.i("Photos:",Integer.toString(dineGiftEntity.getPhotos().size()));
        // The adapter and the click handler both use getPhotos(), so a tapped position indexes the
        // same list the pager receives.
        mAdapter = new GalleryAdapter(dineGiftEntity.getPhotos(), getActivity());
        mAdapter.SetOnItemClickListener(new GalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                addPage(GalleryPhotoPresentingViewPager.newInstanceWithPhotoEntites(dineGiftEntity.getPhotos(), position));
            }
        });

        // Wraps the gallery adapter so grid cells swing in from below, bound to the grid view.
        final SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        swingBottomInAnimationAdapter.setAbsListView(mGridView);

        assert swingBottomInAnimationAdapter.getViewAnimator() != null;
        // The animator waits 300 ms before the first cell animates.
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(300);

        // The adapter is attached last, after the animation delay is set.
        mGridView.setAdapter(swingBottomInAnimationAdapter);

    }
}
