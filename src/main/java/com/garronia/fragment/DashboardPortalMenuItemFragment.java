/*
 * Builds one page of a six-tile dashboard grid from a ThemeSpecTab list, using the same layout and
 * flow as the standard dashboard page. newInstance sets the list and page. onCreate restores the
 * list from the bundle that onSaveInstanceState fills. onCreateView styles the tiles from the
 * theme in MyApplication and binds them in order. Here the powered-by image is set to GONE on both
 * branches of the white-label check.
 */
package com.garronia.fragment;

import android.annotation.SuppressLint;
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

/**
 * Silences lint warnings about calls to APIs newer than the app's minimum SDK for this class.
 */
@SuppressLint("NewApi")
public class DashboardPortalMenuItemFragment extends Fragment {

	private static final String KEY_MENUS = "DashboardPortalMenuItemFragment:MENUS";
	/**
	 * Must be non-null when onCreateView runs, because its size() decides how many tiles are
	 * bound.
	 */
	public List<ThemeSpecTab> mMenus;
	private int mPage = 0;

	DashboardMenuView menu1, menu2, menu3, menu4, menu5, menu6;

	public static DashboardPortalMenuItemFragment newInstance(
			List<ThemeSpecTab> menus, int page) {
		DashboardPortalMenuItemFragment fragment = new DashboardPortalMenuItemFragment();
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
				R.layout.fragment_dashboard_menu_item, container, false);

		ImageView mImgPoweredBy = (ImageView) mLayout
				.findViewById(R.id.viewWhiteLabel);

		menu1 = (DashboardMenuView) mLayout.findViewById(R.id.menu1);
		menu2 = (DashboardMenuView) mLayout.findViewById(R.id.menu2);
		menu3 = (DashboardMenuView) mLayout.findViewById(R.id.menu3);
		menu4 = (DashboardMenuView) mLayout.findViewById(R.id.menu4);
		menu5 = (DashboardMenuView) mLayout.findViewById(R.id.menu5);
		menu6 = (DashboardMenuView) mLayout.findViewById(R.id.menu6);

		MyApplication myApplication = (MyApplication) getActivity()
				.getApplicationContext();

		if (myApplication.shop.is_white_label == 1 || mPage >= 1) {
			mImgPoweredBy.setVisibility(View.GONE);
		} else {
			mImgPoweredBy.setVisibility(View.GONE);
			mImgPoweredBy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.appmaker.example"));
					startActivity(browserIntent);
				}
			});
		}

		// A menu_background_active of 0 leaves every tile transparent, and the theme colour and
		// alpha are then not read.
		if (myApplication.themeManager.spec.menu_background_active == 0) {
			menu1.setBackgroundColor(Color.TRANSPARENT);
			menu2.setBackgroundColor(Color.TRANSPARENT);
			menu3.setBackgroundColor(Color.TRANSPARENT);
			menu4.setBackgroundColor(Color.TRANSPARENT);
			menu5.setBackgroundColor(Color.TRANSPARENT);
			menu6.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// Converts the 0..1 alpha to a hex byte, e.g. 0.25 gives round(63.75) = 64, which is
			// "40".
			String alphahex = Integer
					.toHexString((int) Math
							.round(255
									* myApplication.themeManager.spec.menu_background_alpha));

			// A one-digit result such as "a" becomes "0a". This keeps the alpha at two characters
			// in front of the six-digit colour.
			if (alphahex.length() == 0) {
				alphahex = "00";
			} else if (alphahex.length() == 1) {
				alphahex = "0" + alphahex;
			}

			// For example, "#40" plus "00FF00" gives "#4000FF00". All six tiles share that colour,
			// and parseColor throws if the string is malformed.
			String colorStringHex = "#" + alphahex
					+ myApplication.themeManager.spec.menu_background_color;
			menu1.setBackgroundColor(Color.parseColor(colorStringHex));
			menu2.setBackgroundColor(Color.parseColor(colorStringHex));
			menu3.setBackgroundColor(Color.parseColor(colorStringHex));
			menu4.setBackgroundColor(Color.parseColor(colorStringHex));
			menu5.setBackgroundColor(Color.parseColor(colorStringHex));
			menu6.setBackgroundColor(Color.parseColor(colorStringHex));
		}

		// The tiles are reset to INVISIBLE before binding, so a short list leaves trailing slots
		// blank but still taking space. A list of two shows slots 1 and 2 only.
		menu1.setVisibility(View.INVISIBLE);
		menu2.setVisibility(View.INVISIBLE);
		menu3.setVisibility(View.INVISIBLE);
		menu4.setVisibility(View.INVISIBLE);
		menu5.setVisibility(View.INVISIBLE);
		menu6.setVisibility(View.INVISIBLE);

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
		if (menuSize >= 4) {
			menu4.setVisibility(View.VISIBLE);
			menu4.setMenu(mMenus.get(3));
		}
		if (menuSize >= 5) {
			menu5.setVisibility(View.VISIBLE);
			menu5.setMenu(mMenus.get(4));
		}
		if (menuSize >= 6) {
			menu6.setVisibility(View.VISIBLE);
			menu6.setMenu(mMenus.get(5));
		}

		return mLayout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Throws ClassCastException unless the list given to newInstance was an ArrayList.
		outState.putParcelableArrayList(KEY_MENUS,
				(ArrayList<? extends Parcelable>) mMenus);
	}
}
