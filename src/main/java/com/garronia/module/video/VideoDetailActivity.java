/*
 * Shows one video passed as the "video" Parcelable extra: its name, picture and description, plus
 * an action that starts the YouTube player. onCreate wires the views in _outletObject, then reads
 * the extra into mVideo, tags the web view with a RadioOnline and calls updateData. The
 * description goes either into a ContentWebView as styled HTML or into a TextView as plain text;
 * both _outletObject and updateData branch on myApplication.HTML_TEXT_SUPPORTED, so the visible
 * view and the filled one agree. onResume and viewVideoAction also read mVideo.
 */
package com.garronia.module.video;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.RadioOnline;
import com.garronia.model.YoutubeVideo;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.YoutubePlayerActivity;
import com.garronia.view.ContentWebView;

public class VideoDetailActivity extends AbstractActivity {

    // Layout
    private TextView mLabelName, mLabelDescription;
    private NetworkImageView mImgVideo;
    private ContentWebView mWebView;
    private ScrollView mScrollView;

    // Data
    private YoutubeVideo mVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_detail);

        // Check start splash screen or not //
        if (!forceStartSplashscreen) {
            setTitleApplication("Video Detail");

            // outlet object
            _outletObject();

            // get video data from intent
            Bundle data = getIntent().getExtras();
            // With no extras, updateData is not called and the layout stays as inflated.
            if (data != null) {
                if (data.containsKey("video")) {
                    mVideo = data.getParcelable("video");
                    if (mVideo != null) {
                        // Only the picture and name are copied onto the RadioOnline set as the web
                        // view's tag.
                        RadioOnline radioOnline = new RadioOnline();
                        radioOnline.image = mVideo.image;
                        radioOnline.name = mVideo.name;
                        mWebView.setTag(radioOnline);
                    }
                }

                // update data
                updateData();
            }
        }
    }

    protected void _outletObject() {
        super._outletObject();

        mWebView = (ContentWebView) findViewById(R.id.webViewDetail);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        findViewById(R.id.viewContainer).setBackgroundColor(Color.BLACK);
        mLabelName = (TextView) findViewById(R.id.lblName);
        mLabelDescription = (TextView) findViewById(R.id.lblDescription);
        // The scroll view is looked up with an id from the scrollgalleryview library's R class.
        mScrollView = (ScrollView) findViewById(com.veinhorn.scrollgalleryview.R.id.scrollView);
        mImgVideo = (NetworkImageView) findViewById(R.id.imgVideo);

        mLabelName.setTextColor(myApplication.contentTopicColor);
        mLabelDescription.setTextColor(myApplication.contentDetailColor);

        // update visibility according to webView supported or not
        if (myApplication.HTML_TEXT_SUPPORTED){
            // Visibility is chosen once here; updateData fills whichever view this shows.
            mWebView.setVisibility(View.VISIBLE);
            mLabelDescription.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.GONE);
            mLabelDescription.setVisibility(View.VISIBLE);
        }
    }

    private void updateData() {
        // When mVideo is null nothing is filled in, including the scroll view's visibility.
        if (mVideo != null) {
            mScrollView.setVisibility(View.VISIBLE);
            mLabelName.setText(mVideo.name);

            if (myApplication.HTML_TEXT_SUPPORTED) {

                mWebView.getSettings();

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Display display = getWindowManager().getDefaultDisplay();

                int width;
                // Display.getSize needs API 13; older devices use getWidth. The width is only
                // written to the log.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                } else {
                    width = display.getWidth();
                }

                Log.i("TAG", "DENSITY DPI: " + metrics.densityDpi + ", DENSITY: " + metrics.density + ", WIDTH: " + width + ", SCALE DENSITY: " + metrics.scaledDensity + ", X: " + metrics.xdpi);

                // The font-face URLs are relative, so they resolve against the asset base URL
                // given to loadDataWithBaseURL. The theme colour is placed after a '#', so the
                // spec value is a bare hex string such as 333333.
                String detail = "<html> <head> " +
                        "<style ='text/css'> " +
                        "@font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('NotoSansThai-Regular.ttf' ); } " +
                        "@font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('NotoSansThai-Bold.ttf' ); } " +
                        "body {" +
                        "background: white; " +
                        "margin: 0px; " +
                        "font-family: CustomFont; " +
                        "color: #" + myApplication.themeManager.spec.content_detail_color + ";" +
                        "} " +
                        "a, a:hover, a:active { color: #1E90FF; text-decoration: underline;}" +
                        " </style>" +
                        "</head>" +
                        "<body>" +
                        mVideo.detail +
                        "</body></html>";

                mWebView.loadDataWithBaseURL("file:///android_asset/", detail, "text/html", "utf-8", null);

            } else
                mLabelDescription.setText(mVideo.detail);


            // set image
            if (mVideo.image != null) {
                // When the video has no image, the layout's default picture stays.
                ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
                mImgVideo.setImageUrl(mVideo.image.hdURL, imageLoader);
            }
        }
    }

    // ************ onResume ************ //
    // for google analytic
    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because mVideo stays null when the extra was missing.
        if (mVideo != null)
            sendPageImpressionWithScreenName("Video Detail - " + mVideo.name);
    }

    // ************ onPlayVideo ************ //
    public void viewVideoAction(View v) {
        // Relies on mVideo having been set in onCreate; with no video extra this dereference would
        // throw.
        sendActionEventTracker("ui_action", "View Youtube Video", mVideo.name);

        Intent i = new Intent(this, YoutubePlayerActivity.class);
        // The player receives only the YouTube key, under "videoID".
        i.putExtra("videoID", mVideo.youtube_key);
        startActivity(i);
    }
}
