/*
 * Shows one product category's products in a three-column staggered grid. The first product spans
 * the full width with its HD image, and every later product fills one column with its medium
 * image. Setup is the same as the single-column feed: onCreate resolves the category from the
 * extras or from layout_param, builds the header search button, grid and optional cart view, then
 * loads, fetching a missing name first on VERSION_5 or later shops. Here refresh does the loading.
 * It appends each page to mProducts, the list the inner SGVAdapter reads. The grid's scroll
 * listener calls refresh again when the last item is visible, gated by currentPage, loadingMore
 * and loadedAllData.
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

public class ProductFeed04Activity extends AbstractActivity {

    /**
     * Next page to request. It advances only after a page of PER_PAGE items, so failed requests
     * retry the same page.
     */
    private int currentPage = 0;
    private StaggeredGridView mSGV;
    private ProductCategory mCategory;

    private SGVAdapter mAdapter;

    /**
     * Backing list for SGVAdapter. Only refresh's callback appends to it, and notifyDataSetChanged
     * follows each append.
     */
    private List<Product> mProducts = new ArrayList<>();
    /**
     * Starts true so the scroll listener cannot trigger a load before the first refresh. After an
     * error it stays true, which stops scroll loading.
     */
    private boolean loadingMore = true;
    private boolean loadedAllData = false;

    private CartView cartView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_column);

        // When forceStartSplashscreen is set, the views are not built and nothing is loaded.
        if(!forceStartSplashscreen) {

            Bundle data = getIntent().getExtras();
            layout_code = data.getString("layout_code");

            mCategory = data.getParcelable("category");

            // Shops below VERSION_4 give the category a numeric id in layout_param and later shops
            // give a uuid. A JSON error is printed and the empty category is still used.
            if (mCategory == null) {
                setTitleApplication(data.getString("layout_name"));
                String param = data.getString("layout_param");
                mCategory = new ProductCategory();
                try {
                    JSONObject paramObj = new JSONObject(param);

                    if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4)
                        mCategory.id = paramObj.getInt("category");
                    else
                        mCategory.uuid = paramObj.getString("category");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                setTitleApplication(mCategory.name);
            }

            // Must follow the category lookup above, because refresh and the grid it sets up are
            // used right after.
            _outletObject();

            if (myApplication.shop.enable_cart == 1) {
                cartView = new CartView(this);
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rootLayout);
                viewGroup.addView(cartView);
            }

            // Unnamed categories on VERSION_5 or later shops are fetched first so their name is
            // known. Older shops load products at once.
            if ((mCategory != null && (mCategory.name == null || mCategory.name.equals(""))) && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
                getCategoryInformation();
            } else if (mCategory != null) {
                refresh(null);
            } else {
                finish();
            }
        }
    }

    public void onResume() {
        super.onResume();
        if(!forceStartSplashscreen) {
            if (cartView != null) {
                cartView.updateView();
            }

            // Sends an impression only when the name is known. For fetched categories the
            // getCategoryInformation callback sends it.
            if (mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
                sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
            }
        }
    }

    private void getCategoryInformation() {
        ProductCategory.getByID(this, mCategory.uuid, new ProductCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(final ProductCategory category, final ServerResponse error) {
                if(error == null) {

                    // When the server returns no category, the placeholder keeps its uuid and
                    // products still load.
                    if (category != null) mCategory = category;

                    if (mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
                        sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
                    }

                    refresh(null);
                } else {
                    // On error no products are requested.
                    simpleAlert("Not found a product category!", error.detail);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refresh(View v){
        // Set before the request so scroll callbacks made while it is pending do not start a
        // second one.
        loadingMore = true;

        // The query key is the numeric id as a string on pre-VERSION_4 shops and the uuid
        // otherwise.
        String uuid = mCategory.uuid;
        if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4)
            uuid = String.valueOf(mCategory.id);

        Product.get(this, uuid, currentPage, new Product.OnResponseListener() {
            @Override
            public void onGetListener(List<Product> aProduct, ServerResponse error) {
                if(error == null) {
                    normalState();
                    // Example: a full page of PER_PAGE items moves currentPage from 0 to 1. A
                    // shorter page marks the category as fully loaded, and no further scroll loads
                    // happen.
                    if(aProduct.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    mProducts.addAll(aProduct);
                    mAdapter.notifyDataSetChanged();
                    loadingMore = false;
                } else {
                    // Only the shop-closed code is handled apart from other errors. Both paths
                    // leave loadingMore true.
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE))
                        errorShopClose(error.detail);
                    else
                        errorRetry(getString(R.string.error),error.detail);
                }
            }
        });
    }

    private void _installSearchButton() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);

        ImageButton imgSearch = new ImageButton(this);
        imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
        headerLayout.addView(imgSearch);
        imgSearch.setColorFilter(myApplication.navColor);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (getResources().getDimension(R.dimen.actionbar_item_width)), (int) (getResources().getDimension(R.dimen.actionbar_height)));
        layoutParams.setMargins(1, 0, 0, 0);
        imgSearch.setPadding(5, 5, 5, 5);
        imgSearch.setImageResource(R.drawable.action_search);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgSearch.setLayoutParams(layoutParams);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductFeed04Activity.this, ProductSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        _installSearchButton();

        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        mAdapter = new SGVAdapter(this);

        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        // Three columns, which is the span the first item takes in SGVAdapter.getView.
        mSGV.setColumnCount(3);
        mSGV.setAdapter(mAdapter);
        mSGV.setOnScrollListener(new StaggeredGridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ViewGroup viewGroup, int scrollState) {
                //no op
            }

            @Override
            public void onScroll(ViewGroup viewGroup, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 4 and visibleItemCount 6 give 10. When totalItemCount
                // is also 10 and no load is pending, the next page is requested. A zero total, as
                // before the first page, never triggers a load.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if((lastInScreen != 0)
                        && (!loadedAllData)
                        && (lastInScreen == totalItemCount)
                        && (!loadingMore)
                        && !networkFailed)
                    refresh(null);
            }
        });

    }

    /**
     * Adapter over the activity's mProducts list, which refresh fills. Position 0 uses a large
     * layout and a different image size from every other position.
     */
    private final class SGVAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Typeface tfNormal;
        /**
         * Image requests for all cells go through the application's shared Volley ImageLoader.
         */
        private ImageLoader mImageLoader =  MyApplication.getInstance().getImageLoader();

        public SGVAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            // The font is loaded from assets once per adapter and applied to each new cell's
            // label.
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

        @Override
        public int getItemViewType(int position) {
            // Gives position 0 its own view type, so a recycled convertView for position 0 is
            // always a large cell and for the rest always a small one. This keeps the span set at
            // inflation correct.
            return (position == 0) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // Layout params, span and typeface are set only when a cell is inflated. Recycled
            // cells keep them, which is safe because view types never mix large and small.
            if(v == null) {
                StaggeredGridView.LayoutParams lp;
                switch (position) {
                    case 0:
                        v = mInflater.inflate(R.layout.element_item_large, parent, false);
                        lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                        // The large cell spans all three columns of the grid.
                        lp.span = 3;
                        break;

                    default:
                        v = mInflater.inflate(R.layout.element_item_small, parent, false);
                        lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                        lp.span = 1;
                        break;

                }

                holder = new ViewHolder();
                holder.imgItem = (NetworkImageView) v.findViewById(R.id.imgItem);
                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
                // Hidden for every cell; nothing in this file shows it again.
                holder.progressBar.setVisibility(View.GONE);

                holder.lblItem.setTypeface(tfNormal);
                v.setLayoutParams(lp);
                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Padding repeats every three positions after the first: 1, 4, 7 get (1,1,0,0); 2, 5,
            // 8 get (1,1,1,0); 3, 6, 9 get (0,1,1,0). Position 0 uses (1,1,1,0).
            if(position == 0){
                v.setPadding(1,1,1,0);
            } else {
                if(position % 3==1){
                    v.setPadding(1,1,0,0);
                } else if(position % 3 ==2) {
                    v.setPadding(1,1,1,0);
                } else if(position % 3 == 0){
                    v.setPadding(0,1,1,0);
                }
            }

            Product product = getItem(position);

            // fit_image equal to 1 shows the whole image, and any other value crops it to fill the
            // cell.
            if(product.fit_image == 1) {
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.lblItem.setText(product.name);

            if(product.image != null) {
                if (position == 0) {
                    holder.imgItem.setImageUrl(product.image.hdURL, mImageLoader);
                } else {
                    holder.imgItem.setImageUrl(product.image.mediumURL, mImageLoader);
                }
            } else {
                // Clearing the URL first means a load still pending for the recycled cell's
                // earlier product does not replace the placeholder.
                holder.imgItem.setImageUrl(null, mImageLoader);
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

			/* Open the tapped product */
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is rebound on every getView and captures the position it was
                    // bound for, so a recycled cell opens its current product.
                    Product product = mAdapter.getItem(position);
                    // The class name is built from layout_code; for example, "Abc" opens
                    // com.garronia.module.product_feed.AbcActivity.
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
