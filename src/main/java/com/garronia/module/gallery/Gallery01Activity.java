/*
 * Lists the gallery categories whose ids are given, comma-separated, under "category" in
 * layout_param, and opens a per-category activity on tap. onCreate binds the views and builds the
 * adapter in _outletObject, then calls refresh. refresh asks GalleryCategory.getByIDs for the
 * categories and, on success, appends them to mCategories and notifies the adapter. mCategories is
 * a field of the activity that the adapter's constructor creates and the adapter reads, so the
 * adapter must exist before any response arrives. The adapter draws the first row as a large
 * highlight cell with an image sized from the screen width, and every later row as a standard
 * cell.
 */
package com.garronia.module.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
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
import com.garronia.model.GalleryCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Gallery01Activity extends AbstractActivity {
    //Data
    private List<GalleryCategory> mCategories;
    private String layout_param;

    //GUI
    private ListView mListView;

    //Adapter
    private GalleryCategoryAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);
        if(!forceStartSplashscreen) {
            Bundle data = getIntent().getExtras();
            layout_code = getIntent().getExtras().getString("layout_code");
            layout_name = getIntent().getExtras().getString("layout_name");
            layout_param = getIntent().getExtras().getString("layout_param");

            if (!forceStartSplashscreen) {
                setTitleApplication(layout_name); //Layout getTitle
                _outletObject();
                refresh(null);
            }
        }
    }

    /**
     * The impression is sent only for a fully started screen; with the splash screen forced,
     * layout_name was never read.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!forceStartSplashscreen)
            sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    @Override
    public void onDestroy() {
        // The adapter is only created by _outletObject, which is skipped when the splash screen is
        // forced, hence the null check.
        if( mAdapter != null ) {
            mAdapter.clearCache();
        }
        super.onDestroy();
    }

    /**
     * Called from onCreate with a null view. The ids come from the "category" string: "a,b,c"
     * gives three ids and "a" gives one. A missing key or invalid JSON gives an empty array, which
     * is still passed to getByIDs.
     */
    @Override
    public void refresh(View v) {
        String[] ids;
        try {
            JSONObject layoutParam = new JSONObject(layout_param);
            ids = layoutParam.getString("category").split(",");
        } catch (JSONException e) {
            ids = new String[0];
            e.printStackTrace();
        }

        GalleryCategory.getByIDs(this, ids, new GalleryCategory.OnResponseListener() {
            @Override
            public void onGetListener(java.util.List<GalleryCategory> aCategories, ServerResponse error) {
                // On success the rows are appended to the list the adapter reads and the list view
                // is told to redraw. A shop-closed code gets its own screen, and any other error
                // offers a retry with the server's detail. error.code is compared directly, so it
                // must not be null when error is set.
                if(error == null) {
                    //Normal State
                    normalState();
                    //List
                    mCategories.addAll(aCategories);
                    mAdapter.notifyDataSetChanged();
                } else if(error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                    errorShopClose(error.detail);
                } else {
                    errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }

    @Override
    protected void _outletObject() {
        super._outletObject();
        mListView = (ListView) findViewById(R.id.listView);
        mNetworkFailedLayout = (LinearLayout)findViewById(R.id.networkFailedLayout);
        //Adapter
        mAdapter = new GalleryCategoryAdapter(this);
        mListView.setAdapter( mAdapter );
        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are looked up by position, since getItemId returns 0 for every row.
                GalleryCategory oneCategory = mAdapter.getItem(position);
                // The target class is built from layout_code: a code of X opens
                // com.garronia.module.gallery.XActivity. That activity receives the tapped category
                // as a Parcelable under "category".
                Intent intent = new Intent().setClassName(view.getContext(), "com.garronia.module.gallery." + layout_code + "Activity");
                intent.putExtra("category", oneCategory);
                startActivity(intent);
            }
        });
    }

    /**
     * Adapter
     */
    private class GalleryCategoryAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Typeface tfBold, tfNormal; //The thai font
        /**
         * Uses the image loader held by MyApplication rather than one created per adapter.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();

        //Constructure method.
        public GalleryCategoryAdapter ( Context ctx ) {
            // Also creates the activity's mCategories list, which stays empty until refresh's
            // callback fills it. Creating a second adapter would replace the list.
            mInflater = LayoutInflater.from(ctx);
            // Create the category list
            mCategories = new ArrayList<GalleryCategory>();
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount() {
            return mCategories.size();
        }

        @Override
        public GalleryCategory getItem(int position) {
            return mCategories.get( position );
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Two row kinds share one recycling pool: position 0 uses the highlight layout and every
         * other position uses the standard cell. The adapter does not report two view types, so a
         * recycled view may be of the other kind. For that reason the class of its tag's holder is
         * checked, and a fresh view is inflated on a mismatch.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;

            if(position == 0){
                final HighlightViewHolder holderHighlight;
                //Use convertView - increase performance
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof HighlightViewHolder) {
                    view = convertView; //Use current view.
                    holderHighlight = (HighlightViewHolder) view.getTag(); //Get holder.
                } else {
                    //Pattern Holder
                    view = mInflater.inflate(R.layout.cell_list_highlight_layout, parent, false); //New Inflation.

                    holderHighlight = new HighlightViewHolder();
                    holderHighlight.imgItem = (NetworkImageView) view.findViewById(R.id.imgItem); //Image Preview
                    holderHighlight.lblName = (TextView) view.findViewById(R.id.lblName);
                    holderHighlight.lblDetail = (TextView) view.findViewById(R.id.lblDetail);
                    holderHighlight.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    holderHighlight.lblName.setTypeface(tfBold);
                    holderHighlight.lblDetail.setTypeface(tfNormal);

                    //Image height is the screen width / 1.5
                    Display display = getWindowManager().getDefaultDisplay();
                    int width = 0;
                    // Display.getSize exists from API 13; older versions fall back to getWidth.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                        Point size = new Point();
                        display.getSize(size);
                        width = size.x;
                    } else {
                        width = display.getWidth(); // Deprecated
                    }
                    ViewGroup.LayoutParams imageLayoutParam = holderHighlight.imgItem.getLayoutParams();
                    // Example: a screen 1080 pixels wide gives 1080 / 1.5 = 720, cast to an int.
                    imageLayoutParam.height = (int) (width/1.5f);
                    holderHighlight.imgItem.setLayoutParams(imageLayoutParam);

                    //Update Tag (view)
                    view.setTag(holderHighlight);
                }

                final GalleryCategory oneCategory = getItem(position); //Get new item object.
                // A fit-image flag of 1 shows the whole image, letterboxed if needed. Any other
                // value fills the frame and crops the overflow.
                if (oneCategory.getFitImage() == 1) {
                    holderHighlight.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    holderHighlight.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                holderHighlight.lblName.setText(oneCategory.getName());
                holderHighlight.lblName.setTextColor(myApplication.contentTopicColor);

                String detail = oneCategory.getDetail();
                // Details longer than 100 characters keep their first 100 and gain "...". A
                // 150-character detail becomes 103 characters, while one of exactly 100 is left as
                // is. getDetail must not return null.
                if(detail.length() > 100) {
                    detail = detail.substring(0, 100) + "...";
                }
                holderHighlight.lblDetail.setText(detail);
                holderHighlight.lblDetail.setTextColor(myApplication.contentDetailColor);

                holderHighlight.progressBar.setVisibility(View.GONE);
                // Without an image the placeholder drawable is set; otherwise the medium-size URL
                // is fetched through the loader. Both branches set an image, so a recycled row
                // never keeps the previous row's picture.
                if ( oneCategory.getImage() != null) {
                    holderHighlight.imgItem.setImageUrl(oneCategory.getImage().mediumURL, mImageLoader);
                } else {
                    holderHighlight.imgItem.setImageResource(R.drawable.noimage_3column);
                }
            } else {
                //Use convertView - increase performance
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
                    view = convertView; //Use current view.
                    holder = (ViewHolder) view.getTag(); //Get holder.
                } else {
                    //Pattern Holder
                    view = mInflater.inflate(R.layout.cell_list_layout, parent, false); //New Inflation.

                    holder = new ViewHolder();
                    holder.imgItem = (NetworkImageView) view.findViewById(R.id.imgItem); //Image Preview
                    holder.lblName = (TextView) view.findViewById(R.id.lblName);
                    holder.lblDetail = (TextView) view.findViewById(R.id.lblDetail);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                    holder.lblName.setTypeface(tfBold);
                    holder.lblDetail.setTypeface(tfNormal);

                    //Image height is the image width / 1.5
                    ViewGroup.LayoutParams lp = holder.imgItem.getLayoutParams();
                    // The height comes from the width declared in cell_list_layout, so it is a
                    // pixel size only when that width is fixed. For example, a width of 300 gives
                    // 200.
                    lp.height = (int) (lp.width/1.5f);
                    holder.imgItem.setLayoutParams(lp);

                    //Update Tag (view)
                    view.setTag(holder);
                }

                // Binds the row the same way as the highlight row above: scale type from the fit
                // flag, name and truncated detail in the app's colours, then the image or
                // placeholder.
                final GalleryCategory oneCategory = getItem(position); //Get new item object.
                if (oneCategory.getFitImage() == 1) {
                    holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                holder.lblName.setText(oneCategory.getName());
                holder.lblName.setTextColor(myApplication.contentTopicColor);

                String detail = oneCategory.getDetail();
                if(detail.length() > 100) {
                    detail = detail.substring(0, 100) + "...";
                }
                holder.lblDetail.setText(detail);
                holder.lblDetail.setTextColor(myApplication.contentDetailColor);

                holder.progressBar.setVisibility(View.GONE);
                if ( oneCategory.getImage() != null) {
                    holder.imgItem.setImageUrl(oneCategory.getImage().mediumURL, mImageLoader);
                } else {
                    holder.imgItem.setImageResource(R.drawable.noimage_3column);
                }
            }
            return view;
        }

        public void clearCache() {

        }

        /**
         * Cached views of a list row.
         */
        private class ViewHolder {
            NetworkImageView imgItem;
            TextView lblName;
            TextView lblDetail;
            ProgressBar progressBar;
        }

        /**
         * Has the same fields as ViewHolder but is a separate class, so the instanceof checks in
         * getView can tell a recycled highlight row from a standard one.
         */
        private class HighlightViewHolder {
            NetworkImageView imgItem;
            TextView lblName;
            TextView lblDetail;
            ProgressBar progressBar;
        }
    }
}
