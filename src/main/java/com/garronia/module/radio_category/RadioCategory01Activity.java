/*
 * Shows a grid of radio categories and opens the next screen for the one tapped. onCreate reads
 * the layout extras, _outletObject builds the grid and adapter, and refresh asks RadioCategory for
 * every category or only the listed IDs. The listener refills mCategories in place, which is the
 * list the adapter reads, and notifies the grid. A tap starts the activity named by the first
 * entry of layout_code and passes on the rest of the chain with the chosen RadioCategory.
 */
package com.garronia.module.radio_category;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.th.nister.libraryproject.ScreenDeviceHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.RadioCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of radio categories: those whose IDs layout_param names, or every category when it names
 * none. Tapping one opens the next screen named in layout_code with that category.
 */
public class RadioCategory01Activity extends AbstractActivity {

    /**
     * The same list object for the activity's whole life; refresh clears and refills it rather
     * than replacing it.
     */
    private List<RadioCategory> mCategories = new ArrayList<>();
    private RadioCategoryAdapter mAdapter;
    private String layout_param;

    private GridView mGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the product category layout, so it must keep the gridView and networkFailedLayout
        // ids.
        setContentView(R.layout.activity_product_category_01);

        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");
        layout_param = getIntent().getExtras().getString("layout_param");

        if (!forceStartSplashscreen) {
            _outletObject();
            setTitleApplication(layout_name);
            // Runs after _outletObject because the listener calls notifyDataSetChanged on
            // mAdapter.
            refresh(null);
        }
    }

    @Override
    public void refresh(View v) {
        RadioCategory.OnResponseListener listener = new RadioCategory.OnResponseListener() {
            @Override
            public void onGetListener(List<RadioCategory> aCategories, ServerResponse error) {
                if (error == null) {
                    normalState();
                    // Clearing before addAll keeps a repeated refresh from listing the categories
                    // twice.
                    mCategories.clear();
                    mCategories.addAll(aCategories);
                    mAdapter.notifyDataSetChanged();
                } else if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                    errorShopClose(error.detail);
                } else {
                    errorRetry(getString(R.string.error), error.detail);
                }
            }
        };

        // {"category":"3,7"} lists categories 3 and 7; without a category every one is listed.
        String category = "";
        // A layout_param that is not JSON, or has no category key, leaves category empty and loads
        // every category.
        try {
            category = new JSONObject(layout_param).optString("category");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (category.equals("")) {
            RadioCategory.get(this, listener);
        } else {
            // Unlike the product grid, "0" is not special here: it is requested as the single ID
            // "0".
            RadioCategory.getByIDs(this, category.split(","), listener);
        }
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        // Points the inherited mNetworkFailedLayout at this layout's failure view.
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mGridView = (GridView) findViewById(R.id.gridView);
        mAdapter = new RadioCategoryAdapter(this);
        mGridView.setAdapter(mAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The first name of the layout_code chain picks the screen; the rest is passed on.
                String[] splitCodes = layout_code.split(",", 2);
                Intent i = new Intent().setClassName(view.getContext(), ApplicationInstance.getClassPackage(splitCodes[0] + "Activity"));
                // A split limit of 2 keeps the remainder whole: "A,B,C" opens AActivity and passes
                // "B,C", while a single entry passes an empty code.
                i.putExtra("layout_code", splitCodes.length > 1 ? splitCodes[1] : "");
                // The chosen RadioCategory object goes under "category" for the next screen.
                i.putExtra("category", mAdapter.getItem(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, not only on creation.
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    private class RadioCategoryAdapter extends BaseAdapter {
        /**
         * The application's shared Volley loader, so all cells share one image cache.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();
        private LayoutInflater mInflater;
        private Typeface tfBold;

        public RadioCategoryAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            // getAssets resolves to the outer activity, since the adapter is a non-static inner
            // class.
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public RadioCategory getItem(int position) {
            return mCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // Setup that depends only on the screen and theme, text colour included, runs once per
            // inflated cell; per-position data below runs on every bind.
            if (v == null) {
                v = mInflater.inflate(R.layout.element_item_grid, parent, false);

                holder = new ViewHolder();
                holder.imgItem = (NetworkImageView) v.findViewById(R.id.imgItem);
                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                holder.progressBar.setVisibility(View.GONE);
                holder.lblItem.setTypeface(tfBold);
                holder.lblItem.setTextColor(myApplication.contentTopicColor);

                // A 3:2 image on half the screen width less 20.
                ViewGroup.LayoutParams params = holder.imgItem.getLayoutParams();
                // On a 1080-pixel-wide screen: (540 - 20) / 1.5 gives a height of 346 after
                // truncation.
                params.height = (int) ((ScreenDeviceHelper.width(RadioCategory01Activity.this) / 2f - 20f) / 1.5f);
                holder.imgItem.setLayoutParams(params);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            RadioCategory category = getItem(position);
            // fit_image 1 letterboxes the picture; any other value crops it to fill the cell.
            holder.imgItem.setScaleType(category.fit_image == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            holder.lblItem.setText(category.name);
            // Both branches set an image on every bind, so a recycled cell drops the previous
            // picture.
            if (category.image != null) {
                holder.imgItem.setImageUrl(category.image.mediumURL, mImageLoader);
            } else {
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            return v;
        }

        /**
         * Kept in the cell's tag so the views are found only once per inflated cell.
         */
        private class ViewHolder {
            NetworkImageView imgItem;
            TextView lblItem;
            ProgressBar progressBar;
        }
    }
}
