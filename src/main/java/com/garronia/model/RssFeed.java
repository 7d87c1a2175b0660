/*
 * Keeps a feed's items in a list that grows only through addRssItem.
 */
package com.garronia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One RSS feed as RssReader reads it: its items in the order of the document.
 */
public class RssFeed {
	/**
	 * getRssItems hands out this live list, which is never null.
	 */
	private List<RssItem> rssItems = new ArrayList<RssItem>();

	public List<RssItem> getRssItems() {
		return rssItems;
	}

	public void addRssItem(RssItem item) {
		rssItems.add(item);
	}
}
