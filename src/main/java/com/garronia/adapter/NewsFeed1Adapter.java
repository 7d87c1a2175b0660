/*
 * Maps each News item's name, detail, image and fit_image onto the shared content row. Nothing is
 * highlighted, so every news item uses the plain layout.
 */
package com.garronia.adapter;

import android.content.Context;

import com.garronia.model.CustomImage;
import com.garronia.model.News;

/**
 * The rows of the news list (NewsFeed02Activity).
 */
public class NewsFeed1Adapter extends ContentListAdapter<News> {

	public NewsFeed1Adapter(Context context) {
		super(context);
	}

	@Override
	protected String getName(News news) {
		return news.name;
	}

	@Override
	protected String getDetail(News news) {
		return news.detail;
	}

	@Override
	protected CustomImage getImage(News news) {
		return news.image;
	}

	@Override
	protected int getFitImage(News news) {
		return news.fit_image;
	}
}
