/*
 * Shows one product category's products as a paged list that loads more as the user scrolls, with
 * a search button in the header and an optional cart view. onCreate resolves the category from the
 * intent extras, either a parcelled ProductCategory or the JSON in layout_param, builds the views
 * through _outletObject, then starts loading. On a VERSION_5 or later shop, a category with no
 * name is first fetched through getCategoryInformation. getData requests the page at currentPage
 * and appends it to the adapter, and onScroll calls it again once the last row is visible.
 * getData's callback and onScroll share currentPage, loadingMore and loadedAllData so that only
 * one request is in flight and loading stops after a short page.
 */
package com.garronia.module.product_feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garronia.adapter.ProductFeed2Adapter;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Product;
import com.garronia.model.ProductCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.view.CartView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFeed02Activity extends AbstractActivity implements AbsListView.OnScrollListener{

    private ListView mListView;
    private ProductFeed2Adapter mAdapter;

    private ProductCategory mCategory;

    /**
     * Index of the next page to request. It advances only after a full page arrives, so a failed
     * or repeated request asks for the same page again.
     */
    private int currentPage = 0;
    /**
     * Starts true so onScroll cannot start a load before the first getData. getData sets it again
     * and only a successful response clears it, so after an error scroll loading stays off until a
     * later request succeeds.
     */
    private boolean loadingMore = true;
    private boolean loadedAllData = false;

    private CartView cartView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_feed1);

        // When forceStartSplashscreen is set, none of the setup or loading below runs.
        if(!forceStartSplashscreen) {

            Bundle data = getIntent().getExtras();
            mCategory = data.getParcelable("category");
            layout_code = data.getString("layout_code");
            // Without a parcelled category, one is built from layout_param. Shops below VERSION_4
            // name it by numeric id and later ones by uuid. A JSON error is only printed, and
            // loading goes on with the new, empty category.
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

            // Runs after mCategory is resolved because it hands mCategory to the adapter.
            _outletObject();

            if (myApplication.shop.enable_cart == 1) {
                cartView = new CartView(this);
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.rootLayout);
                viewGroup.addView(cartView);
            }

            // Only VERSION_5 or later shops look up a missing name first. Older shops with an
            // unnamed category go straight to getData.
            if ((mCategory != null && (mCategory.name == null || mCategory.name.equals(""))) && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
                getCategoryInformation();
            } else if (mCategory != null) {
                getData();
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

            // An unnamed category sends no impression here. After getCategoryInformation succeeds,
            // its callback sends one instead.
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

                    // The fetched category, when there is one, replaces the placeholder whose uuid
                    // was used for the lookup.
                    if (category != null) mCategory = category;

                    if (mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
                        sendPageImpressionWithScreenName("Product Category - " + mCategory.name);
                    }

                    getData();
                } else {
                    // On error only the alert is shown and no products are requested.
                    simpleAlert("Not found a product category!", error.detail);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // mAdapter is null only if _outletObject never ran, which happens when
        // forceStartSplashscreen skipped setup.
        if(mAdapter != null)
            mAdapter.clearCache();
        super.onDestroy();
    }

    @Override
    public void refresh(View v){
        // This does not reset currentPage, so after an error it retries the page that failed.
        getData();
    }

    /**
     * Old shops are queried with the numeric id as a string and newer ones with the uuid, matching
     * how onCreate filled the category.
     */
    private void getData() {
        loadingMore = true;

        String uuid = mCategory.uuid;
        if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4)
            uuid = String.valueOf(mCategory.id);

        Product.get(this, uuid, currentPage, new Product.OnResponseListener() {
            @Override
            public void onGetListener(List<Product> aProduct, ServerResponse error) {
                if(error == null) {
                    normalState();
                    // A page of exactly PER_PAGE items moves currentPage from 0 to 1 and keeps
                    // scroll loading on. A shorter page, including an empty one, sets
                    // loadedAllData and leaves currentPage unchanged.
                    if(aProduct.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    mAdapter.addAllItems(aProduct);
                    loadingMore = false;
                } else {
                    // The shop-closed code gets its own handler, and any other error gets a retry
                    // prompt. Either way loadingMore stays true.
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE))
                        errorShopClose(error.detail);
                    else
                        errorRetry(getString(R.string.error), error.detail);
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
                Intent intent = new Intent(ProductFeed02Activity.this, ProductSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        _installSearchButton();

        mListView = (ListView) findViewById(R.id.listView);
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        mAdapter = new ProductFeed2Adapter(this, mCategory);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Product product = mAdapter.getItem(position);
                // The detail screen class is named from layout_code, so "Abc" opens
                // com.garronia.module.product_feed.AbcActivity. startActivity throws
                // ActivityNotFoundException if no such activity is declared.
                Intent i = new Intent().setClassName(view.getContext(), "com.garronia.module.product_feed." + layout_code + "Activity");
                i.putExtra("product", product);
                startActivity(i);
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        //no op
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        // Example: firstVisibleItem 10 and visibleItemCount 5 give lastInScreen 15. With
        // totalItemCount 15 the last row is showing, so the next page is requested. The zero check
        // skips the callback made while the list is still empty.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if((lastInScreen != 0)
                && (!loadedAllData)
                && (lastInScreen == totalItemCount)
                && (!loadingMore)
                && !networkFailed)
            getData();
    }

}
