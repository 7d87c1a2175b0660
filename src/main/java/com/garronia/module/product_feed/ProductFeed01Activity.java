/*
 * Lists a category's products page by page, loading the next page when the last row scrolls into
 * view. The category either arrives as a parcelable or is built from the JSON layout_param, keyed
 * by numeric id for shops below version 4 and by uuid from version 4 on. For a version 5 shop with
 * an unnamed category, its details are fetched first and the products are requested afterwards.
 * getData and onScroll share currentPage, loadingMore and loadedAllData to avoid overlapping
 * requests and to stop after a short page, and tapping a row opens a detail screen whose class
 * name is built from layout_code.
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

import com.garronia.adapter.ProductFeed1Adapter;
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

public class ProductFeed01Activity extends AbstractActivity implements AbsListView.OnScrollListener {
	private ProductCategory mCategory;
	private ListView mListView;
	private ProductFeed1Adapter mAdapter;
	
	private int currentPage=0;
	/**
	 * loadingMore starts as true so that onScroll cannot request anything before the first getData
	 * call finishes.
	 */
	private boolean loadingMore=true,loadedAllData = false;
	private CartView cartView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_feed1);
		if(forceStartSplashscreen) return;
		Bundle data = getIntent().getExtras();
		// layout_code is used later to build the class name of the detail screen.
		layout_code = data.getString("layout_code");
		mCategory = data.getParcelable("category");
		if(mCategory==null){
			setTitleApplication(data.getString("layout_name"));
			String param = data.getString("layout_param");
			mCategory = new ProductCategory();
			try {
				JSONObject paramObj = new JSONObject(param);
				if(myApplication.shop.version<MyApplication.VersionCode.VERSION_4)mCategory.id = paramObj.getInt("category");
				else mCategory.uuid = paramObj.getString("category");
			} catch (JSONException e) {
				// A bad param leaves the new category without an id or uuid read from the JSON,
				// and loading still goes ahead with it.
				e.printStackTrace();
			}
		}else setTitleApplication(mCategory.name);
		
		_outletObject();
		if(myApplication.shop.enable_cart==1){
			cartView = new CartView(this);
			ViewGroup mainLayout = (ViewGroup)findViewById(R.id.rootLayout);
			mainLayout.addView(cartView);
		}
		// Only version 5 shops fetch the details of an unnamed category; every other case loads
		// products at once.
		if(mCategory!=null&&(mCategory.name==null||mCategory.name.equals(""))&&myApplication.shop.version>=MyApplication.VersionCode.VERSION_5){
			getCategoryInformation();
		}else{
			if(mCategory!=null)getData();
			else finish();
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		if(forceStartSplashscreen) return;
		if(cartView!=null)cartView.updateView();
		if(mCategory!=null&&mCategory.name!=null&&!mCategory.name.equals(""))sendPageImpressionWithScreenName("Product Category - "+mCategory.name);
	}
	private void getCategoryInformation(){
		ProductCategory.getByID(this, mCategory.uuid, new ProductCategory.OnResponseGetInfoListener() {
			public void onGetListener(ProductCategory category, ServerResponse error) {
				if(error==null){
					// A null category keeps the existing one, so getData still has its id or uuid.
					if (category != null) mCategory = category;
					if(mCategory!=null&&mCategory.name!=null&&!mCategory.name.equals(""))sendPageImpressionWithScreenName("Product Category - "+mCategory.name);
					getData();
				}else simpleAlert("Not found a product category!", error.detail);
			}
		});
	}
	@Override
	public void onDestroy() {
		if(mAdapter!=null)mAdapter.clearCache();
		super.onDestroy();
	}
	@Override
	public void refresh(View v){
		// Requests currentPage again and appends the result; the adapter is not cleared first.
		getData();
	}
	private void getData(){
		// Set before the request so that scrolling during it does not start a second request.
		loadingMore = true;
		String categoryID = mCategory.uuid;
		// Older shops send the numeric id as a string.
		if(myApplication.shop.version<MyApplication.VersionCode.VERSION_4)categoryID = String.valueOf(mCategory.id);
		Product.get(this, categoryID, currentPage,  new Product.OnResponseListener() {
			public void onGetListener(List<Product> aProduct, ServerResponse error) {
				if(error==null){
					normalState();
					// A page shorter than PER_PAGE ends paging. For example, with PER_PAGE 20, a
					// full page of 20 advances currentPage and a page of 7 stops. On error
					// loadingMore stays true, so scrolling starts no request until getData runs
					// again.
					if(aProduct.size()<MyApplication.PER_PAGE)loadedAllData = true;
					else{
						loadedAllData = false;
						currentPage++;
					}
					mAdapter.addAllItems(aProduct);
					loadingMore = false;
				}else{
					if(error.code.equals(myApplication.SHOP_CLOSE_CODE))errorShopClose(error.detail);
					else errorRetry(getString(R.string.error), error.detail);
				}
			}
		});
	}
	private void _installSearchButton(){
		/* Search button */
		RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.headerLayout);
		
		// Adds a search button at the right of the header, tinted with navColor, which opens
		// ProductSearchActivity.
		ImageButton imgSearch = new ImageButton(this);
		imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
		headerLayout.addView(imgSearch);
		imgSearch.setColorFilter(myApplication.navColor);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int)getResources().getDimension(R.dimen.actionbar_item_width),(int)getResources().getDimension(R.dimen.actionbar_height));
		layoutParams.setMargins(1, 0, 0, 0);
		imgSearch.setPadding(5, 5, 5, 5);
		imgSearch.setImageResource(R.drawable.action_search);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imgSearch.setLayoutParams(layoutParams);
		imgSearch.setOnClickListener(new View.OnClickListener()
		 {
		    public void onClick(View v)
		    {
		    	Intent intent = new Intent(ProductFeed01Activity.this,ProductSearchActivity.class);
		    	startActivity(intent);	
		    }
		});
	}
	@Override
	protected void _outletObject(){
		super._outletObject();
		_installSearchButton();
		mListView = (ListView)findViewById(R.id.listView);
		// networkFailed, which onScroll checks, goes with this inherited layout.
		mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
		mAdapter = new ProductFeed1Adapter(this,mCategory);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
	
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> adapterView,View view,int position,long id){
				Product product = mAdapter.getItem(position);
				// Resolves a class by name at runtime, e.g. layout_code "ProductDetail01" gives
				// com.garronia.module.product_feed.ProductDetail01Activity; it must exist in this
				// package.
				Intent i = new Intent().setClassName(view.getContext(), "com.garronia.module.product_feed."+layout_code+"Activity");
				i.putExtra("product", product);
				startActivity(i);
			}
		});
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// load the next page once the last row is on screen
		int lastInScreen = firstVisibleItem + visibleItemCount;
		// Example: first 15, visible 5 and total 20 give 20 == 20, so a page is requested. The
		// check that lastInScreen is not 0 skips the empty list before any rows exist.
		if((lastInScreen!=0)&&!loadedAllData&&(lastInScreen==totalItemCount)){
			if(loadingMore||networkFailed)return;
			getData();
		}
	}
	
}
