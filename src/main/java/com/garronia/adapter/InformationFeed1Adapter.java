/*
 * Shows Information items as shared content rows. Each getter hands ContentListAdapter one
 * Information field. highlightFirst stays false, so every item uses the plain row layout.
 */
package com.garronia.adapter;

import android.content.Context;

import com.garronia.model.CustomImage;
import com.garronia.model.Information;
import com.garronia.model.InformationCategory;

/**
 * The rows of a category's information list (InformationFeed01Activity), all alike.
 */
public class InformationFeed1Adapter extends ContentListAdapter<Information> {

	public InformationFeed1Adapter(Context context, InformationCategory category) {
		super(context);
	}

	@Override
	protected String getName(Information information) {
		return information.name;
	}

	@Override
	protected String getDetail(Information information) {
		return information.detail;
	}

	@Override
	protected CustomImage getImage(Information information) {
		return information.image;
	}

	@Override
	protected int getFitImage(Information information) {
		return information.fit_image;
	}
}
