/*
 * Sets highlightFirst after the parent constructor, so position 0 is inflated from the highlight
 * layout and the adapter reports two view types.
 */
package com.garronia.adapter;

import android.content.Context;

import com.garronia.model.ProductCategory;

/**
 * The rows of a category's product list (ProductFeed02Activity): the first product is drawn large,
 * as in InformationFeed2Adapter, and the others as in ProductFeed1Adapter.
 */
public class ProductFeed2Adapter extends ProductFeed1Adapter {

	public ProductFeed2Adapter(Context context, ProductCategory category) {
		super(context, category);
		highlightFirst = true;
	}
}
