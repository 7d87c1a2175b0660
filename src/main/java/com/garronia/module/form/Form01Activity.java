/*
 * Shows a server-rendered form inside a WebView. onCreate reads the layout extras and takes the
 * form id from the "form" key of the layout_param JSON. It builds the render address from the
 * application's host, key and token. It then binds and configures the views in _outletObject
 * before posting the id with renderWebpage, so the WebView exists by the time the post is made.
 * The WebViewClient shows the progress bar when a page starts, and the WebChromeClient fills it
 * and hides it at 100. When forceStartSplashscreen is set, only the extras are read and the
 * WebView is never bound.
 */
package com.garronia.module.form;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.single_theme.AbstractActivity;

import org.json.JSONObject;

public class Form01Activity extends AbstractActivity {
    //GUI
    private ProgressBar mProgressWebView;
    //Data
    private String website_url, formUUID, layout_param;
    private ImageButton imgClose, imgAction;

    //Object
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website);

        // The launching intent must carry extras: getExtras() is dereferenced directly, so an
        // intent without them throws before anything is shown.
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");
        layout_param = getIntent().getExtras().getString("layout_param");
        if(!forceStartSplashscreen) {
            setTitleApplication(layout_name); //Layout getTitle
            try {
                JSONObject paramObject = new JSONObject(layout_param);
                // optString returns "" when the "form" key is absent, so a missing key reaches the
                // empty check below instead of throwing. If layout_param is not valid JSON,
                // formUUID stays null and the alert comes from the catch alone.
                formUUID = paramObject.optString("form");

            } catch (Exception e) {
                e.printStackTrace();
                simpleAlert(getString(R.string.error_not_found_form_id), getString(R.string.please_contact_admin));
            }

            // With a hostname H, key K and token T this gives "H/renderForm/K/T". The form id is
            // not part of the address; it travels in the POST body.
            website_url = String.format("%s/renderForm/%s/%s", myApplication.API_HOSTNAME, myApplication.API_KEY, myApplication.API_TOKEN);
            //Outlet Object ที่สำคัญๆ
            _outletObject();
            // There are three outcomes. A non-empty id loads the form, and an empty id (key
            // missing) shows the not-found alert. A null id (JSON parse failed) does nothing here
            // because the catch above has already shown the alert.
            if (formUUID != null && !formUUID.isEmpty())
                renderWebpage();
            else if (formUUID != null)
                simpleAlert(getString(R.string.error_not_found_form_id), getString(R.string.please_contact_admin));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB) @Override
    public void onPause() {
        super.onPause();
        // Lets the WebView pause extra work, such as animations, while the activity is not in
        // front. mWebView is unbound when the splash screen was forced.
        if (mWebView != null) mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts again what onPause paused.
        if (mWebView != null) mWebView.onResume();
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    /**
     * Binds the views the activity uses and sets up the WebView. It must run before renderWebpage,
     * which needs mWebView. The close and action buttons of the shared layout are hidden here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
    protected void _outletObject() {
        super._outletObject();
        mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
        mProgressWebView = (ProgressBar) findViewById(R.id.progressWebview);
        mWebView = (WebView) findViewById(R.id.webView);
        imgClose = (ImageButton) findViewById(R.id.imgClose);
        imgAction = (ImageButton)findViewById(R.id.imgAction);
        imgAction.setVisibility(View.GONE);
        imgClose.setVisibility(View.GONE);

        _updateUI();
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // Progress from 0 to 100 fills the bar. At 100 the bar is hidden, and onPageStarted below
        // shows it again for the next load.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressWebView.setProgress(newProgress);
                if (newProgress >= 100) mProgressWebView.setVisibility(View.GONE);
                Log.i("PROGRESS WEBVIEW", "LOADING... " + (newProgress * 100));
                super.onProgressChanged(view, newProgress);
            }
        });
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Pages loaded from file URLs may not read other file URLs or content from any origin.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLoadsImagesAutomatically(true);

        /* Scroll bars overlay outside the content area. */
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressWebView.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            // Loading the URL in this same view and returning true keeps every link the form
            // follows inside this WebView instead of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                _updateUI();
            }
        });

        setTitleApplication(layout_name); //Layout getTitle.
    }

    /**
     * Posts the form id to the render-form page.
     */
    private void renderWebpage() {
        Log.i("FORM_UUID", formUUID);
        // For a formUUID of "abc" the request body is "form=abc", sent as a POST to website_url.
        mWebView.postUrl(website_url, ("form=" + formUUID).getBytes());
    }

    private void _updateUI() {

    }
}
