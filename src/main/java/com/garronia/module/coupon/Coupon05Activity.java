/*
 * Lists coupons page by page in three modes, the shop's coupons, the member's coupons and the
 * member's used coupons, fetched through Coupon.get, getMyCoupon or getHistory. changeMode resets
 * the list and loads the first page, and onScroll loads the next page when the last row comes into
 * view. A reply is dropped if the mode has changed since its request. Results from
 * CouponDetailActivity either reload the mode shown or show a received coupon in CouponResultView,
 * whose button switches to the member's coupons.
 */
package com.garronia.module.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Coupon;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.view.CouponResultView;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon list, one page at a time, in three modes: the shop's coupons, the member's own
 * coupons (the first mode when started with "default_mycoupon") and the member's used coupons. A
 * tap opens CouponDetailActivity in the matching mode. A coupon received there is shown in the
 * CouponResultView panel, whose "view my coupons" switches to the member's coupons.
 */
public class Coupon05Activity extends AbstractActivity implements AbsListView.OnScrollListener {

	/**
	 * Lets onActivityResult tell CouponDetailActivity's result from others.
	 */
	private static final int REQUEST_COUPON_DETAIL = 2000;
	/**
	 * CouponDetailActivity's result for a received coupon; RESULT_OK means one was used.
	 */
	private static final int RESULT_COUPON_RECEIVED = 1000;

	private static final int MODE_ALL = 0;
	private static final int MODE_MY_COUPON = 1;
	private static final int MODE_HISTORY = 2;

	/**
	 * Read by the adapter at draw time and by the item click, so both follow the mode shown.
	 */
	private int mode = MODE_ALL;

	private Button mBtnAllCoupon;
	private Button mBtnMyCoupon;
	private Button mBtnHistory;
	private ListView mListView;
	private CouponResultView mCouponResultView;
	private CouponAdapter mAdapter;

	private List<Coupon> mCoupons = new ArrayList<Coupon>();
	/**
	 * Zero-based page index passed to the Coupon calls; reset to 0 on every mode change.
	 */
	private int currentPage = 0;
	/**
	 * As in Notification01Activity: true while a page loads and after a failed load, so only
	 * refresh fetches again.
	 */
	private boolean loadingMore = true;
	private boolean loadedAllData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_05);

		// Read before the splash check, so the title and the impression name are ready once the
		// screen is set up.
		layout_code = getIntent().getStringExtra("layout_code");
		layout_name = getIntent().getStringExtra("layout_name");

		// When forceStartSplashscreen is set no view is bound and nothing is loaded; onResume
		// skips the impression as well.
		if (!forceStartSplashscreen) {
			_outletObject();
			setTitleApplication(layout_name);

			// changeMode also sets the buttons, so they match the first mode.
			changeMode(getIntent().getBooleanExtra("default_mycoupon", false) ? MODE_MY_COUPON : MODE_ALL);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!forceStartSplashscreen) {
			sendPageImpressionWithScreenName("Menu - " + layout_name);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_COUPON_DETAIL) {
			if (resultCode == RESULT_OK) {
				// Reloads the mode shown from its first page.
				changeMode(mode);
			} else if (resultCode == RESULT_COUPON_RECEIVED) {
				// The received coupon arrives as a Parcelable extra under "coupon".
				Coupon coupon = data.getParcelableExtra("coupon");
				mCouponResultView.setCoupon(coupon);
				mCouponResultView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void _outletObject() {
		super._outletObject();

		mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
		mBtnAllCoupon = (Button) findViewById(R.id.btnAllCoupon);
		mBtnMyCoupon = (Button) findViewById(R.id.btnMyCoupon);
		mBtnHistory = (Button) findViewById(R.id.btnHistory);

		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new CouponAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(Coupon05Activity.this, CouponDetailActivity.class);
				// position indexes mCoupons directly, since the adapter has no header and one row
				// per coupon.
				i.putExtra("coupon", mCoupons.get(position));
				// Tells the detail screen which mode the coupon came from.
				i.putExtra("is_my_coupon", mode == MODE_MY_COUPON);
				i.putExtra("is_history", mode == MODE_HISTORY);
				startActivityForResult(i, REQUEST_COUPON_DETAIL);
			}
		});

		mCouponResultView = (CouponResultView) findViewById(R.id.couponResultView);
		// Hidden until CouponDetailActivity reports a received coupon.
		mCouponResultView.setVisibility(View.GONE);
		mCouponResultView.setOnCouponResultListener(new CouponResultView.OnCouponResultListener() {
			@Override
			public void OnClose() {
				mCouponResultView.setVisibility(View.GONE);
			}

			@Override
			public void OnViewMyCoupon() {
				mCouponResultView.setVisibility(View.GONE);
				// The panel is hidden first so the list of the member's coupons is not covered.
				changeMode(MODE_MY_COUPON);
			}
		});
	}

	public void allCouponAction(View v) {
		changeMode(MODE_ALL);
	}

	public void myCouponAction(View v) {
		changeMode(MODE_MY_COUPON);
	}

	public void historyAction(View v) {
		changeMode(MODE_HISTORY);
	}

	/**
	 * Shows the list of this mode from its first page. The button of the mode shown is disabled.
	 */
	private void changeMode(int newMode) {
		mode = newMode;
		// A disabled button marks the mode shown and keeps it from being reloaded by a tap.
		mBtnAllCoupon.setEnabled(mode != MODE_ALL);
		mBtnMyCoupon.setEnabled(mode != MODE_MY_COUPON);
		mBtnHistory.setEnabled(mode != MODE_HISTORY);

		currentPage = 0;
		loadedAllData = false;
		mCoupons.clear();
		// The old mode's rows disappear at once; with an empty list onScroll returns early, so
		// only the getData below loads the first page.
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Override
	public void refresh(View v) {
		getData();
	}

	private void getData() {
		// Blocks onScroll from asking for the same page twice while this request runs.
		loadingMore = true;

		// A reply for a mode that is no longer shown is dropped.
		final int requestMode = mode;
		Coupon.OnResponseListener listener = new Coupon.OnResponseListener() {
			@Override
			public void onGetListener(List<Coupon> coupons, ServerResponse error) {
				if (requestMode != mode) {
					return;
				}

				if (error == null) {
					normalState();

					// Only a full page advances currentPage.
					if (coupons.size() < MyApplication.PER_PAGE) {
						loadedAllData = true;
					} else {
						currentPage++;
					}

					// Pages are appended in request order, since a new page is asked for only
					// after the last one arrived.
					mCoupons.addAll(coupons);
					mAdapter.notifyDataSetChanged();
					loadingMore = false;
				} else if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
					// The shop-closed code gets its own screen instead of the retry prompt.
					errorShopClose(error.detail);
				} else {
					errorRetry(getString(R.string.error), error.detail);
				}
			}
		};

		// All three modes page with the same currentPage counter.
		if (mode == MODE_MY_COUPON) {
			Coupon.getMyCoupon(this, currentPage, listener);
		} else if (mode == MODE_HISTORY) {
			Coupon.getHistory(this, currentPage, listener);
		} else {
			Coupon.get(this, currentPage, listener);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// One past the last visible row; when it equals totalItemCount the last row is on screen,
		// for example first 12 and 8 visible in a list of 20.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// An empty list reports 0 and never starts a load; changeMode loads the first page itself.
		if (lastInScreen == 0) return;
		// Also waits while the network failure layout is shown, so only refresh fetches after a
		// failure.
		if (loadedAllData == false && lastInScreen == totalItemCount && loadingMore == false && networkFailed == false) {
			getData();
		}
	}

	/**
	 * One row per coupon: image, name, and the expiry date (the used date in the used mode).
	 */
	private class CouponAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Typeface tfBold;
		private Typeface tfNormal;

		public CouponAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// The fonts are loaded from assets once per adapter rather than for every row.
			tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
			tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
		}

		@Override
		public int getCount() {
			return mCoupons.size();
		}

		@Override
		public Coupon getItem(int position) {
			return mCoupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list never uses item ids; clicks go by position.
			return 0;
		}

		private class ViewHolder {
			public NetworkImageView imgItem;
			public TextView lblName;
			public TextView lblDate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;

			// Rows are inflated only when the ListView has none to reuse; the holder spares the
			// findViewById calls on reuse.
			if (row == null) {
				row = mInflater.inflate(R.layout.cell_coupon_05, parent, false);

				holder = new ViewHolder();
				holder.imgItem = (NetworkImageView) row.findViewById(R.id.imgItem);
				holder.lblName = (TextView) row.findViewById(R.id.lblName);
				holder.lblDate = (TextView) row.findViewById(R.id.lblDate);
				holder.lblName.setTypeface(tfBold);
				holder.lblDate.setTypeface(tfNormal);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			Coupon coupon = getItem(position);
			holder.lblName.setText(coupon.name);
			holder.lblName.setTextColor(myApplication.contentTopicColor);

			// The used date is shown in the used mode and the expiry date otherwise, so
			// changeMode's redraw switches the label.
			if (mode == MODE_HISTORY) {
				holder.lblDate.setText(String.format("%s: %s", getString(R.string.coupon_used_date), coupon.usedDate));
			} else {
				holder.lblDate.setText(String.format("%s: %s", getString(R.string.coupon_expired_date), coupon.date_use_expire));
			}
			holder.lblDate.setTextColor(myApplication.contentDetailColor);

			// fit_image 1 shows the whole image; any other value crops it to fill the cell.
			if (coupon.fit_image == 1) {
				holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			// Coupons without an image show the local placeholder instead of a network image.
			if (coupon.image != null) {
				holder.imgItem.setImageUrl(coupon.image.mediumURL, MyApplication.getInstance().getImageLoader());
			} else {
				holder.imgItem.setImageResource(R.drawable.noimage_3column);
			}

			return row;
		}
	}
}
