/*
 * Shows one live stream's cover, title and detail, with buttons to play it and to view its
 * schedule image. onCreate reads the layout extras, and _outletObject binds and styles the views
 * and hides the labels. refresh then calls getData, which starts an asynchronous fetch whose
 * callback fills the views. That callback needs the views bound first, so _outletObject must run
 * before it. mLiveStream is the state shared with openStreamAction and openScheduleAction: it
 * stays null until a fetch succeeds, and both actions check for that before doing anything.
 */
package com.garronia.module.livestream;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.th.nister.libraryproject.ScreenDeviceHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.LiveStream;
import com.garronia.model.RadioOnline;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.ImageZoomActivity;
import com.garronia.view.ContentWebView;

public class LiveStream01Activity extends AbstractActivity {
	private TextView lblNameLabel;
	private TextView lblNameValue;
	private TextView lblDescLabel;
	private TextView lblDescValue;
	
	// custom
	private ContentWebView mWebView;
	private NetworkImageView mImageCover;
	/**
	 * Null until a fetch returns a stream, and replaced on each successful refresh.
	 */
	private LiveStream mLiveStream;
	private ProgressBar mProgressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livestream);
		
		// layout_name is used for the action bar title and for the page impression sent on every
		// onResume.
		layout_code = getIntent().getExtras().getString("layout_code");
		layout_name = getIntent().getExtras().getString("layout_name");
		// When a splash screen is forced, no views are bound and no fetch starts.
		if (!forceStartSplashscreen) {
			_outletObject();
			refresh(null);
		}
	}
	
	@Override
	public void refresh(View v) {
		// Each call starts a new fetch; nothing here cancels one already running.
		getData();
	}
	
	private void getData() {
		LiveStream.get(this, new LiveStream.OnResponseListener() {

			@Override
			public void onGetListener(LiveStream liveStream, ServerResponse error) {
				// A null error means success, but liveStream may still be null: normalState runs
				// and the labels stay hidden.
				if (error == null) {
					mLiveStream = liveStream;
					
					if (mLiveStream != null) {
						RadioOnline radioOnline = new RadioOnline();
						radioOnline.image = mLiveStream.cover;
						radioOnline.name = mLiveStream.title;
						mWebView.setTag(radioOnline);
					}
					normalState();

					if (mLiveStream != null) {
						// The HD cover goes through the application's shared Volley ImageLoader; a
						// stream without a cover gets the fixed placeholder drawable.
						if (mLiveStream.cover != null) {
							ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
							mImageCover.setImageUrl(mLiveStream.cover.hdURL, imageLoader);
						} else {
							mImageCover.setImageResource(R.drawable.noimage_3column);
						}
						
						lblNameValue.setText(mLiveStream.title);
						
						if (myApplication.HTML_TEXT_SUPPORTED) {
							mWebView.getSettings();
							
							DisplayMetrics metrics = getResources().getDisplayMetrics();
							Display display = getWindowManager().getDefaultDisplay();
							int width = 0;
							// The width comes from Display.getSize on API 13 and up and from the
							// older getWidth below that; it only feeds the log line.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
								Point size = new Point();
								display.getSize(size);
								width = size.x;
							} else {
								width = display.getWidth();
							}
							Log.i("TAG", "DENSITY DPI: " + metrics.densityDpi + ", DENSITY: " + metrics.density + ", WIDTH: " + width + ", SCALE DENSITY: " + metrics.scaledDensity + ", X: " + metrics.xdpi);

							// Both @font-face rules share the family CustomFont, one for normal
							// and one for bold weight, so bold markup in the detail picks the bold
							// file. The body color is the theme hex value with a '#' prefixed, and
							// detail is inserted as raw HTML.
							String summary = "<html> "
									+ "<head> "
									+ "<style ='text/css'> "
									+ "@font-face " 
									+ "{ "		
									+ "font-family: 'CustomFont'; "
									+ "font-weight: normal; "   
									+ "font-style: normal; "   
				    				+ "src: url('NotoSansThai-Regular.ttf' ); "     
									+ "} "
									+ "@font-face " 
									+ "{ "		
									+ "font-family: 'CustomFont'; "   
									+ "font-weight: bold; "   
									+ "font-style: normal; "                           
									+ "src: url('NotoSansThai-Bold.ttf' ); " 
									+ "} "		
									+ "body "
									+ "{" 
									+ "background: white; "
									+ "margin: 0px; "
									+ "font-family: CustomFont; "
									+ "color: #" + myApplication.themeManager.spec.content_detail_color + ";"
									+ "} "
									+ "a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} "
									+ "</style>"
									+ "</head>"
									+ "<body>" + mLiveStream.detail + "</body>"
									+ "</html>";
							// The asset base URL makes the relative font urls resolve inside the
							// app's assets folder, the same files _outletObject loads with
							// Typeface.createFromAsset.
							mWebView.loadDataWithBaseURL("file:///android_asset/", summary, "text/html", "utf-8", null); 
						} else {
							lblDescValue.setText(mLiveStream.detail);
						}
						
						// The labels are shown only after a stream has filled them.
						hiddenLabel(false);
					}
				} else {
					// The shop-closed code gets its own screen; any other error gets a retry
					// prompt showing the server's detail.
					if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
						errorShopClose(error.detail);
					} else {
						errorRetry(getString(R.string.error), error.detail);
					}
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		sendPageImpressionWithScreenName("Menu - " + layout_name);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void _outletObject() {
		super._outletObject();
		
		mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
		setTitleApplication(layout_name);
		mWebView = (ContentWebView)findViewById(R.id.webViewDetail);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// On API 11 and up the web view gets no extra layer.
			mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		mImageCover = (NetworkImageView)findViewById(R.id.imageCover);
		lblNameLabel = (TextView)findViewById(R.id.lblNameLabel);
		lblNameValue = (TextView)findViewById(R.id.lblNameValue);
		lblDescLabel = (TextView)findViewById(R.id.lblDescLabel);
		lblDescValue = (TextView)findViewById(R.id.lblDescValue);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		
		lblNameLabel.setTextColor(myApplication.contentTopicColor);
		lblNameValue.setTextColor(myApplication.contentDetailColor);
		lblDescLabel.setTextColor(myApplication.contentTopicColor);
		lblDescValue.setTextColor(myApplication.contentDetailColor);
				 
		Typeface tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
		lblNameLabel.setTypeface(tfBold);
		lblNameValue.setTypeface(tfBold);
		lblDescLabel.setTypeface(tfBold);
		lblDescValue.setTypeface(tfBold);
		
		// Hides the labels until data arrives.
		hiddenLabel(true);
		
		// This runs after hiddenLabel(true), so in HTML mode the empty web view is visible again
		// while the name labels stay invisible.
		if (myApplication.HTML_TEXT_SUPPORTED) {
			mWebView.setVisibility(View.VISIBLE);
			lblDescValue.setVisibility(View.GONE);
		} else {
			mWebView.setVisibility(View.GONE);
			lblDescValue.setVisibility(View.VISIBLE);
		}
		
		// apply variable
		View viewImageLayout = findViewById(R.id.viewImageLayout);
		float marginGap = getResources().getDimension(R.dimen.margin_gap);
		int screenWidth = ScreenDeviceHelper.width(this);
		ViewGroup.LayoutParams imageLayoutParam = viewImageLayout.getLayoutParams();
		// The cover area is 2:3 of the width left after two gaps; for example, a 1080 px screen
		// with a 16 px gap gives (1080 - 32) / 1.5 = 698.67, cast to 698.
		imageLayoutParam.height = (int) ((screenWidth-(marginGap*2)) / 1.5f);
		viewImageLayout.setLayoutParams(imageLayoutParam);
	}
	
	/**
	 * Hiding uses INVISIBLE for the name rows, so they keep their space. lblDescLabel is GONE in
	 * both branches. Showing picks either the web view or the plain text view by
	 * HTML_TEXT_SUPPORTED, the same split _outletObject applies.
	 */
	private void hiddenLabel(boolean isHide) {
		if (isHide) {
			lblNameLabel.setVisibility(View.INVISIBLE);
			lblNameValue.setVisibility(View.INVISIBLE);
			lblDescLabel.setVisibility(View.GONE);
			lblDescValue.setVisibility(View.INVISIBLE);
			mWebView.setVisibility(View.GONE);
		} else {
			lblNameLabel.setVisibility(View.VISIBLE);
			lblNameValue.setVisibility(View.VISIBLE);
			lblDescLabel.setVisibility(View.GONE);
			if (myApplication.HTML_TEXT_SUPPORTED) {
				lblDescValue.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			} else {
				lblDescValue.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
			}
		}
	}
	
	public void openStreamAction(View v) {
		// Nothing plays until a stream has loaded.
		if (mLiveStream == null) return;
		try {
			sendActionEventTracker("ui_action", "Play Livestream", mLiveStream.title);
			// A non-empty rtsp URL wins; otherwise the web link is opened.
			if (mLiveStream.rtsp != null && !mLiveStream.rtsp.equals("")) {
				// play rtsp
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLiveStream.rtsp));
				startActivity(intent);
			} else {
				// play web-player
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLiveStream.link));
		        startActivity(intent);
			}
		} catch (ActivityNotFoundException anf) {
			// Reached when no installed app handles the stream URI; the dialog's button opens a
			// store search intent.
			new AlertDialog.Builder(this)
			.setTitle(R.string.livestream_not_support)
			.setMessage(R.string.livestream_app)
			.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:org.rtspplr.app"));
			        startActivity(marketIntent);
				}
			})
			.show();
		}
	}
	
	/**
	 * A missing schedule image, or no stream loaded, gives an alert. Otherwise the image zoom
	 * screen opens with the HD URL as image_url.
	 */
	public void openScheduleAction(View v) {
		if (mLiveStream == null || mLiveStream.schedule == null) {
			simpleAlert(getString(R.string.error), getString(R.string.schedule_image_not_found));
		} else {
			sendActionEventTracker("ui_action", "Open Schedule Livestream", mLiveStream.title);
			Intent i = new Intent(this, ImageZoomActivity.class);
			if (mLiveStream.schedule != null) {
				i.putExtra("image_url", mLiveStream.schedule.hdURL);
			}
			startActivity(i);
		}
	}
}
