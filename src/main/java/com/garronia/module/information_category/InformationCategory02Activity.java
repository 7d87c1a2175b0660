/*
 * Shows information categories as a list of rows, each with an image, a name and a shortened
 * description, and opens the next configured screen when a row is tapped. The category IDs come
 * from the "category" field of the layout_param JSON extra. onCreate reads the extras, builds the
 * views and header search button through _outletObject, then calls refresh. refresh fetches the
 * categories by ID and appends them to mCategories, which the adapter reads directly. A tap takes
 * the first code off the comma-separated layout_code to choose the next activity and forwards the
 * remaining codes with the tapped category.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class InformationCategory02Activity extends AbstractActivity {

    /* Create variable object */
    private String layout_param;
    /**
     * Shared by the fetch callback, which appends to it, and the adapter, which reads its size and
     * items by position.
     */
    private List<InformationCategory> mCategories = new ArrayList<>();
    /**
     * Created in _outletObject; onDestroy checks for null because _outletObject is skipped when a
     * splash restart is forced.
     */
    private InformationCategoryAdapter mAdapter;

    /* Create Outlet */
    private ListView mListView;

    /* Activity override method */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        // layout_code is a comma-separated chain of screen codes: the first chooses the activity a
        // tapped row opens, and the rest is forwarded to it.
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");
        layout_param = getIntent().getExtras().getString("layout_param");

        if(!forceStartSplashscreen) {
            // _outletObject must run first: it creates mAdapter, which the fetch callback uses,
            // and it sets the title from layout_name.
            _outletObject();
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
            // For example {"category":"2,5,8"} gives ids ["2","5","8"]; malformed JSON or a
            // missing "category" key leaves an empty array, which is still passed to getByIDs.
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
                    // the list view rebuild its rows.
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
                Intent intent = new Intent(InformationCategory02Activity.this, InformationSearchActivity.class);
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
        mListView = (ListView)findViewById(R.id.listView);
        mAdapter = new InformationCategoryAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // With layout_code "X,Y" the loop leaves nextLayoutCode as "Y" and the class name
                // is built from "XActivity"; a single code forwards an empty string.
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
                // The tapped category object travels as the "category" extra, so
                // InformationCategory must be storable in an Intent.
                i.putExtra("category", mAdapter.getItem(position));
                startActivity(i);
            }
        });

        setTitleApplication(layout_name);
    }

    @Override
    protected void onResume(){
        super.onResume();
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    /* Adapter Class */
    private class InformationCategoryAdapter extends BaseAdapter {
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();

        private Context mContext;
        private LayoutInflater mInflater;
        private Typeface tfBold;
        private Typeface tfNormal;

        public InformationCategoryAdapter(Context context){
            this.mContext = context;
            this.mInflater = LayoutInflater.from(this.mContext);

            // Both fonts load once per adapter: bold for the row name, regular for the
            // description.
            this.tfBold = Typeface.createFromAsset(InformationCategory02Activity.this.getAssets(), "NotoSansThai-Bold.ttf");
            this.tfNormal = Typeface.createFromAsset(InformationCategory02Activity.this.getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount(){
            return InformationCategory02Activity.this.mCategories.size();
        }

        @Override
        public InformationCategory getItem(int position){
            return InformationCategory02Activity.this.mCategories.get(position);
        }

        @Override
        public long getItemId(int position){
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            ViewHolder holder;
            // New rows are inflated and set up once here; recycled rows get their ViewHolder back
            // from the tag stored at the end of this method.
            if( v == null ){
                v = mInflater.inflate(R.layout.cell_list_layout, parent, false);

                holder = new ViewHolder();
                holder.lblName = (TextView)v.findViewById(R.id.lblName);
                holder.lblDetail = (TextView)v.findViewById(R.id.lblDetail);
                holder.imgItem = (NetworkImageView)v.findViewById(R.id.imgItem);
                holder.progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
                holder.progressBar.setVisibility(View.GONE);

                holder.lblName.setTypeface(tfBold);
                holder.lblDetail.setTypeface(tfNormal);

                ViewGroup.LayoutParams imageLayoutParam = holder.imgItem.getLayoutParams();
                // The height is set to two thirds of the width already in the image's layout
                // params, written into that params object: a width of 300 gives 200.
                imageLayoutParam.height = (int)(imageLayoutParam.width / 1.5f);
            }
            else {
                holder = (ViewHolder)v.getTag();
            }

            InformationCategory category = InformationCategory02Activity.this.mCategories.get(position);

            // A fit_image of 1 shows the whole image inside its frame; any other value crops the
            // image to fill it.
            if( category.fit_image == 1 ){
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblName.setText(category.name);

            // Categories without an image show the bundled placeholder instead of loading from the
            // network.
            if( category.image != null ){
                holder.imgItem.setImageUrl(category.image.mediumURL, mImageLoader);
            }
            else {
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            String detail;
            final int maxLength = 150;

            detail = category.detail;
            // Descriptions of 150 characters or more are cut to their first 150 and get "..."
            // appended: a 200-character text shows as 153 characters, and one of exactly 150 also
            // gains the "..." because the test is >=.
            if(category.detail.length() >= maxLength){
                detail = String.format("%s...", category.detail.substring(0, maxLength));
            }
            holder.lblDetail.setText(detail);

            // Name and description colors come from the application's theme settings, so they are
            // applied on every bind.
            holder.lblName.setTextColor(myApplication.contentTopicColor);
            holder.lblDetail.setTextColor(myApplication.contentDetailColor);


            // The tag is stored on every bind, for new rows too, so the recycled-row branch above
            // can recover the holder.
            v.setTag(holder);
            return v;
        }

        public void clearCache(){
        }

        private class ViewHolder {
            public NetworkImageView imgItem;
            public TextView lblName;
            public TextView lblDetail;
            public ProgressBar progressBar;
        }
    }
}
