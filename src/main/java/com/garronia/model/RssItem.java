/*
 * Plain holder for an item's title, link, description and publication date, set and read through
 * getters and setters.
 */
package com.garronia.model;

import java.util.Date;

/**
 * One item of an RSS feed. pubDate is null when the item has none or it could not be read.
 */
public class RssItem {
	private String title;
	private String link;
	private String description;
	/**
	 * The Date is stored and returned as the same object, so changing it outside also changes the
	 * item.
	 */
	private Date pubDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
}
