/*
 * Checks that the theme manager, its spec and its tab menus are loaded. If they are, it checks the
 * user login, starts push registration when Play services are available and builds the views; if
 * not, it returns to SplashActivity. _outletObject loads the background from the theme folder and
 * gives the pager a MenuPageAdapter, which slices tabMenus through getMenusPerPage and newPage,
 * the two hooks the other dashboards override. onResume registers for the registration broadcast
 * and onPause removes it.
 */
package com.garronia.menulayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import co.th.nister.libraryproject.BitmapHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.fragment.DashboardMenuItemFragment;
import com.garronia.gcm.RegistrationIntentService;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ThemeSpecTab;
import com.garronia.single_theme.AbstractFragmentActivity;
import com.garronia.single_theme.SplashActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen of the theme alias DASHBOARD: the tab menus in pages of six tiles over the theme
 * background, swiped in a ViewPager with a page indicator. The tiles (DashboardMenuView) route a
 * tap themselves, and the first page's fragment shows the "powered by" badge. The other dashboard
 * layouts only change the page fragment and the number of menus on a page.
 */
public class DashboardMenuLayoutActivity extends AbstractFragmentActivity {

	private BroadcastReceiver mRegistrationBroadcastReceiver;

	ViewPager mPager;
	CirclePageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menulayout_dashboard);

		// Without theme spec and tabMenus there are no pages to build, so the screen returns to the
		// splash and finishes.
		if (myApplication.themeManager != null && myApplication.themeManager.spec != null
				&& myApplication.themeManager.tabMenus != null) {

			ApplicationInstance.checkUserLogin(this);

			mRegistrationBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false);
				}
			};
			// Registration starts only when the Play services check, shared with
			// LineMenuLayoutActivity, passes.
			if (LineMenuLayoutActivity.checkPlayServices(this)) {
				Intent intent = new Intent(this, RegistrationIntentService.class);
				startService(intent);
			}

			// Runs last, after setContentView and the checks above, because it finds views in this
			// layout and reads the theme spec and tab menus.
			_outletObject();
		} else {
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
			// finish() takes this screen off the back stack, so leaving the splash never returns
			// to a home screen without pages.
			finish();
		}
	}

	@Override
	protected void _outletObject() {
		super._outletObject();

		ImageView screenImageView = (ImageView) findViewById(R.id.screenImageView);

		// Kept on the application rather than only in the view, so the bitmap can be reached
		// beyond this activity.
		myApplication.dashboardBG = BitmapHelper.getBitmapFromFile(myApplication.themeDir + "/"
				+ myApplication.themeManager.spec.content_menu_image);

		screenImageView.setImageBitmap(myApplication.dashboardBG);

		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

		// The adapter is set before the indicator is bound, because
		// CirclePageIndicator.setViewPager needs a pager that already has one.
		mPager.setAdapter(new MenuPageAdapter(getSupportFragmentManager()));
		mIndicator.setViewPager(mPager);
	}

	/**
	 * Number of menus on one page, as many as the page fragment has tiles.
	 */
	protected int getMenusPerPage() {
		return 6;
	}

	/**
	 * The fragment of one page. menus is an ArrayList, since the fragments save it as one.
	 */
	protected Fragment newPage(List<ThemeSpecTab> menus, int page) {
		return DashboardMenuItemFragment.newInstance(menus, page);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with the unregistration in onPause.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
		sendPageImpressionWithScreenName("Homepage");
	}

	@Override
	protected void onPause() {
		// Removed before super.onPause, so no broadcast reaches the screen once it leaves the
		// foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}

	/**
	 * Cuts tabMenus into pages of getMenusPerPage() menus in their order; the last page holds the
	 * rest. Each page gets a copy of its menus, not a view of the whole list.
	 */
	private class MenuPageAdapter extends FragmentPagerAdapter {

		public MenuPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			List<ThemeSpecTab> tabMenus = myApplication.themeManager.tabMenus;
			// With 14 menus and 6 per page, page 2 starts at 12 and ends at min(18, 14) = 14, so
			// it holds 2 menus.
			int start = position * getMenusPerPage();
			int end = Math.min(start + getMenusPerPage(), tabMenus.size());
			// subList alone would stay a view backed by tabMenus. The copy gives the page a list
			// of its own.
			return newPage(new ArrayList<ThemeSpecTab>(tabMenus.subList(start, end)), position);
		}

		@Override
		public int getCount() {
			int perPage = getMenusPerPage();
			// Rounds up: 14 menus give (14 + 5) / 6 = 3 pages, 12 give 2, and none give 0.
			return (myApplication.themeManager.tabMenus.size() + perPage - 1) / perPage;
		}
	}
}
