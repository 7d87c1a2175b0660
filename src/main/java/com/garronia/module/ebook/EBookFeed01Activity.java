/*
 * Lists the ebooks of one category and loads them page by page as the user scrolls. The category
 * arrives as a parcelable or is built from the JSON "layout_param" extra, and on shop version 5 or
 * later a nameless category is fetched first. getData requests page currentPage, appends the
 * results to mEBooks, which the adapter reads directly, and uses loadingMore and loadedAllData to
 * gate onScroll so that only one request runs at a time and loading stops after a short page.
 * Tapping a row opens the detail activity named by layout_code, passing the ebook.
 */
package com.garronia.module.ebook;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.EBook;
import com.garronia.model.EBookCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookFeed01Activity extends AbstractActivity implements AbsListView.OnScrollListener {

    /**
     * Adapter
     */
    private EBookAdapter mAdapter;

    /**
     * Views
     */
    private ListView mListView;

    //Models
    private EBookCategory mCategory;

    //variables
    private int currentPage = 0;
    /**
     * Shared with EBookAdapter, which reads it directly; rows are only ever appended.
     */
    private List<EBook> mEBooks = new ArrayList<>();
    /**
     * Starts true so onScroll cannot trigger a load before the first getData call.
     */
    private boolean loadingMore = true;
    private boolean loadedAllData = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        if(!forceStartSplashscreen){
            Bundle data = getIntent().getExtras();
            mCategory = data.getParcelable("category");
            // layout_code picks the detail screen: a code of "Detail01" opens
            // com.garronia.module.ebook.Detail01Activity.
            layout_code = data.getString("layout_code");
            if(mCategory == null){
                setTitleApplication(data.getString("layout_name"));
                String param = data.getString("layout_param");

                mCategory = new EBookCategory();

                // Shops before version 4 identify the category by a numeric id, later ones by a
                // uuid string. On a parse error the category has neither set, and the flow below
                // still continues with it.
                try{
                    JSONObject paramObj = new JSONObject(param);
                    if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
                        mCategory.id = paramObj.getInt("category");
                    }else {
                        mCategory.uuid = paramObj.getString("category");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            } else {
                setTitleApplication(mCategory.name);
            }
            _outletObject();
            // A category without a name on shop version 5 or later is fetched first, and
            // getCategoryInformation then calls getData itself.
            if(mCategory != null && (mCategory.name == null || mCategory.name.equals("")) && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5){
                getCategoryInformation();
            }else if(mCategory != null){
                getData();
            }else{
                finish();
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(!forceStartSplashscreen && mCategory != null && mCategory.name != null && !mCategory.name.equals("")){
            sendPageImpressionWithScreenName("EBook Category - "+mCategory.name);
        }
    }

    private void getCategoryInformation(){
        EBookCategory.getByID(this, mCategory.uuid, new EBookCategory.OnResponseGetInfoListener() {
            @Override
            public void onGetListener(EBookCategory category, ServerResponse serverResponse) {
                // The fetched category replaces the current one only when it is non-null, and the
                // list loads either way; on an error only an alert is shown and no page is
                // requested.
                if (serverResponse == null) {
                    if (category != null) mCategory = category;
                    if(mCategory != null && mCategory.name != null && !mCategory.name.equals("")){
                        sendPageImpressionWithScreenName("EBook Category - "+mCategory.name);
                    }
                    getData();
                } else {
                    simpleAlert("Not found an ebook category!", serverResponse.detail);
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        if(mAdapter!=null){
            mAdapter.clearCache();
        }

        super.onDestroy();
    }

    /**
     * Refresh View
     */
    @Override
    public void refresh(View v) {
        // currentPage advances only after a successful page, so a refresh after an error requests
        // the same page again.
        getData();
    }

    /**
     * Loads the next page of ebooks of the category
     */
    private void getData() {
        // Set before the request so that further onScroll events cannot start a duplicate load
        // while this one is pending.
        loadingMore = true;
        String uuid = mCategory.uuid;
        // For older shops the numeric category id is sent as a string in place of the uuid.
        if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4){
            uuid = String.valueOf(mCategory.id);
        }
        EBook.get(this, uuid, currentPage, new EBook.OnResponseListener() {
            @Override
            public void onGetListener(List<EBook> aEBook, ServerResponse serverResponse) {
                if (serverResponse == null) {

                    normalState();

                    // A full page advances currentPage; for example, a full page 0 moves it to 1.
                    // A shorter page, including an empty one, sets loadedAllData and stops further
                    // loads.
                    if (aEBook.size() < MyApplication.PER_PAGE) {
                        loadedAllData = true;
                    } else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    mEBooks.addAll(aEBook);
                    mAdapter.notifyDataSetChanged();
                    // On an error this stays true, so scrolling triggers no more loads until
                    // refresh calls getData again.
                    loadingMore = false;
                } else {

                    if ( serverResponse.code.equals( myApplication.SHOP_CLOSE_CODE ) ) {
                        errorShopClose(serverResponse.detail);
                    } else {
                        errorRetry(getString(R.string.error), serverResponse.detail);
                    }
                }
            }
        });
    }

    @Override
    protected void _outletObject() {

        super._outletObject();

        //outlet objects
        mListView = (ListView) findViewById(R.id.listView);
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        //create adapter and set array data to adapter
        mAdapter = new EBookAdapter(EBookFeed01Activity.this);

        //set adapter to list view
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);

        //handle Click listener
        mListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    public void onItemClick(
                            AdapterView<?> adapterView,
                            View view,
                            int position,
                            long id) {
                        EBook ebook = mAdapter.getItem(position);
                        // The chosen ebook goes under the "ebook" key, which lets Detail01Activity
                        // show it without a network fetch.
                        Intent i = new Intent().setClassName(view.getContext(), "com.garronia.module.ebook." + layout_code + "Activity");
                        i.putExtra("ebook", ebook);
                        startActivity(i);
                    }
                }
        );
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
        // A load starts when the last row is on screen: with firstVisible 10 and visibleCount 8,
        // lastInScreen is 18, and it must equal totalCount 18. The check for zero skips the empty
        // list before any data arrives.
        int lastInScreen = firstVisible + visibleCount;
        if (lastInScreen != 0 && !loadedAllData &&
                (lastInScreen == totalCount) && (!loadingMore) && !networkFailed) {
            getData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    private class EBookAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        private ImageLoader mImageLoader;

        private Typeface tfBold;
        private Typeface tfNormal;

        public EBookAdapter(Context context) {

            mImageLoader = MyApplication.getInstance().getImageLoader();

            mContext = context;
            mInflater = LayoutInflater.from(mContext);

            tfBold = Typeface.createFromAsset(EBookFeed01Activity.this.getAssets(),"NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(EBookFeed01Activity.this.getAssets(),"NotoSansThai-Regular.ttf");

        }

        public int getCount() {
            return mEBooks.size();
        }

        public EBook getItem(int position) {
            return mEBooks.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a ViewHolder; recycled rows reuse the one stored in their tag, which is
            // set again at the end for every row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_list_layout, parent, false);
                holder = new ViewHolder();

                holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
                holder.lblName.setSingleLine(false);
                holder.imgItem = (NetworkImageView) convertView.findViewById(R.id.imgItem);
                holder.lblDetail = (TextView) convertView.findViewById(R.id.lblDetail);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                holder.lblName.setTypeface(tfBold);
                holder.lblDetail.setTypeface(tfNormal);

                ViewGroup.LayoutParams imageLayoutParam = holder.imgItem.getLayoutParams();
                // The thumbnail height is derived from the layout width at the 0.71 cover ratio,
                // as on the detail screen: a width of 200 gives a height of 281.
                imageLayoutParam.height = (int)(imageLayoutParam.width/0.71f);
                holder.imgItem.setLayoutParams(imageLayoutParam);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EBook ebook = mEBooks.get(position);

            if(ebook.fit_image==1){
                holder.imgItem.setScaleType( ImageView.ScaleType.FIT_CENTER );
            }else{
                holder.imgItem.setScaleType( ImageView.ScaleType.CENTER_CROP );
            }

            holder.lblName.setText(ebook.name);
            int maxLength = 150;
            // HTML is stripped before truncating. Text of 150 characters or more is cut to its
            // first 150 characters plus "...", so a detail of exactly 150 characters also gains
            // the ellipsis.
            String detail = StringHelper.stripHTML(ebook.detail);
            if (detail.length() >= maxLength) {
                detail = String.format("%s...", detail.substring(0, maxLength));
            }
            holder.lblDetail.setText( detail );

            holder.lblName.setTextColor(myApplication.contentTopicColor);
            holder.lblDetail.setTextColor(myApplication.contentDetailColor);

            //hide at first time
            holder.progressBar.setVisibility(View.GONE);

            if( ebook.image != null ) {

                // The list uses the medium-size cover; the image loader comes from MyApplication
                // and is shared with the detail screen.
                holder.imgItem.setImageUrl(ebook.image.mediumURL,mImageLoader);

            }else{
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }


            convertView.setTag(holder);
            return convertView;
        }

        public void clearCache() {

        }

        private class ViewHolder {
            public NetworkImageView imgItem;
            public TextView lblName;
            public TextView lblDetail;
            public ProgressBar progressBar;
        }
    }
}
