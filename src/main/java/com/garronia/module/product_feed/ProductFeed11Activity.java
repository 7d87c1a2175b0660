/*
 * Shows the products of one category in a two-column staggered grid, where the first product is a
 * larger highlight cell spanning both columns. onCreate reads the category from the intent extras,
 * builds the views through _outletObject, and then either fetches the category's details first or
 * loads the first page straight away. refresh requests page currentPage and appends each reply to
 * mProducts, which the adapter reads directly. The scroll listener calls refresh again when the
 * last cell comes on screen, guarded by loadingMore and loadedAllData. Tapping a cell opens an
 * activity whose class name is built from layout_code.
 */
package com.garronia.module.product_feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.StaggeredGridView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.th.nister.libraryproject.ScreenDeviceHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Product;
import com.garronia.model.ProductCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.view.CartView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFeed11Activity extends AbstractActivity {

	/**
	 * Category whose products are listed; shops older than version 4 identify it by its numeric
	 * id, newer ones by its uuid.
	 */
	private ProductCategory mCategory;
	/**
	 * Index of the next page to request; it only advances after a full page arrives.
	 */
	private int currentPage = 0;
	private SGVAdapter mAdapter;
	private StaggeredGridView mSGV;
	private CartView cartView;
	/**
	 * Backing list for the adapter; each page is appended and nothing here clears it.
	 */
	private List<Product> mProducts = new ArrayList<Product>();
	/**
	 * Starts true so scroll events before the first reply start no request; only a successful
	 * reply sets it false, so after an error only a direct refresh call asks again.
	 */
	private boolean loadingMore = true;
	/**
	 * Set once a reply holds fewer than PER_PAGE products, which stops scroll-triggered loading.
	 */
	private boolean loadedAllData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_column);
		// When forceStartSplashscreen is set, no extras are read and no views or data are set up.
		if (!forceStartSplashscreen) {
			Bundle data = getIntent().getExtras();

			// Item clicks open the activity named "com.garronia.module.product_feed." + layout_code
			// + "Activity".
			layout_code = data.getString("layout_code");

			// A parcelled category wins; otherwise one is built from the layout_param JSON, whose
			// "category" key is read as an int id before version 4 (e.g. {"category": 12} gives id
			// 12) and as a string uuid from version 4 on.
			mCategory = data.getParcelable("category");
			if (mCategory == null) {
				setTitleApplication(data.getString("layout_name"));
				String param = data.getString("layout_param");
				mCategory = new ProductCategory();
				try {
					JSONObject paramObj = new JSONObject(param);
					if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
						mCategory.id = paramObj.getInt("category");
					} else {
						mCategory.uuid = paramObj.getString("category");
					}
				} catch (JSONException e) {
					// On a parse failure the new category keeps its unset id and uuid, and loading
					// still goes ahead with them.
					e.printStackTrace();
				}
			} else {
				setTitleApplication(mCategory.name);
			}

			// Must run before refresh or getCategoryInformation, because their callbacks use
			// mAdapter, which is created here.
			_outletObject();

			if (myApplication.shop.enable_cart == 1) {
				cartView = new CartView(this);
				ViewGroup viewGroup = (ViewGroup) this
						.findViewById(R.id.rootLayout);
				viewGroup.addView(cartView);
			}

			// On version 5 and later, a category without a name is first looked up by uuid so a
			// title and impression can be shown.
			if ((mCategory != null)
					&& ((mCategory.name == null) || (mCategory.name.equals("")))
					&& (myApplication.shop.version >= MyApplication.VersionCode.VERSION_5)) {
				getCategoryInformation();
			} else if (mCategory != null) {
				refresh(null);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!forceStartSplashscreen) {
			/* Update Cart View Number */
			if (cartView != null) {
				cartView.updateView();
			}

			/* Log Impression */
			if ((mCategory != null)
					&& ((mCategory.name != null) && (!mCategory.name.equals("")))) {
				// Only sent when the name is known here; for a category fetched by uuid, the
				// callback in getCategoryInformation sends it.
				sendPageImpressionWithScreenName("Product Category - "
						+ mCategory.name);
			}

		}
	}

	private void getCategoryInformation() {
		ProductCategory.getByID(this, mCategory.uuid,
				new ProductCategory.OnResponseGetInfoListener() {

					@Override
					public void onGetListener(ProductCategory category,
							ServerResponse error) {
						// On success the fetched category, if any, replaces the current one and the
						// first page loads. On error only an alert is shown and no products load.
						if (error == null) {
							if (category != null) mCategory = category;
							if ((mCategory != null)
									&& (mCategory.name != null)
									&& (!mCategory.name.equals(""))) {
								sendPageImpressionWithScreenName("Product Category - "
										+ mCategory.name);
							}

							refresh(null);
						} else {
							simpleAlert("Not found a product category!",
									error.detail);
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
		super.onDestroy();
	}

	@Override
	public void refresh(View v) {
		// Set before the request so the scroll listener cannot fire a second request for the same
		// page.
		loadingMore = true;
		String uuid = mCategory.uuid;
		// Older shops page by the numeric id turned into a string, newer ones by uuid.
		if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
			uuid = String.valueOf(mCategory.id);
		}
		Product.get(this, uuid, currentPage,
				new Product.OnResponseListener() {
					@Override
					public void onGetListener(List<Product> aProduct,
							ServerResponse error) {
						if (error == null) {
							normalState();

							// A full page of PER_PAGE items moves currentPage on to the next page;
							// a shorter or empty reply marks the category as fully loaded and
							// leaves the page index alone.
							if (aProduct.size() < MyApplication.PER_PAGE) {
								loadedAllData = true;
							} else {
								loadedAllData = false;
								currentPage++;
							}

							mProducts.addAll(aProduct);

							mAdapter.notifyDataSetChanged();
							loadingMore = false;
						} else {
							// A shop-closed code gets its own handler; any other error goes to
							// errorRetry.
							if (error.code
									.equals(myApplication.SHOP_CLOSE_CODE)) {
								errorShopClose(error.detail);
							} else {
								errorRetry(getString(R.string.error),
										error.detail);
							}
						}
					}
				});
	}

	/**
	 * Adds a search icon at the right of the header that opens ProductSearchActivity.
	 */
	private void _installSearchButton() {
		RelativeLayout headerLayout = (RelativeLayout) this
				.findViewById(R.id.headerLayout);
		ImageButton imgSearch = new ImageButton(this);
		imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
		headerLayout.addView(imgSearch);
		// Tints the search icon with the shop's navigation colour.
		imgSearch.setColorFilter(myApplication.navColor);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) getResources().getDimension(R.dimen.actionbar_item_width),
				(int) getResources().getDimension(R.dimen.actionbar_height));
		layoutParams.setMargins(1, 0, 0, 0);

		imgSearch.setPadding(5, 5, 5, 5);
		imgSearch.setImageResource(R.drawable.action_search);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imgSearch.setLayoutParams(layoutParams);

		imgSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ProductFeed11Activity.this,
						ProductSearchActivity.class);
				startActivity(intent);
			}
		});

	}

	// start OUTLET
	@Override
	protected void _outletObject() {
		super._outletObject();

		_installSearchButton();

		// Fills the inherited network-failure layout field from this screen's own layout.
		mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

		mAdapter = new SGVAdapter(this);

		mSGV = (StaggeredGridView) findViewById(R.id.grid);
		// Two columns; the highlight cell at position 0 sets span 2 to take both.
		mSGV.setColumnCount(2);
		mSGV.setAdapter(mAdapter);

		mSGV.setOnScrollListener(new StaggeredGridView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(ViewGroup view, int scrollState) {
			}

			@Override
			public void onScroll(ViewGroup view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with first visible 4 and 6 visible the sum is 10; if the total is
				// also 10, the last cell is showing and the next page is requested. The sum is 0
				// while the grid is empty.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				if ((lastInScreen != 0) && (!loadedAllData)) {
					if ((lastInScreen == totalItemCount)
							&& (!loadingMore)
							&& (!networkFailed)) {
						refresh(null);
					}
				}
			}
		});

	}

	/**
	 * Position 0, the left cells and the right cells each have their own view type, so a recycled
	 * cell is only reused for a cell of the same layout.
	 */
	private final class SGVAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Typeface tfBold;
		private ImageLoader mImageLoader;

		/**
		 * Builds the inflater, the bold font and the shared image loader once for every cell.
		 */
		public SGVAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
			tfBold = Typeface.createFromAsset(getAssets(),
					"NotoSansThai-Bold.ttf");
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

		@Override
		public int getItemViewType(int position) {
			// Position 0 gives type 0, odd positions give type 2 and other even positions give
			// type 1; for example 3 gives 2 and 4 gives 1. That makes three types, matching
			// getViewTypeCount.
			return (position == 0 ? 0 : 1 + position % 2);
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			StaggeredGridView.LayoutParams lp = null;
			if (v != null) {
				holder = (ViewHolder) v.getTag();
			} else {
				// The layout is picked by position only when a new cell is made. The highlight is
				// as tall as the screen width / 1.1, so 1080 px gives 981. Other cells are half
				// that width / 1.1, so 540 gives 490. Odd positions use the left layout and even
				// ones the right layout.
				switch (position) {
				case 0:
					v = mInflater.inflate(R.layout.cell_product_feed11_highlight, parent, false);
					v.getLayoutParams().height = (int) (ScreenDeviceHelper.width(ProductFeed11Activity.this) / 1.1f);
					lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
					lp.span = 2;
					break;
				default:
					if (position % 2 == 0) {
						v = mInflater.inflate(R.layout.cell_product_feed11_item_right, parent,
								false);
					} else {
						v = mInflater.inflate(R.layout.cell_product_feed11_item_left, parent,
								false);
					}
					final float w = (ScreenDeviceHelper.width(ProductFeed11Activity.this) / 2f);
					v.getLayoutParams().height = (int) (w / 1.1f);
					Log.i("TAG", "WIDTH: " + w + ", HEIGHT: "
							+ v.getLayoutParams().height);
					lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
					lp.span = 1;
					break;
				}
				v.setLayoutParams(lp);
				holder = new ViewHolder();
				holder.imgItem = (NetworkImageView) v.findViewById(R.id.imgItem);
				holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
				holder.progressBar = (ProgressBar) v
						.findViewById(R.id.progressBar);
				// The progress bar is hidden once when the cell is made.
				holder.progressBar.setVisibility(View.GONE);
				holder.lblItem.setTypeface(tfBold);
				v.setLayoutParams(lp);
				v.setTag(holder);
			}
			if (position == 0) {
				// Left and highlight cells keep 1 px on both sides, while right cells get no left
				// padding, so the two columns are 1 px apart.
				v.setPadding(1, 1, 1, 0);
			} else {
				if (position % 2 == 1) {
					// left
					v.setPadding(1, 1, 1, 0);
				} else if (position % 2 == 0) {
					// right
					v.setPadding(0, 1, 1, 0);
				}
			}

			Product product = getItem(position);
			// fit_image 1 shows the whole image inside the cell; any other value crops it to fill
			// the cell.
			if (product.fit_image == 1) {
				holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			holder.lblItem.setText(product.name);
			// The highlight loads the HD image and other cells the medium one. Without an image,
			// the pending URL is cleared before the placeholder is set, so a recycled cell's old
			// image cannot load over it.
			if (product.image != null) {
				if (position == 0) {
					holder.imgItem.setImageUrl(product.image.hdURL,
							mImageLoader);
				} else {
					holder.imgItem.setImageUrl(product.image.mediumURL,
							mImageLoader);
				}
			} else {
				holder.imgItem.setImageUrl(null, mImageLoader);
				holder.imgItem.setImageResource(R.drawable.noimage_3column);
			}

			// The listener is set again on every bind, so a recycled cell opens the product at its
			// current position. For example, a layout_code of "Detail01" opens
			// com.garronia.module.product_feed.Detail01Activity.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Product product = mAdapter.getItem(position);
					Intent i = new Intent().setClassName(v.getContext(),
							"com.garronia.module.product_feed." + layout_code
									+ "Activity");
					i.putExtra("product", product);
					startActivity(i);
				}
			});

			return v;
		}

		public void clearCache() {
		}

		private class ViewHolder {
			NetworkImageView imgItem;
			TextView lblItem;
			ProgressBar progressBar;
		}

	}

}
