/*
 * Loads one web page, chosen by the intent extras, into a WebView and adds an optional back,
 * forward and reload bar. onCreate reads the extras, works out the url, then calls _outletObject
 * to bind views and configure the WebView, then renderWebpage to load it. From then on the Chrome
 * client drives the progress bar, and the WebViewClient re-enables the navigation buttons at each
 * page start and finish. When forceStartSplashscreen is set, nothing after the extras is done and
 * mWebView stays null, which is why onResume and onPause check it.
 */
package com.garronia.module.website;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.single_theme.AbstractActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a web page in a WebView. The url comes from the extra website_url (a click-to-action menu,
 * the barcode scanner) or, when the screen is opened as a module from a menu, from the "url" key of
 * layout_param. With is_post the extra param is posted to the url, otherwise it is added to the
 * url's query. The back / forward / reload bar shows only when the shop's web_navigator_show is 1.
 */
public class WebsiteActivity extends AbstractActivity {
	//GUI
	private ProgressBar mProgressWebView;
	/**
	 * The bar holding the three buttons; its visibility is set once, from the shop settings, in
	 * _outletObject.
	 */
	private LinearLayout mNavigatorLayout;
	private Button btnBack, btnForward, btnReload;
	//Data
	private String website_url, layout_param, param;
	/**
	 * Read with a default of false, so a missing is_post extra loads the page with GET.
	 */
	private boolean is_post;

	//Object
	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_website);

		Bundle extras = getIntent().getExtras();
		website_url = extras.getString("website_url");
		// layout_name is used later for the title and for the impression sent in onResume.
		layout_code = extras.getString("layout_code");
		layout_name = extras.getString("layout_name");
		layout_param = extras.getString("layout_param");
		param = extras.getString("param");
		is_post = extras.getBoolean("is_post", false);

		// When the splash screen is forced, no view is bound and no page loads; onResume still
		// sends the impression.
		if (!forceStartSplashscreen) {
			setTitleApplication(layout_name);

			// Opened as a module, the url is in layout_param: {"url": ..., "outside": 0}.
			if (website_url == null && layout_param != null) {
				try {
					website_url = new JSONObject(layout_param).optString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (website_url == null) website_url = "";
			// Without a scheme the WebView loads nothing; the menus' outside links add http:// the same
			// way.
			if (!website_url.startsWith("http")) website_url = "http://" + website_url;

			_outletObject();
			renderWebpage();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) mWebView.onResume();
		sendPageImpressionWithScreenName("Menu - " + layout_name);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWebView != null) mWebView.onPause();
	}

	@Override
	protected void _outletObject() {
		super._outletObject();
		mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
		mProgressWebView = (ProgressBar) findViewById(R.id.progressWebview);
		mWebView = (WebView) findViewById(R.id.webView);
		mNavigatorLayout = (LinearLayout) findViewById(R.id.navigatorLayout);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnForward = (Button) findViewById(R.id.btnForward);
		btnReload = (Button) findViewById(R.id.btnReload);

		// Only the exact value 1 shows the bar; any other value hides it with GONE, so it takes no
		// space.
		mNavigatorLayout.setVisibility(myApplication.shop.web_navigator_show == 1 ? View.VISIBLE : View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) mWebView.goBack();
			}
		});
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) mWebView.goForward();
			}
		});
		btnReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressWebView.setProgress(newProgress);
				// The bar is hidden at 100 and shown again by onPageStarted, so each page load
				// shows it once more.
				if (newProgress >= 100) mProgressWebView.setVisibility(View.GONE);
				super.onProgressChanged(view, newProgress);
			}
		});
		// With a WebViewClient set, links load in this WebView, so the navigation bar can go back.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressWebView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The back stack changes only as pages load, so the buttons are refreshed here and
				// not on click.
				_updateUI();
			}
		});
		// Runs before any page has loaded, so both buttons start disabled.
		_updateUI();
	}

	/**
	 * Loads the url; param (e.g. "code=123" from the barcode scanner) goes in the POST body or,
	 * without is_post, in the query.
	 */
	private void renderWebpage() {
		if (is_post) {
			// A null param posts an empty body; the param is never appended to the url in this
			// branch.
			mWebView.postUrl(website_url, (param != null ? param : "").getBytes());
		} else if (param != null && !param.equals("")) {
			mWebView.loadUrl(website_url + (website_url.contains("?") ? "&" : "?") + param);
		} else {
			mWebView.loadUrl(website_url);
		}
	}

	private void _updateUI() {
		// Called from onPageFinished as well as from setup, so it needs mWebView and both buttons
		// already bound.
		btnBack.setEnabled(mWebView.canGoBack());
		btnForward.setEnabled(mWebView.canGoForward());
	}
}
