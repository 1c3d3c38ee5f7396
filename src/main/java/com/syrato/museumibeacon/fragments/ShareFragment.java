/*
 * Lets the user share an item's image and a typed description with other apps through the system
 * chooser. The arguments carry an item id, a title and a ResourceEntity. Picasso downloads that
 * entity's image, writes it to a PNG and exposes it as a FileProvider URI in mShareUri. Picking a
 * gallery image or taking a camera photo replaces both the preview and mShareUri. share() then
 * builds one ACTION_SEND intent per installed app whose package name matches a known substring,
 * each with its own text and subject, or falls back to one generic intent when none match.
 */
package com.syrato.museumibeacon.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.syrato.museumibeacon.R;
import com.syrato.museumibeacon.dialogs.ChoosePhotoDialog;
import com.syrato.museumibeacon.entities.ResourceEntity;
import com.syrato.museumibeacon.widgets.ResImageView;
import com.syrato.museumibeacon.ws.WSApp;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressWarnings("all")
public class ShareFragment extends BaseFragment implements View.OnClickListener, ChoosePhotoDialog.ChooseDialogListener {
	public static final String BUNDLE_ITEM_ID = "ItemId";
	public static final String BUNDLE_ITEM_TITLE = "ItemTitle";
	/**
	 * Request code for the single runtime request that may ask for storage read and camera
	 * together; onRequestPermissionsResult rechecks both before opening the dialog.
	 */
	private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1233;

	/**
	 * The image entity is stored under the literal key "ResourceEntity", which onCreate reads back
	 * with the same literal.
	 */
	public static ShareFragment newInstance(long item_id, String title, ResourceEntity image) {
		Bundle b = new Bundle();
		b.putLong(BUNDLE_ITEM_ID, item_id);
		b.putString(BUNDLE_ITEM_TITLE, title);
		b.putSerializable("ResourceEntity", image);
		ShareFragment f = new ShareFragment();
		f.setArguments(b);
		return f;
	}

	private ResourceEntity resource_from_bundle;
	private String resource_item_title;
	private long resource_item_id;

	private ResImageView imageContainer;
	private Button shareButton;
	private EditText description_container;
	private String takenPicturePath = null;
	/**
	 * Set before the camera launches so onActivityResult can find the capture; for a gallery pick
	 * it holds the picked content URI instead.
	 */
	private Uri takenPicture = null;
	private Dialog shareIntentDialog;
	private Bitmap photoBitmap = null;
	/**
	 * URI attached as EXTRA_STREAM; stays null until a download, pick or capture succeeds, and
	 * then the targeted intents carry no stream.
	 */
	private Uri mShareUri = null;
	private Bitmap shareBitmap;
	/**
	 * Overwritten by share() and again by each shareWith* builder during the package loop, so
	 * after the loop it holds the last builder's value.
	 */
	private Spanned mShareText;
	private String mShareTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			Bundle args = getArguments();
			resource_from_bundle = (ResourceEntity) args.getSerializable("ResourceEntity");
			resource_item_title = args.getString(BUNDLE_ITEM_TITLE);
			// Falls back to 0 when the arguments lack an id.
			resource_item_id = args.getLong(BUNDLE_ITEM_ID, 0);
		}

		setTitle(replace_item(getString(R.string.share_item)));
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_share, container, false);

		imageContainer = (ResImageView) rootView.findViewById(R.id.image_container);

		// The entity is shown at once; onViewCreated later swaps in the downloaded bitmap if the
		// load succeeds.
		if (imageContainer != null) imageContainer.setImageResource(resource_from_bundle);

		shareButton = (Button) rootView.findViewById(R.id.shareEmailButton);
		shareButton.setOnClickListener(this);

		rootView.findViewById(R.id.take_different_photo).setOnClickListener(this);

		description_container = (EditText) rootView.findViewById(R.id.description_container);

		return rootView;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// An empty entity skips the download, so mShareUri stays null until the user supplies a
		// photo.
		if (!ResourceEntity.isEmpty(resource_from_bundle)) {
			Picasso.with(getActivity()).load(resource_from_bundle.getUrl()).into(new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					// The loaded bitmap is copied to a local file so it can go out as
					// EXTRA_STREAM. If this load finishes after the user picked or took a photo,
					// it is ignored so that photo's URI stays.
					if (mShareUri != null) return;
					mShareUri = getLocalBitmapUri(bitmap);
					if (imageContainer != null) imageContainer.setImageBitmap(bitmap);
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.take_different_photo: {
				choosePhotoDialog();
				break;
			}

			case R.id.shareEmailButton: {
				share();
				break;
			}


		}
	}

	private Uri getLocalBitmapUri(Bitmap bmp) {
		Uri bmpUri = null;
		try {
			// The timestamp gives each download its own file name, e.g.
			// share_image_1700000000000.png; PNG is lossless, so the quality value 90 is ignored.
			File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			// The authority is the package name plus ".fileprovider", the same one the camera path
			// uses, so both files resolve through one provider.
			bmpUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file);
		} catch (IOException e) {
			// A write failure is only logged, and the method returns null.
			e.printStackTrace();
		}
		return bmpUri;
	}

	/**
	 * On API 23 and up, any missing permission is requested first, and the dialog then opens only
	 * from onRequestPermissionsResult; older versions open it directly.
	 */
	private void choosePhotoDialog() {
		if (Build.VERSION.SDK_INT >= 23) {
			HashSet<String> requirements = new HashSet<>();
			if (getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requirements.add(Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			if (getActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requirements.add(Manifest.permission.CAMERA);
			}
			if (requirements.size() > 0) {
				requestPermissions(requirements.toArray(new String[requirements.size()]), PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
			} else {
				new ChoosePhotoDialog(getActivity(), this).show();
			}
		} else {
			new ChoosePhotoDialog(getActivity(), this).show();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_REQUEST_READ_EXTERNAL_STORAGE: {
				// Checks the current permission state rather than grantResults, so the dialog
				// opens only when storage read and camera are both held; any denial shows nothing.
				if (getActivity().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& getActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					new ChoosePhotoDialog(getActivity(), this).show();
				}
				break;
			}
		}
	}

	@Override
	public void onButtonClick(ChoosePhotoDialog.BUTTON button) {
		switch (button) {
			case PICK_A_PHOTO: {
				if (getActivity() != null) {
					Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
					photoPickerIntent.setType("image/*");
					// 3385 is the picker request code that onActivityResult matches.
					startActivityForResult(photoPickerIntent, 3385);
				}
				break;
			}
			case TAKE_A_PHOTO: {
				if (getActivity() != null) {
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
						try {
							// The capture always goes to the same images/default_image.jpg in
							// internal storage, so each new photo overwrites the previous one.
							File imagePath = new File(getActivity().getFilesDir(), "images");
							if (!imagePath.exists()) imagePath.mkdirs();
							File image = new File(imagePath, "default_image.jpg");
							if (image != null) {
								takenPicturePath = image.getAbsolutePath();
								// The camera app gets a content URI from the FileProvider for
								// EXTRA_OUTPUT, while takenPicturePath keeps the plain path for
								// Exif and decoding.
								takenPicture = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", image);
								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, takenPicture);
								startActivityForResult(takePictureIntent, 3386);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled pick or capture goes to super and leaves
		// mShareUri unchanged.
		if (requestCode == 3385 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				final Uri chosenImageUri = data.getData();
				onPhotoPicked(chosenImageUri);
			}
		} else if (requestCode == 3386 && resultCode == Activity.RESULT_OK) {
			// Set before decoding, so the capture is shared even if building the preview below
			// fails.
			mShareUri = takenPicture;
			onPhotoTaken();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onPhotoTaken() {
		if (takenPicture != null) {
			try {
				ExifInterface exif = new ExifInterface(takenPicturePath);
				// A missing tag yields 0, which falls to the default branch and means no rotation.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
				int angle = 0;

				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90: {
						angle = 90;
						break;
					}
					case ExifInterface.ORIENTATION_ROTATE_180: {
						angle = 180;
						break;
					}
					case ExifInterface.ORIENTATION_ROTATE_270: {
						angle = 270;
						break;
					}
					case ExifInterface.ORIENTATION_NORMAL:
					default: {
						angle = 0;
						break;
					}
				}

				// Get the dimensions of the View
				int targetW = imageContainer.getWidth();
				int targetH = imageContainer.getHeight();

				// Get the dimensions of the bitmap
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(takenPicturePath, bmOptions);
				int photoW = bmOptions.outWidth;
				int photoH = bmOptions.outHeight;

				// Determine how much to scale down the image
				int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

				// Decode the image file into a Bitmap sized to fill the View
				bmOptions.inJustDecodeBounds = false;
				bmOptions.inSampleSize = scaleFactor;
				bmOptions.inPurgeable = true;

				Bitmap bitmap = BitmapFactory.decodeFile(takenPicturePath, bmOptions);
				// The rotation makes a new bitmap, so the unrotated source is recycled right away.
				if (angle != 0) {
					Bitmap source = bitmap;
					Matrix matrix = new Matrix();
					matrix.postRotate(angle);
					bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
							source.getHeight(), matrix, true);
					source.recycle();
				}

				imageContainer.setImageBitmap(bitmap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onPhotoPicked(Uri chosenImageUri) {
		if (chosenImageUri != null) {
			takenPicture = chosenImageUri;
			try {
				Bitmap mBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), chosenImageUri);
				if (mBitmap != null) {

					// show image
					if (mBitmap.getWidth() > mBitmap.getHeight()) {
						// Scales the longer side to 800 and keeps the aspect ratio, e.g. 1600x1200
						// becomes 800x600, and a portrait 1200x1600 becomes 600x800.
						mBitmap = Bitmap.createScaledBitmap(mBitmap, 800, (int) ((double) mBitmap.getHeight() * 1.0 / (double) mBitmap.getWidth() * 1.0 * 800.0), true);
					} else {
						mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) ((double) mBitmap.getWidth() * 1.0 / (double) mBitmap.getHeight() * 1.0 * 800.0), 800, true);
					}
					photoBitmap = mBitmap;
					imageContainer.setImageBitmap(photoBitmap);
					// Assigned only after the decode succeeds; any exception is swallowed and
					// keeps the previous URI and preview.
					mShareUri = chosenImageUri;
					imageContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} catch (Exception e) {

			}
		}
	}

	private void share() {

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");

		mShareTitle = resource_item_title;
		// The description is parsed as HTML, so any markup typed by the user turns into formatting
		// or is dropped.
		mShareText = Html.fromHtml(description_container.getText().toString());

		// This generic intent serves both as the query template below and as the fallback share.
		shareIntent.putExtra(Intent.EXTRA_STREAM, mShareUri);

		// Lists every activity that accepts ACTION_SEND with image/jpeg.
		List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName = resolveInfo.activityInfo.packageName;

			// The first substring that matches picks the builder; apps matching none are left out
			// of the chooser whenever at least one app matched.
			if (packageName.indexOf("facebook") >= 0) {
				targetedShareIntents.add(shareWithFacebook(resolveInfo));
			} else if (packageName.indexOf("twitter") >= 0) {
				targetedShareIntents.add(shareWithTwitter(resolveInfo));
			} else if (packageName.indexOf("mail") >= 0 || packageName.indexOf("android.gm") > 0) {
				targetedShareIntents.add(shareWithEmail(resolveInfo));
			}
		}

		if (targetedShareIntents.size() > 0) {
			// The first targeted intent becomes the chooser's main target and the rest go in as
			// initial intents; remove(0) runs before toArray, so that first one is not listed
			// twice.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
			getActivity().startActivity(chooserIntent);
		} else {
			// Only the fallback path puts the subject and text on the generic intent.
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
			shareIntent.putExtra(Intent.EXTRA_TEXT, mShareText);
			Intent chooserIntent = Intent.createChooser(shareIntent, "Share");
			getActivity().startActivity(chooserIntent);
		}
	}

	private Intent shareWithFacebook(ResolveInfo resolveInfo) {
		Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
		targetedShareIntent.setType("image/jpeg");

		// The social prefix comes from the "share_social_text" parameter, which defaults to an
		// empty string.
		mShareText = Html.fromHtml(WSApp.getParametr("share_social_text", "") + " " + description_container.getText().toString());
		targetedShareIntent.putExtra(Intent.EXTRA_TEXT, mShareText);
		if (mShareUri != null) {
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, mShareUri);
		}

		return targetedShareIntent;
	}

	private Intent shareWithTwitter(ResolveInfo resolveInfo) {
		Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
		// Unlike the other builders, this one pins the exact activity that was resolved, not just
		// its package.
		targetedShareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
		targetedShareIntent.setType("image/jpeg");

		mShareText = Html.fromHtml(resource_item_title + " " + WSApp.getParametr("share_social_text", ""));
		targetedShareIntent.putExtra(Intent.EXTRA_TEXT, mShareTitle); // the best text for twitter - Resource Title

		if (mShareUri != null) {
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, mShareUri);
		}

		return targetedShareIntent;
	}

	private Intent shareWithEmail(ResolveInfo resolveInfo) {
		Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName);
		// The email intent declares text/plain but still carries the image stream when one exists.
		targetedShareIntent.setType("text/plain");

		mShareTitle = WSApp.getParametr("share_email_subject_line_text");
		// An empty subject parameter falls back to the item title, e.g. "" becomes
		// resource_item_title.
		if (mShareTitle.length() < 1) mShareTitle = resource_item_title;

		mShareText = Html.fromHtml(WSApp.getParametr("share_email_body_text", "") + " " + description_container.getText().toString());

		targetedShareIntent.putExtra(Intent.EXTRA_TITLE, mShareTitle);
		targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
		targetedShareIntent.putExtra(Intent.EXTRA_TEXT, mShareText);

		if (mShareUri != null) {
			targetedShareIntent.putExtra(Intent.EXTRA_STREAM, mShareUri);
		}

		return targetedShareIntent;
	}
}
