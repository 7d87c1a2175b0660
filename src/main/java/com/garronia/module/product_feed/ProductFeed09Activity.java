/*
 * Shows the products of one category as a list that loads more as the user scrolls. onCreate reads
 * the category from the intent extras, either as a parcel or as a JSON layout parameter. On shops
 * of VERSION_5 or later, when the category has no name, getCategoryInformation fetches the full
 * record before the first page is requested. Each getData call appends one page to mProducts,
 * which the adapter reads directly. onScroll asks for the next page when the last row is visible,
 * gated by the loadingMore and loadedAllData flags. Tapping a row starts an activity whose class
 * name is built from layout_code.
 */
package com.garronia.module.product_feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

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

public class ProductFeed09Activity  extends AbstractActivity implements AbsListView.OnScrollListener {

    private ProductCategory mCategory;
    private ListView mListView;
    private ProductAdapter mAdapter;
    /**
     * Page number sent with the next request. It only advances after a full page arrives.
     */
    private int currentPage = 0;
    private List<Product> mProducts = new ArrayList<Product>();
    /**
     * Starts true so scroll callbacks can't start a load before onCreate makes the first request.
     * Only a successful response clears it, so after an error scrolling fetches nothing more until
     * getData runs again.
     */
    private boolean loadingMore = true;
    /**
     * Set once a page comes back shorter than PER_PAGE; after that onScroll stops asking for
     * pages.
     */
    private boolean loadedAllData = false;
    private CartView cartView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        // When the base class demands the splash screen, all setup is skipped; onResume checks the
        // same flag.
        if(forceStartSplashscreen) return;

        Bundle data = getIntent().getExtras();
        // The parcel is absent when the screen is opened from a layout entry; the category then
        // comes from layout_param below.
        mCategory = data.getParcelable("category");
        layout_code = data.getString("layout_code");

        // Without a parcel, the "category" key of layout_param is read as an int id for shops
        // below VERSION_4 and as a uuid string otherwise. Bad JSON is only logged and leaves a
        // category with neither value set.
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

        // Must run before any loading, because getData's callback uses mAdapter, which is created
        // here.
        _outletObject();

        // for cart view if
        if(myApplication.shop.enable_cart == 1) {
            cartView = new CartView(this);
            // find rootLayout
            ViewGroup rootLayout = (ViewGroup) findViewById(R.id.rootLayout);
            // add cartview
            rootLayout.addView(cartView);
        }

        // A category with no name on a VERSION_5+ shop is fetched first, and its callback loads
        // the first page. In every other case the first page is loaded at once.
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

        // Updates the cart view each time the activity resumes.
        if(cartView != null) cartView.updateView();

        // The impression is sent only when the name is known. A name fetched later is reported
        // from getCategoryInformation instead.
        if(mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
            sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
        }

    }

    /**
     * Looks the category up by uuid. On success it keeps the returned item if it is non-null,
     * sends the impression and loads the first page. On error it only shows an alert, so no
     * products are loaded.
     */
    private void getCategoryInformation() {
        final ProductFeed09Activity refAct =  this;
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

    @Override
    public void refresh(View view) {
        getData();
    }

    private void getData() {
        loadingMore = true;
        // Shops below VERSION_4 identify categories by numeric id, so the id is sent as a string
        // in place of the uuid.
        String categoryUUID = mCategory.uuid;

        if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
            categoryUUID = String.valueOf(mCategory.id);
        }

        Product.get(this,  categoryUUID, currentPage, new Product.OnResponseListener() {
            @Override
            public void onGetListener(List<Product> aProduct, ServerResponse aError) {
                if(aError == null) {
                    normalState();

                    // With a page size of 20, a reply of 20 items moves on to the next page, while
                    // 7 items ends paging. If the data ends exactly on a full page, one more
                    // request is made and returns fewer items.
                    if(aProduct.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    }
                    else {
                        loadedAllData = false;
                        currentPage++;
                    }


                    mProducts.addAll(aProduct);
                    mAdapter.notifyDataSetChanged();
                    // Cleared only after the rows are appended, so the next scroll to the bottom
                    // can request the following page.
                    loadingMore = false;
                }
                else {
                    // A shop-closed code gets its own screen; any other error goes to the retry
                    // path.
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

    /**
     * Adds a search button, tinted with navColor, to the right of headerLayout, vertically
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
                Intent i = new Intent(ProductFeed09Activity.this, ProductSearchActivity.class);
                startActivity(i);
            }
        });
    }
    @Override
    protected void _outletObject() {
        super._outletObject();
        _installSearchButton();


        mListView = (ListView) findViewById(R.id.listView);
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        // init adapter
        mAdapter = new ProductAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product aProduct = mAdapter.getItem(position);
                // The target activity is chosen by name: a layout_code of "ABC" opens
                // com.garronia.module.product_feed.ABCActivity, which gets the tapped product
                // under "product".
                Intent i = new Intent().setClassName(view.getContext(), "com.garronia.module.product_feed." + layout_code + "Activity");
                i.putExtra("product", aProduct);
                startActivity(i);
            }
        });
    }

    // listView adapter
    private class ProductAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Image loader taken from the application instance.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();
        private Typeface tfBold;
        private Typeface tfNormal;

        public ProductAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(mContext);
            // Both typefaces are loaded from assets once per adapter and applied only when a row
            // is first created.
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal =  Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        public void clearCache() {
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
            // Every row reports id 0; the click handler looks items up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View vi = convertView;
            ViewHolder holder;

            // if convertView is null, init it!
            if (vi == null) {
                // A new row: its child views are looked up once and kept in a holder that is
                // attached as the tag below.
                vi = mInflater.inflate(R.layout.cell_list_layout, viewGroup, false);

                holder = new ViewHolder();

                holder.lblName = (TextView) vi.findViewById(R.id.lblName);
                holder.imgItem = (NetworkImageView) vi.findViewById(R.id.imgItem);
                holder.lblDetail = (TextView) vi.findViewById(R.id.lblDetail);
                holder.progressBar = (ProgressBar) vi.findViewById(R.id.progressBar);


                // set font
                holder.lblName.setTypeface(tfBold);
                holder.lblDetail.setTypeface(tfNormal);

                // adjust image ratio
                ViewGroup.LayoutParams imageLayoutParam = holder.imgItem.getLayoutParams();
                // Keeps a 3:2 image: a layout width of 300 gives a height of 200.
                imageLayoutParam.height = (int) (imageLayoutParam.width / 1.5f);
                holder.imgItem.setLayoutParams(imageLayoutParam);
            }
            else {
                // A recycled row reuses the holder attached by setTag at the end of an earlier
                // call.
                holder = (ViewHolder) vi.getTag();
            }

            Product aProduct = mProducts.get(position);
            // set fit mode
            if(aProduct.fit_image == 1) {
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblName.setText(aProduct.name);

            //  ตัด detail ให้เหลือแค่นี้
            int MAX_DETAIL_LENGTH = 150;

            // HTML is stripped before the length check, so tags don't count toward the limit.
            String detail = StringHelper.stripHTML(aProduct.detail);

            // A text of 150 characters or more is cut to 150 and gets "...", so a 200-character
            // text becomes 153 characters, and exactly 150 also gains the ellipsis.
            if(detail.length() >= MAX_DETAIL_LENGTH) {
                detail = String.format("%s...", detail.substring(0, MAX_DETAIL_LENGTH));
            }
            Log.i("PRODUCT_INFO", "DETAIL: " + detail);
            holder.lblDetail.setText(detail);


            // custom style
            holder.lblName.setTextColor(myApplication.contentTopicColor);
            holder.lblDetail.setTextColor(myApplication.contentDetailColor);


            // progressbar
            holder.progressBar.setVisibility(View.GONE);
            // url image
            if(aProduct.image != null) {
                holder.imgItem.setImageUrl(aProduct.image.mediumURL, mImageLoader);
            }
            else {
                // Clearing the URL first keeps a recycled row's earlier request from replacing the
                // placeholder image.
                holder.imgItem.setImageUrl(null, mImageLoader);
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            // The tag is set again on every bind, for new and recycled rows alike.
            vi.setTag(holder);

            return vi;
        }

        private class ViewHolder {
            public NetworkImageView  imgItem;
            public TextView lblName;
            public TextView lblDetail;
            public ProgressBar progressBar;

        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end of the list is reached when first visible plus visible count equals the total.
        // For example, 12 + 8 with 20 items loads the next page, unless a load is running, all
        // data is in or the network has failed. A sum of 0 skips layout passes over an empty list.
        int visibleLast  = firstVisibleItem + visibleItemCount;
        if(visibleLast != 0 && !loadedAllData && visibleLast == totalItemCount && !loadingMore && !networkFailed) {
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }
}
