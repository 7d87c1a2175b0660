/*
 * Shows one news item: a swipeable image gallery, the title, the creation time, the body text and
 * a button for contacting the shop. The item either arrives as a parcel under "news" and is shown
 * at once, or only its "ref_id" arrives and getNewsInfo fetches it, with the scroll view hidden
 * until updateData runs on the response. _outletObject binds the views and must run before
 * updateData, which fills them from mNews and from the shop and theme settings on myApplication.
 * contactSales offers a call, an email or both, depending on which shop contacts are non-empty.
 * closeAction either finishes or restarts at SplashActivity.
 */
package com.garronia.module.news_feed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.fragment.adapter.GalleryImageFragmentAdapter;
import com.garronia.model.News;
import com.garronia.model.RadioOnline;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractFragmentActivity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.view.ContentWebView;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class Detail01Activity extends AbstractFragmentActivity{
    //view
    ViewPager mPager;
    PageIndicator mIndicator;
    private Button mBtnContact;
    private TextView mLabelName,mLabelPrice,mLabelNormalprice,mLabelDescription;
    private ContentWebView mWebView;
    private ScrollView mScrollView;

    //extra from intent
    private News mNews;
    private String mNewsUUID;

    private GalleryImageFragmentAdapter mAdapter;
    /**
     * Filled by the pager's touch listener on touch-down and touch-up.
     */
    Point startPoint = new Point(), endPoint = new Point();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        // When forceStartSplashscreen is set, nothing below runs, so no views are bound and no
        // data is loaded.
        if(!forceStartSplashscreen){
            setTitleApplication(getString(R.string.news_detail));
            // _outletObject ends by calling updateData while mNews is still null, so that call
            // changes nothing; the call after the parcel is read is the one that fills the screen.
            _outletObject();

            //extra
            Bundle data = getIntent().getExtras();
            if (data != null) {
                if (data.containsKey("news")) {
                    mNews = data.getParcelable("news");
                    if (mNews != null) {
                        // The RadioOnline holding the item's image and name becomes the web view's
                        // tag, so mWebView must already be bound by _outletObject at this point.
                        RadioOnline radioOnline = new RadioOnline();
                        radioOnline.image = mNews.image;
                        radioOnline.name =  mNews.name;
                        mWebView.setTag(radioOnline); //for tracking
                    }
                    // Runs even when the parcel is null, in which case updateData does nothing.
                    updateData();
                }
                else{
                    mNewsUUID = data.getString("ref_id");
                    // The scroll view stays hidden until a fetched item reaches updateData, which
                    // makes it visible again.
                    mScrollView.setVisibility(View.GONE);
                    getNewsInfo();
                }
            }
        }
    }

    @Override
    public void onDestroy(){
        // An adapter exists only after an item with galleries has been shown, hence the null
        // check.
        if(mAdapter!=null)
            mAdapter.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For items fetched by ref_id, mNews is still null on the first resume, so their
        // impression is sent from the getNewsInfo callback instead.
        if(mNews!=null)
            sendPageImpressionWithScreenName("News Detail - " + mNews.name);
    }

    @SuppressLint("NewApi") @Override
    protected void _outletObject() {
        super._outletObject();

        mWebView = (ContentWebView)findViewById(R.id.webViewDetail);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists only from API 11, so older releases skip it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        mPager = (ViewPager)findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the parent from intercepting this gesture so that swipes reach the pager
                // rather than the scroll view; returning false lets the pager still handle the
                // event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startPoint = new Point((int) event.getX(), (int) event.getY());
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    endPoint = new Point((int) event.getX(), (int) event.getY());
                }
                return false;
            }
        });
        mLabelName = (TextView)findViewById(R.id.lblName);
        mLabelPrice = (TextView)findViewById(R.id.lblPrice);
        mLabelNormalprice = (TextView)findViewById(R.id.lblNormalPrice);
        mLabelDescription = (TextView)findViewById(R.id.lblDescription);
        TextView mLabelHeadDescription = (TextView)findViewById(R.id.lblHeadDescription);
        // This id comes from the scrollgalleryview library's R class, not the app's own.
        mScrollView = (ScrollView)findViewById(com.veinhorn.scrollgalleryview.R.id.scrollView);
        mBtnContact = (Button)findViewById(R.id.btnContact);
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the scroll view clears the flag the pager set, so the parent may
                // intercept touches again for vertical scrolling.
                findViewById(R.id.pager).getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        //set color
        mLabelName.setTextColor(myApplication.contentTopicColor);
        mLabelPrice.setTextColor(myApplication.contentDetailColor);
        mLabelDescription.setTextColor(myApplication.contentDetailColor);
        mLabelHeadDescription.setTextColor(myApplication.contentTopicColor);
        // Exactly one of the web view and the plain label shows the body, matching the branch
        // updateData takes on the same flag.
        if(myApplication.HTML_TEXT_SUPPORTED) {
            mWebView.setVisibility(View.VISIBLE);
            mLabelDescription.setVisibility(View.GONE);
        }
        else{
            mWebView.setVisibility(View.GONE);
            mLabelDescription.setVisibility(View.VISIBLE);
        }

        updateData();
    }

    private void updateData() {
        if (mNews != null)
        {
            mScrollView.setVisibility(View.VISIBLE);
            // Without galleries no adapter is created, which leaves mAdapter null and the pager
            // empty.
            if (mNews != null && mNews.galleries != null) {
                mAdapter = new GalleryImageFragmentAdapter(getSupportFragmentManager(), this, mNews.galleries);
                mPager.setAdapter(mAdapter);
            }

            mLabelName.setText(mNews.name);
            // Shows the localized created label, a colon and a space, then mNews.create exactly as
            // received.
            mLabelPrice.setText(String.format("%s: %s", getString(R.string.created), mNews.create));
            mLabelNormalprice.setVisibility(View.GONE);

            if (myApplication.HTML_TEXT_SUPPORTED) {
                mWebView.getSettings();

                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

                Display display = getWindowManager().getDefaultDisplay();
                int width = 0;
                // Display.getSize exists from API 13; older releases fall back to getWidth.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                } else {
                    width = display.getWidth();  // deprecated
                }

                Log.i("TAG", "DENSITY DPI: " + displaymetrics.densityDpi + ", DENSITY: " + displaymetrics.density + ", WIDTH: " + width + ", SCALE DENSITY: " + displaymetrics.scaledDensity + ", X: " + displaymetrics.xdpi);

                // The body is wrapped in a page whose @font-face rules name font files by relative
                // path, and the code adds the # before the theme's content_detail_color, so that
                // value is expected without one.
                String detail = "<html> <head> <style ='text/css'> @font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('NotoSansThai-Regular.ttf' ); } @font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('NotoSansThai-Bold.ttf' ); } body {background: white; margin: 0px; font-family: CustomFont; color: #" + myApplication.themeManager.spec.content_detail_color + ";} a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} </style></head><body>" + mNews.detail + "</body></html>";
                mWebView.loadDataWithBaseURL("file:///android_asset/", detail, "text/html", "utf-8", null);
            }
            else{
                mLabelDescription.setText(mNews.detail);
            }

            // With shop or theme settings missing, the app restarts from SplashActivity in a fresh
            // task; CLEAR_TASK exists only from API 11. The return leaves the contact button and
            // the page indicator unset.
            if (myApplication.shop == null || myApplication.themeManager == null || myApplication.themeManager.spec == null) {
                Intent i = new Intent(this, SplashActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                else
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                return;
            }

            // A contact_show of 0 hides the button; any other value shows it with the shop's
            // contact_label.
            if(myApplication.shop.contact_show==0)
                mBtnContact.setVisibility(View.GONE);
            else {
                mBtnContact.setVisibility(View.VISIBLE);
                mBtnContact.setText(myApplication.shop.contact_label);
            }
            // Bound last, after the pager may have received its adapter above.
            mIndicator.setViewPager(mPager);
        }

    }

    public void closeAction(View v){
        // Items passed as a parcel have no mNewsUUID, so closing them simply finishes.
        if(mNewsUUID==null || mNewsUUID.isEmpty()){
            finish();
        }
        else {
            //restart from the splash screen when this is the only activity in the top task
            if (((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(10).get(0).numActivities == 1) {
                Intent mainIntent = new Intent(this, SplashActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                else
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(mainIntent);
            } else
                finish();
        }
    }

    @Override
    public void onBackPressed(){
        // Back goes through the same decision as the close button.
        closeAction(null);
    }

    public void contactSales(View v){
        // A null or empty email or telephone disables that option; with neither, only an
        // informational dialog with an OK button appears.
        boolean emailOK = true , callOK = true;
        if(myApplication.shop.email==null || myApplication.shop.email.equals(""))
            emailOK = false;
        if(myApplication.shop.telephone==null || myApplication.shop.telephone.equals(""))
            callOK = false;

        if(!emailOK && !callOK)
            new AlertDialog.Builder(this).setTitle(getString(R.string.contact_sales_cannot)).setMessage(getString(R.string.try_again_please)).setPositiveButton(getString(R.string.ok), null).show();
        else{
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.contact_sales)).setMessage(getString(R.string.inquiry_message_news));
            // With both contacts, the call is the positive button and the email the neutral one;
            // with just one, it takes the positive slot. Each case adds a cancel button that only
            // dismisses the dialog.
            if(emailOK && callOK)
            {
                alert.setPositiveButton(getString(R.string.phone_call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // phoneCall and sendMail never read their View argument, so null is
                        // passed.
                        phoneCall(null);
                    }
                });
                alert.setNeutralButton(getString(R.string.send_email),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMail(null);
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel),null);
            }
            else if(emailOK && !callOK){
                alert.setPositiveButton(getString(R.string.send_email),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMail(null);
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel),null);
            }
            else if(!emailOK && callOK){
                alert.setPositiveButton(getString(R.string.phone_call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        phoneCall(null);
                    }
                });
                alert.setNegativeButton(getString(R.string.cancel),null);
            }
            alert.show();
        }
    }

    public void phoneCall(View v) {
        // Any exception from the tracking call or from starting the call, such as no activity
        // handling ACTION_CALL, ends in a long toast instead of a crash.
        try{
            //track
            sendActionEventTracker("ui_action", "News - Contact Sales - Phone Call", mNews.name);
            String url = "tel:" + myApplication.shop.telephone;
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception e){
            Toast.makeText(this, R.string.error_device_not_supported_call, Toast.LENGTH_LONG).show();
        }
    }

    public void sendMail(View v){
        //track
        sendActionEventTracker("ui_action", "News - Contact Sales - Email", mNews.name);
        // Uri.fromParts builds a mailto URI for the shop address, so the chooser lists apps that
        // handle mailto links.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", myApplication.shop.email, null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "News & Promotion: "+mNews.name);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Give me more information about this content: "+" "+mNews.name);
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    @Override
    public void refresh(View v) {
        // Refetches only while no item is loaded, such as after a failed fetch by ref_id.
        if(mNews==null)
            getNewsInfo();
    }

    private void getNewsInfo() {
        News.getByID(this, mNewsUUID, new News.OnResponseGetInfoListener() {

            @Override
            public void onGetListener(News response, ServerResponse error) {
                // A successful but null response still reaches updateData, which then leaves the
                // scroll view hidden.
                if (error == null) {
                    mNews = response;
                    if(mNews!=null) {
                        RadioOnline radioOnline = new RadioOnline();
                        radioOnline.image = mNews.image;
                        radioOnline.name =  mNews.name;
                        mWebView.setTag(radioOnline); //for tracking
                        //track view
                        sendPageImpressionWithScreenName("News Detail - " + mNews.name);
                    }
                    updateData();
                } else {
                    // A code equal to SHOP_CLOSE_CODE goes to errorShopClose; every other error
                    // goes to errorRetry with the server's detail text.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }
}
