/*
 * Exercises the coupon screens against the backend's Store data, logged in as a member. The tests
 * cover the list's three tabs, receiving a coupon by a click or by a scanned code, and redeeming a
 * received coupon once. Each receive or redeem is checked twice: on the screen (dialogs, result
 * codes, list contents) and in the Store's counters and tables. The helper names waits for the
 * list to load, and tap builds on it to open a coupon's detail intent.
 */
package com.garronia.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.member.MemberScreens;
import com.garronia.model.Coupon;
import com.garronia.module.coupon.Coupon05Activity;
import com.garronia.module.coupon.CouponDetailActivity;
import com.garronia.module.member.Member01Activity;

import org.json.JSONObject;
import org.junit.Test;

import backend.Store;

public class CouponTest extends MemberScreens {

	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	@Test
	public void couponListShowsAllMineAndUsed() {
		Member01Activity member = login();
		GridView grid = (GridView) member.findViewById(R.id.gridView);
		// The grid entry right after the member menus opens the member's own coupons, so its index
		// equals the menu count.
		int myCoupon = app().themeManager.memberMenus.size();
		grid.performItemClick(grid.getAdapter().getView(myCoupon, null, grid), myCoupon, 0);
		Intent started = nextStarted();
		assertTrue(started.getBooleanExtra("default_mycoupon", false));
		Coupon05Activity list = open(started);
		// Opened with default_mycoupon, the list first shows only this member's coupons.
		assertEquals("[Summer sale 2020]", names(list));

		list.findViewById(R.id.btnAllCoupon).performClick();
		assertEquals("[10% off everything, Free coffee, Summer sale 2020, Birthday cake]", names(list));
		list.findViewById(R.id.btnHistory).performClick();
		assertEquals("[Summer sale 2020]", names(list));
		// The history tab's item carries the use time as a string.
		assertEquals("2020-07-15 14:30:00", ((Coupon) listView(list).getAdapter().getItem(0)).usedDate);
	}

	@Test
	public void receiveByClickOncePerMemberAndViewMyCoupons() {
		login();
		Coupon05Activity list = openMenu("Coupons");
		// Opened from the all-coupons list, so the detail screen is told the coupon is not yet the
		// member's.
		Intent started = tap(list, "10% off everything");
		assertFalse(started.getBooleanExtra("is_my_coupon", true));
		CouponDetailActivity detail = open(started);
		TextView button = (TextView) detail.findViewById(R.id.btnUseCoupon);
		assertEquals(detail.getString(R.string.coupon_get_by_click), button.getText().toString());
		button.performClick();
		idleUntil("received", detail::isFinishing);
		// 1000 is the result code the detail screen sets after a receive, which the list handles
		// below.
		assertEquals(1000, shadowOf(detail).getResultCode());
		// The served coupon's used counter becomes 38 after this one receive.
		assertEquals(38, coupon(1).optInt("used"));

		// Passing the detail's result back shows the received-coupon panel on the list.
		shadowOf(list).receiveResult(started, 1000, shadowOf(detail).getResultIntent());
		View panel = list.findViewById(R.id.couponResultView);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("10% off everything", ((TextView) panel.findViewById(R.id.lblName)).getText().toString());
		panel.findViewById(R.id.btnViewDetail).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals("[10% off everything, Summer sale 2020]", names(list));

		list.findViewById(R.id.btnAllCoupon).performClick();
		CouponDetailActivity again = open(tap(list, "10% off everything"));
		again.findViewById(R.id.btnUseCoupon).performClick();
		// A second receive by the same member is refused and the counter stays at 38.
		assertEquals("Error", alert("You have already received this coupon."));
		assertEquals(38, coupon(1).optInt("used"));
	}

	@Test
	public void receiveByScanningTheCouponsCodeRefusesAMismatch() {
		login();
		Coupon05Activity list = openMenu("Coupons");
		CouponDetailActivity detail = open(tap(list, "Free coffee"));
		TextView button = (TextView) detail.findViewById(R.id.btnUseCoupon);
		assertEquals(detail.getString(R.string.coupon_get_by_scan), button.getText().toString());

		// A code that differs from the coupon's is refused locally and the counter stays at 12.
		assertEquals(SCAN, scan(detail, R.id.btnUseCoupon, "SOMETHING-ELSE").getAction());
		assertEquals(detail.getString(R.string.coupon_code_mismatch), alert(detail.getString(R.string.coupon_code_mismatch_desc)));
		assertEquals(12, coupon(2).optInt("used"));
		assertEquals(SCAN, scan(detail, R.id.btnUseCoupon, "COFFEE-4711").getAction());
		idleUntil("received", detail::isFinishing);
		assertEquals(1000, shadowOf(detail).getResultCode());
		assertEquals(13, coupon(2).optInt("used"));
	}

	@Test
	public void useAOneTimeCouponOnceNotTwice() throws Exception {
		// The member already holds coupon 2, so it shows under my coupons without a receive.
		Store.list("member_coupons").put(new JSONObject().put("member", 1).put("coupon", 2).put("received", Store.now()));
		login();
		Coupon05Activity list = openMenu("Coupons");
		list.findViewById(R.id.btnMyCoupon).performClick();
		assertEquals("[Free coffee, Summer sale 2020]", names(list));
		Intent started = tap(list, "Free coffee");
		assertTrue(started.getBooleanExtra("is_my_coupon", false));
		CouponDetailActivity detail = open(started);
		// The scanned contents may be a url carrying the code as redeem_code; a wrong code gives
		// the server's error.
		assertEquals(SCAN, scan(detail, R.id.btnUseCoupon, "http://localhost/redeem?redeem_code=1111").getAction());
		assertEquals("Error", alert("The redeem code is not correct."));
		assertEquals(SCAN, scan(detail, R.id.btnUseCoupon, "http://localhost/redeem?redeem_code=4321").getAction());
		idleUntil("used", () -> detail.findViewById(R.id.resultContainer).getVisibility() == View.VISIBLE);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(View.GONE, detail.findViewById(R.id.btnUseCoupon).getVisibility());
		assertTrue(texts(detail).contains(detail.getString(R.string.coupon_used_date)));
		// The successful use adds one row, bringing the store's coupon_uses to 2.
		assertEquals(2, Store.list("coupon_uses").length());

		shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
		// After RESULT_OK the list reloads, and the used one-time coupon is gone from my coupons.
		assertEquals("[Summer sale 2020]", names(list));
		// A bare code reaches the server too, which refuses the second use and adds no row.
		assertEquals(SCAN, scan(open(started), R.id.btnUseCoupon, "4321").getAction());
		assertEquals("Error", alert("This coupon has already been used."));
		assertEquals(2, Store.list("coupon_uses").length());
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.listView);
	}

	/** The coupon names that the list shows, once its page has loaded. */
	private static String names(Activity list) {
		ListView view = listView(list);
		// Waits for rows and for the network-failure layout to be hidden; the extra idle lets a
		// later page replace the first.
		idleUntil("the coupons", () -> view.getAdapter().getCount() > 0 && list.findViewById(R.id.networkFailedLayout).getVisibility() != View.VISIBLE);
		idleFor(200);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each row view is built from the adapter, so the names are read without the list
			// being laid out.
			TextView name = (TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.lblName);
			names.append(i == 0 ? "" : ", ").append(name.getText());
		}
		return "[" + names + "]";
	}

	/** Taps the row of the coupon with that name once the list has loaded; returns the detail screen's intent. */
	private Intent tap(Activity list, String name) {
		// Also waits for the list to load, and the names go into the failure message.
		String names = names(list);
		ListView view = listView(list);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (((Coupon) view.getAdapter().getItem(i)).name.equals(name)) {
				view.performItemClick(view.getAdapter().getView(i, null, view), i, 0);
				return nextStarted();
			}
		}
		throw new AssertionError("no coupon " + name + " in " + names);
	}

	private static JSONObject coupon(int id) {
		// Store.find looks the coupon up by its id as a string.
		return Store.find(Store.list("coupons"), String.valueOf(id));
	}
}
