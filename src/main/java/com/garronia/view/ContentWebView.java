/*
 * A WebView subclass that adds only the constructor the layout inflater calls, so it can be named
 * in XML layouts.
 */
package com.garronia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view in which the detail screens show the HTML detail of an item. The screen tags it
 * with a RadioOnline naming that item.
 */
public class ContentWebView extends WebView {

	public ContentWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
