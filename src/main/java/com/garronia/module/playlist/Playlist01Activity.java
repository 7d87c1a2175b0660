/*
 * Pages through a YouTube channel's playlists with the YouTube Data API and shows them in a list.
 * onCreate parses the channel or user name. refresh then picks the next request: with no channel
 * id it resolves the user name first, and that callback calls refresh again; with an id it fetches
 * the next page. onScroll calls refresh when the last row comes into view. loadingMore, hasMore
 * and nextPageToken are the shared state that keeps pages in order and stops duplicate requests,
 * and the inner adapter draws straight from mPlaylists.
 */
package com.garronia.module.playlist;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Playlist;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the YouTube playlists of the channel named in the "layout_param" JSON, as {"channel":
 * channel id} or {"username": YouTube user name}, and loads further pages as the list is scrolled
 * to its end. Tapping a playlist opens the video_feed screen named in layout_code with it.
 */
public class Playlist01Activity extends AbstractActivity implements AbsListView.OnScrollListener {

    private List<Playlist> mPlaylists = new ArrayList<Playlist>();
    private PlaylistAdapter mAdapter;
    private ListView mListView;

    /**
     * loadingMore blocks scroll-triggered loads while a page is in flight. hasMore stays false
     * until a reply says more pages exist, so scrolling does nothing before the first page
     * arrives.
     */
    private boolean loadingMore = false;
    private boolean hasMore = false;
    private String nextPageToken;

    private String channelID, username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_layout);

        // These are read before the forceStartSplashscreen check, so layout_name and layout_code
        // are set even when the screen is not built.
        layout_code = getIntent().getExtras().getString("layout_code");
        layout_name = getIntent().getExtras().getString("layout_name");

        if (!forceStartSplashscreen) {
            try {
                JSONObject jsonParam = new JSONObject(getIntent().getExtras().getString("layout_param"));
                // optString returns an empty string for a missing key, so a param holding only
                // username leaves channelID empty, and refresh goes through _getChannelID.
                channelID = jsonParam.optString("channel");
                username = jsonParam.optString("username");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            _outletObject();
            refresh(null);
        }
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        setTitleApplication(layout_name);
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mListView = (ListView) findViewById(R.id.listView);
        mAdapter = new PlaylistAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        // The target class name is built from layout_code, e.g. Video01 opens
        // com.garronia.module.video_feed.Video01Activity. The clicked Playlist goes along as the
        // playlist extra.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent i = new Intent().setClassName(view.getContext(),
                        "com.garronia.module.video_feed." + layout_code + "Activity");
                i.putExtra("playlist", mAdapter.getItem(position));
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    /**
     * refresh also loads every later page. Because mPlaylists and nextPageToken persist, each call
     * after the first page appends the page after the last one received.
     */
    @Override
    public void refresh(View view) {
        // A user name is turned into its channel id first; the callback calls refresh again.
        if (channelID == null || channelID.equals(""))
            _getChannelID();
        else
            _getPlaylists();
    }

    private void _getChannelID() {
        Playlist.getChannelByUsername(this, username, new Playlist.OnResponseChannelIDListener() {
            @Override
            public void onGetListener(String aChannelID, ServerResponse error) {
                if (error == null) {
                    // An empty id with no error means the user name matched no channel. Only the
                    // alert is shown, and no retry is offered.
                    if (aChannelID.equals("")) {
                        simpleAlert(getString(R.string.error), getString(R.string.channel_not_found));
                    } else {
                        // Storing the id before calling refresh sends the second pass to
                        // _getPlaylists, so the lookup runs once per screen.
                        channelID = aChannelID;
                        normalState();
                        refresh(null);
                    }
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

    private void _getPlaylists() {
        // Set before the request and cleared only on success, so scrolling does not re-request a
        // failed page; only refresh does.
        loadingMore = true;
        // Twenty playlists are requested per page. For example, the first call has no pageToken,
        // and if its reply carries token T, the next call adds pageToken=T.
        String url = String.format("%s/youtube/v3/playlists?part=snippet&channelId=%s&key=%s&maxResults=20", myApplication.YOUTUBE_API_HOSTNAME, channelID, myApplication.YOUTUBE_DEVELOPER_KEY);
        if (nextPageToken != null && !nextPageToken.equals(""))
            url = url + "&pageToken=" + nextPageToken;

        Playlist.get(this, url, new Playlist.OnResponseListener() {
            @Override
            public void onGetListener(List<Playlist> aPlaylists, boolean isHasMore, String rsNextPageToken, ServerResponse error) {
                if (error == null) {
                    normalState();
                    // Rows are appended, never replaced, so the list grows page by page in the
                    // server's order.
                    mPlaylists.addAll(aPlaylists);
                    mAdapter.notifyDataSetChanged();
                    hasMore = isHasMore;
                    nextPageToken = rsNextPageToken;
                    loadingMore = false;
                } else {
                    // The error path leaves hasMore and nextPageToken untouched, so a later
                    // refresh asks for this same page again.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                        errorShopClose(error.detail);
                    } else {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is the index one past the last visible row. For example, first 15 plus 5 visible
        // gives 20; with a total of 20 that triggers the next page when hasMore is set.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // Zero means no rows are visible yet, as when the list is empty.
        if (lastInScreen == 0)
            return;

        if (hasMore && lastInScreen == totalItemCount) {
            // No scroll-triggered request is made while networkFailed is set or a page is in
            // flight.
            if (!loadingMore && !networkFailed)
                refresh(null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * The adapter reads the outer activity's mPlaylists directly, so appending there and calling
     * notifyDataSetChanged is all an update needs.
     */
    private class PlaylistAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();
        private Typeface tfBold, tfNormal;

        public PlaylistAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount() {
            return mPlaylists.size();
        }

        @Override
        public Playlist getItem(int position) {
            return mPlaylists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and styled once, and its views are kept in a ViewHolder tag;
            // recycled rows skip straight to the binding below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_list_layout, parent, false);

                holder = new ViewHolder();
                holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
                holder.lblDetail = (TextView) convertView.findViewById(R.id.lblDetail);
                holder.imgItem = (NetworkImageView) convertView.findViewById(R.id.imgItem);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                // The row layout's progress bar is hidden when the row is inflated and is not
                // shown for playlists.
                holder.progressBar.setVisibility(View.GONE);

                holder.lblName.setTypeface(tfBold);
                holder.lblDetail.setTypeface(tfNormal);
                holder.lblName.setTextColor(myApplication.contentTopicColor);
                holder.lblDetail.setTextColor(myApplication.contentDetailColor);

                // Keeps a 3:2 image on the cell's fixed image width.
                ViewGroup.LayoutParams imageLayoutParam = holder.imgItem.getLayoutParams();
                // For example, an image width of 300 px gives a height of 200. This is done only
                // when the row is inflated.
                imageLayoutParam.height = (int) (imageLayoutParam.width / 1.5f);
                holder.imgItem.setLayoutParams(imageLayoutParam);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            Playlist playlist = getItem(position);
            holder.lblName.setText(playlist.title);
            holder.lblDetail.setText(playlist.summary);
            // A recycled row always gets either a new URL or the placeholder, so the previous
            // row's image is not left in place.
            if (playlist.image != null && playlist.image.mediumURL != null)
                holder.imgItem.setImageUrl(playlist.image.mediumURL, mImageLoader);
            else
                holder.imgItem.setImageResource(R.drawable.noimage_3column);

            return convertView;
        }

        private class ViewHolder {
            public TextView lblName, lblDetail;
            public NetworkImageView imgItem;
            public ProgressBar progressBar;
        }
    }
}
