/*
 * Shows a list of event categories whose ids come from the comma-separated "category" value in the
 * JSON layout_param. refresh loads them all in one request and appends them to mCategories, which
 * the adapter shows with an image, a name and shortened detail text. A tap opens the activity
 * named by the first entry of the comma-separated layout_code and passes on the remaining entries
 * together with the chosen category. Each screen in the chain uses one code in this way.
 */
package com.garronia.module.event_category;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.EventCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCategory01Activity extends AbstractActivity {
    private ListView        mListView;
    private EventCategoryAdapter    mAdapter;
    private String         layout_param;
    /**
     * list of event categories.
     */
    private List<EventCategory>  mCategories    = new ArrayList<EventCategory>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        // These extras are read even when the splash screen is forced, because onResume uses
        // layout_name.
        layout_code     = getIntent().getExtras().getString("layout_code");
        layout_name     = getIntent().getExtras().getString("layout_name");
        layout_param    = getIntent().getExtras().getString("layout_param");
        if (!forceStartSplashscreen) {
            _outletObject();
            refresh(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!forceStartSplashscreen) sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) mAdapter.clearCache();
        super.onDestroy();     
    }

    /**
     * For example, a "category" value of "a,b,c" requests three categories; a JSON error sends an
     * empty array instead, and a successful reply is appended to mCategories.
     */
    @Override
    public void refresh(View v) {
        String[] ids;
        try {
            JSONObject paramObj = new JSONObject(layout_param);
            ids = paramObj.getString("category").split(",");
        } catch (JSONException e) {
            ids = new String[0];
            e.printStackTrace();
        }
        EventCategory.getByIDs(this, ids, new EventCategory.OnResponseListener() {
            @Override
            public void onGetListener(List<EventCategory> aCategories, ServerResponse error) {
                if (error == null) {
                    normalState();  
                    mCategories.addAll(aCategories);
                    mAdapter.notifyDataSetChanged();
                }else {
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    }else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();
        mNetworkFailedLayout= (LinearLayout) findViewById(R.id.networkFailedLayout);
        mListView 			= (ListView) findViewById(R.id.listView);

        mAdapter = new EventCategoryAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // Example: "EventFeed01,EventDetail01" opens EventFeed01Activity with layout_code
                // "EventDetail01", which that screen uses to open its detail activity; a single
                // code passes on an empty layout_code.
                String[] splitCodes = layout_code.split(",");
                String nextLayoutCode = "";
                //Key Algorithm :: [reuse code by remove page that already use, then send rest as next round]
                for(int i = 1, max = splitCodes.length; i < max; i++) {
                    if(!nextLayoutCode.equals("")) {
                        nextLayoutCode = nextLayoutCode + ",";
                    }
                    nextLayoutCode = nextLayoutCode + splitCodes[i];
                }
                // The fully qualified class name comes from ApplicationInstance.getClassPackage,
                // given the first code plus "Activity".
                Intent i = new Intent(). setClassName(view.getContext(), ApplicationInstance.getClassPackage(splitCodes[0] + "Activity"));
                i.putExtra("layout_code", nextLayoutCode);
                i.putExtra("category", mAdapter.getItem(position));
                startActivity(i);
            }
        });
        setTitleApplication(layout_name);
    }

    private class EventCategoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private Typeface tfBold;
        private Typeface tfNormal;
        /**
         * Image loader taken from the application and used by each row's NetworkImageView to fetch
         * category images.
         */
        private ImageLoader     mImageLoader        = MyApplication.getInstance().getImageLoader();

        public EventCategoryAdapter(Context context) {
            mContext            = context;
            mInflater           = LayoutInflater.from(mContext);
            tfBold              = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal            = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public EventCategory getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if (row == null) {
                row = mInflater.inflate(R.layout.cell_list_layout, parent, false);
                holder          = new ViewHolder();
                holder.lblName  = (TextView) row.findViewById(R.id.lblName);
                holder.lblDetail         = (TextView) row.findViewById(R.id.lblDetail);
                holder.imgItem          = (NetworkImageView) row.findViewById(R.id.imgItem);
                holder.progressBar  = (ProgressBar) row.findViewById(R.id.progressBar);
                // The progress bar stays hidden because NetworkImageView does its own loading.
                holder.progressBar.setVisibility(View.GONE);

                holder.lblName.setTypeface(tfBold);
                holder.lblDetail.setTypeface(tfNormal);
                ViewGroup.LayoutParams imageLayoutParam = holder.imgItem.getLayoutParams();
                // Sets a 3:2 shape from the layout width; for example, a width of 300 gives a
                // height of 200.
                imageLayoutParam.height = (int) (imageLayoutParam.width / 1.5f);
                holder.imgItem.setLayoutParams(imageLayoutParam);
            }
            else {  
                holder = (ViewHolder) row.getTag();
            }

            EventCategory category = mCategories.get(position);
            // fit_image 1 shows the whole image inside the view, and any other value crops it to
            // fill the view.
            if(category.fit_image == 1) {
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.lblName.setText(category.name);
            // Without an image, the bundled placeholder drawable is shown.
            if(category.image != null) {
                holder.imgItem.setImageUrl(category.image.mediumURL, mImageLoader);
            }else {
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }
            
            // Unlike the event list, the detail text here is cut to 150 characters without
            // stripping HTML, and it is read with no null check.
            final int maxLength = 150;
            String detailText = category.detail;
            if (category.detail.length() >= maxLength) {
                detailText = String.format("%s...", category.detail.substring(0, maxLength));
            }
            holder.lblDetail.setText(detailText);

            holder.lblName.setTextColor(myApplication.contentTopicColor);
            holder.lblDetail.setTextColor(myApplication.contentDetailColor);
            // The holder is stored on every pass so a recycled row can be rebound without looking
            // up its views again.
            row.setTag(holder);
            return row;
        }

        private class ViewHolder {
            public TextView         lblName, lblDetail;
            public NetworkImageView imgItem;
            public ProgressBar      progressBar;
        }

        public void clearCache() {
            
        }
    }
}
