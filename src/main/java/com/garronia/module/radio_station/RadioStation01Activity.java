/*
 * Shows a paged grid of radio stations for one category and opens a station screen when an item is
 * tapped. onCreate resolves the category from the launching intent, wires the grid through
 * _outletObject, then calls getData, first fetching category details when needed. getData appends
 * each server page to mRadios, which the inner adapter reads directly, and advances currentPage.
 * onScroll requests the next page when the grid reaches its end, guarded by the loadingMore and
 * loadedAllData flags. The adapter must be created before the first getData, because its
 * constructor replaces mRadios with a new empty list.
 */
package com.garronia.module.radio_station;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.garronia.model.RadioCategory;
import com.garronia.model.RadioStation;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioStation01Activity extends AbstractActivity implements AbsListView.OnScrollListener {

    /**
     * Comes either as a parcel in the "category" extra or is built from the "layout_param" JSON;
     * it supplies the uuid or numeric id sent with every page request.
     */
    private RadioCategory mCategory;
    private GridView mGridView;

    private RadioStation01Adapter mAdapter;
    /**
     * Zero-based page passed to RadioStation.get; it only advances after a full page arrives.
     */
    private int currentPage = 0;
    private List<RadioStation> mRadios = new ArrayList<>();

    /**
     * Starts true so that scroll callbacks before the first response cannot start a second
     * request.
     */
    private boolean loadingMore = true;
    private boolean loadedAllData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_station_01);

        Bundle bundle = getIntent().getExtras();
        mCategory = bundle.getParcelable("category");
        layout_code = bundle.getString("layout_code");

        // When forceStartSplashscreen is set, nothing below runs, so no views are wired and no
        // data is loaded.
        if (!forceStartSplashscreen) {
            if (mCategory == null) {
                setTitleApplication(bundle.getString("layout_name"));
                String param = bundle.getString("layout_param");
                mCategory = new RadioCategory();
                try {
                    JSONObject objParams = new JSONObject(param);
                    // Older shop versions identify the category by an integer id, newer ones by a
                    // uuid string; getData repeats the same version check when it picks which one
                    // to send.
                    if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                        mCategory.id = objParams.getInt("category");
                    } else {
                        mCategory.uuid = objParams.getString("category");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                setTitleApplication(mCategory.name);
            }

            // Must run before getData, because the adapter it creates resets mRadios and is
            // notified in the response callback.
            _outletObject();

            // From VERSION_5 on, a category without a name is looked up first, so the title and
            // analytics have a name; getCategoryInformation then calls getData itself.
            if (mCategory != null && (mCategory.name == null || mCategory.name.equals("")) && (myApplication.shop.version >= MyApplication.VersionCode.VERSION_5)) {
                getCategoryInformation();
            } else {
                if (mCategory != null) {
                    getData();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mAdapter != null) mAdapter.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCategory != null) {
            // Only sends the page impression once a name is known; when the name is fetched later,
            // getCategoryInformation sends it instead.
            if (mCategory.name != null && !mCategory.name.equals("")) {
                sendPageImpressionWithScreenName("Radio Station Category - " + mCategory.name);
            }
        }
    }

    private void getData() {
        // Set before the request and cleared only on success, so after an error onScroll will not
        // ask again; refresh calls getData directly.
        loadingMore = true;
        String category_uuid = mCategory.uuid;
        // Below VERSION_4 the numeric id is sent as a string in place of the uuid.
        if (myApplication.shop.version < MyApplication.VersionCode.VERSION_4) category_uuid = String.valueOf(mCategory.id);
        RadioStation.get(RadioStation01Activity.this, category_uuid, currentPage, new RadioStation.OnResponseListener() {
            @Override
            public void onGetListener(List<RadioStation> aRadioStation, ServerResponse error) {
                if (error == null) {
                    normalState();
                    // A short page marks the end of the list. For example, with a PER_PAGE of 20,
                    // a reply of 20 stations moves to the next page, while a reply of 7 sets
                    // loadedAllData and stops scroll loading.
                    if (aRadioStation.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    // Pages are appended, so mRadios grows in server order across pages.
                    mRadios.addAll(aRadioStation);
                    mAdapter.notifyDataSetChanged();
                    loadingMore = false;
                } else if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                    errorShopClose(error.detail);
                } else {
                    errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }

    private void getCategoryInformation() {
        // Looks the category up by uuid only. This path is reached only from VERSION_5 on, where
        // the uuid is set.
        RadioCategory.getByID(RadioStation01Activity.this, mCategory.uuid, new RadioCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(RadioCategory category, ServerResponse error) {
                if (error == null) {
                    // Keeps the current category if the server returns none, so getData still has
                    // an id to use.
                    if (category != null) mCategory = category;
                    if (mCategory != null) {
                        if (mCategory.name != null && !mCategory.name.equals("")) {
                            sendPageImpressionWithScreenName("Radio Station Category - " + mCategory.name);
                        }
                    }
                    getData();
                } else {
                    simpleAlert("Not found an information!", error.detail);
                }
            }
        });
    }

    @Override
    public void refresh(View v) {
        getData();
    }

    @Override
    protected void _outletObject() {
        super._outletObject();
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mGridView = (GridView) findViewById(R.id.gridView);
        mAdapter = new RadioStation01Adapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final RadioStation item = mAdapter.getItem(position);
                Intent intent = new Intent().setClassName(view.getContext(),
                        "com.garronia.module.radio_station." + layout_code + "Activity");
                intent.putExtra("radio", item);
                // Passes the whole loaded list along with the tapped station. The cast holds
                // because mRadios is always assigned an ArrayList.
                intent.putParcelableArrayListExtra("stations", (ArrayList<? extends Parcelable>) mRadios);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts the position just past the last visible item. With first 12 and 8 visible out of
        // 20 in total, it is 20, which equals totalItemCount and triggers a load.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // Returns early while the grid is empty, so no page is requested before the first
        // response.
        if (lastInScreen == 0) return;
        if (!loadedAllData) {
            if (lastInScreen == totalItemCount) {
                if (!loadingMore) {
                    // Skips loading while the activity is in its network-failed state.
                    if (!networkFailed) {
                        getData();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private class RadioStation01Adapter extends BaseAdapter {
        private ImageLoader mImageLoader;
        private LayoutInflater mInflater;
        private Typeface tfBold;
        private Typeface tfNormal;

        public RadioStation01Adapter(Context context) {
            mImageLoader = MyApplication.getInstance().getImageLoader();
            mInflater = LayoutInflater.from(context);
            // Writes the activity's mRadios field, not an adapter field; getCount, getItem and the
            // click handler all read this same shared list.
            mRadios = new ArrayList<>();

            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount() {
            return mRadios.size();
        }

        @Override
        public RadioStation getItem(int i) {
            return mRadios.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so callers must use the position rather than the id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.element_item_grid_radio_station, viewGroup, false);
                holder = new ViewHolder();
                holder.imgItem = (NetworkImageView) view.findViewById(R.id.imgItem);
                holder.lblItem = (TextView) view.findViewById(R.id.lblItem);
                holder.lblItemSubtitle = (TextView) view.findViewById(R.id.lblItemSubtitle);

                holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                holder.progressBar.setVisibility(View.GONE);

                holder.lblItem.setTypeface(tfBold);
                holder.lblItemSubtitle.setTypeface(tfNormal);

                // Image height: half the screen width minus padding
                float screenWidth = ScreenDeviceHelper.width(RadioStation01Activity.this) / 2.0f;
                float padding = 20;
                screenWidth -= padding;
                ViewGroup.LayoutParams params = holder.imgItem.getLayoutParams();
                params.height = (int) screenWidth;
                holder.imgItem.setLayoutParams(params);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final RadioStation radio = getItem(i);

            // A fit_image value of 1 shows the whole image letterboxed; any other value fills the
            // square by cropping.
            if (radio.fit_image == 1) {
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblItem.setText(radio.name);
            holder.lblItem.setTextColor(Color.BLACK);
            holder.lblItemSubtitle.setText(radio.subtitle);
            holder.lblItemSubtitle.setTextColor(Color.GRAY);

            // Rows without an image show the placeholder drawable, which replaces any image left
            // from the recycled row.
            if (radio.image != null) {
                holder.imgItem.setImageUrl(radio.image.mediumURL, mImageLoader);
            } else {
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            return view;
        }

        public void clearCache() {
        }

        private class ViewHolder {
            NetworkImageView imgItem;
            TextView lblItem, lblItemSubtitle;
            ProgressBar progressBar;
        }
    }
}
