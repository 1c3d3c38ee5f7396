/*
 * Shows the museum's about page: a parallax header image and name, the founding date, a short
 * overview and one tappable row for each contact channel that has a value. When the view is
 * created, the AboutEntity is requested through WSAbout unless this instance already holds one.
 * The result reaches aboutResponse, and initView then fills the views on the UI thread. Tapping
 * the overview opens its HTML text, the "get there" button pushes AboutGettingHereFragment with
 * the same entity, and contact rows are dispatched by the ids 1000 to 1002 that initContactRow
 * gives them.
 */
package com.syrato.museumibeacon.fragments.infos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.effect.ParallaxScrollView;
import com.syrato.museumibeacon.entities.AboutEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.ws.WSAbout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AboutFragment extends BaseFragment implements WSAbout.WSAboutResponse, View.OnClickListener {

    private ParallaxScrollView parallaxScrollView;
    /**
     * Stays null until the first aboutResponse; initView and onClick do nothing while it is null.
     */
    private AboutEntity entity;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.about);
    }

    @Override
    public final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        parallaxScrollView = (ParallaxScrollView) v.findViewById(R.id.parallexTourDetails);
        parallaxScrollView.setImageViewToParallax((ImageView) v.findViewById(R.id.museum_image));
        parallaxScrollView.setAlphaChangingLayer(v.findViewById(R.id.museum_name));
        parallaxScrollView.addViewToParallax(v.findViewById(R.id.museum_name));

        // These listeners are attached before any data arrives, so onClick has to guard against a
        // missing entity.
        v.findViewById(R.id.overview_label).setOnClickListener(this);
        v.findViewById(R.id.overview).setOnClickListener(this);
        v.findViewById(R.id.get_there).setOnClickListener(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // An entity is only present here if an earlier response reached this instance, so it is
        // rendered at once instead of being requested again.
        if (entity != null) {
            initView();
        } else {
            new WSAbout(getActivity(), this).async(getProgress());
        }

    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until data is loaded, because the overview and directions cases read
        // from entity.
        if (entity == null) {
            return;
        }
        // Ids 1000, 1001 and 1002 are the ids initContactRow gives to phone, email and social
        // rows. Each row's tag holds its own text, so the Facebook, Twitter and Instagram rows can
        // share 1002 and still open their own URL.
        switch (v.getId()) {
            case 1000:
                if (v.getTag() != null && v.getTag() instanceof String) {
                    openCall((String) v.getTag());
                }
                break;
            case 1001:
                if (v.getTag() != null && v.getTag() instanceof String) {
                    sendEmail((String) v.getTag());
                }
                break;
            case 1002:
                if (v.getTag() != null && v.getTag() instanceof String) {
                    openIntent((String) v.getTag());
                }
                break;
            case R.id.overview_label:
            case R.id.overview:
                showWebViewFromHtml(R.string.museum_overview, entity.getOverview());
                break;
            case R.id.get_there:
                addPage(AboutGettingHereFragment.newInstance(entity));
                break;
        }
    }

    @Override
    public void aboutResponse(AboutEntity _entity) {
        // The entity is stored before the activity check, so a response that arrives while
        // detached is kept and a later onViewCreated can render it without fetching again.
        entity = _entity;
        if (getActivity() != null) {
            // Rendering is posted to the UI thread because it changes views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            });
        }
    }

    private void initView() {
        // Covers a response that arrives when the fragment has no view, whether before it is built
        // or after it is gone.
        if (getView() == null || entity == null) {
            return;
        }

        ((TextView) getView().findViewById(R.id.museum_name)).setText(entity.getMuseum_name());
        ImageView museum_image = ((ImageView) getView().findViewById(R.id.museum_image));
        if (museum_image != null) {
            if (entity.getPhoto_1() != null && entity.getPhoto_1().getSquare() != null && entity.getPhoto_1().getSquare().getUrl() != null) {
                // refreshBounds runs only after a successful load, once the image has its final
                // size; on error the header keeps its layout size.
                Picasso.with(getActivity()).load(entity.getPhoto_1().getSquare().getUrl()).into(museum_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        parallaxScrollView.refreshBounds();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else if (museum_image.getLayoutParams() != null) {
                // Without a usable photo URL the header image is collapsed to zero height instead
                // of leaving an empty area.
                museum_image.getLayoutParams().height = 0;
            }
        }

        ((TextView) getView().findViewById(R.id.date_founded)).setText(entity.getDate_founded());
        TextView overview = (TextView) getView().findViewById(R.id.overview);
        overview.setText(entity.getCleaned_overview());

        LinearLayout contact_list = (LinearLayout) getView().findViewById(R.id.contact_list);

        // A row is added only for a non-empty value, so a museum with only a phone number shows a
        // single row.
        if (entity.getPhone() != null && entity.getPhone().length() > 0) {
            initContactRow(contact_list, 1000, entity.getPhone(), R.drawable.about_call);
        }

        if (entity.getInfo_email() != null && entity.getInfo_email().length() > 0) {
            initContactRow(contact_list, 1001, entity.getInfo_email(), R.drawable.about_mail);
        }

        if (entity.getFacebook_url() != null && entity.getFacebook_url().length() > 0) {
            initContactRow(contact_list, 1002, entity.getFacebook_url(), R.drawable.about_fb);
        }

        if (entity.getTwitter_url() != null && entity.getTwitter_url().length() > 0) {
            initContactRow(contact_list, 1002, entity.getTwitter_url(), R.drawable.about_tw);
        }

        if (entity.getInstagram_url() != null && entity.getInstagram_url().length() > 0) {
            initContactRow(contact_list, 1002, entity.getInstagram_url(), R.drawable.about_inst);
        }
    }

    /**
     * Inflates one row into contact_list and sets its text and icon. It stores the channel id and
     * the text on the row, so onClick can tell which channel was tapped and read the value back
     * from the tag.
     */
    private void initContactRow(LinearLayout contact_list, int id, String text, int res_image) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.about_contact_row, contact_list, false);

        ((TextView) v.findViewById(R.id.contact)).setText(text);
        ((ImageView) v.findViewById(R.id.icon)).setImageResource(res_image);
        v.setId(id);
        v.setTag(text);
        v.setOnClickListener(this);
        contact_list.addView(v);
    }
}
