/*
 * Shows one product category as a two-column staggered grid that loads products a page at a time
 * and opens a product screen when a cell is tapped. onCreate works out the category from the
 * intent extras, either a parcelled category or a JSON layout_param holding an id or a uuid. It
 * builds the views through _outletObject, then either fetches the category details first or calls
 * refresh directly. refresh appends each page to mProducts, which SGVAdapter reads, and the scroll
 * listener calls refresh again once the last item is on screen.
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

public class ProductFeed07Activity extends AbstractActivity {

    private StaggeredGridView mSGV;
    private SGVAdapter mAdapter;

    private ProductCategory mCategory;
    /**
     * Index of the next page to request. It starts at 0 and advances only after a full page
     * arrives.
     */
    private int currentPage = 0;
    private List<Product> mProducts = new ArrayList<>();

    /**
     * True while a page request is outstanding. It starts true so the scroll listener cannot
     * request before the first refresh returns, and a failed request leaves it true.
     */
    private boolean loadingMore = true;
    /**
     * Set once a page shorter than PER_PAGE arrives, after which the scroll listener stops
     * requesting.
     */
    private boolean loadedAllData = false;
    private CartView cartView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiple_column);

        // When forceStartSplashscreen is set, no extras are read and no views or requests are set
        // up here. onResume skips its work the same way.
        if (!forceStartSplashscreen) {

            Bundle data = getIntent().getExtras();

            layout_code = data.getString("layout_code");

            // A parcelled category arrives with its name, which titles the screen directly.
            // Otherwise the category key is parsed from layout_param and layout_name titles the
            // screen.
            mCategory = data.getParcelable("category");
            if (mCategory == null) {
                setTitleApplication(data.getString("layout_name"));
                String param = data.getString("layout_param");
                mCategory = new ProductCategory();
                try {
                    JSONObject paramObj = new JSONObject(param);
                    // Shops below VERSION_4 identify categories by the integer id and later ones
                    // by the uuid string. refresh makes the same split when it builds the request
                    // key.
                    if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                        mCategory.id = paramObj.getInt("category");
                    } else {
                        mCategory.uuid = paramObj.getString("category");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                setTitleApplication(mCategory.name);
            }

            // This must run before any refresh, because the refresh callback calls
            // notifyDataSetChanged on the adapter created here.
            _outletObject();

            if (myApplication.shop.enable_cart == 1) {
                cartView = new CartView(this);
                ViewGroup viewGroup = ((ViewGroup) findViewById(R.id.rootLayout));
                viewGroup.addView(cartView);
            }

            // On a VERSION_5 or later shop, a category without a name is looked up by uuid first,
            // so the name is known before products load. Every other category goes straight to the
            // first page.
            if (mCategory != null && (mCategory.name == null || mCategory.name.equals("")) && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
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
            if (cartView != null) {
                cartView.updateView();
            }

            // The impression is sent only when a non-empty name is known. For a category still
            // being looked up, getCategoryInformation sends it once the lookup returns.
            if (mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
                sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
            }
        }
    }

    /**
     * Fetches the full category by uuid and replaces mCategory only when the server returned one,
     * then loads the first page. On an error it shows an alert and loads no products.
     */
    private void getCategoryInformation() {
        ProductCategory.getByID(this, mCategory.uuid, new ProductCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(ProductCategory category, ServerResponse error) {
                if (error == null) {
                    if (category != null) mCategory = category;
                    if (mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
                        sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
                    }

                    refresh(null);
                } else {
                    simpleAlert("Not found a product category!", error.detail);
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
        // Marks a request as in flight so the scroll listener does not start a second request for
        // the same page.
        this.loadingMore = true;
        
        String uuid = mCategory.uuid;
        // Older shops use the numeric id as the key, so id 42 is sent as "42".
        if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
            uuid = String.valueOf(mCategory.id);
        }
        Product.get(this, uuid, currentPage, new Product.OnResponseListener() {
            @Override
            public void onGetListener(List<Product> aProduct, ServerResponse error) {
                if (error == null) {

                    // This runs only on success. After a failure loadingMore stays true, so
                    // scrolling requests nothing more until refresh runs again.
                    normalState();

                    int size = aProduct.size();

                    // A page shorter than PER_PAGE is taken as the last one. With PER_PAGE of 20,
                    // a page of 20 moves currentPage from 0 to 1 and leaves more to load, while a
                    // page of 7 marks everything loaded and keeps currentPage.
                    if (size < myApplication.PER_PAGE) {
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    // Pages are appended, never replaced, so mProducts grows in request order and
                    // adapter positions follow it.
                    mProducts.addAll(aProduct);
                    mAdapter.notifyDataSetChanged();
                    loadingMore = false;

                } else {
                    // A shop-closed error code gets its own handler, and any other error goes to
                    // the retry path with the server's detail text.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)){
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }

    /**
     * Adds a search button at the right end of the header, one action bar item wide and tinted
     * with the navigation colour. Tapping it opens ProductSearchActivity.
     */
    private void _installSearchButton() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);

        ImageButton imgSearch = new ImageButton(this);
        imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
        headerLayout.addView(imgSearch);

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
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductFeed07Activity.this, ProductSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        _installSearchButton();

        mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
        // The adapter reads mProducts directly, so it shows whatever refresh has appended so far.
        mAdapter = new SGVAdapter(this);

        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        // Two columns, to match getView, which derives the cell height from half the screen width.
        mSGV.setColumnCount(2);
        mSGV.setAdapter(mAdapter);

        mSGV.setOnScrollListener(new StaggeredGridView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {

            }

            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the last item is on screen
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // lastInScreen != 0 keeps an empty grid from loading. The other checks hold off
                // while a page is in flight, after the last page, or after a network failure.
                if (lastInScreen != 0 && !loadedAllData && lastInScreen == totalItemCount && !loadingMore && !networkFailed) {
                    refresh(null);
                }
            }
        });

    }

    /**
     * Binds each product in mProducts to a grid cell showing its image and name. Cells are reused
     * through a ViewHolder kept in the view's tag.
     */
    private final class SGVAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;
        private Typeface tfNormal;

        public SGVAdapter(Context ctx) {
            mImageLoader = MyApplication.getInstance().getImageLoader();
            mInflater = LayoutInflater.from(ctx);
            // The typeface is loaded from assets once per adapter and applied to each newly
            // inflated cell's label.
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = mInflater.inflate(R.layout.element_item, parent, false);

                // Each cell gets a fixed height of two thirds of half the screen width. On a 1080
                // pixel wide screen that is 540 / 1.5 = 360 pixels. This happens only at
                // inflation, so reused cells keep the same height.
                float width = (float)ScreenDeviceHelper.width(ProductFeed07Activity.this) / 2;
                v.getLayoutParams().height = (int) (width / 1.5f);
                StaggeredGridView.LayoutParams lp = new StaggeredGridView.LayoutParams(
                        v.getLayoutParams());
                // Each cell takes a single column.
                lp.span = 1;
                v.setLayoutParams(lp);

                holder = new ViewHolder();
                holder.imgItem = (NetworkImageView) v.findViewById(R.id.imgItem);
                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                // The progress bar is hidden when the cell is created, and nothing in this adapter
                // shows it again.
                holder.progressBar.setVisibility(View.GONE);
                holder.lblItem.setTypeface(tfNormal);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Padding is set on every bind because cells are reused across positions. Even
            // positions get 1 pixel on the left and odd positions none, and both get 1 pixel at
            // the top and right.
            if (position % 2 == 0) {
                v.setPadding(1, 1, 1, 0);
            } else {
                v.setPadding(0, 1, 1, 0);
            }

            final Product product = getItem(position);

            // A fit_image of 1 shows the whole image inside the cell. Any other value fills the
            // cell and crops the overflow.
            if (product.fit_image == 1) {
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblItem.setText(product.name);

            // Without an image, the URL is cleared first so a reused cell stops loading or showing
            // the previous product's picture. Then the placeholder drawable is set.
            if (product.image != null){
                holder.imgItem.setImageUrl(product.image.mediumURL, mImageLoader);
            }else{
                holder.imgItem.setImageUrl(null, mImageLoader);
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            // The target activity is chosen by class name: the intent's layout_code sits between
            // the package prefix and "Activity". The tapped product goes along as the "product"
            // extra.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product product = mAdapter.getItem(position);
                    Intent i = new Intent().setClassName(v.getContext(), "com.garronia.module.product_feed." + layout_code + "Activity");
                    i.putExtra("product", product);
                    startActivity(i);
                }
            });

            return v;
        }

        private class ViewHolder {
            NetworkImageView imgItem;
            TextView lblItem;
            ProgressBar progressBar;
        }
    }
}
