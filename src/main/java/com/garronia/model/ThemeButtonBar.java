/*
 * Reads one button spec of a theme from JSON into three strings.
 */
package com.garronia.model;

import org.json.JSONObject;

/**
 * The button bar or back button part of a theme ("spec_button_bar", "spec_button_back").
 * ThemeManager copies its fields into the spec's button_bar_* or back_button_*.
 */
public class ThemeButtonBar {
	public String button_image;
	public String modify;
	public String color;

	/**
	 * Returns null for a null object.
	 */
	public static ThemeButtonBar convertToObject(JSONObject json) {
		ThemeButtonBar bar = null;
		if (json != null) {
			bar = new ThemeButtonBar();
			// optString gives an empty string, never null, for a missing key, so ThemeManager
			// copies "" in that case.
			bar.button_image = json.optString("button_image");
			bar.modify = json.optString("modify");
			bar.color = json.optString("color");
		}
		return bar;
	}
}
