/*
 * Shows one photo in a zoomable image view and loads its URL with Picasso. The photo arrives in
 * the arguments either as a ResourceEntity or as a PhotoEntity, each under its own key, and
 * onCreateView picks a URL from whichever one is present.
 */
package com.syrato.museumibeacon.fragments.items;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrato.museumibeacon.entities.PhotoEntity;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.widgets.ResourceZoomImageView;
import com.squareup.picasso.Picasso;

public class SinglePhotoFragment extends Fragment implements View.OnClickListener{

	private ResourceZoomImageView imageContainer;
	private ResourceEntity imageResource;
    private PhotoEntity photoEntity;

	public static SinglePhotoFragment newInstance(ResourceEntity resourceEntity) {
		final SinglePhotoFragment fragment = new SinglePhotoFragment();
		Bundle args = new Bundle();
		args.putSerializable(ResourceEntity.class.getSimpleName(), resourceEntity);
		fragment.setArguments(args);
		return fragment;
	}
	public static SinglePhotoFragment newInstance(PhotoEntity photoEntity) {
		final SinglePhotoFragment fragment = new SinglePhotoFragment();
		Bundle args = new Bundle();
		args.putSerializable("photo_entity", photoEntity);
		fragment.setArguments(args);
		return fragment;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// The ResourceEntity key wins if both keys are present, though each factory sets only one
		// of them.
		if (null != args && args.containsKey(ResourceEntity.class.getSimpleName())) {
			this.imageResource = (ResourceEntity) args.getSerializable(ResourceEntity.class.getSimpleName());
		}
       else if (null != args && args.containsKey("photo_entity")) {
            this.photoEntity = (PhotoEntity) args.getSerializable("photo_entity");
        }

	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("MEMORY", "SinglePhotoFragment  onCreateView");
		this.imageContainer = new ResourceZoomImageView(getActivity());
        final Bundle args = getArguments();
        // onDestroyView clears both fields, but onCreate does not run again when the same fragment
        // instance gets a new view, such as on return from the back stack. The arguments are
        // therefore read again here.
        if (imageResource == null && photoEntity == null && null != args) {
            if (args.containsKey(ResourceEntity.class.getSimpleName())) {
                this.imageResource = (ResourceEntity) args.getSerializable(ResourceEntity.class.getSimpleName());
            }
            else if (args.containsKey("photo_entity")) {
                this.photoEntity = (PhotoEntity) args.getSerializable("photo_entity");
            }
        }
        String url=null;
        if(imageResource!=null)
        {
            url=imageResource.getUrl();
        }
        else if(photoEntity!=null)
        {
            // For a PhotoEntity the full-size image is tried before getResImage, the reverse of
            // the gallery adapter's order.
            if(photoEntity.getImage()!=null)
            url=photoEntity.getImage().getFull().getUrl();
            else if(photoEntity.getResImage()!=null)
                url=photoEntity.getResImage().getUrl();
        }

        // With no URL the zoom view is returned empty.
        if(url!=null) {
            Picasso.with(getActivity()).load(url).into(imageContainer);
        }
		return this.imageContainer;
	}

    @Override
    public void onDestroyView() {
        // The references are dropped while the fragment instance lives on, and onCreateView
        // restores the entities from the arguments the next time it builds a view.
        this.imageContainer=null;
        this.imageResource=null;
        this.photoEntity=null;
        Log.i("MEMORY", "SinglePhotoFragment  onDestroyView");
        super.onDestroyView();
    }

    @Override
	public void onClick(View view) {

	}
}
