/*
 * Shows a grid of product categories and opens the next screen for the one tapped. onCreate reads
 * layout_code, layout_name and layout_param from the intent extras. It then builds the header
 * button, grid and adapter in _outletObject before refresh loads the data. refresh parses the
 * category IDs and asks ProductCategory for them or for every category. Its listener replaces
 * mCategories, which the inner adapter reads for its count and items. A tap starts the activity
 * named by the first entry of layout_code and passes on the rest of the chain with the chosen
 * category.
 */
package com.garronia.module.product_category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ProductCategory;
import com.garronia.model.ServerResponse;
import com.garronia.module.product_feed.ProductSearchActivity;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of product categories: those whose IDs come from layout_param, or every category of the
 * shop when the parameter is "0". Tapping one opens the product feed named first in layout_code.
 */
public class ProductCategory01Activity extends AbstractActivity {

    /* Create variable object */
    private List<ProductCategory> mCategories = new ArrayList<>();
    /**
     * Created in _outletObject; the response listener calls notifyDataSetChanged on it, so refresh
     * must not run before _outletObject.
     */
    private ProductCategoryAdapter mAdapter;
    /**
     * JSON text from the intent; refresh parses its category key again on every call.
     */
    private String layout_param;

    /* Create Outlet */
    private GridView mGridView;

    /* Activity override method */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category_01);

        // layout_code and layout_name are inherited fields, read before the splash check so they
        // are set either way.
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");
        layout_param = getIntent().getExtras().getString("layout_param");

        // When forceStartSplashscreen is true no views are built and nothing is loaded, so
        // mAdapter stays null.
        if(!forceStartSplashscreen){
            _outletObject();
            setTitleApplication(layout_name);
            refresh(null);
        }
    }

    @Override
    public void onDestroy() {
        // mAdapter is null when onCreate skipped _outletObject for the splash screen.
        if(mAdapter != null){
            mAdapter.clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void refresh(View v){
        String[] ids;
        try {
            // {"category":"3,7"} gives ids ["3","7"]; the menus open this screen for a single
            // category only when it is "0", which stands for all categories.
            ids = new JSONObject(layout_param).getString("category").split(",");
        } catch (JSONException e) {
            // A missing or malformed parameter leaves no IDs, so getByIDs is called with an empty
            // array rather than loading every category.
            ids = new String[] {};
            e.printStackTrace();
        }

        ProductCategory.OnResponseListener listener = new ProductCategory.OnResponseListener() {
            @Override
            public void onGetListener(List<ProductCategory> aCategories, ServerResponse error) {
                if( error == null ){
                    normalState();
                    // A new list each time, so a refresh does not show the categories twice.
                    mCategories = aCategories;
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE)){
                        errorShopClose(error.detail);
                    }
                    else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        };

        // Only a list of exactly "0" means all: "0,5" goes to getByIDs as the two IDs "0" and "5".
        if(ids.length == 1 && ids[0].equals("0")){
            ProductCategory.get(this, listener);
        }
        else {
            ProductCategory.getByIDs(this, ids, listener);
        }
    }

    /* outlet object method */

    private void _installSearchButton(){
        // The base _outletObject runs first, so the header already exists when the button is added
        // to it.
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.headerLayout);
        ImageButton imgSearch = new ImageButton(this);
        imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
        headerLayout.addView(imgSearch);

        imgSearch.setColorFilter(myApplication.navColor);

        // Width and height are the action bar dimensions in pixels, truncated to int.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.actionbar_item_width), (int) getResources().getDimension(R.dimen.actionbar_height));
        layoutParams.setMargins(1, 0, 0, 0);
        imgSearch.setPadding(5,5,5,5);
        imgSearch.setImageResource(R.drawable.action_search);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgSearch.setLayoutParams(layoutParams);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProductCategory01Activity.this, ProductSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void _outletObject(){
        super._outletObject();
        _installSearchButton();

        // Points the inherited mNetworkFailedLayout at this layout's failure view.
        mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
        mGridView = (GridView)findViewById(R.id.gridView);
        mAdapter = new ProductCategoryAdapter(this);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // "ProductFeed01,Detail01" opens ProductFeed01Activity with layout_code "Detail01".
                String[] splitCodes = layout_code.split(",");
                // Joins entries 1 to n-1 again with commas: "A,B,C" passes on "B,C", and a single
                // entry "A" passes on an empty code.
                String nextLayoutCode = "";
                for(int i = 1, max = splitCodes.length; i < max; i ++  ){
                    if(!nextLayoutCode.equals("")){
                        nextLayoutCode += ",";
                    }
                    nextLayoutCode = nextLayoutCode + splitCodes[i];
                }

                // The target activity is looked up by class name only at tap time, from the first
                // entry plus "Activity".
                Intent i = new Intent().setClassName(view.getContext(), ApplicationInstance.getClassPackage(splitCodes[0] + "Activity"));
                i.putExtra("layout_code", nextLayoutCode);
                // The ProductCategory object itself travels in the extra for the next screen to
                // use.
                i.putExtra("category", mAdapter.getItem(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Sent on every resume, so coming back from a feed counts as a new impression.
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    /* Adapter Class */
    private class ProductCategoryAdapter extends BaseAdapter {
        /**
         * The application's shared Volley loader, so all cells go through one image cache.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();

        private LayoutInflater mInflater;
        private Typeface tfBold;

        public ProductCategoryAdapter(Context ctx){
            this.mInflater = LayoutInflater.from(ctx);
            // Loaded once per adapter from the app's assets and applied to every newly inflated
            // label.
            this.tfBold = Typeface.createFromAsset(ProductCategory01Activity.this.getAssets(), "NotoSansThai-Bold.ttf");
        }

        @Override
        public int getCount(){
            // Reads the activity's current list, so after refresh swaps mCategories a
            // notifyDataSetChanged is enough.
            return ProductCategory01Activity.this.mCategories.size();
        }

        @Override
        public ProductCategory getItem(int position){
            return ProductCategory01Activity.this.mCategories.get(position);
        }

        @Override
        public long getItemId(int position){
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            ViewHolder holder;
            // The grid recycles cells: screen-dependent setup runs once per inflation here, while
            // per-position data below is set on every bind.
            if( v == null ){
                v = mInflater.inflate(R.layout.element_item_grid, parent, false);

                holder = new ViewHolder();
                holder.imgItem = (NetworkImageView)v.findViewById(R.id.imgItem);
                holder.lblItem = (TextView)v.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
                // The shared cell layout's progress bar is never shown on this screen.
                holder.progressBar.setVisibility(View.GONE);

                holder.lblItem.setTypeface(this.tfBold);

                // Two thirds of half the screen width less 20, as the grid's other cells.
                float halfWidth = ScreenDeviceHelper.width(ProductCategory01Activity.this) / 2f - 20f;
                ViewGroup.LayoutParams params = holder.imgItem.getLayoutParams();
                // On a 1080-pixel-wide screen: 1080 / 2 - 20 = 520, and 520 / 1.5 gives a height
                // of 346 after truncation.
                params.height = (int)(halfWidth / 1.5f);
                holder.imgItem.setLayoutParams(params);

                v.setTag(holder);
            }
            else {
                holder = (ViewHolder)v.getTag();
            }

            ProductCategory category = this.getItem(position);

            // fit_image 1 shows the whole picture letterboxed; any other value fills the cell and
            // crops.
            if( category.fit_image == 1 ){
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblItem.setText(category.name);
            holder.lblItem.setTextColor(myApplication.contentTopicColor);

            // Both branches set an image on every bind, so a recycled cell never keeps the
            // previous category's picture.
            if( category.image != null ){
                holder.imgItem.setImageUrl(category.image.mediumURL, mImageLoader);
            }
            else {
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            return v;
        }

        public void clearCache(){
        }

        /**
         * Stored in the cell's tag so findViewById runs only when a cell is first inflated.
         */
        private class ViewHolder {
            NetworkImageView imgItem;
            TextView lblItem;
            ProgressBar progressBar;
        }
    }

}
