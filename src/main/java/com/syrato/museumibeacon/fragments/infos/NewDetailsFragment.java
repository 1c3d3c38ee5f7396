/*
 * Shows one news entry. The entity travels to the fragment as a Serializable argument and is read
 * in onCreate. createContentView then fills the title, the header image and the HTML description
 * and wires the parallax scroll effects. The description WebView is hidden while the fragment is
 * paused.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.effect.ParallaxScrollView;
import com.syrato.museumibeacon.entities.NewsEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.HtmlHelper;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.squareup.picasso.Picasso;

public class NewDetailsFragment extends BaseFragment {

    TypefacedTextView newsDetailsTitle;
    ImageView newsDetailsImage;
    ParallaxScrollView parallaxScrollView;

    NewsEntity entity;
    WebView description;

    /**
     * The entity is stored under the same key that onCreate reads. createContentView dereferences
     * it without a check, so the fragment has to be built through this method.
     */
    public static final NewDetailsFragment newInstance(NewsEntity entity) {
        NewDetailsFragment fragment = new NewDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("News_Bundle_key", entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.news);
        if (getArguments() != null) {
            entity = (NewsEntity) getArguments().getSerializable("News_Bundle_key");
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_details, container, false);
        newsDetailsTitle = (TypefacedTextView) rootView.findViewById(R.id.newsTitle);
        parallaxScrollView = (ParallaxScrollView) rootView.findViewById(R.id.parallexNewsDetails);
        newsDetailsImage = (ImageView) rootView.findViewById(R.id.newsImage);
        description = (WebView) rootView.findViewById(R.id.newsDetailsWebView);
        // The WebView is initialised through HtmlHelper before the client is set and before the
        // description is handed over for loading.
        HtmlHelper.initVebView(description);
        description.setWebViewClient(new LocalWebViewClient());
        // The description HTML reaches the WebView through HtmlHelper.addTeamColor.
        HtmlHelper.addTeamColor(description, entity.getDescription());
        // The header image is loaded with Picasso only when both the image object and its URL
        // exist; otherwise the ImageView stays as the layout left it.
        if (entity.getDefault_image() != null && entity.getDefault_image().getUrl() != null) {
            Picasso.with(getActivity()).load(entity.getDefault_image().getUrl()).into(newsDetailsImage);
        }
        // The scroll view changes the alpha of one area, darkens another, and moves the title and
        // header image for the parallax effect.
        parallaxScrollView.setAlphaChangingLayer(rootView.findViewById(R.id.alphaChangingAreaNewDetails));
        parallaxScrollView.addAlphaDarkingView(rootView.findViewById(R.id.alphaDarkingLayer));
        parallaxScrollView.addViewToParallax(newsDetailsTitle);
        parallaxScrollView.setImageViewToParallax(newsDetailsImage);
        newsDetailsTitle.setText(entity.getTitle());
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is hidden on pause and shown again on resume.
        description.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        description.setVisibility(View.VISIBLE);
    }
}
