/*
 * Searches products by keyword and shows the results in a list that loads further pages as the
 * user scrolls. searchAction checks the text, resets the page index, swaps in a new empty list and
 * starts getData. getData requests page currentPage and appends the reply to mProducts, which the
 * adapter reads directly. onScroll calls getData again at the bottom of the list, guarded by
 * loadingMore and loadedAllData. Tapping a row opens Detail01Activity for that product.
 */
package com.garronia.module.product_feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.garronia.model.Product;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.view.CartView;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends AbstractActivity implements
		AbsListView.OnScrollListener {

	private EditText mTxtSearch;
	private ListView mListView;
	private ProductAdapter mAdapter;
	private int currentPage = 0;
	/**
	 * Keyword of the current search; paging and refresh reuse it.
	 */
	private String searchMessage;
	private List<Product> mProducts = new ArrayList<Product>();
	private CartView cartView;
	/**
	 * Starts true so scrolling before the first search never calls getData without a keyword.
	 */
	private boolean loadingMore = true;
	private boolean loadedAllData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);

		// When forceStartSplashscreen is set, no views or cart are set up.
		if (!forceStartSplashscreen) {

			setTitleApplication(getString(R.string.product_search));

			_outletObject();

			if (myApplication.shop.enable_cart == 1) {
				cartView = new CartView(this);
				ViewGroup viewGroup = (ViewGroup) this
						.findViewById(R.id.rootLayout);
				viewGroup.addView(cartView);
			}
		}
	}

	// start OUTLET
	@Override
	protected void _outletObject() {
		super._outletObject();

		mTxtSearch = (EditText) findViewById(R.id.txtSearch);

		mListView = (ListView) findViewById(R.id.listView);

		mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

		mAdapter = new ProductAdapter(this);
		mListView.setAdapter(mAdapter);
		// The activity itself handles scroll events through onScroll.
		mListView.setOnScrollListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The list has no header rows here, so the click position indexes mProducts
				// directly.
				Product product = mAdapter.getItem(position);
				Intent i = new Intent(ProductSearchActivity.this,
						Detail01Activity.class);
				i.putExtra("product", product);
				startActivity(i);
			}
		});
	}

	public void searchAction(View v) {
		// Empty text only shows an alert, and the current results stay.
		if (TextUtils.isEmpty(mTxtSearch.getText())) {
			simpleAlert(getString(R.string.error_search_text_required_title),
					getString(R.string.error_search_text_required_desc));
		} else {
			searchMessage = mTxtSearch.getText().toString();

			/* Log Event */
			sendActionEventTracker("ui_action", "Search Product Keyword",
					searchMessage);

			currentPage = 0;
			// A new list object, rather than clearing the old one, is what lets getData tell the
			// old search's replies apart.
			mProducts = new ArrayList<Product>();
			// Empties the visible list at once, before the first page of the new search arrives.
			mAdapter.notifyDataSetChanged();
			getData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		/* Update Cart View Number */
		if (cartView != null) {
			cartView.updateView();
		}

		/* Log Impression */
		sendPageImpressionWithScreenName("Product Search");

	}

	@Override
	public void refresh(View v) {
		// Repeats the request for the same keyword and page, for example after an error.
		getData();
	}

	private void getData() {
		loadingMore = true;
		// A reply that comes after a new search has replaced the list is dropped.
		final List<Product> list = mProducts;
		Product.search(this, searchMessage, currentPage,
				new Product.OnResponseListener() {
					@Override
					public void onGetListener(List<Product> aProduct,
							ServerResponse error) {
						if (list != mProducts) return;
						if (error != null) {
							if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
								errorShopClose(error.detail);
							} else {
								errorRetry(getString(R.string.error),
										error.detail);
							}
						} else {
							normalState();

							// A full page of PER_PAGE items moves to the next page; a shorter or
							// empty reply ends paging for this keyword.
							if (aProduct.size() < MyApplication.PER_PAGE) {
								loadedAllData = true;
							} else {
								loadedAllData = false;
								currentPage++;
							}

							mProducts.addAll(aProduct);

							mAdapter.notifyDataSetChanged();
							loadingMore = false;
						}
					}
				});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The sum equals totalItemCount only when the last row is on screen; it is 0 for an empty
		// list, so nothing loads then.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if ((lastInScreen != 0) && (!loadedAllData)) {
			if ((lastInScreen == totalItemCount)
					&& (!loadingMore)
					&& (!networkFailed)) {
				getData();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private class ProductAdapter extends BaseAdapter {

		private Context mContext;

		private LayoutInflater mInflater;
		private Typeface tfBold, tfNormal;
		private ImageLoader mImageLoader;

		public ProductAdapter(Context context) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.tfBold = Typeface.createFromAsset(getAssets(),
					"NotoSansThai-Bold.ttf");
			this.tfNormal = Typeface.createFromAsset(getAssets(),
					"NotoSansThai-Regular.ttf");

			mImageLoader = MyApplication.getInstance().getImageLoader();
		}

		@Override
		public int getCount() {
			return mProducts.size();
		}

		@Override
		public Product getItem(int position) {
			return mProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void clearCache() {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;
			if (row == null) {
				// inflate new layout and setup it's ViewHolder
				row = mInflater.inflate(R.layout.cell_list_layout, parent,
						false);
				holder = new ViewHolder();
				holder.lblName = (TextView) row.findViewById(R.id.lblName);
				holder.imgItem = (NetworkImageView) row
						.findViewById(R.id.imgItem);
				holder.lblDetail = (TextView) row.findViewById(R.id.lblDetail);
				holder.progressBar = (ProgressBar) row
						.findViewById(R.id.progressBar);
				holder.lblName.setTypeface(tfBold);
				holder.lblDetail.setTypeface(tfNormal);

				ViewGroup.LayoutParams imageLayoutParam = holder.imgItem.getLayoutParams();
				// The image height is set from the layout's own width, so a fixed width of 150
				// gives a height of 100.
				imageLayoutParam.height = (int) (imageLayoutParam.width / 1.5f);
				holder.imgItem.setLayoutParams(imageLayoutParam);
			} else {
				// recycle existing view
				holder = (ViewHolder) row.getTag();
			}
			// object item based on the position
			final Product product = mProducts.get(position);

			if (product.fit_image == 1) {
				holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			holder.lblName.setText(product.name);
			
			// Display Detail
			int maxLength = 150;
			// HTML is stripped before measuring. Text of 150 characters or more is cut to its
			// first 150 and gets "..." added, so exactly 150 characters also gets the ellipsis.
			String detail = StringHelper.stripHTML(product.detail);
			if (detail.length() >= maxLength) {
				detail = String.format("%s...", detail.substring(0, maxLength));
			}

			holder.lblDetail.setText(detail);
			holder.lblName.setTextColor(myApplication.contentTopicColor);
			holder.lblDetail
					.setTextColor(myApplication.contentDetailColor);
			holder.progressBar.setVisibility(View.GONE);

			// Without an image, the pending URL is cleared before the placeholder is set, so a
			// recycled row's old image cannot load over it.
			if (product.image != null) {
				holder.imgItem.setImageUrl(product.image.mediumURL,
						mImageLoader);
			} else {
				holder.imgItem.setImageUrl(null, mImageLoader);
				holder.imgItem.setImageResource(R.drawable.noimage_3column);
			}

			// Attaches the holder to new rows so that later recycling can read it back with
			// getTag.
			row.setTag(holder);

			return row;
		}

		private class ViewHolder {
			public TextView lblName;
			public NetworkImageView imgItem;
			public TextView lblDetail;
			public ProgressBar progressBar;
		}

	}

}
