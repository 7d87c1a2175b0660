/*
 * Shows the products of one category in a two-column staggered grid whose first product spans both
 * columns, and loads more pages from the server as the user scrolls. onCreate gets the category
 * from the launching intent, either a parceled category or the JSON in "layout_param". It builds
 * the views through _outletObject, then either fetches the category's details first or goes
 * straight to refresh. Each refresh requests page currentPage and appends the result to mProducts,
 * which SGVAdapter reads directly. It also updates the paging flags that the grid's scroll
 * listener checks before asking for the next page.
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

public class ProductFeed05Activity extends AbstractActivity {
    /**
     * Category being listed; when none is parceled, onCreate builds one that holds only the id or
     * uuid taken from layout_param.
     */
    private ProductCategory mCategory;
	private SGVAdapter mAdapter;
	private StaggeredGridView mSGV;
    private CartView cartView;
    
	/**
	 * Zero-based page index sent with the next request; it moves forward only after a full page
	 * arrives.
	 */
	private int currentPage = 0;
	/**
	 * Products loaded so far, in page order; SGVAdapter reads this list directly, so every append
	 * is followed by notifyDataSetChanged.
	 */
	private List<Product> mProducts = new ArrayList<Product>();
	/**
	 * True while a page request is in flight; it starts true so scroll callbacks during setup do
	 * not start a request of their own.
	 */
	private boolean loadingMore = true;
	/**
	 * Set once a page comes back shorter than MyApplication.PER_PAGE; after that the scroll
	 * listener stops asking for pages.
	 */
	private boolean loadedAllData = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiple_column);
        // When forceStartSplashscreen is set, all setup is skipped: no extras are read, no views
        // are wired and nothing is loaded.
        if(!forceStartSplashscreen) {
            Bundle data = getIntent().getExtras();
            layout_code = data.getString("layout_code");
            mCategory  = data.getParcelable("category");

            // Without a parceled category, the title comes from layout_name and the category key
            // from the "category" field of the layout_param JSON.
            if (mCategory == null) {
                setTitleApplication(data.getString("layout_name"));
                String param = data.getString("layout_param");

                mCategory = new ProductCategory();
                try {
                    JSONObject paramObj = new JSONObject(param);
                    // Shops below VERSION_4 key categories by integer id and newer ones by uuid
                    // string; refresh uses the same split when it builds the request key.
                    if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                        mCategory.id = paramObj.getInt("category");
                    } else {
                        mCategory.uuid = paramObj.getString("category");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (mCategory != null) {
                setTitleApplication(mCategory.name);
            }
            // The adapter must exist before any refresh, because the refresh callback calls
            // mAdapter.notifyDataSetChanged.
            _outletObject();

            // The cart overlay is added to the root layout only when the shop has the cart
            // enabled; onResume then updates it.
            if (myApplication.shop.enable_cart == 1) {
                cartView = new CartView(this);
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rootLayout);
                viewGroup.addView(cartView);
            }

            // A nameless category, such as one built from layout_param, on a VERSION_5 or later
            // shop has its details fetched first, and getCategoryInformation then calls refresh
            // itself. Otherwise the first page loads at once.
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

            // Updates the cart overlay each time the screen comes back to the foreground.
            if (cartView != null) {
                cartView.updateView();
            }

            // The impression is sent only when the category has a name; for a category whose
            // details are still loading, getCategoryInformation sends it once the name arrives.
            if (mCategory != null && (mCategory.name != null && !mCategory.name.equals(""))) {
                sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
            }
        }

    }

    /**
     * Looks up the category by uuid. On success a returned category replaces mCategory, an
     * impression is sent if it now has a name, and the first page is requested. On a server error
     * an alert is shown and no products are loaded.
     */
    private void getCategoryInformation(){
        ProductCategory.getByID(this, mCategory.uuid, new ProductCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(ProductCategory category, ServerResponse serverResponse) {
                if (serverResponse==null) {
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
		// mAdapter stays null when onCreate skipped setup because of forceStartSplashscreen.
		if (mAdapter != null) {
			mAdapter.clearCache();
		}
		super.onDestroy();
	}

	/**
	 * Requests page currentPage of the category and appends it to the grid; it serves both the
	 * first load and each later page asked for by the scroll listener.
	 */
	public void refresh(View view) {
        // Set before the request so the scroll listener cannot request the same page again while
        // this one is in flight.
        loadingMore = true;

        String uuid = mCategory.uuid;
        // Older shops send the integer id, turned into a string, in place of the uuid.
        if(myApplication.shop.version<MyApplication.VersionCode.VERSION_4){
            uuid = String.valueOf(mCategory.id);
        }
        Product.get(this, uuid, currentPage, new Product.OnResponseListener() {
            @Override
            public void onGetListener(List<Product> aProduct, ServerResponse error) {
                if (error == null) {
                    normalState();

                    // Paging example: with a PER_PAGE of 20, a page of 20 products raises
                    // currentPage for the next call, while a page of 7 or 0 marks all data as
                    // loaded and leaves currentPage as it is.
                    if (aProduct.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    mProducts.addAll(aProduct);
                    mAdapter.notifyDataSetChanged();

                    // Cleared only after the products are appended, which lets scrolling trigger
                    // the next page.
                    loadingMore = false;
                } else {
                    // The shop-closed code gets its own error screen; every other error goes
                    // through errorRetry.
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
     * Adds a search button to the header, right-aligned, vertically centred and tinted with
     * navColor; tapping it opens ProductSearchActivity.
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
                Intent intent = new Intent(ProductFeed05Activity.this, ProductSearchActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void _outletObject() {
        // The base setup runs first, before the header button and grid are looked up in the
        // content view.
        super._outletObject();

        _installSearchButton();

        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mAdapter = new SGVAdapter(this);

        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        // Two columns; getView makes the first tile span both of them.
        mSGV.setColumnCount(2);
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
                // Example: with 14 as the first visible item, 6 visible and 20 in total,
                // lastInScreen is 20, which equals the total, so the next page is requested unless
                // one is in flight, everything is loaded or the network has failed. A lastInScreen
                // of 0 means nothing is laid out yet.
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
     * Adapter over the activity's mProducts: position 0 is a full-width large tile with the HD
     * image, and every other position is a half-width tile with the medium image.
     */
    private final class SGVAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;
        private Typeface tfNormal;

        public SGVAdapter(Context ctx) {
            mImageLoader = MyApplication.getInstance().getImageLoader();
            mInflater = LayoutInflater.from(ctx);

            // The font is loaded once per adapter and applied to each newly inflated label.
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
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
        /**
         * Position 0 gets its own view type, so the convertView handed back for it is always a
         * large tile and for other positions always a small one; this matters because getView
         * picks the layout only when it inflates.
         */
        public int getItemViewType(int position) {
            return ((position == 0)) ? 0 : 1;
        }
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            View v = convertView;
            if (v == null) {
                StaggeredGridView.LayoutParams lp;

                switch (position) {
                    case 0:
                        v  = mInflater.inflate(R.layout.element_item_large, parent, false);
                        // The large tile is sized to a 3:2 ratio of the screen width; on a 1080 px
                        // wide screen it is 720 px tall.
                        v.getLayoutParams().height = (int) (ScreenDeviceHelper.width(ProductFeed05Activity.this) / 1.5f);
                        lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                        // Span 2 makes the first tile fill both grid columns.
                        lp.span = 2;
                        break;
                    default:
                        v  = mInflater.inflate(R.layout.element_item, parent, false);
                        // The small tile keeps a 3:2 ratio of half the width: on a 1080 px screen,
                        // 540 / 1.5 gives 360 px.
                        float halfWidth = ScreenDeviceHelper.width(ProductFeed05Activity.this) / 2f;
                        v.getLayoutParams().height = (int) (halfWidth/1.5f);
                        lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                        lp.span = 1;
                        break;
                }

                v.setLayoutParams(lp);

                holder = new ViewHolder();
                holder.imgItem = (NetworkImageView) v.findViewById(R.id.imgItem);
                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

                holder.progressBar.setVisibility(View.GONE);
                holder.lblItem.setTypeface(tfNormal);

                v.setLayoutParams(lp);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Position 0 and odd positions get a 1 px left inset and even positions after 0 get
            // none; all of them get 1 px at the top and right.
            if(position==0){
                v.setPadding(1, 1, 1, 0);
            } else if (position % 2 == 1) {
                v.setPadding(1, 1, 1, 0);
            }else if (position % 2 == 0){
                v.setPadding(0, 1, 1, 0);
            }
            Product product = getItem(position);

            // When fit_image is 1 the whole image is shown inside the tile; any other value crops
            // it to fill the tile.
            if(product.fit_image==1){
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblItem.setText(product.name);

            if(product.image!=null){
                // The large first tile uses the HD URL and the small tiles use the medium one.
                if(position==0){
                    holder.imgItem.setImageUrl(product.image.hdURL, mImageLoader);
                } else {
                    holder.imgItem.setImageUrl(product.image.mediumURL, mImageLoader);
                }
            } else {
                // Clearing the URL first stops a recycled view from loading or showing the
                // previous product's image over the placeholder.
                holder.imgItem.setImageUrl(null, mImageLoader);
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            // The listener is set again on each bind so that it captures this position; the
            // product is read from the adapter at click time.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product product = mAdapter.getItem(position);

                    Intent i = new Intent();
                    // The target activity is named from layout_code in this package: a code X
                    // opens com.garronia.module.product_feed.XActivity.
                    i.setClassName(v.getContext(), "com.garronia.module.product_feed." + layout_code + "Activity");
                    i.putExtra("product", product);
                    startActivity(i);
                }
            });

            return v;
        }

        /**
         * Holds the child views found at inflation and is stored as the view's tag, so rebinding
         * skips the findViewById lookups.
         */
        private class ViewHolder {
            NetworkImageView imgItem;
            TextView lblItem;
            ProgressBar progressBar;
        }

        public void clearCache() {

        }
    }
}
