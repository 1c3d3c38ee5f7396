/*
 * Shows a full-screen pager over a list of photos, where each page is a zoomable image loaded by
 * URL. Caption and description panels fade in or out to match the selected page. The static
 * factories put the photo list, the starting page and an optional start point into the arguments
 * Bundle, and onCreate reads them back before createContentView builds the pager. When a start
 * point is given, the entering transition scales the screen up from that point. While the fragment
 * is resumed, an orientation listener turns the content in 90-degree steps through the
 * RotateLayout, and ignores small tilts near the current step so the content does not flicker.
 */
package com.syrato.museumibeacon.fragments.items;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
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
import com.syrato.museumibeacon.widgets.ResourceZoomImageView;
import com.syrato.museumibeacon.widgets.RotateLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GalleryPhotoFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Argument key for the page to open first. When the key is absent, the pager opens at page 0.
     */
    public static final String POSITION_KEY = "position";

    private ViewPager mPager;

    private PhotoScreenSlideViewPagerAdapter mPagerAdapter;

    private List<PhotoEntity> mData;

    private TextView caption_view;

    private View caption_main;

    private TextView description_view;

    private View description_main;

    private RotateLayout rotateLayout;

    /**
     * Index of the page to show first. It is read from the arguments in onCreate and applied once
     * in createContentView.
     */
    private int position = 0;

    /**
     * Screen point, in pixels, that the entering animation grows from. A value of -1 on either
     * axis means no point was given, and the default transition is used.
     */
    private int start_x = -1;
    private int start_y = -1;

    private OrientationEventListener orientationListener;

    /**
     * Builds a pager over the given photos that opens at position, with no start point. The list
     * is wrapped in a PhotoListEntity so it can be stored as one Serializable argument.
     */
    public static GalleryPhotoFragment newInstanceWithPhotoEntites(List<PhotoEntity> resourceEntities, int position) {
        GalleryPhotoFragment fragment = new GalleryPhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable("photo_list_entity",new PhotoListEntity(resourceEntities));
        args.putInt(POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument form, but also stores x and y so the screen scales up from that
     * point when it enters.
     */
    public static GalleryPhotoFragment newInstanceWithPhotoEntites(List<PhotoEntity> resourceEntities, int position, int x, int y) {
        GalleryPhotoFragment fragment = new GalleryPhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable("photo_list_entity",new PhotoListEntity(resourceEntities));
        args.putInt("start_x", x);
        args.putInt("start_y", y);
        args.putInt(POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Single-photo screen that wraps one image and its texts in a one-item list. No position key
     * is stored, so the pager opens at page 0.
     */
    public static GalleryPhotoFragment newInstance(SquareImageEntity image,String caption, String description) {
        List<PhotoEntity> resourceEntities = new ArrayList<>();
        resourceEntities.add(new PhotoEntity(image,caption,description));
        GalleryPhotoFragment fragment = new GalleryPhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable("photo_list_entity",new PhotoListEntity(resourceEntities));
        fragment.setArguments(args);
        return fragment;
    }

    public static GalleryPhotoFragment newInstance(ResourceEntity image, String caption, String description) {
        List<PhotoEntity> resourceEntities = new ArrayList<>();
        resourceEntities.add(new PhotoEntity(image,caption,description));
        GalleryPhotoFragment fragment = new GalleryPhotoFragment();
        Bundle args = new Bundle();
        args.putSerializable("photo_list_entity",new PhotoListEntity(resourceEntities));
        fragment.setArguments(args);
        return fragment;
    }

    public GalleryPhotoFragment() {
    }

    /**
     * Reads the arguments into fields. Each key is optional, so a missing key leaves its default:
     * a null list, page 0, or no start point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            if(args.containsKey("photo_list_entity")) {
                PhotoListEntity photoList =  (PhotoListEntity)args.getSerializable("photo_list_entity");
                if (photoList!=null) {
                    mData = photoList.getList();
                }
            }

            if(args.containsKey(POSITION_KEY)) {
                position = args.getInt(POSITION_KEY);
            }

            if(args.containsKey("start_x")) {
                start_x = args.getInt("start_x");
            }
            if(args.containsKey("start_y")) {
                start_y = args.getInt("start_y");
            }
        }

        setTitle(R.string.photo_detail);
        showHeader = false;
    }





    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator = null;
        // Uses the custom animation only when entering with both start coordinates set. Exiting,
        // or a missing point, falls back to the base class.
        if(enter && start_x>=0 && start_y>=0)  {

            // Both axes scale from 0 to 1 together over 500 ms. The pivot animators have equal
            // start and end values, so they only hold the pivot at the start point.
            animator = new AnimatorSet();
            ((AnimatorSet)animator).playTogether(
                    ObjectAnimator.ofFloat(this, "scaleX", 0.0f, 1.0f).setDuration(500),
                    ObjectAnimator.ofFloat(this, "pivotX", start_x,  start_x),
                    ObjectAnimator.ofFloat(this, "scaleY", 0.0f, 1.0f).setDuration(500),
                    ObjectAnimator.ofFloat(this, "pivotY", start_y,  start_y)
            );
        }
        else
            animator = super.onCreateAnimator(transit, enter, nextAnim);
        return animator;

    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gallery_photo_fragment, container, false);

        // Sets the pivot on the root view so the scale grows out of the given point rather than
        // the view centre.
        if(start_x>=0 && start_y>=0) {
            rootView.setPivotX(start_x);
            rootView.setPivotY(start_y);
        }
        rotateLayout = (RotateLayout)rootView.findViewById(R.id.rotateLayout);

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

        mPager = (ViewPager)rootView.findViewById(R.id.pager);
        mPagerAdapter = new PhotoScreenSlideViewPagerAdapter(getActivity());
        mPagerAdapter.setDataPhotoEntites(mData);
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(this);
        mPager.setCurrentItem(position);
        // Called directly so the panels match the first page shown, even if the pager reports no
        // selection change for that page.
        onPageSelected(position);

        // Fade from transparent at the top edge into a dark background
        ShapeDrawable.ShaderFactory descriptionShader = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // Worked example: at density 2.0 the fade is 16 px. On a 200 px tall panel, pos is
                // then 0.08, so the panel is transparent at its top edge and fully dark from 8
                // percent down.
                float pad = 8.0f*getResources().getDisplayMetrics().density;
                float pos = pad/height;

                // The gradient's end point uses the panel's current height rather than the height
                // passed in. CLAMP keeps the last colour past that end.
                return new LinearGradient(0, 0, 0, description_main.getHeight(),
                        new int[]{Color.TRANSPARENT, 0xA5000000, 0xA5000000},
                        new float[]{0, pos, 1}, Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable descriptionBackground = new PaintDrawable();
        descriptionBackground.setShape(new RectShape());
        descriptionBackground.setShaderFactory(descriptionShader);

        description_main.setBackground(descriptionBackground);

        // Dark background fading to transparent at the bottom edge
        ShapeDrawable.ShaderFactory captionShader = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                float pad = 8.0f*getResources().getDisplayMetrics().density;
                // Mirror of the description fade. With a 16 px fade on a 200 px panel, pos is
                // 0.92, so the panel stays dark down to 92 percent and turns transparent at its
                // bottom edge.
                float pos = (height-pad)/height;

                return new LinearGradient(0, 0, 0, caption_main.getHeight(),
                        new int[]{0xA5000000, 0xA5000000, Color.TRANSPARENT},
                        new float[]{0,pos, 1}, Shader.TileMode.CLAMP);
            }
        };
        PaintDrawable captionBackground = new PaintDrawable();
        captionBackground.setShape(new RectShape());
        captionBackground.setShaderFactory(captionShader);

        caption_main.setBackground(captionBackground);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if(mPager!=null) {

        }
        // Drops the pager and adapter once the view is gone. Both are rebuilt in
        // createContentView.
        mPager = null;
        mPagerAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops orientation updates while paused. The listener is rebuilt in onResume, so its
        // snapped angle restarts at 0 each time.
        if(orientationListener!=null) {
            orientationListener.disable();
        }
        orientationListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // pos is the current snapped angle in degrees. pos_l and pos_r bound a window from 60
        // degrees below pos to 60 degrees above it. Readings inside that window leave the angle
        // unchanged.
        orientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            int pos = 0;
            int pos_l = 300;
            int pos_r = 60;
            @Override
            public void onOrientationChanged(int arc) {
                int newAngle = pos;
                // When pos is 0 the window wraps past 360 (from 300 to 60), so pos_l is the larger
                // bound. In that case a reading lies outside the window when it falls between the
                // two bounds. Otherwise, a reading lies outside when it is below pos_l or above
                // pos_r.
                if(pos_l > pos_r) {
                    if (arc < pos_l && arc>pos_r)  {
                        // Rounds to the nearest multiple of 90. Arc 100 gives (145/90)*90 = 90.
                        // Arc 340 gives 385, which rounds down to 360, and 360 mod 360 is 0.
                        newAngle = (((arc+45)/90)*90)%360;  //by 90 with adjust
                    }
                }
                else {
                    if (arc < pos_l || arc>pos_r)  {
                        newAngle = (((arc+45)/90)*90)%360;  //by 90 with adjust
                    }
                }
                // Worked example: starting from 0, a reading of 61 gives 90. The window then moves
                // to 30..150 and the layout turns. The angle goes back to 0 only once a reading
                // drops below 30.
                if(newAngle!=pos) {
                    pos = newAngle;
                    pos_l = (pos-60+360)%360;
                    pos_r = (pos+60+360)%360;
                    rotateLayout.setAngle(newAngle);
                }
            }
        };
        orientationListener.enable();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any exception here, such as a null list or an index past the end, is caught and ignored,
        // and the panels keep their previous state.
        try{
            PhotoEntity photo = mData.get(position);
            // A null or empty caption hides its panel instead of showing an empty bar. The
            // description below follows the same rule.
            if(photo.getCaption()!=null && photo.getCaption().length()>0) {
                caption_view.setText(photo.getCaption());
                showCaption();
            }
            else {
                hideCaption();
            }
            if(photo.getDescription()!=null && photo.getDescription().length()>0) {
                description_view.setText(photo.getDescription());
                showDescription();
            }
            else {
                hideDescription();
            }
        }
        catch (Exception e) {

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showCaption() {
        // Acts only when the panel is GONE, so repeated calls do nothing. Visibility is set first
        // so the final state holds at once, and the animation draws a 300 ms fade-in.
        if(caption_main.getVisibility()==View.GONE) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            caption_main.setVisibility(View.VISIBLE);
            caption_main.startAnimation(anim);
        }
    }

    private void hideCaption() {
        // Acts only when the panel is VISIBLE. The panel becomes GONE at once, before the 300 ms
        // fade-out starts.
        if(caption_main.getVisibility()==View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            caption_main.setVisibility(View.GONE);
            caption_main.startAnimation(anim);
        }
    }

    private void showDescription() {
        if(description_main.getVisibility()==View.GONE) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            description_main.setVisibility(View.VISIBLE);
            description_main.startAnimation(anim);
        }
    }

    private void hideDescription() {
        if(description_main.getVisibility()==View.VISIBLE) {
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            description_main.setVisibility(View.GONE);
            description_main.startAnimation(anim);
        }
    }

    /**
     * Builds each page view directly rather than as a child fragment. The pager asks for pages by
     * index and removes them through destroyItem.
     */
    public class PhotoScreenSlideViewPagerAdapter extends PagerAdapter {

        private List<PhotoEntity> photos;

        private Context mContext;

        public PhotoScreenSlideViewPagerAdapter(Context context) {
            mContext = context;
        }

        /**
         * Holds the same list reference as the fragment's mData, so both read the same entries.
         */
        public final void setDataPhotoEntites(List<PhotoEntity> data) {
            photos = data;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so an identity check
            // is enough to match them.
            return view == object;
        }

        @Override
        public int getCount() {
            return photos!=null ? photos.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Prefers the full-size URL from getImage and falls back to getResImage. With neither,
            // the page is an empty zoom view.
            PhotoEntity photoEntity = photos.get(position);
            ResourceZoomImageView imageContainer = new ResourceZoomImageView(getActivity());

            String url = null;
            if(photoEntity!=null) {
                if(photoEntity.getImage()!=null) {
                    url = photoEntity.getImage().getFull().getUrl();
                }
                else if(photoEntity.getResImage()!=null) {
                    url = photoEntity.getResImage().getUrl();
                }
            }
            // Picasso fills the image into the view after the load finishes, so the view is added
            // to the pager immediately below.
            if (url!=null) Picasso.with(getActivity()).load(url).into(imageContainer);
            collection.addView(imageContainer);
            return imageContainer;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getItemPosition(Object object){
            // Returning POSITION_NONE makes the pager treat every page as stale after a data
            // change, so all pages are destroyed and rebuilt.
            return android.support.v4.view.PagerAdapter.POSITION_NONE;
        }
    }
}
