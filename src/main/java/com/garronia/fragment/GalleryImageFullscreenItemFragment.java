/*
 * Shows one gallery image full screen on a black background, loaded from its HD URL through the
 * application's Volley ImageLoader. When the shop allows saving, a long press asks for
 * confirmation. After a yes, it hands the bitmap currently displayed to SaveImageLauncher, a
 * background thread that writes it as a PNG to external storage, asks the media scanner to index
 * it and reports the outcome in a dialog. The GalleryImage is kept across recreation through
 * onSaveInstanceState and onCreate.
 */
package com.garronia.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.GalleryImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GalleryImageFullscreenItemFragment extends AbstractFragment {

	private static final String KEY_GALLERY = "GalleryImageFullscreenItemFragment:gallery";
	/**
	 * Set by newInstance or restored in onCreate. onCreateView reads gallery.image.hdURL, so it
	 * must be non-null by then.
	 */
	public GalleryImage gallery;
	private ViewGroup mLayout;

	public static GalleryImageFullscreenItemFragment newInstance(
			GalleryImage gallery) {
		GalleryImageFullscreenItemFragment fragment = new GalleryImageFullscreenItemFragment();
		fragment.gallery = gallery;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_GALLERY))
				gallery = savedInstanceState.getParcelable(KEY_GALLERY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = (ViewGroup) inflater.inflate(
				R.layout.fragment_gallery_item, container, false);

		RelativeLayout layoutGallery = (RelativeLayout) mLayout
				.findViewById(R.id.layoutGallery);
		layoutGallery.setBackgroundColor(0xFF000000);

		final ProgressBar progressBar = (ProgressBar) mLayout
				.findViewById(R.id.progressBar);

		final MyApplication myApplication = (MyApplication) getActivity()
				.getApplication();

		// Listen Click Event
		layoutGallery.setOnClickListener(new View.OnClickListener() {
			// The empty handler makes the layout clickable, so taps stop here and do nothing.
			@Override
			public void onClick(View v) {
			}
		});

		final NetworkImageView imgGallery = (NetworkImageView) mLayout
				.findViewById(R.id.imgGallery);

		// The spinner is hidden at once. NetworkImageView loads the image itself and shows nothing
		// until the bitmap arrives.
		progressBar.setVisibility(View.GONE);
		imgGallery.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgGallery.setBackgroundColor(0xFF000000);
		ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();

		imgGallery.setImageUrl(gallery.image.hdURL, imageLoader);

		// Saving is offered only when a shop is loaded and its can_save_image is 1. Otherwise no
		// long-press handler is set.
		if (myApplication.shop != null
				&& myApplication.shop.can_save_image == 1) {
			layoutGallery
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							new AlertDialog.Builder(getActivity())
									.setTitle(getString(R.string.save_photo))
									.setMessage(
											getString(R.string.save_photo_ask))
									.setPositiveButton(
											R.string.yes,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Takes the bitmap from the drawable now on screen,
													// so the saved file is the image as loaded and not a
													// fresh download.
													Bitmap bitmap = imgGallery.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imgGallery
															.getDrawable())
															.getBitmap() : null;
													// Nothing is saved while the image has not
													// loaded.
													if (bitmap == null) return;
													SaveImageLauncher launcher = new SaveImageLauncher(
															bitmap);
													launcher.start();
												}
											})
									.setNegativeButton(
											R.string.no,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
							// Returning true consumes the long press so no click is delivered
							// after it.
							return true;
						}
					});
		}
		return mLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(KEY_GALLERY, gallery);
	}

	/**
	 * Saves one bitmap. It is constructed on the UI thread, where the ProgressDialog must be
	 * built. start() runs the file work off that thread, and every dialog change is posted back
	 * with runOnUiThread.
	 */
	private class SaveImageLauncher extends Thread {
		private Bitmap mImageBitmap;
		private ProgressDialog mProgressDialog;

		public SaveImageLauncher(Bitmap imageBitmap) {
			super();
			mImageBitmap = imageBitmap;
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle(R.string.saving);
			mProgressDialog.setMessage(getString(R.string.wait_a_sec));
			// Outside touches cannot close the dialog. The back key cancels it, which only closes
			// the dialog while the thread keeps writing.
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mProgressDialog.dismiss();
							mProgressDialog.cancel();
						}
					});
		}

		public void run() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.show();
				}
			});

			boolean success = false;
			MyApplication myApplication = (MyApplication) getActivity()
					.getApplication();
			// The file goes in EXTERNAL_STORAGE_FOLDER under the external storage root, with a
			// random 10-character name plus ".png". The folder is not created here. If it is
			// missing, the stream constructor throws FileNotFoundException, success stays false
			// and the failure dialog is shown.
			File rootsd = Environment.getExternalStorageDirectory();
			File dcim = new File(rootsd.getAbsolutePath() + File.separator
					+ myApplication.EXTERNAL_STORAGE_FOLDER);
			File fileToSaveImage = new File(dcim,
					StringHelper.randomString(10) + ".png");

			try (FileOutputStream outStream = new FileOutputStream(fileToSaveImage)) {
				// PNG is lossless, so the quality value 70 has no effect. try-with-resources
				// closes the stream even when compress or flush throws.
				mImageBitmap.compress(Bitmap.CompressFormat.PNG, 70, outStream);
				outStream.flush();
				// success is set as soon as the bytes are flushed, before the media broadcast.
				success = true;

				// On KitKat and later, only the new file is sent to the media scanner. Earlier
				// versions get a MEDIA_MOUNTED broadcast for the whole folder.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.parse("file://" + fileToSaveImage);
					mediaScanIntent.setData(contentUri);
					getActivity().sendBroadcast(mediaScanIntent);
				} else {
					getActivity()
							.sendBroadcast(
									new Intent(
											Intent.ACTION_MEDIA_MOUNTED,
											Uri.parse("file://"
													+ dcim)));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Both outcomes dismiss the progress dialog on the UI thread, then show an OK-only
			// dialog whose title reports the result.
			if (success) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();

						new AlertDialog.Builder(getActivity()).setTitle(
								R.string.photo_was_saved).setPositiveButton(
								R.string.ok, null).show();
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();

						new AlertDialog.Builder(getActivity()).setTitle(
								R.string.photo_cannot_saved)
								.setPositiveButton(R.string.ok, null).show();
					}
				});
			}
		}
	}

}
