/*
 * Shows the hint for one treasure hunt item as a dialog: location text, a map with its overlay,
 * and a blurred hint photo. While resumed, it listens for VISIBLE_ITEMS and, when the item's id is
 * in MainActivity's nearby set, marks it found, shows the sharp photo and animates the found-it
 * text. On pause it reports back to TreasureHuntFlowGame with FindOnHint carrying the item id if
 * found, or HideHint otherwise.
 */
package com.syrato.museumibeacon.fragments.explore;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrato.museumibeacon.MainActivity;
import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.entities.TreasureHuntItemEntity;
import com.syrato.museumibeacon.utils.GraphUtils;
import com.syrato.museumibeacon.widgets.ImageMapView;
import com.syrato.museumibeacon.widgets.TypefacedTextView;
import com.syrato.museumibeacon.widgets.autofit.AutofitTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Set;

public class TreasureHuntFlowHint extends DialogFragment implements View.OnClickListener {

    /**
     * Kept in a field because Picasso holds only a weak reference to a Target.
     */
    private Target target;
    private TreasureHuntItemEntity entity;
    private ImageView image;
    private Handler handler;
    private TextView find_text;
    private BroadcastReceiver mReceiver;
    /**
     * The unblurred photo, kept so showFoundedIt can replace the blurred one.
     */
    private Bitmap srcBitmap;
    /**
     * Set once and never cleared; it stops further checks and selects which broadcast onPause
     * sends.
     */
    private boolean founded = false;

    static TreasureHuntFlowHint newInstance(TreasureHuntItemEntity entity) {
        Bundle b = new Bundle();
        b.putSerializable("treasure_hunt_item_entity", entity);
        TreasureHuntFlowHint f = new TreasureHuntFlowHint();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        if (getArguments() != null) {
            if (getArguments().containsKey("treasure_hunt_item_entity")) {
                entity = (TreasureHuntItemEntity) getArguments().getSerializable("treasure_hunt_item_entity");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treasure_hunt_flow_hint, container, false);
        handler = new Handler(Looper.getMainLooper());
        ((AutofitTextView) v.findViewById(R.id.base_fragment_title)).setText(R.string.hint);
        image = (ImageView) v.findViewById(R.id.image);
        ImageMapView item_map = (ImageMapView) v.findViewById(R.id.item_map);
        TypefacedTextView location_text = (TypefacedTextView) v.findViewById(R.id.location_text);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        find_text = (TextView) v.findViewById(R.id.find_text);
        location_text.setText(entity.getLocation_text());
        item_map.setImageResource(entity.getMap());
        item_map.setImageMap(entity.getOverlay());

        v.findViewById(R.id.base_fragment_back).setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The photo is requested only when the item has a hint photo.
        if (!ResourceEntity.isEmpty(entity.getHint_photo())) {


            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    srcBitmap = bitmap;
                    // the hint photo stays blurred until the item is found
                    final Bitmap res = GraphUtils.fastblur(getActivity(), bitmap, 22);
                    // The UI update runs only while attached; if the item was already found before
                    // the bitmap arrived, the sharp bitmap is shown instead of the blurred one.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                if (image != null && res != null)
                                    image.setImageBitmap(founded ? srcBitmap : res);
                            }
                        });
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.with(getActivity()).load(entity.getHint_photo().getUrl()).into(target);
        }
        // Registered only between onResume and onPause.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().contentEquals("com.syrato.museumibeacon.VISIBLE_ITEMS")) {
                    checkItems();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The slide-from-right window animation is set in onStart, once the dialog exists.
        getDialog().getWindow().setWindowAnimations(R.style.dialog_slide_animation_from_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.syrato.museumibeacon.VISIBLE_ITEMS");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Every pause sends exactly one result broadcast, which the game uses either to open the found
     * piece or to refresh and resume detection.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
        if (founded) {
            getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.TreasureHuntFlow.FindOnHint").putExtra("item_id", entity.getItem_id()));
        } else {
            getActivity().sendBroadcast(new Intent("com.syrato.museumibeacon.TreasureHuntFlow.HideHint"));
        }
    }

    /**
     * Checks only until the item is found, and only the one item this hint is for.
     */
    private void checkItems() {
        if (!founded) {
            Set<Long> items_id = null;
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                items_id = ((MainActivity) getActivity()).getItemsNearMe();
            }
            if (items_id != null && items_id.contains(entity.getItem_id())) {
                founded = true;
                showFoundedIt();
            }
        }
    }

    /**
     * Runs on the main looper: the text grows tenfold over 500 ms. At the end the sharp photo is
     * swapped in, the text changes to l_found_it, and it shrinks back to normal size over 500 ms.
     */
    private void showFoundedIt() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                find_text.animate().scaleX(10).scaleY(10).setDuration(500).setInterpolator(new AccelerateInterpolator()).
                        withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (srcBitmap != null)
                                    image.setImageBitmap(srcBitmap);
                                find_text.setText(R.string.l_found_it);
                                find_text.animate().scaleX(1).scaleY(1).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                            }
                        }).start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismissing removes the dialog, which runs onPause and so sends the result broadcast.
            case R.id.base_fragment_back: {
                dismiss();
                break;
            }
        }
    }

}
