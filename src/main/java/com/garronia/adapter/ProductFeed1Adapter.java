/*
 * Shows a Product as a content row: the name, the detail stripped and cut to 150 characters, the
 * product's image or the placeholder, and fit_image choosing between fit and crop.
 */
package com.garronia.adapter;

import android.content.Context;

import com.garronia.model.CustomImage;
import com.garronia.model.Product;
import com.garronia.model.ProductCategory;

/**
 * The rows of a category's product list (ProductFeed01Activity), all alike.
 */
public class ProductFeed1Adapter extends ContentListAdapter<Product> {

	public ProductFeed1Adapter(Context context, ProductCategory category) {
		super(context);
	}

	@Override
	protected String getName(Product product) {
		return product.name;
	}

	@Override
	protected String getDetail(Product product) {
		return product.detail;
	}

	@Override
	protected CustomImage getImage(Product product) {
		return product.image;
	}

	@Override
	protected int getFitImage(Product product) {
		return product.fit_image;
	}
}
