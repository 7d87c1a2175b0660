/*
 * Shows the products of one category as a grid that loads more as the user scrolls. The category
 * comes from the intent extras, as a parcel or from the JSON layout parameter. When the name is
 * missing on a VERSION_5+ shop, it is fetched before the first page. getData appends each page to
 * mProducts, which the adapter reads directly. onScroll requests the next page when the last cell
 * is visible, gated by loadingMore and loadedAllData. Tapping a cell opens the activity named by
 * layout_code with the product. Cell images take their height from half the width reported by
 * ScreenDeviceHelper.
 */
package com.garronia.module.product_feed;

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
import android.widget.GridView;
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

public class ProductFeed10Activity extends AbstractActivity implements AbsListView.OnScrollListener {

    private ProductCategory mCategory;
    /**
     * Page number for the next request. It advances only after a full page arrives.
     */
    private int currentPage = 0;
    private List<Product> mProducts = new ArrayList<Product>();
    private GridView mGridView;
    /**
     * Starts true so no scroll-triggered load begins before onCreate's first request. Only a
     * successful response clears it, so after an error scrolling loads nothing until getData is
     * called again.
     */
    private boolean loadingMore = true;
    /**
     * Set once a short page arrives; onScroll then stops requesting pages.
     */
    private boolean loadedAllData = false;
    private ProductFeed10Adapter mAdapter;
    private CartView cartView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category_01);

        // Setup is skipped when the base class requires the splash screen; onResume checks the
        // same flag.
        if(forceStartSplashscreen) return;


        Bundle data = getIntent().getExtras();
        mCategory = data.getParcelable("category");
        layout_code = data.getString("layout_code");

        // Without a parcelled category, layout_param's "category" key is read as an int id below
        // VERSION_4 or as a uuid string otherwise. A JSON error is only logged and leaves both
        // unset.
        if(mCategory == null) {
            this.setTitleApplication(data.getString("layout_name"));
            String param = data.getString("layout_param");
            mCategory = new ProductCategory();
            try {
                JSONObject paramObj = new JSONObject(param);
                // for old version
                if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                    mCategory.id = paramObj.getInt("category");
                }
                else {
                    mCategory.uuid = paramObj.getString("category");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else setTitleApplication(mCategory.name);

        // Creates mAdapter, which the load callbacks need, so it must run before the first
        // request.
        _outletObject();

        // for cart view if
        if(myApplication.shop.enable_cart == 1) {
            cartView = new CartView(this);
            // find rootLayout
            ViewGroup rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
            // add cartview
            rootLayout.addView(cartView);
        }


        // load data if it nil
        if(mCategory != null && ((mCategory.name == null) || mCategory.name.equals(""))  && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5 ) {
            getCategoryInformation();
        }
        else {
            if(mCategory != null ) {
                refresh(null);
            }
            else {
                finish();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if(forceStartSplashscreen) return;

        if(cartView != null) cartView.updateView();

        // The impression is sent only for a known name; a fetched name is reported from
        // getCategoryInformation.
        if(mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
            sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
        }

    }

    /**
     * Fetches the category by uuid. On success it keeps a non-null result, sends the impression
     * and loads the first page. On error it shows an alert and loads nothing.
     */
    private void getCategoryInformation() {
        final ProductFeed10Activity refAct =  this;
        ProductCategory.getByID(this, mCategory.uuid, new ProductCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(ProductCategory aItem, ServerResponse aError) {
                if(aError == null) {
                    if (aItem != null) refAct.mCategory = aItem;
                    if(refAct.mCategory != null && refAct.mCategory.name != null && !refAct.mCategory.name.equals("")) {
                        sendPageImpressionWithScreenName("Product Category - " + refAct.mCategory.name);
                    }
                    refAct.refresh(null);
                }
                else {
                    refAct.simpleAlert("Not found a product category!", aError.detail);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if(mAdapter != null) mAdapter.clearCache();
        super.onDestroy();
    }

    private void getData() {

        loadingMore = true;



        String categoryUUID = mCategory.uuid;

        // Shops below VERSION_4 send the numeric id as a string in place of the uuid.
        if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
            categoryUUID = String.valueOf(mCategory.id);
        }
        Product.get(ProductFeed10Activity.this, categoryUUID, currentPage, new Product.OnResponseListener() {
            @Override
            public void onGetListener(List<Product> aProduct, ServerResponse aError) {
                if(aError == null) {
                    normalState();

                    // A page shorter than PER_PAGE ends paging; a full page advances currentPage.
                    // With a page size of 20, 20 items move on and 5 items stop. Data ending on a
                    // full page costs one more, shorter request.
                    if(aProduct.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    }
                    else {
                        loadedAllData = false;
                        currentPage++;
                    }
                    mProducts.addAll(aProduct);
                    mAdapter.notifyDataSetChanged(); // refresh data
                    // Cleared only after appending, which lets the next scroll to the end load
                    // another page.
                    loadingMore = false;
                }
                else {


                    // A shop-closed code shows its own screen; other errors go to the retry path.
                    if(aError.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(aError.detail);
                    }
                    else {
                        errorRetry(getString(R.string.error), aError.detail);
                    }

                }
            }
        });
    }

    @Override
    public void refresh(View view) {
        // Appends the current page without resetting mProducts or currentPage.
        getData();
    }

    /**
     * Puts a search button, tinted with navColor, on the right of headerLayout, vertically
     * centred. It opens ProductSearchActivity.
     */
    private void _installSearchButton() {
        // add search button
        RelativeLayout toolbar = (RelativeLayout)findViewById(R.id.headerLayout);
        ImageButton imgSearch = new ImageButton(this);
        imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
        toolbar.addView(imgSearch);
        imgSearch.setColorFilter(myApplication.navColor);


        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.actionbar_item_width), (int)  getResources().getDimension(R.dimen.actionbar_height));
        rllp.setMargins(1, 0, 0, 0);
        imgSearch.setPadding(5, 5, 5, 5);

        imgSearch.setImageResource(R.drawable.action_search);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllp.addRule(RelativeLayout.CENTER_VERTICAL);

        imgSearch.setLayoutParams(rllp);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProductFeed10Activity.this, ProductSearchActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        _installSearchButton();
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mGridView = (GridView) findViewById(R.id.gridView);

        // init adapter
        mAdapter = new ProductFeed10Adapter(this);
        mGridView.setAdapter(mAdapter);


        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product aProduct = mAdapter.getItem(position);
                // With a layout_code of "ABC", this opens
                // com.garronia.module.product_feed.ABCActivity, and the product travels as
                // "product".
                Intent i = new Intent().setClassName(view.getContext(), "com.garronia.module.product_feed." + layout_code + "Activity");

                i.putExtra("product", aProduct);
                startActivity(i);
            }
        });

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when first visible plus visible count reaches the total. For
        // example, 10 + 6 with 16 items loads, if no load is running, data remains and the network
        // hasn't failed. A sum of 0 ignores an empty grid.
        int visibleLast  = firstVisibleItem + visibleItemCount;
        if(visibleLast != 0 && !loadedAllData && visibleLast == totalItemCount && !loadingMore && !networkFailed) {
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }


    private class ProductFeed10Adapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Image loader taken from the application instance.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();
        private Typeface tfBold;

        public ProductFeed10Adapter(Context ctx) {
            this.mInflater = LayoutInflater.from(ctx);
            // Replaces the activity's mProducts with a new empty list. That is harmless here only
            // because the adapter is built in _outletObject before any page loads. Building it
            // again later would drop the loaded products while currentPage keeps its value.
            mProducts = new ArrayList<Product>();
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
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
            // Every item reports id 0; clicks look products up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            ViewHolder viewHolder;


            if(vi == null) {
                // A new cell: its children are found once, then kept in a holder attached as the
                // tag.
                vi = mInflater.inflate(R.layout.element_item_grid, parent, false);

                // create viewHolder
                viewHolder = new ViewHolder();
                viewHolder.imgItem = (NetworkImageView) vi.findViewById(R.id.imgItem);
                viewHolder.lblItem = (TextView) vi.findViewById(R.id.lblItem);
                viewHolder.progressBar = (ProgressBar) vi.findViewById(R.id.progressBar);

                // The progress bar is hidden once, when the cell is created.
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.lblItem.setTypeface(tfBold);


                // Sizes the image from half the reported width minus 20, at a 3:2 ratio. A width
                // of 1080 gives 520, so the height is 346.
                float imageWidth = (ScreenDeviceHelper.width(ProductFeed10Activity.this) / 2f) - 20f;
                ViewGroup.LayoutParams imageLayoutParam = viewHolder.imgItem.getLayoutParams();
                imageLayoutParam.height = (int) (imageWidth / 1.5f);
                viewHolder.imgItem.setLayoutParams(imageLayoutParam);

                // Unlike the list screen, the tag is set only when a cell is created; recycled
                // cells keep it.
                vi.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) vi.getTag();
            }


            // get product data
            Product aProduct = this.getItem(position);
            // fit_image 1 fits the whole image in the view; any other value crops it to fill.
            if(aProduct.fit_image == 1) {
                viewHolder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {
                viewHolder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            viewHolder.lblItem.setText(aProduct.name);
            viewHolder.lblItem.setTextColor(myApplication.contentTopicColor);
            if(aProduct.image != null) {
                viewHolder.imgItem.setImageUrl(aProduct.image.mediumURL, mImageLoader);
            }
            else {
                // Clearing the URL first keeps a recycled cell's earlier request from overwriting
                // the placeholder image.
                viewHolder.imgItem.setImageUrl(null, mImageLoader);
                viewHolder.imgItem.setImageResource(R.drawable.noimage_3column);
            }
            return vi;
        }

        public void clearCache() {
        }

        private class ViewHolder {
            /**
             * Child views cached per cell so recycled cells skip the findViewById lookups.
             */
            NetworkImageView  imgItem;
            TextView lblItem;
            ProgressBar progressBar;
        }

    }
}
