/*
 * Lists the products of one category in a single-column staggered grid of full-width tiles, paging
 * more products in from the server as the user scrolls to the end. onCreate takes the category
 * from a parceled extra or from the "category" field of the layout_param JSON, wires the views in
 * _outletObject, and then starts loading. When a VERSION_5 or later shop gives a nameless
 * category, its details are fetched before the first page. refresh appends each page to mProducts,
 * which SGVAdapter renders, and sets currentPage, loadingMore and loadedAllData, which the scroll
 * listener reads to decide whether to fetch again.
 */
package com.garronia.module.product_feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.StaggeredGridView;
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

public class ProductFeed06Activity extends AbstractActivity {
    /**
     * Category whose products are shown; without a parceled one, onCreate creates one that carries
     * only the key from layout_param.
     */
    private ProductCategory mCategory;
	private SGVAdapter mAdapter;
	private StaggeredGridView mSGV;
    private CartView cartView;
    
	/**
	 * Zero-based page number for the next request, raised only after a full page comes back.
	 */
	private int currentPage = 0;
	/**
	 * Accumulated products in page order, read directly by SGVAdapter; each append is followed by
	 * notifyDataSetChanged.
	 */
	private List<Product> mProducts = new ArrayList<Product>();
	/**
	 * True while a request is pending; its initial true keeps scroll callbacks during setup from
	 * starting a request.
	 */
	private boolean loadingMore = true;
	/**
	 * Becomes true once a page shorter than MyApplication.PER_PAGE arrives, which stops further
	 * scroll-driven loads.
	 */
	private boolean loadedAllData = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiple_column);
        // With forceStartSplashscreen set, nothing is read from the intent and no views or data
        // are set up.
        if(!forceStartSplashscreen) {
            Bundle data = getIntent().getExtras();
            mCategory  = data.getParcelable("category");
            layout_code = data.getString("layout_code");

            // The screen title then comes from layout_name, and the category key comes from the
            // layout_param JSON.
            if (mCategory == null) {
                setTitleApplication(data.getString("layout_name"));
                String param = data.getString("layout_param");

                mCategory = new ProductCategory();
                try {
                    JSONObject paramObj = new JSONObject(param);
                    // Below VERSION_4 the key is an integer id, otherwise a uuid string; refresh
                    // chooses which one to send in the same way.
                    if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                        mCategory.id = paramObj.getInt("category");
                    } else {
                        mCategory.uuid = paramObj.getString("category");
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, and setup continues with a category that
                    // has no key.
                    e.printStackTrace();
                }

            } else if (mCategory != null) {
                setTitleApplication(mCategory.name);
            }

            // Builds the adapter before any refresh can run, since the refresh callback notifies
            // it.
            _outletObject();

            // The cart overlay exists only for shops with the cart enabled; onResume updates it
            // when present.
            if (myApplication.shop.enable_cart == 1) {
                cartView = new CartView(this);
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rootLayout);
                viewGroup.addView(cartView);
            }

            // A nameless category on a VERSION_5 or later shop is fetched first, and its callback
            // starts the first page; otherwise the first page is requested immediately.
            if ((mCategory != null && (mCategory.name == null || mCategory.name.equals("")))
                    && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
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

        if(!forceStartSplashscreen) {

            // Updates the cart overlay every time the activity resumes.
            if (cartView != null) {
                cartView.updateView();
            }

            // A category without a name sends no impression here; getCategoryInformation sends one
            // after the name is fetched.
            if (mCategory != null && (mCategory.name != null && !mCategory.name.equals(""))) {
                sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
            }

        }
    }

    /**
     * Fetches the category by uuid. On success it keeps any returned category, sends an impression
     * if a name is now known, and loads the first page. A server error only shows an alert.
     */
    private void getCategoryInformation(){
        ProductCategory.getByID(this, mCategory.uuid, new ProductCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(ProductCategory category, ServerResponse serverResponse) {
                if (serverResponse == null) {
                    if (category != null) mCategory = category;

                    if (mCategory != null && (mCategory.name != null && !mCategory.name.equals(""))) {
                        sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
                    }
                    refresh(null);
                } else {
                    simpleAlert("Not found a product category!", serverResponse.detail);
                }
            }
        });
    }


	@Override
	public void onDestroy() {
		// Null when setup was skipped because of forceStartSplashscreen.
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
		super.onDestroy();
	}

	/**
	 * Fetches page currentPage for the category and appends it; it runs for the first page and
	 * again whenever the scroll listener reaches the end.
	 */
	public void refresh(View view) {
        // Raised before the request goes out, so further scroll events do not request this page a
        // second time.
        loadingMore = true;

        String uuid = mCategory.uuid;
        // Older shops are queried with the integer id as a string.
        if(myApplication.shop.version<MyApplication.VersionCode.VERSION_4){
            uuid = String.valueOf(mCategory.id);
        }
        Product.get(this, uuid, currentPage, new Product.OnResponseListener() {
            @Override
            public void onGetListener(List<Product> aProduct, ServerResponse error) {
                if (error == null) {
                    normalState();

                    // Example with a PER_PAGE of 20: 20 products move currentPage on by one, while
                    // 12 products set loadedAllData and stop paging.
                    if (aProduct.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    mProducts.addAll(aProduct);
                    mAdapter.notifyDataSetChanged();

                    // Reset only after a successful append, which allows the scroll listener to
                    // trigger the next page.
                    loadingMore = false;
                } else {
                    // A shop-closed code leads to errorShopClose; other errors go to errorRetry.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
	}

    /**
     * Places a right-aligned, vertically centred search button tinted with navColor in the header;
     * a tap starts ProductSearchActivity.
     */
    private void _installSearchButton(){
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        ImageButton imgSearch = new ImageButton(this);
        imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
        headerLayout.addView(imgSearch);
        imgSearch.setColorFilter(myApplication.navColor);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.actionbar_item_width),
                (int) getResources().getDimension(R.dimen.actionbar_height));
        layoutParams.setMargins(1, 0, 0, 0);
        imgSearch.setPadding(5, 5, 5, 5);
        imgSearch.setImageResource(R.drawable.action_search);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgSearch.setLayoutParams(layoutParams);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductFeed06Activity.this, ProductSearchActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void _outletObject() {
        // The base class setup runs before the header button and grid are looked up.
        super._outletObject();

        _installSearchButton();

        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mAdapter = new SGVAdapter(this);

        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        // One column, so every tile is full width.
        mSGV.setColumnCount(1);
        mSGV.setAdapter(mAdapter);

        mSGV.setOnScrollListener(new StaggeredGridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ViewGroup viewGroup, int scrollState) {

            }

            @Override
            public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Load the next page once the last item is on screen
                final int lastInScreen = firstVisibleItem + visibleItemCount;
                // Example: with first visible item 8, 2 visible and 10 in total, lastInScreen is
                // 10, which equals the total, so the next page is requested when no load is
                // pending, data remains and the network has not failed. A value of 0 means no
                // items are on screen yet.
                if (lastInScreen != 0 && loadedAllData == false) {
                    if (lastInScreen == totalItemCount) {
                        if (!loadingMore && !networkFailed) {
                            refresh(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adapter that renders mProducts as full-width tiles with the HD image and the product name.
     */
    private final class SGVAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;

        private Typeface tfNormal;

        public SGVAdapter(Context ctx) {
            mImageLoader = MyApplication.getInstance().getImageLoader();
            mInflater = LayoutInflater.from(ctx);

            // The font is read from assets once and applied to each label as it is inflated.
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        /**
         * Position 0 reports a view type of its own, so it keeps a separate recycle pool even
         * though every position inflates the same layout.
         */
        public int getItemViewType(int position) {
            return ((position == 0)) ? 0 : 1;
        }
        public int getViewTypeCount() {
            return 2;
        }
        public int getCount() {
            return mProducts.size();
        }

        public Product getItem(int position) {
            return mProducts.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            View v = convertView;
            // Layout, size and holder are set only at inflation; later calls reuse them from the
            // recycled view and rebind the content.
            if (v == null) {

                v = mInflater.inflate(R.layout.element_item_large, parent, false);

                // Height is two thirds of the screen width, for example 720 px on a 1080 px wide
                // screen, which gives a 3:2 tile.
                v.getLayoutParams().height = (int) (ScreenDeviceHelper.width(ProductFeed06Activity.this) / 1.5f);
                StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                lp.span = 1;

                holder = new ViewHolder();
                holder.imgItem = (NetworkImageView) v.findViewById(R.id.imgItem);
                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

                // The progress bar stays hidden for every tile.
                holder.progressBar.setVisibility(View.GONE);
                holder.lblItem.setTypeface(tfNormal);

                v.setLayoutParams(lp);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            {
                v.setPadding(1, 1, 1, 0);
            }
            Product product = getItem(position);

            // A fit_image of 1 shows the whole image inside the tile; other values crop it to fill
            // the tile.
            if(product.fit_image==1){
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblItem.setText(product.name);

            if(product.image!=null){
                // Every tile is full width, so each one loads the HD image.
                holder.imgItem.setImageUrl(product.image.hdURL, mImageLoader);
            } else {
                // Clearing the URL first keeps a recycled view from loading or showing the
                // previous product's image over the placeholder.
                holder.imgItem.setImageUrl(null, mImageLoader);
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            // Bound again on every call so the listener holds this position; the product is read
            // from the adapter when the tile is tapped.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product product = mAdapter.getItem(position);

                    Intent i = new Intent();
                    // The activity class is built from layout_code in this package: code X opens
                    // com.garronia.module.product_feed.XActivity.
                    i.setClassName(v.getContext(), "com.garronia.module.product_feed." + layout_code + "Activity");
                    i.putExtra("product", product);
                    startActivity(i);
                }
            });

            return v;
        }

        /**
         * Caches the child views found at inflation; it is stored as the view's tag so rebinding
         * skips the lookups.
         */
        private class ViewHolder {
            NetworkImageView imgItem;
            TextView lblItem;
            public ProgressBar progressBar;
        }

        public void clearCache() {

        }
    }
}
