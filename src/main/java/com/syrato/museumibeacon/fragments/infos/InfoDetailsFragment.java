/*
 * Shows one info entity in detail: the title, an HTML description in a WebView and an optional
 * header photo with a parallax effect. newInstance puts the entity into the argument Bundle, and
 * onCreate reads it back before createContentView uses it to fill the views.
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
import com.syrato.museumibeacon.entities.InfoEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.HtmlHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class InfoDetailsFragment extends BaseFragment {

    private InfoEntity infoEntity;
    private ImageView imageView;
    private ParallaxScrollView parallaxScrollView;
    private WebView webview;

    /**
     * Stores the entity under "Info_Entity", the same key onCreate reads.
     */
    public static InfoDetailsFragment newInstance(InfoEntity event) {
        Bundle args = new Bundle();
        args.putSerializable("Info_Entity", event);
        InfoDetailsFragment df = new InfoDetailsFragment();
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            infoEntity = (InfoEntity) getArguments().getSerializable("Info_Entity");
            setTitle(infoEntity.getTitle());
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_info_details, container, false);
        parallaxScrollView = (ParallaxScrollView) rootview.findViewById(R.id.parallexInfoDetails);
        imageView = (ImageView) rootview.findViewById(R.id.HeadinfoImage);
        webview = (WebView) rootview.findViewById(R.id.webView);
        webview.setWebViewClient(new LocalWebViewClient());

        HtmlHelper.initVebView(webview);
        // The description is rendered through HtmlHelper after the WebView has been set up.
        HtmlHelper.addTeamColor(webview, infoEntity.getDescription());
        // The photo is loaded only when both the photo and its URL are present.
        if (infoEntity.getDetails_photo() != null && infoEntity.getDetails_photo().getUrl() != null)
            Picasso.with(getActivity()).load(infoEntity.getDetails_photo().getUrl()).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Once the image has loaded, the parallax bounds are recomputed from the real
                    // image size.
                    parallaxScrollView.refreshBounds();
                }

                @Override
                public void onError() {

                }
            });
        else if (imageView.getLayoutParams() != null) {
            // Without a photo, the header keeps only half of its layout height.
            imageView.getLayoutParams().height = imageView.getLayoutParams().height / 2;
        }
        parallaxScrollView.setImageViewToParallax(imageView);
        return rootview;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is hidden while paused and shown again in onResume.
        webview.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.setVisibility(View.VISIBLE);
    }

}
