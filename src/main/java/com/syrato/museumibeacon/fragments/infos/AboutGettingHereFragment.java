/*
 * Shows directions to the museum: its name, the address followed by the country, a header photo
 * and the getting-here HTML in a WebView, plus a button that opens a map query. The AboutEntity
 * comes serialized in the arguments built by newInstance. onCreate reads it back, and
 * createContentView then fills the whole view from it, so this fragment fetches nothing.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.effect.ParallaxScrollView;
import com.syrato.museumibeacon.entities.AboutEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.HtmlHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AboutGettingHereFragment extends BaseFragment implements View.OnClickListener {

    private ParallaxScrollView parallaxScrollView;
    private AboutEntity entity;

    private WebView textContainer;

    /**
     * The entity is stored under the "entity" key that onCreate reads; AboutEntity has to be
     * Serializable for this to work.
     */
    public static AboutGettingHereFragment newInstance(AboutEntity entity) {
        Bundle args = new Bundle();
        args.putSerializable("entity", entity);
        AboutGettingHereFragment fragment = new AboutGettingHereFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate, before createContentView runs, because the title and every view below
        // depend on it.
        entity = (AboutEntity) getArguments().getSerializable("entity");

        setTitle(entity.getMuseum_name());
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_getting_here, container, false);

        parallaxScrollView = (ParallaxScrollView) v.findViewById(R.id.parallexTourDetails);
        textContainer = (WebView) v.findViewById(R.id.text_container);
        // A fully transparent background lets the layout behind the WebView show through.
        textContainer.setBackgroundColor(0x00000000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Layer types exist only from Honeycomb (API 11) on, so older devices keep the default
            // rendering.
            textContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        parallaxScrollView.setImageViewToParallax((ImageView) v.findViewById(R.id.museum_image));
        v.findViewById(R.id.find_address).setOnClickListener(this);

        ((TextView) v.findViewById(R.id.museum_name)).setText(entity.getMuseum_name());
        ((TextView) v.findViewById(R.id.address)).setText(entity.getAddress() + ", " + entity.getCountry());

        ImageView museum_image = ((ImageView) v.findViewById(R.id.museum_image));

        // Prefers the second photo and falls back to the first; a photo counts only if its square
        // URL is non-null. If neither has one, img_url stays null and the header image is
        // collapsed.
        String img_url = null;
        if (entity.getPhoto_2() != null && entity.getPhoto_2().getSquare() != null && entity.getPhoto_2().getSquare().getUrl() != null) {
            img_url = entity.getPhoto_2().getSquare().getUrl();
        } else if (entity.getPhoto_1() != null && entity.getPhoto_1().getSquare() != null && entity.getPhoto_1().getSquare().getUrl() != null) {
            img_url = entity.getPhoto_1().getSquare().getUrl();
        }

        if (museum_image != null) {
            if (img_url != null) {
                Picasso.with(getActivity()).load(img_url).into(museum_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Runs only after a successful load, once the image has its final size.
                        parallaxScrollView.refreshBounds();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (museum_image.getLayoutParams() != null) {
                museum_image.getLayoutParams().height = 0;
            }
        }

        textContainer.setWebViewClient(new LocalWebViewClient());

        // The getting-here text goes through HtmlHelper.addTeamColor, which puts it into the
        // WebView.
        HtmlHelper.addTeamColor(textContainer, entity.getGetting_here());
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.find_address:
                openMap();
                break;
        }
    }

    private void openMap() {
        // The query is built as "country, city, address", and Uri.encode leaves commas and spaces
        // unescaped. For example, France, Paris and "1 Rue A" give geo:0,0?q=France, Paris, 1 Rue
        // A; the 0,0 coordinates leave the map app to locate the place from the query.
        String uri = "geo:0,0?q=" + Uri.encode(entity.getCountry() + ", " + entity.getCity() + ", " + entity.getAddress(), ", ");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }
}
