/*
 * Shows one information item, taken either from a parcelable "information" extra or fetched by
 * UUID from the server when the intent carries a "layout_param" JSON or a "ref_id". onCreate wires
 * the views through _outletObject. It then either renders at once with updateData, or hides the
 * scroll view and calls getInformationInfo, whose callback stores the result and calls updateData.
 * updateData fills the gallery pager and the name, and puts the detail in a web view or a plain
 * label depending on HTML_TEXT_SUPPORTED. closeAction, also reached from the back key, uses
 * mInformationUUID to tell whether the screen was opened by id; in that case it may restart
 * SplashActivity instead of just finishing.
 */
package com.garronia.module.information_feed;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.fragment.adapter.GalleryImageFragmentAdapter;
import com.garronia.model.Information;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractFragmentActivity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.view.ContentWebView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationDetail01Activity extends AbstractFragmentActivity {

    /**
     * Null until it is set from the intent or by the server callback; while it is null, updateData
     * does nothing and refresh fetches again.
     */
    private Information mInformation;
    private ContentWebView mWebView;
    private TextView mLabelName;
    private TextView mLabelDescription;
    private GalleryImageFragmentAdapter mAdapter;
    /**
     * Set only when the item is loaded by id; when it is present, closeAction checks whether this
     * is the only activity in the task.
     */
    private String mInformationUUID;
    private ScrollView mScrollView;

    ViewPager mPager;
    PageIndicator mIndicator;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_information_detail);

        // When the inherited forceStartSplashscreen flag is set, no views are wired and nothing is
        // loaded.
        if(!forceStartSplashscreen)
        {
            setTitleApplication(getString(R.string.info_detail));

            // Must run before updateData or getInformationInfo, since both use the views it looks
            // up.
            _outletObject();

            Bundle data = getIntent().getExtras();
            if(data != null)
            {
                // The extras are tried in this order, and only the first key found is used.
                if(data.containsKey("information"))
                {
                    mInformation = data.getParcelable("information");
                    updateData();
                }
                else if(data.containsKey("layout_param"))
                {
                    setTitleApplication(data.getString("layout_name"));

                    try {
                        JSONObject paramObj = new JSONObject(data.getString("layout_param"));
                        String[] params;

                        // The separator depends on the shop version: "a::b" with VERSION_4 or
                        // later, and "a-b" before that, both give params[1] equal to "b".
                        if(myApplication.shop.version >= MyApplication.VersionCode.VERSION_4)
                            params = paramObj.getString("item").split("::");
                        else
                            params = paramObj.getString("item").split("-");

                        // If the item string has no separator, nothing is fetched and the screen
                        // keeps its layout with no data.
                        if(params.length > 1) {
                            mInformationUUID = params[1];
                            // Hidden while the request runs; updateData shows it again once an
                            // item arrives.
                            mScrollView.setVisibility(View.GONE);
                            getInformationInfo();
                        }

                    } catch (JSONException e) {
                        // A malformed layout_param is only logged, and the screen stays without
                        // data.
                        e.printStackTrace();
                    }

                }
                else if(data.containsKey("ref_id"))
                {
                    mInformationUUID = data.getString("ref_id");
                    mScrollView.setVisibility(View.GONE);
                    getInformationInfo();
                }

            }

        }

    }

    public void onDestroy()
    {
        // The adapter exists only after updateData has found galleries, hence the null check.
        if(mAdapter != null)
            mAdapter.clearCache();
        super.onDestroy();
    }

    /**
     * Adds a search button at runtime, aligned right and centred vertically in the header and
     * tinted with the navigation colour; a tap opens InformationSearchActivity.
     */
    private void _installSearchButton()
    {
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.headerLayout);

        ImageButton imgSearch = new ImageButton(this);
        imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
        headerLayout.addView(imgSearch);
        imgSearch.setColorFilter(myApplication.navColor);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(getResources().getDimension(R.dimen.actionbar_item_width)), (int)(getResources().getDimension(R.dimen.actionbar_height)) );
        layoutParams.setMargins(1,0,0,0);
        imgSearch.setPadding(5,5,5,5);

        imgSearch.setImageResource(R.drawable.action_search);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgSearch.setLayoutParams(layoutParams);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(InformationDetail01Activity.this, InformationSearchActivity.class);
                startActivity(intent);
            }
        });

    }

    protected void _outletObject()
    {
        super._outletObject();

        _installSearchButton();

        mWebView = (ContentWebView)findViewById(R.id.webViewDetail);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // LAYER_TYPE_NONE needs API 11, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mWebView.setLayerType(View.LAYER_TYPE_NONE, null);

        mPager = (ViewPager)findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        // Asking the parent not to intercept keeps horizontal swipes on the pager instead of
        // letting the scroll view take them. Returning false lets the pager still handle the event
        // itself.
        mPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only the ACTION_DOWN and ACTION_UP positions are kept, in startPoint and
                    // endPoint.
                    startPoint = new Point((int) event.getX(), (int) event.getY());
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    endPoint = new Point((int) event.getX(), (int) event.getY());
                }

                return false;
            }
        });

        mLabelName = (TextView)findViewById(R.id.lblName);
        mLabelDescription = (TextView)findViewById(R.id.lblDescription);

        mScrollView = (ScrollView) findViewById(com.veinhorn.scrollgalleryview.R.id.scrollView);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the scroll view intercept touches again once the pager is released
                findViewById(R.id.pager).getParent().requestDisallowInterceptTouchEvent(false);

                // Returning false leaves normal scrolling to the scroll view.
                return false;
            }
        });

        mLabelName.setTextColor(myApplication.contentTopicColor);
        mLabelDescription.setTextColor(myApplication.contentDetailColor);

        // Exactly one of the web view and the description label is visible, and updateData writes
        // into that same one.
        if (myApplication.HTML_TEXT_SUPPORTED) {
            mWebView.setVisibility(View.VISIBLE);
            mLabelDescription.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.GONE);
            mLabelDescription.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Example: if the screen was opened by "ref_id" and is the only activity in its task,
     * numActivities is 1, so SplashActivity starts in a cleared task instead of the app closing.
     * If it was opened from a list, it just finishes.
     */
    public void closeAction(View v)
    {

        if(mInformationUUID != null && !mInformationUUID.isEmpty()) {
            ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

            // The list holds up to ten tasks, most recent first, so element 0 is read as the
            // current task.
            List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);

            if (taskList.get(0).numActivities == 1) {
                Intent mainIntent = new Intent(this, SplashActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices fall back to
                // NEW_TASK with CLEAR_TOP.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                else
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
            else
                finish();
        }
        else
            finish();
    }

    /**
     * Written by the pager's touch listener when a finger goes down and comes up.
     */
    Point startPoint = new Point();
    Point endPoint = new Point();

    public void onBackPressed() {
        closeAction(null);
    }


    private void updateData()
    {
        if(mInformation != null) {

            mScrollView.setVisibility(View.VISIBLE);

            // The pager gets an adapter only when the item has galleries; the name and detail are
            // shown either way.
            if (mInformation != null && mInformation.galleries != null) {
                mAdapter = new GalleryImageFragmentAdapter(getSupportFragmentManager(), this, mInformation.galleries);
                mPager.setAdapter(mAdapter);
            }

            mLabelName.setText(mInformation.name);

            if (myApplication.HTML_TEXT_SUPPORTED) {
                mWebView.getSettings();

                DisplayMetrics metrics = this.getResources().getDisplayMetrics();
                Display display = getWindowManager().getDefaultDisplay();
                int width;
                // Display.getSize needs API 13, so older devices use the deprecated getWidth. The
                // width is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                } else {
                    width = display.getWidth();
                }

                Log.i("TAG", "DENSITY DPI: " + metrics.densityDpi + ", DENSITY: " + metrics.density + ", WIDTH: " + width + ", SCALE DENSITY: " + metrics.scaledDensity + ", X: " + metrics.xdpi );

                // Wraps the item's detail in a page that declares a regular and a bold face of one
                // font. The body text colour comes from the theme spec, which stores it without
                // its leading '#'.
                String detail = "<html> <head> <style ='text/css'> @font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('NotoSansThai-Regular.ttf' ); } @font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('NotoSansThai-Bold.ttf' ); } body {background: white; margin: 0px; font-family: CustomFont; color: #" + myApplication.themeManager.spec.content_detail_color + ";} a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} </style></head><body>" + mInformation.detail + "</body></html>";
                // The asset base URL lets the relative font file names in the style resolve
                // against the app's assets.
                mWebView.loadDataWithBaseURL("file:///android_asset/", detail, "text/html", "utf-8", null);
            } else
                mLabelDescription.setText( mInformation.detail );

            mIndicator.setViewPager(mPager);

        }
    }

    /**
     * Does nothing once an item is shown; otherwise it repeats the fetch with the stored UUID.
     */
    public void refresh(View v)
    {
        if(mInformation == null)
            getInformationInfo();
    }

    protected void onResume(){
        super.onResume();
        // Only a non-empty name is reported. For items fetched by id, the name is not yet known on
        // the first resume, so getInformationInfo reports it when the response arrives.
        if(mInformation != null && mInformation.name != null && !mInformation.name.equals(""))
        {
            sendPageImpressionWithScreenName("Info Detail - " + mInformation.name);
        }
    }


    /**
     * Runs asynchronously and calls updateData after a successful response. A successful response
     * with no item leaves the screen empty, because updateData ignores null.
     */
    private void getInformationInfo()
    {
        Information.getByID(this, mInformationUUID, new Information.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(Information information, ServerResponse error) {
                if(error == null)
                {
                    mInformation = information;

                    if(mInformation != null) {
                        sendPageImpressionWithScreenName("Info Detail - " + mInformation.name);
                    }

                    updateData();
                }
                else
                {
                    // A shop-closed code gets its own handler; any other error goes to the retry
                    // prompt with the server's detail text.
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE))
                        errorShopClose(error.detail);
                    else
                        errorRetry(getString(R.string.error), error.detail);
                }

            }
        });
    }

}
