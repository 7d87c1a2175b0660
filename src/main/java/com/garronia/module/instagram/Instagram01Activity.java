/*
 * Shows an Instagram account's recent media as a scrolling list and loads further pages as the
 * user reaches its end. onCreate reads the account from the layout_param JSON extra; a numeric
 * account is used as the user id directly, otherwise refresh first resolves the id through
 * _searchUserID, which then calls refresh again. Once an id is known, refresh calls _getFeed,
 * which fetches url_feed, appends the items and replaces url_feed with the next page URL from the
 * reply. onScroll calls refresh at the end of the list, and the loadingMore, loadedAllData,
 * networkFailed and serverError flags keep it from starting overlapping or useless requests.
 */
package com.garronia.module.instagram;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.th.nister.libraryproject.DateHelper;
import co.th.nister.libraryproject.ScreenDeviceHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Instagram;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Instagram01Activity extends AbstractActivity implements AbsListView.OnScrollListener {
    public static final String TAG = "Instagram01Activity";

    /**
     * Shared with the adapter, which reads it directly; only _getFeed adds to it.
     */
    private List<Instagram> mFeeds = new ArrayList<Instagram>();
    private FeedAdapter mAdapter;
    private ListView mListView;

    /**
     * True while a feed request is pending; after an error it stays true, so scrolling does not
     * retry.
     */
    private boolean loadingMore = false;
    /**
     * Taken from the reply's has_more flag; true stops onScroll from loading more.
     */
    private boolean loadedAllData = false;

    private String instagramAccount;
    private String instagramUserID;
    /**
     * URL of the next page to fetch: first built from host, user id and client id, then replaced
     * by next_url after each page.
     */
    private String url_feed;

    /**
     * This is a callback method.  The system calls this method when the user 
     * first starts the activity. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        // Layout code and name come from the launching Intent's extras.
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");

        if (!forceStartSplashscreen) {
            try {
                // layout_param holds JSON text, and only its "account" key is read.
                JSONObject jsonParam = new JSONObject(getIntent().getExtras().getString("layout_param"));
                instagramAccount = jsonParam.getString("account");

                // A purely numeric account is already a user id
                if (instagramAccount.matches("[0-9]+")) {
                    instagramUserID = instagramAccount;
                    url_feed = String.format("%s/v1/users/%s/media/recent/?client_id=%s", myApplication.INSTAGRAM_API_HOSTNAME, instagramUserID, myApplication.INSTAGRAM_API_CLIENT_ID);

                }
            } catch (JSONException e) {
                // On a parse error the user id stays null, so the refresh below goes to
                // _searchUserID.
                e.printStackTrace();
            }

            _outletObject();
            // Starts the first load, either the id lookup or the first feed page.
            refresh(null);
        }
    }

    @Override
    public void onDestroy() {
        // mAdapter is null when _outletObject never ran, as when forceStartSplashscreen is set.
        if (mAdapter != null)
            mAdapter.clearCache();

        super.onDestroy();
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        setTitleApplication(layout_name);
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new FeedAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void refresh(View view) {
        // A null or empty id means it has not been resolved yet; after that, each call loads the
        // next page from url_feed.
        if (instagramUserID == null || instagramUserID.equals(""))
            _searchUserID();
        else
            _getFeed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    private void _searchUserID() {
        Instagram.searchUserID(this, instagramAccount, new Instagram.OnResponseUserIDListener() {

            @Override
            public void onGetListener(String userID, ServerResponse error) {
                if (error == null) {
                    // Stores the id and builds the first-page URL in the same format as onCreate,
                    // then refresh now goes on to _getFeed.
                    instagramUserID = userID;
                    url_feed = String.format("%s/v1/users/%s/media/recent/?client_id=%s", myApplication.INSTAGRAM_API_HOSTNAME, instagramUserID, myApplication.INSTAGRAM_API_CLIENT_ID);
                    normalState();
                    refresh(null);
                } else {
                    // A shop-closed code gets its own error screen; any other error offers a
                    // retry.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }

            }
        });
    }

    private void _getFeed() {
        // Set before the request so onScroll does not start a second one while this is pending.
        loadingMore = true;
        Instagram.get(this, url_feed, new Instagram.onResponseListener() {

            @Override
            public void onGetListener(List<Instagram> instagrams, boolean has_more, String next_url, ServerResponse error) {
                if (error == null) {
                    // New items are appended and the list is redrawn.
                    mFeeds.addAll(instagrams);
                    mAdapter.notifyDataSetChanged();

                    // has_more false ends paging; otherwise next_url becomes the URL that the next
                    // scroll-triggered refresh fetches.
                    loadedAllData = !has_more;
                    url_feed = next_url;
                    normalState();
                    loadingMore = false;
                } else {
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }

    /** 
     * The inner class for FeedAdapter
     */
    private class FeedAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Application-wide Volley image loader used for both the media and the profile image.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();
        private Typeface tfBold;

        public FeedAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            // Loaded once per adapter and applied to all four labels when a row is first inflated.
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
        }

        @Override
        public int getCount() {
            return mFeeds.size();
        }

        @Override
        public Instagram getItem(int position) {
            return mFeeds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and set up once; a recycled row reuses the holder stored in
            // its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_instagram_01, parent, false);

                holder = new ViewHolder();
                holder.lblUsername = (TextView) convertView.findViewById(R.id.lblUsername);
                holder.lblCaption = (TextView) convertView.findViewById(R.id.lblCaption);
                holder.lblLikeCount = (TextView) convertView.findViewById(R.id.lblLikeCount);
                holder.lblCreatedTime = (TextView) convertView.findViewById(R.id.lblCreatedTime);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                // Hidden at inflation and never shown again by this adapter.
                holder.progressBar.setVisibility(View.GONE);

                holder.lblUsername.setTypeface(tfBold);
                holder.lblCaption.setTypeface(tfBold);
                holder.lblLikeCount.setTypeface(tfBold);
                holder.lblCreatedTime.setTypeface(tfBold);

                holder.imgPicture = (NetworkImageView) convertView.findViewById(R.id.imgMedia);
                // Makes the media image a square as wide as the screen, for example 1080 x 1080 on
                // a 1080-px-wide screen.
                holder.imgPicture.getLayoutParams().width = ScreenDeviceHelper.width(Instagram01Activity.this);
                holder.imgPicture.getLayoutParams().height = ScreenDeviceHelper.width(Instagram01Activity.this);
                holder.imgProfile = (NetworkImageView) convertView.findViewById(R.id.imgProfile);
            } else
                holder = (ViewHolder) convertView.getTag();

            Instagram feed = getItem(position);

            holder.lblUsername.setText(feed.fullname);

            // A count of 1 gives "1 like", 2 gives "2 likes" and 0 gives "0 like", since only
            // counts above 1 get the "s".
            final String totalLike = String.format("%d like%s", feed.like_count, feed.like_count > 1 ? "s" : "");
            holder.lblLikeCount.setText(totalLike);
            holder.lblCaption.setText(feed.caption);

            // created_time is in seconds
            holder.lblCreatedTime.setText(DateHelper.getTimeAsStringAgo(new Date(Long.parseLong(feed.created_time) * 1000)));

            // With no image, a null URL is passed so a recycled row does not keep the previous
            // picture.
            if (feed.image != null) {
                holder.imgPicture.setImageUrl(feed.image.hdURL, mImageLoader);
            } else {
                holder.imgPicture.setImageUrl(null, mImageLoader);
            }
            holder.imgProfile.setImageUrl(feed.profile_picture, mImageLoader);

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
            public TextView lblUsername, lblCaption;
            public NetworkImageView imgProfile, imgPicture;
            public TextView lblLikeCount, lblCreatedTime;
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
                // When the last row is on screen, a next page is requested only if none is pending
                // and neither a network failure nor a server error is flagged; refresh then
                // continues from url_feed.
                if (!loadingMore && !networkFailed && !serverError)
                    refresh(null);
            }
    }

    /**
     * Only onScroll is used for paging.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
