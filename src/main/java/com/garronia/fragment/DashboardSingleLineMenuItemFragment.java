/*
 * Shows one page of the dashboard as a single line of at most three menu tiles, taken in order
 * from a ThemeSpecTab list. The list and page index come from newInstance. The list survives
 * recreation through onSaveInstanceState and onCreate. onCreateView colours the tiles from the
 * theme in MyApplication and shows the powered-by image only on page 0 of a shop that is not
 * white-label.
 */
package com.garronia.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.component.DashboardMenuView;
import com.garronia.model.ThemeSpecTab;

import java.util.ArrayList;
import java.util.List;

public class DashboardSingleLineMenuItemFragment extends Fragment {

	private static final String KEY_MENUS = "DashboardSingleLineMenuItemFragment:MENUS";
	/**
	 * Set by newInstance or restored in onCreate; onCreateView fails if it is still null.
	 */
	public List<ThemeSpecTab> mMenus;
	private int mPage = 0;

	DashboardMenuView menu1, menu2, menu3;

	public static DashboardSingleLineMenuItemFragment newInstance(
			List<ThemeSpecTab> menus, int page) {
		DashboardSingleLineMenuItemFragment fragment = new DashboardSingleLineMenuItemFragment();
		fragment.mMenus = menus;
		fragment.mPage = page;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_MENUS))
				mMenus = savedInstanceState.getParcelableArrayList(KEY_MENUS);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup mLayout = (ViewGroup) inflater.inflate(
				R.layout.fragment_dashboard_singline_line_menu_item, container,
				false);

		ImageView mImgPoweredBy = (ImageView) mLayout
				.findViewById(R.id.viewWhiteLabel);

		menu1 = (DashboardMenuView) mLayout.findViewById(R.id.menu1);
		menu2 = (DashboardMenuView) mLayout.findViewById(R.id.menu2);
		menu3 = (DashboardMenuView) mLayout.findViewById(R.id.menu3);

		MyApplication myApplication = (MyApplication) getActivity()
				.getApplicationContext();

		// Page 0 of a shop with is_white_label other than 1 shows the image, and tapping it opens
		// a fixed web address in a browser.
		if (myApplication.shop.is_white_label == 1 || mPage >= 1) {
			mImgPoweredBy.setVisibility(View.GONE);
		} else {
			mImgPoweredBy.setVisibility(View.VISIBLE);
			mImgPoweredBy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.appmaker.example"));
					startActivity(browserIntent);
				}
			});
		}

		if (myApplication.themeManager.spec.menu_background_active == 0) {
			menu1.setBackgroundColor(Color.TRANSPARENT);
			menu2.setBackgroundColor(Color.TRANSPARENT);
			menu3.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// Alpha 0.75 becomes round(191.25) = 191, which is "bf". This hex byte forms the
			// leading AA of an #AARRGGBB string.
			String alphahex = Integer
					.toHexString((int) Math
							.round(255
									* myApplication.themeManager.spec.menu_background_alpha));

			// Pads single digits, e.g. alpha 0.02 gives 5, so "05", keeping the string at eight
			// hex digits after the "#".
			if (alphahex.length() == 0) {
				alphahex = "00";
			} else if (alphahex.length() == 1) {
				alphahex = "0" + alphahex;
			}

			// Joins the alpha byte with the theme's colour digits, e.g. "#bf336699". parseColor
			// throws IllegalArgumentException if the colour part is not six hex digits.
			String colorStringHex = "#" + alphahex
					+ myApplication.themeManager.spec.menu_background_color;
			menu1.setBackgroundColor(Color.parseColor(colorStringHex));
			menu2.setBackgroundColor(Color.parseColor(colorStringHex));
			menu3.setBackgroundColor(Color.parseColor(colorStringHex));
		}

		// Hiding first and then showing the first menuSize tiles means one menu fills only the
		// first slot. Menus beyond the third are not shown.
		menu1.setVisibility(View.INVISIBLE);
		menu2.setVisibility(View.INVISIBLE);
		menu3.setVisibility(View.INVISIBLE);

		int menuSize = mMenus.size();
		Log.i("TAG", "MENU SIZE: " + menuSize);
		if (menuSize >= 1) {
			menu1.setVisibility(View.VISIBLE);
			menu1.setMenu(mMenus.get(0));
		}
		if (menuSize >= 2) {
			menu2.setVisibility(View.VISIBLE);
			menu2.setMenu(mMenus.get(1));
		}
		if (menuSize >= 3) {
			menu3.setVisibility(View.VISIBLE);
			menu3.setMenu(mMenus.get(2));
		}

		return mLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Needs mMenus to be an ArrayList, or the cast throws ClassCastException.
		outState.putParcelableArrayList(KEY_MENUS,
				(ArrayList<? extends Parcelable>) mMenus);
	}
}
