/*
 * Shows the detail page of one exhibit, built either from a full ExhibitsEntity or from its id
 * alone. With an entity, the title and page image appear at once; otherwise they come with the
 * fetched detail. WSExhibits delivers an ExhibitsDetailEntity to exhibitDetailResponse, which
 * fills the description WebView and, when the exhibit has items, a ViewPager gallery. A toggle
 * button swaps between the description and the gallery. Each gallery page has a heart button that
 * adds or removes the item as a favourite through WSSendFavoriteItem, and favoriteResult updates
 * the icon of the matching page.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.effect.ParallaxScrollView;
import com.syrato.museumibeacon.entities.ExhibitsDetailEntity;
import com.syrato.museumibeacon.entities.ExhibitsEntity;
import com.syrato.museumibeacon.entities.ItemEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.HtmlHelper;
import com.syrato.museumibeacon.widgets.ResOvalImageView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.autofit.AutofitTextView;
import com.syrato.museumibeacon.ws.WSExhibits;
import com.syrato.museumibeacon.ws.WSSendFavoriteItem;
import com.squareup.picasso.Picasso;

public class OnViewDetailsFragment extends BaseFragment implements WSExhibits.WSExhibitDetailResponse {

    private ParallaxScrollView scrollView;
    private ImageButton galleryToggleButton;
    private WebView webView;
    private TypefacedTextView exhibitTitle;
    private ImageView imageView;
    private ViewPager exhibit_details_view_pager;
    /**
     * true means the gallery is shown and false means the description is shown. As a field it
     * survives view rebuilds, so the last chosen mode comes back.
     */
    private boolean galleryToggleButtonState = false;
    /**
     * The fetched detail is cached here so a rebuilt view can be filled again without a new
     * request.
     */
    private ExhibitsDetailEntity detail;

    /**
     * Stays 0 when the fragment was built from an entity; the entity's own id is used then.
     */
    private long exhibit_id;
    private ExhibitsEntity exhibit;

    public static OnViewDetailsFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("ExhibitsEntityId", id);
        OnViewDetailsFragment fragment = new OnViewDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static OnViewDetailsFragment newInstance(ExhibitsEntity entity) {
        Bundle args = new Bundle();
        args.putSerializable("ExhibitsEntity", entity);
        OnViewDetailsFragment fragment = new OnViewDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arg = getArguments();
            // Either key may be present. Only an entity gives a title here; an id-only fragment
            // gets its title from the response.
            if (arg.containsKey("ExhibitsEntity")) {
                exhibit = (ExhibitsEntity) arg.getSerializable("ExhibitsEntity");
                setTitle(exhibit.getName());
            }
            if (arg.containsKey("ExhibitsEntityId")) {
                exhibit_id = arg.getLong("ExhibitsEntityId");
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exhibit_details, container, false);
        galleryToggleButton = (ImageButton) rootView.findViewById(R.id.galleryToggleButton);
        scrollView = (ParallaxScrollView) rootView.findViewById(R.id.parallexNewsDetails);
        imageView = (ImageView) rootView.findViewById(R.id.exhibitImage);
        exhibitTitle = (TypefacedTextView) rootView.findViewById(R.id.exhibit_title);
        if(exhibit != null){
            exhibitTitle.setText(exhibit.getName());
        }
        exhibit_details_view_pager = (ViewPager) rootView.findViewById(R.id.exhibit_details_view_pager);
        // A negative margin of 45% of the screen width pulls neighbouring pages under the centred
        // one. Example: on a 1080-pixel-wide screen the margin is -486 pixels.
        exhibit_details_view_pager.setPageMargin(-(int)(getResources().getDisplayMetrics().widthPixels * 0.45f));
        exhibit_details_view_pager.setPageTransformer(true, new ImagePageTransformer());
        // Two pages on each side stay created, so the overlapping neighbours are drawn and
        // findViewWithTag can reach them.
        exhibit_details_view_pager.setOffscreenPageLimit(2);
        exhibit_details_view_pager.setVisibility(View.GONE);

        // The listener uses webView, which is assigned further down; that is fine because no click
        // can happen before this method returns.
        galleryToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(galleryToggleButtonState){
                    galleryToggleButtonState =false;
                    exhibit_details_view_pager.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    galleryToggleButton.setImageResource(R.drawable.item_white);
                }else{
                    galleryToggleButtonState =true;
                    exhibit_details_view_pager.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    galleryToggleButton.setImageResource(R.drawable.item_i);

                }
            }
        });

        scrollView.setImageViewToParallax(imageView);
        if (exhibit != null && exhibit.getPage_image() != null && exhibit.getPage_image().getUrl() != null) {
            Picasso.with(getActivity()).load(exhibit.getPage_image().getUrl()).into(imageView);
        }
        webView = (WebView) rootView.findViewById(R.id.exhibitDetailsWebView);
        webView.setScrollContainer(false);
        webView.setWebViewClient(new LocalWebViewClient());
        scrollView.setAlphaChangingLayer(exhibitTitle);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        scrollView.addViewToParallax(rootView.findViewById(R.id.resizing));
        // The views are set from the saved mode, so a rebuilt view opens where the user left it.
        if(!galleryToggleButtonState){
            exhibit_details_view_pager.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            galleryToggleButton.setImageResource(R.drawable.item_white);
        }else{
            exhibit_details_view_pager.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            galleryToggleButton.setImageResource(R.drawable.item_i);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A cached detail is reapplied directly; otherwise the request uses the entity's id when
        // there is one, else the id from the arguments.
        if(detail != null)
            exhibitDetailResponse(detail);
        else
            new WSExhibits(getActivity(), exhibit != null ? exhibit.getId() : exhibit_id, this).async(getProgress());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is hidden on pause and shown again on resume.
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void exhibitDetailResponse(final ExhibitsDetailEntity exhibitDetails) {
        // The detail is stored even when it is null or the activity is gone, but the views are
        // touched only when both are present, and always on the main thread.
        detail = exhibitDetails;
        if (getActivity() != null && detail != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Title and image were already set from the entity when one was given, so they
                    // come from the detail only in the id-only case.
                    if(exhibit == null){
                        setTitle(detail.getName());
                        exhibitTitle.setText(detail.getName());
                        if (detail.getPage_image() != null && detail.getPage_image().getUrl() != null) {
                            Picasso.with(getActivity()).load(detail.getPage_image().getUrl()).into(imageView);
                        }
                    }
                    if(detail.getDescription() != null)
                        HtmlHelper.addTeamColor(webView, detail.getDescription());
                    // getItems() is taken to be non-null here. The gallery button and a new
                    // adapter appear only when there is at least one item, so an empty exhibit
                    // offers no gallery.
                    if(detail.getItems().size() != 0){
                        exhibit_details_view_pager.setAdapter(new ImagePagerAdapter());
                        galleryToggleButton.setVisibility(View.VISIBLE);
                    }else{
                        galleryToggleButton.setVisibility(View.GONE);
                    }
                    // The layout is run again because the title, description and gallery may have
                    // changed size.
                    getView().requestLayout();
                }
            });
        }
    }

    private class ImagePageTransformer implements ViewPager.PageTransformer {

        /**
         * The scale is 1.2 minus the distance from the centre, limited to the range 0.4 to 1.0.
         * Example: offset 0 gives 1.2, shown at 1.0; offset 0.5 gives 0.7; offset 1 gives 0.2,
         * shown at 0.4. Pages within 0.2 of the centre keep their full size.
         */
        public void transformPage(View page, float position) {
            float scaleFactor = 1.2f - Math.abs(position);
            if (scaleFactor > 1.0f){
                scaleFactor = 1.0f;
            }else if(scaleFactor < 0.4){
                scaleFactor = 0.4f;
            }
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter implements WSSendFavoriteItem.WSFavoriteResponse {
        private Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Aileron-Regular.otf");
        int size = (int) getResources().getDisplayMetrics().density;
        /**
         * One value shared by every page. Each instantiation, click and result overwrites it,
         * which is why the click handler reads the item's favourite id again before deciding.
         */
        private long favorite_id;
        private View mCurrentView;
        private ImageView heartButton;

        @Override
        public int getCount() {
            // No detail or no item list counts as zero pages.
            return detail != null && detail.getItems() != null ? detail.getItems().size() : 0;
        }

        /**
         * Tracks the centred page.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentView = (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup pager, int position) {
            final ItemEntity item = detail.getItems().get(position);
            View item_graph = ((LayoutInflater) pager.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_graph_big, pager, false);
            // The item id is stored as a Long tag so favoriteResult can find this page with
            // findViewWithTag(Long.valueOf(id)). Tag lookup compares with equals, so both sides
            // must be Long.
            item_graph.setTag(Long.valueOf(item.getId()));
            favorite_id = WSSendFavoriteItem.getFavorite(getActivity(), item.getId());
            heartButton = (ImageView) item_graph.findViewById(R.id.heartButton);
            // A favourite id above 0 means the item is a favourite and shows the full heart.
            heartButton.setImageResource(favorite_id > 0 ? R.drawable.big_heartfull : R.drawable.big_heart);
            heartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A favourite is removed by sending false with its id; otherwise it is added
                    // by sending true with -1 in place of an id.
                    favorite_id = WSSendFavoriteItem.getFavorite(getActivity(), item.getId());
                    if (favorite_id > 0) {
                        new WSSendFavoriteItem(getActivity(), false, item.getId(), favorite_id, ImagePagerAdapter.this).async(getProgress());
                    } else {
                        new WSSendFavoriteItem(getActivity(), true, item.getId(), -1, ImagePagerAdapter.this).async(getProgress());
                    }
                }
            });
            ((ResOvalImageView) item_graph.findViewById(R.id.staff_pick_item_image)).setImageResource(item.getImage().getSquare());
            ((AutofitTextView) item_graph.findViewById(R.id.title)).setText(item.getName());
            ((AutofitTextView) item_graph.findViewById(R.id.title)).setTypeface(typeface);
            // Tapping the page outside the heart opens the item's own detail page.
            item_graph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addItemDetailPage(item);
                }
            });
            // Per the PagerAdapter contract, the page is added to the pager and the view itself is
            // returned as the key object, matched by identity in isViewFromObject.
            pager.addView(item_graph);
            return item_graph;
        }

        /**
         * Pages beyond the offscreen limit are removed from the pager here.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void favoriteResult(boolean success, long id, long favoriteitem_id, String message) {
            // Failed requests change nothing. On success the page is found again by its Long tag,
            // and a positive id shows the full heart while any other shows the empty one. A page
            // already destroyed is skipped, and its icon is set again from
            // WSSendFavoriteItem.getFavorite when it is instantiated again.
            if (success) {
                favorite_id = favoriteitem_id;
                final long itemId = id;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View page = exhibit_details_view_pager.findViewWithTag(Long.valueOf(itemId));
                            if (page != null)
                                ((ImageView) page.findViewById(R.id.heartButton)).setImageResource(favorite_id > 0 ? R.drawable.big_heartfull : R.drawable.big_heart);
                        }
                    });
                }
            }
        }
    }
}
