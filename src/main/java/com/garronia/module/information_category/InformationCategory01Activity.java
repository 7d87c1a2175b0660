/*
 * Shows a grid of information categories and opens the next configured screen when a cell is
 * tapped. The category IDs come from the "category" field of the layout_param JSON extra. onCreate
 * reads the extras, then builds the views through _outletObject, which adds a header search button
 * and creates the adapter, then calls refresh. refresh fetches the categories by ID and appends
 * them to mCategories, which the adapter reads directly, so that list is state shared by the fetch
 * callback and the grid. A tap takes the first code off the comma-separated layout_code to choose
 * the next activity and passes the rest on.
 */
package com.garronia.module.information_category;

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
import com.garronia.model.InformationCategory;
import com.garronia.model.ServerResponse;
import com.garronia.module.information_feed.InformationSearchActivity;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationCategory01Activity extends AbstractActivity {

    /* Create variable object */
    private List<InformationCategory> mCategories = new ArrayList<>();
    /**
     * Created in _outletObject; onDestroy checks for null because _outletObject is skipped when a
     * splash restart is forced.
     */
    private InformationCategoryAdapter mAdapter;
    private String layout_param;

    /* Create Outlet */
    private GridView mGridView;

    /* Activity override method */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category_01);

        // layout_code is a comma-separated chain of screen codes: the first picks the activity a
        // tapped cell opens, and the rest is forwarded to it.
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");
        layout_param = getIntent().getExtras().getString("layout_param");

        if(!forceStartSplashscreen){
            // _outletObject must run before refresh: the adapter constructor replaces mCategories
            // with a new list, which would drop anything added earlier, and the fetch callback
            // needs mAdapter to exist.
            _outletObject();
            // Runs after _outletObject, so layout_name replaces the fixed "Information" title that
            // _outletObject sets.
            setTitleApplication(layout_name);
            refresh(null);
        }
    }

    @Override
    public void onDestroy() {
        if(mAdapter != null){
            mAdapter.clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void refresh(View v){
        String[] ids;
        try {
            // For example {"category":"4,9"} gives ids ["4","9"]; malformed JSON or a missing
            // "category" key leaves an empty array, which is still passed to getByIDs.
            JSONObject json = new JSONObject(layout_param);
            ids = json.getString("category").split(",");
        } catch (JSONException e) {
            ids = new String[] {};
            e.printStackTrace();
        }
        InformationCategory.getByIDs(this, ids, new InformationCategory.OnResponseListener() {
            @Override
            public void onGetListener(List<InformationCategory> aCategories, ServerResponse error) {
                if( error == null ){
                    // We have datas
                    normalState();
                    // The results are appended to the shared list, and notifyDataSetChanged makes
                    // the grid redraw from it.
                    mCategories.addAll(aCategories);
                    mAdapter.notifyDataSetChanged();
                }
                else {
                    // A shop-closed code gets its own handler; any other error goes to errorRetry
                    // with the server's detail text.
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE)){
                        errorShopClose(error.detail);
                    }
                    else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }

    /* outlet object method */

    private void _installSearchButton(){
        RelativeLayout headerLayout = (RelativeLayout)findViewById(R.id.headerLayout);
        ImageButton imgSearch = new ImageButton(this);
        imgSearch.setBackgroundResource(R.drawable.actionbar_btn);
        headerLayout.addView(imgSearch);

        // The search icon is tinted with the application's navigation color so it matches the
        // header.
        imgSearch.setColorFilter(myApplication.navColor);

        // Size comes from the action-bar dimension resources; the two rules below pin the button
        // to the header's right edge, centred vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.actionbar_item_width), (int) getResources().getDimension(R.dimen.actionbar_height));
        layoutParams.setMargins(1, 0, 0, 0);
        imgSearch.setPadding(5,5,5,5);
        imgSearch.setImageResource(R.drawable.action_search);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imgSearch.setLayoutParams(layoutParams);

        // Set listener
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InformationCategory01Activity.this, InformationSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void _outletObject(){
        super._outletObject();
        _installSearchButton();

        // mNetworkFailedLayout is inherited from AbstractActivity and is bound here to this
        // screen's layout.
        mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
        mGridView = (GridView)findViewById(R.id.gridView);
        mAdapter = new InformationCategoryAdapter(this);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With layout_code "A,B,C" the loop joins elements 1 onward into nextLayoutCode
                // "B,C", and the class name is built from "AActivity"; a single code "A" forwards
                // an empty string.
                String[] splitCodes = layout_code.split(",");
                String nextLayoutCode = "";
                for(int i = 1, max = splitCodes.length; i < max; i ++  ){
                    if(!nextLayoutCode.equals("")){
                        nextLayoutCode += ",";
                    }
                    nextLayoutCode = nextLayoutCode + splitCodes[i];
                }

                Intent i = new Intent().setClassName(view.getContext(), ApplicationInstance.getClassPackage(splitCodes[0] + "Activity"));
                i.putExtra("layout_code", nextLayoutCode);
                // The tapped category object itself travels as the "category" extra, so
                // InformationCategory must be storable in an Intent.
                i.putExtra("category", mAdapter.getItem(position));
                startActivity(i);
            }
        });

        setTitleApplication("Information");
    }

    @Override
    protected void onResume(){
        super.onResume();
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    /* Adapter Class */
    private class InformationCategoryAdapter extends BaseAdapter {
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();

        private LayoutInflater mInflater;
        private Typeface tfBold;

        public InformationCategoryAdapter(Context ctx){
            this.mInflater = LayoutInflater.from(ctx);
            // Reassigns the activity's list, so creating another adapter would discard categories
            // already loaded.
            InformationCategory01Activity.this.mCategories = new ArrayList<>();

            this.tfBold = Typeface.createFromAsset(InformationCategory01Activity.this.getAssets(), "NotoSansThai-Bold.ttf");
        }

        @Override
        public int getCount(){
            return InformationCategory01Activity.this.mCategories.size();
        }

        @Override
        public InformationCategory getItem(int position){
            return InformationCategory01Activity.this.mCategories.get(position);
        }

        @Override
        public long getItemId(int position){
            // Every cell reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            ViewHolder holder;
            // New cells are inflated and set up once; recycled cells reuse the ViewHolder kept in
            // their tag, so the typeface and image height are not set again.
            if( v == null ){
                v = mInflater.inflate(R.layout.element_item_grid, parent, false);

                holder = new ViewHolder();
                holder.imgItem = (NetworkImageView)v.findViewById(R.id.imgItem);
                holder.lblItem = (TextView)v.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
                holder.progressBar.setVisibility(View.GONE);

                holder.lblItem.setTypeface(this.tfBold);

                // Image height is two thirds of roughly half the screen width: a width of 1080
                // gives 540 - 20 = 520, and 520 / 1.5 truncates to 346.
                float halfWidth = ScreenDeviceHelper.width(InformationCategory01Activity.this) / 2f - 20f;
                ViewGroup.LayoutParams params = holder.imgItem.getLayoutParams();
                params.height = (int)(halfWidth / 1.5f);
                holder.imgItem.setLayoutParams(params);

                v.setTag(holder);
            }
            else {
                holder = (ViewHolder)v.getTag();
            }

            InformationCategory category = this.getItem(position);

            // A fit_image of 1 shows the whole image inside the cell; any other value crops the
            // image to fill it.
            if( category.fit_image == 1 ){
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblItem.setText(category.name);
            holder.lblItem.setTextColor(myApplication.contentTopicColor);

            // Categories without an image show the bundled placeholder instead of loading from the
            // network.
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

        private class ViewHolder {
            NetworkImageView imgItem;
            TextView lblItem;
            ProgressBar progressBar;
        }
    }

}
