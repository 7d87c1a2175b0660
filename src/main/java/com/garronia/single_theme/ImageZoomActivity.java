/*
 * Full-screen pinch-zoom viewer for the image at the "image_url" extra. onCreate starts
 * DownloadImagesTask, which fetches and decodes the bitmap off the UI thread through
 * downloadImage, then either shows it or closes the viewer with a toast. savePhotoAction asks for
 * confirmation and hands the displayed bitmap to SaveImageLauncher, a plain thread that writes a
 * PNG under the app's external storage folder, asks the media scanner to index it and reports the
 * result in an alert on the UI thread.
 */
package com.garronia.single_theme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import co.th.nister.libraryproject.StringHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageZoomActivity extends AbstractActivity {
	private ImageViewTouch mImageView;
	private boolean loadImageFailed = false;
	private String imageURL;
	
	/**
	 * The constructor runs on the caller's thread, the dialog click handler on the UI thread, so
	 * the progress dialog is built there; run() touches views only through runOnUiThread.
	 */
	private class SaveImageLauncher extends Thread {
		private ProgressDialog mProgressDialog;
		private Bitmap mImageBitmap;
		
		public SaveImageLauncher(Bitmap imageBitmap) {
			mImageBitmap = imageBitmap;
			mProgressDialog = new ProgressDialog(ImageZoomActivity.this);
			mProgressDialog.setTitle(R.string.saving);
			mProgressDialog.setMessage(getString(R.string.wait_a_sec));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					mProgressDialog.dismiss();
					mProgressDialog.cancel();
				}
			});
			
		}
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.show();					
				}
			});
			
			MyApplication myApplication = (MyApplication)getApplication();
			File rootsd = Environment.getExternalStorageDirectory();
			// The folder is EXTERNAL_STORAGE_FOLDER under the external storage root and isn't
			// created here; if it doesn't exist, opening the stream throws FileNotFoundException
			// and the failure alert follows.
			File dcim = new File(rootsd.getAbsolutePath() +File.separator+ myApplication.EXTERNAL_STORAGE_FOLDER);
			// The name is 10 characters from StringHelper.randomString plus ".png".
			File fileToSaveImage = new File(dcim, StringHelper.randomString(10)+".png");
			
			boolean success = false;
			try (FileOutputStream fOut = new FileOutputStream(fileToSaveImage)) {
				// PNG is lossless, so the compressor ignores the quality 70; try-with-resources
				// closes the stream even when writing fails.
				mImageBitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
				fOut.flush();
				success = true;
			
				// From KitKat the media scanner is asked to scan the new file. Earlier versions get
				// ACTION_MEDIA_MOUNTED on the folder to trigger a rescan.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){ 

					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.parse("file://"+fileToSaveImage);
					mediaScanIntent.setData(contentUri);
					sendBroadcast(mediaScanIntent);
				
				} else {
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + dcim)));  
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// success is true only after the file is written. Any IO error leads to the failure
			// alert.
			if (success) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						new AlertDialog.Builder(ImageZoomActivity.this)
						.setTitle(R.string.photo_was_saved)
						.setPositiveButton(R.string.ok, null).show();					
					}
				});
			}else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
						new AlertDialog.Builder(ImageZoomActivity.this)
						.setTitle(R.string.photo_cannot_saved)
						.setPositiveButton(R.string.ok, null).show();					
					}
				});
			}
			
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When forceStartSplashscreen is set, no layout is inflated and nothing is downloaded.
		if (!forceStartSplashscreen) {
			imageURL = getIntent().getExtras().getString("image_url");
			
			// requestWindowFeature has to run before setContentView, or the framework throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_image_fullscreen);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Make touch zoom
			mImageView = (ImageViewTouch) findViewById(R.id.imageView);
			// Needs myApplication.shop loaded; a can_save_image of 0 hides the save button but
			// keeps its space.
			if(myApplication.shop.can_save_image == 0) {
				findViewById(R.id.imgSavePhoto).setVisibility(View.INVISIBLE);
			}
			// The URL passes through the view's tag into the task's single argument.
			mImageView.setTag(imageURL);
			new DownloadImagesTask().execute(new String[] { mImageView.getTag().toString() });
		}
	}
	
	public void savePhotoAction(View v) {
		new AlertDialog.Builder(this)
		    .setTitle(R.string.save_photo)
		    .setMessage(getString(R.string.save_photo_ask))
		    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	// Only a BitmapDrawable yields a bitmap; any other drawable, or none, gives
		        	// null.
		        	Bitmap bitmap = mImageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) mImageView.getDrawable()).getBitmap() : null;
		        	// Nothing is saved until onPostExecute has set the image.
		        	if (bitmap == null) return;
		        	SaveImageLauncher launcher = new SaveImageLauncher(bitmap);
		    		launcher.start();
		        }
		     })
		     .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	
		        }
		     }).show();
	}

	public class DownloadImagesTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... tags) {
			// Runs on a background thread and uses only the first URL.
			return downloadImage(tags[0]);
		}
	
		@Override
		protected void onPostExecute(Bitmap result) {
				showProgress(false);
				// loadImageFailed is set by downloadImage on the background thread. On failure,
				// or with data that doesn't decode, the user sees a toast and the viewer closes.
				if (loadImageFailed || result == null) {
					Toast.makeText(ImageZoomActivity.this, R.string.error_cannot_load_image, Toast.LENGTH_LONG).show();
					finish();
				}
				else {
					mImageView.setImageBitmapReset(result, false);
				}
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress shows on the UI thread before the download starts, and onPostExecute hides
			// it.
			showProgress(true);
		}
	}


	/**
	 * decodeStream returns null for data it cannot decode without throwing, so loadImageFailed
	 * reflects only IO errors; onPostExecute checks for the null bitmap.
	 */
	private Bitmap downloadImage(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			loadImageFailed = false;
		} catch (IOException e) {
			loadImageFailed = true;
			Log.e("Hub", "Error getting the image from server : " + e.getMessage());
		}
		// bm stays null when connecting or reading throws.
		return bm;
	}

	/**
	 * Closes the viewer without saving anything.
	 */
	public void closeAction(View v) {
		finish();
	}
}
