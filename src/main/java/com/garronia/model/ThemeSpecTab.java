/*
 * Describes one tab of a theme's tab bar: it is built from JSON, checked against files in the
 * theme directory, and passed between Android components as a Parcelable. convertToArray walks a
 * JSON array and calls convertToObject for each entry. Each tab gets its 1-based position as seq
 * and an icon download path chosen from screen density, theme type, icon mode and whether it sits
 * on the main bar. themeFileExists then looks for each tab's extension-less icon name under
 * MyApplication.themeDir.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garronia.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeSpecTab implements Parcelable {
	
	public static final int FEATURE_CLICK_TO_ACTION = 29;
	
	
	public String 		uuid;
	public int 			shop;
	public int 			seq;
	public int 			feature;
	public String 		name;
	
	public String 		icon_image;
	public String 		active_icon_image;
	public String 		icon_image_path;
	public String 		active_icon_image_path;
	
	public String 		layout_code;
	public String 		modify;
	public String 		parameter;
	
	public ThemeSpecTab() {}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
	 * means changing both places.
	 */
	public ThemeSpecTab(Parcel source) {
		uuid 						= source.readString();
		shop 						= source.readInt();
		seq 						= source.readInt();
		feature 					= source.readInt();
		name 						= source.readString();
		icon_image 					= source.readString();
		active_icon_image 			= source.readString();
		icon_image_path 			= source.readString();
		active_icon_image_path 		= source.readString();
		layout_code 				= source.readString();
		modify 						= source.readString();
		parameter 					= source.readString();
	}
	
	/**
	 * Returns null for null data. seq comes from the caller rather than from the JSON.
	 */
	public static ThemeSpecTab convertToObject(Context context, JSONObject data, int shop, int seq, int typeID, int iconMode, boolean isMainBar) {
		ThemeSpecTab menu = null;
		
		if (data != null) {
			menu = new ThemeSpecTab();
			
			menu.uuid 					= data.optString("uuid");
			menu.shop 					= data.optInt("shop");
			menu.seq 					= seq;
			menu.feature 				= data.optInt("tab_feature");
			menu.name 					= data.optString("tab_name");
			menu.modify 				= data.optString("tab_modify");
			menu.icon_image 			= data.optString("tab_inactive_icon_image");
			menu.active_icon_image 		= data.optString("tab_active_icon_image");
			// Only the inactive icon loses its extension, and only when it has a dot, so
			// "home.png" becomes "home". active_icon_image keeps its full name.
			if (menu.icon_image != null && menu.icon_image.contains(".")) {
				menu.icon_image = menu.icon_image.substring(0, menu.icon_image.lastIndexOf("."));
			}
			menu.parameter 				= data.optString("tab_parameter");
			// Keeps the text before the first colon, so "grid:3" gives "grid". A value with no
			// colon, or an empty value, is kept whole.
			menu.layout_code 			= data.optString("layout_code").split(":")[0];
			
			
			
			// A density above 1.0 counts as a high-density screen when the icon variant is chosen
			// below.
			float density = context.getResources().getDisplayMetrics().density;

			// Main-bar tabs of type 1 use "square120" when iconMode is 2, otherwise "retina" on
			// dense screens and "normal" on others. All other tabs use "square120" on dense
			// screens. On density 1.0 or less they use "square120" for iconMode 2 and "square90"
			// otherwise, so density 2.0 with typeID 3 gives square120. No path is set when the
			// icon name is empty.
			if (typeID == 1 && isMainBar) {
				if (density > 1.0f) {
					if (iconMode == 2) {
						if (!menu.icon_image.equals("")) 		menu.icon_image_path = data.optJSONObject("inactive_image").optString("square120");
					}else {
						if (!menu.icon_image.equals("")) 		menu.icon_image_path = data.optJSONObject("inactive_image").optString("retina");
					}
				} else {
					if (iconMode == 2) {
						if(!menu.icon_image.equals("")) 		menu.icon_image_path = data.optJSONObject("inactive_image").optString("square120");
					}else{
						if(!menu.icon_image.equals(""))		menu.icon_image_path = data.optJSONObject("inactive_image").optString("normal");
					}
				}
			} else {
				if (density > 1.0f) {
					if(!menu.icon_image.equals(""))	menu.icon_image_path = data.optJSONObject("inactive_image").optString("square120");
				} else {
					if (iconMode == 2) {
						if(!menu.icon_image.equals("")) 		menu.icon_image_path = data.optJSONObject("inactive_image").optString("square120");
					} else {
						if(!menu.icon_image.equals("")) 		menu.icon_image_path = data.optJSONObject("inactive_image").optString("square90");
					}
				}
			}
			
		}
		return menu;
	}
	
	public static List<ThemeSpecTab> convertToArray(Context context, JSONArray datas, int shop, int typeID, int iconMode, boolean isMainBar) {
		List<ThemeSpecTab> aTab = new ArrayList<ThemeSpecTab>();
		
		if (datas != null) {
			for (int o = 0, limit = datas.length(); o < limit; o++) {
				// seq is the array position plus one even when entries are skipped, so [tab, "x",
				// tab] yields tabs with seq 1 and 3. Non-object entries come back null from
				// optJSONObject and are dropped.
				ThemeSpecTab menu = ThemeSpecTab.convertToObject(context, datas.optJSONObject(o), shop, o + 1, typeID, iconMode, isMainBar);
				if (menu != null) {
					aTab.add(menu);
				}
			}
		}
		
		return aTab;
	}
	
	public static boolean themeFileExists(Context context, List<ThemeSpecTab> menus){
		// Starts true, so an empty list counts as complete. The loop keeps going after a miss so
		// that every missing icon gets logged.
		boolean result = true;
		MyApplication app = (MyApplication) context.getApplicationContext();
		
		ThemeSpecTab menu;
		int j = 0, jMax = menus.size();
		for(; j < jMax; j++) {
			menu = menus.get(j);
			
			File file = new File(app.themeDir + File.separator + menu.icon_image);
			if (file.exists() && result == true) {
				result = true;
			}else{
				result = false;
			}
			if (!file.exists()) {
				Log.i("FILE", "FILE ICONIMAGE:"+menu.icon_image+" HIDE");
			}
			
			
		}
		
		return result;
	}
	
	
	/**
	 * Rebuilds tabs through the Parcel constructor when they are unmarshalled.
	 */
	public static final Parcelable.Creator<ThemeSpecTab> CREATOR = new Parcelable.Creator<ThemeSpecTab>() {
		
		@Override
		public ThemeSpecTab createFromParcel(Parcel source) {
			return new ThemeSpecTab(source);
		}
		
		@Override
		public ThemeSpecTab[] newArray(int size) {
			return new ThemeSpecTab[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeInt(shop);
		dest.writeInt(seq);
		dest.writeInt(feature);
		dest.writeString(name);
		dest.writeString(icon_image);
		dest.writeString(active_icon_image);
		dest.writeString(icon_image_path);
		dest.writeString(active_icon_image_path);
		dest.writeString(layout_code);
		dest.writeString(modify);
		dest.writeString(parameter);
	}
}
