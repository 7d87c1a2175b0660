/*
 * Holds a name and an image, with no parsing or Parcel support of its own.
 */
package com.garronia.model;

/**
 * What a detail screen is showing, by name and image. The detail screens tag their content web
 * view with one (for tracking).
 */
public class RadioOnline {

	public CustomImage image;
	public String name;

	public RadioOnline() {
	}
}
