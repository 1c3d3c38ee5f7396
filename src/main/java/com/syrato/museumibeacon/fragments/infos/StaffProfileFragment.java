/*
 * Shows one staff member's profile, received as a serialized ProfileEntity argument, inside a
 * parallax scroll view: a photo loaded with Picasso, the bio rendered from HTML, the name and the
 * title in upper case. onCreate reads the entity, so createContentView relies on the fragment
 * having been made through newInstance with a non-null entity.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.effect.ParallaxScrollView;
import com.syrato.museumibeacon.entities.ProfileEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.squareup.picasso.Picasso;

public class StaffProfileFragment extends BaseFragment {

    private ProfileEntity entity;
    private ImageView imageContainer;
    private TypefacedTextView textContainer;
    private TypefacedTextView imageTitle1;
    private TypefacedTextView imageTitle2;
    private ParallaxScrollView parallaxScrollView;

    public static StaffProfileFragment newInstance(ProfileEntity entity) {
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putSerializable("ProfileEntity", entity);
        StaffProfileFragment fragment = new StaffProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            entity = (ProfileEntity) getArguments().getSerializable("ProfileEntity");
        }
        setTitle(R.string.staff_pick);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_staff_profile, container, false);
        parallaxScrollView = (ParallaxScrollView) rootView.findViewById(R.id.parallexStaffPickDetails);
        imageContainer = (ImageView) rootView.findViewById(R.id.staffPickDetailsImage);
        // The photo loads only when the layout has an image view and the profile photo has a URL.
        if (imageContainer != null && entity.getProfile_photo().getUrl() != null) {
            Picasso.with(getActivity()).load(entity.getProfile_photo().getUrl()).into(imageContainer);
        }
        textContainer = (TypefacedTextView) rootView.findViewById(R.id.staffPickDetailsTextContent);
        if (textContainer != null) {
            // The bio is parsed as HTML, so its markup becomes styled text instead of showing as
            // raw tags.
            textContainer.setText(Html.fromHtml(entity.getBio()));
        }
        imageTitle1 = (TypefacedTextView) rootView.findViewById(R.id.staffPickDetailsImageTitle1);
        if (imageTitle1 != null) {
            imageTitle1.setText(entity.getName());
        }
        imageTitle2 = (TypefacedTextView) rootView.findViewById(R.id.staffPickDetailsImageTitle2);
        if (imageTitle2 != null) {
            // The title is shown upper-cased, for example "curator" becomes "CURATOR".
            imageTitle2.setText(entity.getTitle().toUpperCase());
        }
        // The photo scrolls at the parallax rate, the alpha layer fades as the page scrolls, and
        // the extra view joins the parallax movement.
        parallaxScrollView.setImageViewToParallax(imageContainer);
        parallaxScrollView.setAlphaChangingLayer(rootView.findViewById(R.id.staffPickAplpha));
        parallaxScrollView.addViewToParallax(rootView.findViewById(R.id.parallaxView));
        return rootView;
    }

}
