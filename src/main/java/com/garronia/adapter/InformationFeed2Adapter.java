/*
 * Turns on InformationFeed1Adapter's large first row by setting highlightFirst after super
 * returns, before any list can read the view type count.
 */
package com.garronia.adapter;

import android.content.Context;

import com.garronia.model.InformationCategory;

/**
 * The rows of a category's information list (InformationFeed02Activity): the first item is drawn
 * large, the others as in InformationFeed1Adapter.
 */
public class InformationFeed2Adapter extends InformationFeed1Adapter {

	public InformationFeed2Adapter(Context context, InformationCategory category) {
		super(context, category);
		highlightFirst = true;
	}
}
