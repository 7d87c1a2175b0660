/*
 * Shows a paged list of notifications and opens the matching detail screen when one is tapped.
 * onCreate connects the ListView to the inner adapter, to this activity as scroll listener and to
 * a click handler, then calls getData for the first page. getData asks Notification.getHistory for
 * currentPage and appends the results to the adapter, and onScroll calls getData again when the
 * last row is on screen. The flags loadingMore and loadedAllData, shared by getData and onScroll,
 * keep scroll-triggered requests from overlapping and stop paging after a short page.
 */
package com.garronia.module.notification;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Notification;
import com.garronia.model.ServerResponse;
import com.garronia.module.coupon.CouponDetailActivity;
import com.garronia.module.information_feed.InformationDetail01Activity;
import com.garronia.module.product_feed.Detail01Activity;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class Notification01Activity extends AbstractActivity implements AbsListView.OnScrollListener{
	private ListView mListView;
	/**
	 * Zero-based page index sent to getHistory; it advances only after a full page arrives.
	 */
	private int currentPage = 0;
	/**
	 * Starts true so onScroll cannot fire a request before the first getData; getData sets it true
	 * again and only a successful response clears it.
	 */
	private boolean loadingMore = true;
	/**
	 * Set when a page comes back shorter than PER_PAGE; onScroll then stops asking for more.
	 */
	private boolean loadedAllData = false;
	private NotificationAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_layout);

		// Both extras are read before the forceStartSplashscreen check; layout_name becomes the
		// title and part of the screen name sent from onResume.
		layout_code = getIntent().getExtras().getString("layout_code");
		layout_name = getIntent().getExtras().getString("layout_name");

		if (!forceStartSplashscreen) {
			mListView = (ListView) findViewById(R.id.listView);
			mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

			mAdapter = new NotificationAdapter(this);
			mListView.setAdapter(mAdapter);
			mListView.setOnScrollListener(this);
			// Each recognised notification type opens its own detail activity with the item's
			// itemUUID as the "ref_id" extra; a type matching none of the six branches does
			// nothing on tap.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Notification notification = mAdapter.getItem(position);

					if (notification.type == Notification.TYPE_PRODUCT) {
						Intent i = new Intent(view.getContext(), Detail01Activity.class);
						i.putExtra("ref_id", notification.itemUUID);
						startActivity(i);
					} else if (notification.type == Notification.TYPE_NEWS) {
						Intent i = new Intent(view.getContext(), com.garronia.module.news_feed.Detail01Activity.class);
						i.putExtra("ref_id", notification.itemUUID);
						startActivity(i);
					} else if (notification.type == Notification.TYPE_COUPON) {
						Intent i = new Intent(view.getContext(), CouponDetailActivity.class);
						i.putExtra("ref_id", notification.itemUUID);
						startActivity(i);
					} else if (notification.type == Notification.TYPE_INFORMATION) {
						Intent i = new Intent(view.getContext(), InformationDetail01Activity.class);
						i.putExtra("ref_id", notification.itemUUID);
						startActivity(i);
					} else if (notification.type == Notification.TYPE_EBOOK) {
						Intent i = new Intent(view.getContext(), com.garronia.module.ebook.Detail01Activity.class);
						i.putExtra("ref_id", notification.itemUUID);
						startActivity(i);
					} else if (notification.type == Notification.TYPE_EVENT) {
						Intent i = new Intent(view.getContext(), com.garronia.module.event.Detail01Activity.class);
						i.putExtra("ref_id", notification.itemUUID);
						startActivity(i);
					}
				}
			});

			// getData comes last, after the adapter exists, because its callback appends to
			// mAdapter.
			setTitleApplication(layout_name);
			_outletObject();
			getData();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdapter != null)
		mAdapter.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Sent on every resume, so coming back from a detail screen reports the page again.
		sendPageImpressionWithScreenName("Menu - " + layout_name);
	}

	@Override
	public void refresh(View v) {
		getData();
	}

	private void getData() {
		// Set before the request so onScroll, which can fire many times while it is pending, does
		// not start a second one.
		loadingMore = true;

		Notification.getHistory(this, currentPage, new Notification.OnResponseListener() {
			@Override
			public void onGetListener(List<Notification> aNotifications, ServerResponse error) {
				if (error == null) {
					normalState();

					// A page shorter than PER_PAGE, including an empty one, is taken as the last;
					// a full page moves currentPage on so the next call asks for the following
					// page.
					if (aNotifications.size() < MyApplication.PER_PAGE)
						loadedAllData = true;
					else {
						loadedAllData = false;
						currentPage++;
					}

					mAdapter.addAllItems(aNotifications);
					loadingMore = false;

				} else {
					// On this error path loadingMore stays true, so scrolling requests nothing
					// more and only refresh calls getData again.
					if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
						errorShopClose(error.detail);
					} else {
						errorRetry(getString(R.string.error), error.detail);
					}
				}
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: rows 10 to 19 on screen give 10 + 10 = 20, which equals a total of 20, so the
		// end of the list is visible.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen == 0) return; // ListView ที่ยังไม่มีข้อมูลขนาดจะมีค่าเป็น 0
		// Loads only when more data exists, the last row is visible, no request is pending and
		// networkFailed is false.
		if (loadedAllData == false && lastInScreen == totalItemCount && loadingMore == false && networkFailed == false) {
			getData();
		}
	}

	/**
	 * Keeps one growing list of notifications that getData appends to; each row shows an
	 * HTML-stripped, shortened message and an image.
	 */
	public class NotificationAdapter extends BaseAdapter {
		private Context mContext;
		private List<Notification> mNotificationList;
		private LayoutInflater mInflater;
		private MyApplication myApplication;

		private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();

		private Typeface tfBold;
		private Typeface tfNormal;

		public NotificationAdapter(Context context) {
			mContext = context;
			myApplication = (MyApplication) context.getApplicationContext();
			mNotificationList = new ArrayList<Notification>();
			mInflater = LayoutInflater.from(mContext);

			// Fonts come from the enclosing activity's assets and are built once per adapter
			// rather than once per row.
			tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
			tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
		}

		@Override
		public int getCount() {
			return mNotificationList.size();
		}

		@Override
		public Notification getItem(int position) {
			return mNotificationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			public NetworkImageView img;
			public TextView lblMessage;
			public ProgressBar progressBar;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewHolder holder;

			// New rows are inflated and set up once; recycled rows reuse the ViewHolder kept in
			// their tag, so the font, hidden progress bar and image height set here carry over.
			if (row == null) {
				row = mInflater.inflate(R.layout.cell_list_notification, parent, false);

				holder = new ViewHolder();

				holder.img = (NetworkImageView) row.findViewById(R.id.imgItem);
				holder.lblMessage = (TextView) row.findViewById(R.id.lblMessage);
				holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);

				holder.progressBar.setVisibility(View.GONE);

				holder.lblMessage.setTypeface(tfNormal);

				View viewImageLayout = row.findViewById(R.id.viewImage);
				ViewGroup.LayoutParams imageLayoutParam = viewImageLayout.getLayoutParams();
				// Height follows width at a 3:2 ratio, for example a width of 300 gives a height
				// of 200.
				imageLayoutParam.height = (int) (imageLayoutParam.width / 1.5f);
				viewImageLayout.setLayoutParams(imageLayoutParam);

			} else
				holder = (ViewHolder) row.getTag();

			final Notification notification = mNotificationList.get(position);

			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			int maxLength = 150;
			String message = StringHelper.stripHTML(notification.message);
			// Messages of 150 characters or more are cut to their first 150 and get "...", so a
			// 200-character message shows as 153 characters; one of exactly 150 also gets the
			// dots.
			if (message.length() >= maxLength) {
				message = String.format("%s...", message.substring(0, maxLength));
			}
			holder.lblMessage.setText(message);
			holder.lblMessage.setTextColor(myApplication.contentTopicColor);

			// Rows whose notification has no image show a bundled placeholder instead of loading
			// hdURL.
			if (notification.image != null) {
				holder.img.setImageUrl(notification.image.hdURL, mImageLoader);
			} else {
				holder.img.setImageResource(R.drawable.noimage_3column);
			}

			// The tag is set on every bind, keeping the holder for the next time this row is
			// recycled.
			row.setTag(holder);
			return row;
		}

		public void setItems(List<Notification> items) {
			mNotificationList = items;
			notifyDataSetChanged();
		}

		public void addItem(Notification item) {
			if (mNotificationList == null) mNotificationList = new ArrayList<Notification>();
			mNotificationList.add(item);
			notifyDataSetChanged();
		}

		public void addAllItems(List<Notification> items) {
			// A null list adopts the given list itself; otherwise the new page is appended after
			// the existing rows.
			if (mNotificationList == null) mNotificationList = items;
			else mNotificationList.addAll(items);
			notifyDataSetChanged();
		}

		public List<Notification> getItems() {
			return mNotificationList;
		}

		public void clearCache() {
		}
	}
}
