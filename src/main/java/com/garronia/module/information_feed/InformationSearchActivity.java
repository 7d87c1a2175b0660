/*
 * Lets the user search information items by keyword and shows the results in a paged list that
 * grows as the user scrolls to its end. searchAction checks the text, resets the page counter and
 * the list, then calls getData, which asks Information.search for the current page and appends the
 * reply. onScroll calls getData again when the last row is visible, and loadingMore, loadedAllData
 * and networkFailed gate that call so a new page is only requested when the previous request
 * succeeded. Tapping a row opens the detail screen for that item. The adapter reads mInfos
 * directly, so each change to that list is followed by notifyDataSetChanged.
 */
package com.garronia.module.information_feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.garronia.model.Information;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * InformationSearchActivity displays a screen that shows the search information list
 * to the user.  
 *
 */
public class InformationSearchActivity extends AbstractFragmentActivity implements AbsListView.OnScrollListener {
    /**
     * Zero-based page to request next; it rises only when a full page arrives.
     */
    private int currentPage = 0;
    /**
     * Starts true, so scrolling loads nothing before the first search. It is set true when a
     * request starts and false only after a successful reply, so after an error scrolling stays
     * blocked until refresh or a new search.
     */
    private boolean loadingMore = true;
    /**
     * Set when a reply holds fewer than MyApplication.PER_PAGE items, which stops onScroll from
     * asking for more.
     */
    private boolean loadedAllData = false;
    /**
     * Shared with the adapter. searchAction replaces the list object instead of clearing it, which
     * lets getData tell replies for an old search from current ones.
     */
    private List<Information> mInfos = new ArrayList<Information>();

    /**
     * Keyword of the last accepted search, reused for every later page and by refresh.
     */
    private String searchMessage;
    private EditText mTxtSearch;
    private ListView mListView;
    private InformationAdapter mAdapter;

    /**
     * This is a callback method.  The system calls this method when the user 
     * first starts the activity. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);

        // When forceStartSplashscreen is set, no views are bound and mAdapter stays null.
        if (!forceStartSplashscreen) {
            setTitleApplication(getString(R.string.information_search));

            _outletObject();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendPageImpressionWithScreenName("Information Search");
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        mTxtSearch = (EditText) findViewById(R.id.txtSearch);
        mListView = (ListView) findViewById(R.id.listView);
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        mAdapter = new InformationAdapter(this);
        mListView.setAdapter(mAdapter);
        // The activity itself is the scroll listener, and onScroll drives paging.
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item is passed whole as the "information" extra, so Information must
                // be a type an Intent can carry.
                Information info = mAdapter.getItem(position);
                final Intent i = new Intent(InformationSearchActivity.this, InformationDetail01Activity.class);
                i.putExtra("information", info);
                startActivity(i);
            }
        });
    }

    public void searchAction(View view) {
        // An empty field shows an alert and sends no request.
        if (TextUtils.isEmpty(mTxtSearch.getText())) {
            simpleAlert(getString(R.string.error_search_text_required_title), getString(R.string.error_search_text_required_desc));
        } else {
            searchMessage = mTxtSearch.getText().toString();
            sendActionEventTracker("ui_action", "Search Information Keyword", searchMessage);
            // Page goes back to 0 and a new empty list is swapped in, then the adapter is notified
            // so old rows vanish before the first page arrives.
            currentPage = 0;
            mInfos = new ArrayList<Information>();
            mAdapter.notifyDataSetChanged();
            getData();
        }
    }

    @Override
    public void refresh(View view) {
        // Requests the current page again with the same keyword, appending to the current list.
        getData();
    }

    private void getData() {
        loadingMore = true;
        // A reply that comes after a new search has replaced the list is dropped.
        final List<Information> list = mInfos;

        Information.search(this, searchMessage, currentPage, new Information.OnResponseListener() {

            @Override
            public void onGetListener(List<Information> infos, ServerResponse error) {
                // Compares references, not contents: after searchAction assigns a new list, the
                // captured list still points to the old one, so this reply is ignored.
                if (list != mInfos) return;
                if (error != null) {
                    // A shop-closed code gets its own error screen; any other error offers a
                    // retry.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                } else {
                    normalState();

                    // If PER_PAGE were 20, a reply of 20 items would move currentPage from 0 to 1
                    // and keep paging open, while a reply of 7 would mark the end and leave
                    // currentPage unchanged.
                    if (infos.size() < MyApplication.PER_PAGE)
                        loadedAllData = true;
                    else {
                        loadedAllData = false;
                        currentPage++;
                    }

                    // Items are appended as received, with no check for duplicates.
                    mInfos.addAll(infos);
                    mAdapter.notifyDataSetChanged();
                    loadingMore = false;
                }
            }
        });
    }

    /** 
     * The inner class for InformationAdapter
     */
    private class InformationAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        /**
         * Application-wide Volley image loader used by each row's NetworkImageView.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();
        private Typeface tfBold, tfNormal;

        public InformationAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            // Both fonts are loaded once per adapter from assets and applied only when a row view
            // is first inflated.
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public Information getItem(int position) {
            return mInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views looked up once; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_list_layout, parent, false);

                holder = new ViewHolder();
                holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
                holder.imgItem = (NetworkImageView) convertView.findViewById(R.id.imgItem);
                holder.lblDetail = (TextView) convertView.findViewById(R.id.lblDetail);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

                holder.lblName.setTypeface(tfBold);
                holder.lblDetail.setTypeface(tfNormal);

                ViewGroup.LayoutParams imageLayoutParam = holder.imgItem.getLayoutParams();
                // Gives the image a 3:2 shape, so a width of 300 px yields a height of 200 px.
                imageLayoutParam.height = (int) (imageLayoutParam.width / 1.5F);
                holder.imgItem.setLayoutParams(imageLayoutParam);
            } else
                holder = (ViewHolder) convertView.getTag();

            Information info = mInfos.get(position);

            // A fit_image of 1 shows the whole image inside the frame; any other value fills the
            // frame and crops.
            if (info.fit_image == 1) {
                holder.imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                holder.imgItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.lblName.setText(info.name);

            final int maxLength = 150;
            // HTML is stripped before the length is measured.
            String detail = StringHelper.stripHTML(info.detail);
            // A 200-character text becomes its first 150 characters plus "...", 153 in all; a text
            // of exactly 150 also gets the ellipsis because the test is >=.
            if (detail.length() >= maxLength) {
                detail = String.format("%s...", detail.substring(0, maxLength));
            }
            holder.lblDetail.setText(detail);

            // Colors come from application-wide values and are set on every bind, so recycled rows
            // match.
            holder.lblName.setTextColor(myApplication.contentTopicColor);
            holder.lblDetail.setTextColor(myApplication.contentDetailColor);

            // The progress bar is hidden on every bind.
            holder.progressBar.setVisibility(View.GONE);
            // Items without an image show a bundled placeholder drawable.
            if (info.image != null) {
                holder.imgItem.setImageUrl(info.image.mediumURL, mImageLoader);

            } else {
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            }

            // Storing the holder here is what lets the recycled-view branch above fetch it with
            // getTag.
            convertView.setTag(holder);

            return convertView;
        }

        public void clearCache() {
        }

        /** 
         * The inner class for ViewHolder
         */
        private class ViewHolder {
            public TextView lblName;
            public NetworkImageView imgItem;
            public TextView lblDetail;
            public ProgressBar progressBar;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index just past the last visible row; 0 means nothing is on screen yet.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen == 0)
            return;

        if (!loadedAllData)
            if (lastInScreen == totalItemCount) {
                if (!loadingMore && !networkFailed)
                    getData();
            }
    }

    /**
     * Only onScroll is used for paging.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
