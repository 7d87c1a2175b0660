/*
 * Turns a theme JSON object into a flat set of public fields, then checks whether the theme's
 * image files already exist in the application's theme directory. convertToObject copies the
 * top-level flags, then the optional "top", "tab" and "content" sections, storing each image name
 * without its extension plus a download path for a device-specific image variant. themeFileExists
 * builds file names from those stripped names under MyApplication.themeDir, so it relies on
 * convertToObject having run first and on images being saved under extension-less names.
 */
package com.garronia.model;

import android.content.Context;

import co.th.nister.libraryproject.ScreenDeviceHelper;

import com.garronia.application.MyApplication;

import java.io.File;

import org.json.JSONObject;

public class ThemeSpec {
	
	public String 				uuid;
	public int 					is_show_title;
	public int 					type;
	public int 					is_icon;
	public String 				alias;
	public int 					is_tab;
	public int 					num_menus;
	public int 					is_show_menu_text;
	public int 					shop;
	public String top_bg;
	public String top_font_color;
	public String top_modify;
	public String top_bg_path;
	public String tab_bg;
	public String tab_bg_active;
	public String tab_font_color;
	public String tab_font_color_active;
	public String tab_modify;
	public String tab_bg_path;
	public String tab_bg_active_path;
	public String content_bg;
	public String content_menu_image;
	public String content_topic_color;
	public String content_detail_color;
	public String content_modify;
	public String content_bg_path;
	public String content_menu_image_path;
	/**
	 * These defaults are kept when the JSON has no value, or an explicit null, for the matching
	 * key, because convertToObject only overwrites them inside isNull checks.
	 */
	public int  menu_background_active = 0;
	public String menu_background_color = "000000";
	public double menu_background_alpha = 1.0;
	
	public String back_button_modify;
	public String back_button_color;
	public String back_button_image;
	
	public String button_bar_modify;
	public String button_bar_color;
	public String button_bar_image;
	
	/**
	 * Returns null for a null input. Otherwise optString gives an empty string and optInt gives
	 * zero for absent keys, so top-level scalars are never null, while fields of an absent section
	 * stay null.
	 */
	public static ThemeSpec convertToObject(Context context, JSONObject data) {
		ThemeSpec theme = null;
		
		if (data != null) {
			theme = new ThemeSpec();
		
			theme.uuid 				= data.optString("uuid");
			theme.is_show_title 	= data.optInt("is_show_title");
			theme.type 				= data.optInt("type");
			theme.is_icon 			= data.optInt("is_icon");
			theme.alias 			= data.optString("alias");
			theme.is_tab 			= data.optInt("is_tab");
			theme.num_menus 		= data.optInt("num_menus");
			theme.is_show_menu_text = data.optInt("is_show_menu_text");
			theme.shop 				= data.optInt("shop");
			
			// isNull is true both for a missing key and for a JSON null, so a theme without a top
			// section leaves every top_* field null.
			if (!data.isNull("top")) {
				theme.top_bg 		= data.optJSONObject("top").optString("bg");
				if (theme.top_bg != null && !theme.top_bg.equals("")) {
					// Keeps the name up to the last dot, so "header.bg.png" becomes "header.bg".
					// This stripped name is what themeFileExists looks for on disk.
					theme.top_bg = theme.top_bg.substring(0, theme.top_bg.lastIndexOf("."));
				}
				theme.top_font_color = data.optJSONObject("top").optString("font_color");
				theme.top_modify 	 = data.optJSONObject("top").optString("modify");
				// The download path is read only when an image name was given, so top_bg_path
				// stays null for a top section without a background.
				if(!theme.top_bg.equals(""))	theme.top_bg_path 	 = data.optJSONObject("top").optJSONObject("bg_image").optString("android");
			}
			
			if (!data.isNull("tab")) {
				theme.tab_bg		= data.optJSONObject("tab").optString("bg");
				
				if (theme.tab_bg != null && !theme.tab_bg.equals("")) {
					theme.tab_bg = theme.tab_bg.substring(0, theme.tab_bg.lastIndexOf("."));
				}
				
				theme.tab_bg_active = data.optJSONObject("tab").optString("bg_active");
				if (theme.tab_bg_active != null && !theme.tab_bg_active.equals("")) {
					theme.tab_bg_active = theme.tab_bg_active.substring(0, theme.tab_bg_active.lastIndexOf("."));
				}
				
				theme.tab_font_color 		 = data.optJSONObject("tab").optString("font_color");
				theme.tab_font_color_active  = data.optJSONObject("tab").optString("font_color_active");
				theme.tab_modify 			 = data.optJSONObject("tab").optString("modify");
				
				// Tablets take the "retinaTablet" variant of each tab image and other devices take
				// the "retina" one. Each path is read only when its stripped name is non-empty.
				if (ScreenDeviceHelper.isTablet(context)) {
					if(!theme.tab_bg.equals("")) 		theme.tab_bg_path = data.optJSONObject("tab").optJSONObject("bg_image").optString("retinaTablet");
					if(!theme.tab_bg_active.equals(""))	theme.tab_bg_active_path = data.optJSONObject("tab").optJSONObject("bg_active_image").optString("retinaTablet");
				} else {
					if(!theme.tab_bg.equals("")) 		theme.tab_bg_path = data.optJSONObject("tab").optJSONObject("bg_image").optString("retina");
					if(!theme.tab_bg_active.equals(""))	theme.tab_bg_active_path = data.optJSONObject("tab").optJSONObject("bg_active_image").optString("retina");
				}
			}
			
			if (!data.isNull("content")) {
				theme.content_bg 			= data.optJSONObject("content").optString("bg");
				theme.content_menu_image 	= data.optJSONObject("content").optString("image");
				
				if (theme.content_bg != null && !theme.content_bg.equals("")) {
					theme.content_bg = theme.content_bg.substring(0, theme.content_bg.lastIndexOf("."));
				}
				
				if (theme.content_menu_image != null && !theme.content_menu_image.equals("")) {
					theme.content_menu_image = theme.content_menu_image.substring(0, theme.content_menu_image.lastIndexOf("."));
				}
				
				theme.content_topic_color 	= data.optJSONObject("content").optString("topic_color");
				theme.content_detail_color 	= data.optJSONObject("content").optString("detail_color");
				theme.content_modify 		= data.optJSONObject("content").optString("modify");
				// The content background always uses the "normal" variant, and the menu image path
				// below comes from the "android" key on every device.
				if(!theme.content_bg.equals("")) 					theme.content_bg_path 	= data.optJSONObject("content").optJSONObject("bg_image").optString("normal");
													
				if(!theme.content_menu_image.equals("")) {
					if (ScreenDeviceHelper.isTablet(context)) {
						theme.content_menu_image_path = data.optJSONObject("content").optJSONObject("image_image").optString("android");
					} else {
						theme.content_menu_image_path = data.optJSONObject("content").optJSONObject("image_image").optString("android");
					}
				}
			}
			
			if (!data.isNull("menu_background_active")) {
				theme.menu_background_active = data.optInt("menu_background_active");
			}
			
			if (!data.isNull("menu_background_color")) {
				theme.menu_background_color = data.optString("menu_background_color");
			}
			
			if (!data.isNull("menu_background_alpha")) {
				theme.menu_background_alpha = data.optDouble("menu_background_alpha");
			}
		}
		return theme;
	}
	
	/**
	 * Returns true only when every required image exists in themeDir: the top background, both tab
	 * backgrounds, the content background, and the content menu image when type is above 1.
	 */
	public static boolean themeFileExists(Context context, ThemeSpec theme){
		boolean result = false;
		MyApplication app = (MyApplication) context.getApplicationContext();
		File file = new File(app.themeDir + File.separator + theme.top_bg);
		if (file.exists()) {
			result = true;
		}
		file = new File(app.themeDir + File.separator + theme.tab_bg);
		// Each later check ANDs with the running result, so one missing file keeps the answer
		// false. For example, if top_bg is found but tab_bg is missing, the result is false even
		// when all the others exist.
		if (file.exists() && result == true) {
			result = true;
		}else{
			result = false;
		}
		
		file = new File(app.themeDir + File.separator + theme.tab_bg_active);
		if (file.exists() && result == true) {
			result = true;
		}else{
			result = false;
		}
		
		file = new File(app.themeDir + File.separator + theme.content_bg);
		if (file.exists() && result == true) {
			result = true;
		}else{
			result = false;
		}
		

		// Only themes with type greater than 1 need the content menu image. For type 0 or 1, a
		// missing file there does not change the result.
		if (theme.type > 1){
			file = new File(app.themeDir + File.separator + theme.content_menu_image);
			if (file.exists() && result == true) {
				result = true;
			}else{
				result = false;
			}
		}
		return result;
	}

}
