/*
 * Shows a list of photo entities as a justified RecyclerView grid and opens a full-screen gallery
 * page when a tile is tapped. The list arrives through the fragment arguments and is handed to the
 * inner adapter. The adapter also acts as the size delegate that the Greedo layout manager asks
 * for each item's aspect ratio. Each ratio starts at 1.0 and is replaced once Picasso finishes
 * loading that image, after which the item is laid out again. Each tile stores its adapter
 * position as its view tag, and the shared click listener reads it to pick the photo to open.
 */
package com.syrato.museumibeacon.fragments.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fivehundredpx.greedolayout.GreedoLayoutManager;
import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator;
import com.fivehundredpx.greedolayout.GreedoSpacingItemDecoration;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.utils.BitmapScalingTransform;
import com.syrato.museumibeacon.widgets.ProgressDrawable;
import com.syrato.museumibeacon.widgets.ProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PhotosGreedoGalleryFragment extends BaseFragment {


    private PhotosAdapter mAdapter;
    private GreedoLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private static String TAG="PhotosGreedoGalleryFragment";
    private ArrayList<PhotoEntity> entities;

    /**
     * The list is stored under the ResourceEntity simple name as key, and onCreate reads it back
     * with the same key, so the two must change together.
     */
    public static PhotosGreedoGalleryFragment newInstance( ArrayList<PhotoEntity> entities) {
        Bundle b=new Bundle();
        b.putSerializable(ResourceEntity.class.getSimpleName(),entities);
        PhotosGreedoGalleryFragment f=new PhotosGreedoGalleryFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gallery);
        if(getArguments()!=null)
        {
            // The cast is unchecked and relies on the key holding the list that newInstance wrote.
            this.entities=(ArrayList<PhotoEntity>) getArguments().getSerializable(ResourceEntity.class.getSimpleName());
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_photos_greedo_gallery, container,false);
        mAdapter = new PhotosAdapter(getActivity(),this.entities);
        // The layout manager takes the adapter because the adapter is also its
        // SizeCalculatorDelegate, which it queries through aspectRatioForIndex while building
        // rows.
        mLayoutManager = new GreedoLayoutManager(mAdapter);
        // Caps row height at 150dp, which is 300px at a density of 2.0.
        mLayoutManager.setMaxRowHeight(dpToPx(150, getResources()));
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // Gap between tiles, for example 4dp at density 1.5 gives 6.0, which dpToPx returns as
        // 6px.
        int spacing = dpToPx(4, getResources());
        recyclerView.addItemDecoration(new GreedoSpacingItemDecoration(spacing));
        Log.i("MEMORY", "PhotosGreedoGalleryFragment  createContentView");
        return v;
    }

    @Override
    public void onDestroyView() {
        Log.i("MEMORY", "PhotosGreedoGalleryFragment  onDestroyView");
        // Detaching the adapter and removing the child views drops the holders, and cancelTag
        // stops the pending loads that bindView tagged with TAG, so their callbacks don't write
        // into torn-down views.
        recyclerView.setAdapter(null);
        mLayoutManager.removeAllViews();
        Picasso.with(getActivity()).cancelTag(TAG);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.mAdapter=null;
        this.mLayoutManager=null;
        this.recyclerView=null;
        this.entities=null;
        super.onDestroy();
        Log.i("MEMORY", "PhotosGreedoGalleryFragment  onDestroy");
    }

    /**
     * Converts density-independent pixels to pixels using the display metrics, and the int cast
     * truncates toward zero: 150dp at density 2.625 is 393.75, returned as 393.
     */
    public static int dpToPx(float dp, Resources res) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder>
                    implements GreedoLayoutSizeCalculator.SizeCalculatorDelegate {

        private Context mContext;
        /**
         * One width-over-height ratio per data item, indexed by adapter position.
         */
        private double[] mImageAspectRatios;
        private ArrayList<PhotoEntity> data;
        private Handler handler;
        private int img_max;

        public PhotosAdapter(Context context,ArrayList<PhotoEntity> data) {
            this.mContext = context;
            this.data=data;
            // Every ratio starts at 1.0, so each tile is laid out square until its image has
            // loaded.
            this.mImageAspectRatios=new double[data.size()];
            for(int i=0;i<data.size();i++)
            {
                this.mImageAspectRatios[i]=1.0;
            }
            this.handler=new Handler();
            // Limit passed to BitmapScalingTransform for each load: half the screen width in
            // pixels, e.g. 540 on a 1080px-wide display.
            img_max=context.getResources().getDisplayMetrics().widthPixels/2;
        }

        @Override
        public double aspectRatioForIndex(int index) {
            // An index at or past the item count, or a negative stored ratio, falls back to 1.0 so
            // the layout gets a square tile instead.
            return index < getItemCount() && !(mImageAspectRatios[index] < 0) ? mImageAspectRatios[index] : 1.0;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
           // viewType is ignored because every holder is the same ImageView built in code.
           return new PhotoViewHolder();
        }


        @Override
        public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
            // Prefers getResImage() and falls back to getImage().getFull(). If neither has a URL,
            // the holder's request, image and position tag are cleared.
            if(data.get(position).getResImage()!=null && data.get(position).getResImage().getUrl()!=null)
            {
                holder.bindView(position,data.get(position).getResImage());
            }
            else if(data.get(position).getImage()!=null && data.get(position).getImage().getFull()!=null && data.get(position).getImage().getFull().getUrl()!=null )
            {
                holder.bindView(position,data.get(position).getImage().getFull());
            }
            else
            {
                Picasso.with(getActivity()).cancelRequest(holder.mImageView);
                // Setting res_id to -1 makes a later bindView on this holder start a fresh load.
                holder.res_id=-1;
                holder.itemView.setTag(null);
                holder.mImageView.setImageDrawable(null);
            }

        }

        @Override
        public int getItemCount() {
            return this.data.size();
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {
            private ProgressView mProgress;
            private ImageView mImageView;

            /**
             * The constructor replaces -100 with -1, which marks that no resource has been loaded
             * into this view yet.
             */
            private int res_id=-100;
            /**
             * This flag is false while bindView runs. A load that completes synchronously during
             * binding, such as a Picasso memory-cache hit, therefore doesn't call
             * notifyItemChanged in the middle of a bind.
             */
            private boolean binded=false;

            public PhotoViewHolder() {
                super(new ImageView(getActivity()));
                mImageView=(ImageView) itemView;
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                res_id=-1;
                // 50dp in pixels, used both for the progress drawable and as the tile's minimum
                // size, so an unloaded tile has room for the spinner.
                int w=(int)(50*getResources().getDisplayMetrics().density);

                ProgressDrawable d=new ProgressDrawable(w);
                mImageView.setImageDrawable(d);
                mImageView.setMinimumHeight(w);
                mImageView.setMinimumWidth(w);
                d.start();
                // The listener is the fragment's imageClick, which reads the position tag that
                // bindView sets.
                itemView.setOnClickListener(imageClick);

            }

            public void bindView(final int position, final ResourceEntity res){
                binded=false;
                // The tag is set on every bind, even when no reload follows, so a recycled holder
                // reports its current position when clicked.
                itemView.setTag(position);
                // A load starts only when the new resource id differs from the holder's current
                // one. Rebinding the same resource, as happens after notifyItemChanged from
                // onSuccess, keeps the loaded image.
                if(res_id!=res.getId() && res.getUrl()!=null) {
                    res_id=res.getId();
                    Picasso.with(getActivity()).load(res.getUrl()).tag(TAG).transform(new BitmapScalingTransform(img_max)).into(mImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Stores the loaded drawable's width over height, e.g. 800x600 gives
                            // 1.333, which aspectRatioForIndex then returns instead of 1.0. The
                            // position used is the one captured at bind time.
                            mImageAspectRatios[position] = (double) mImageView.getDrawable().getIntrinsicWidth() / (double) mImageView.getDrawable().getIntrinsicHeight();
                            // notifyItemChanged is only needed when the load finished after
                            // bindView returned, so the Greedo layout recomputes the row with the
                            // new ratio.
                            if(binded)
                                notifyItemChanged(position);
                            Log.i("bind","res_id load  : "+res_id);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
                binded=true;
                    Log.i("bind","res_id bind : "+res_id);
            }
        }

    }
    /**
     * Opens the gallery page at the tapped photo. Views whose tag is not an Integer, such as
     * holders cleared in onBindViewHolder, are ignored.
     */
    View.OnClickListener imageClick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() instanceof Integer)
            {
                int pos=(int)v.getTag();
                Rect r=new Rect();
                // The centre of the tile's visible on-screen rectangle is passed to
                // GalleryPhotoFragment together with the full entity list and the tapped position.
                v.getGlobalVisibleRect(r);
                addPageFromBottom(GalleryPhotoFragment.newInstanceWithPhotoEntites(entities,pos,r.centerX(),r.centerY()));
            }
        }
    };
}
