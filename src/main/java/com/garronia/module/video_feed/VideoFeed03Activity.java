/*
 * Shows the videos of one YouTube playlist in a two-column staggered grid whose first tile spans
 * both columns, and loads further pages as the user scrolls to the end. onCreate reads the
 * Playlist extra and builds the base playlistItems request URL. Unless the inherited
 * forceStartSplashscreen flag is set, it then wires the views in _outletObject and fetches the
 * first page with refresh. Each successful response appends to the shared videos list, which the
 * inner SGVAdapter reads directly, and stores hasMore and nextPageToken for the next request.
 * Tapping a tile opens VideoFeedDetailActivity with that video.
 */
package com.garronia.module.video_feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.StaggeredGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Playlist;
import com.garronia.model.ServerResponse;
import com.garronia.model.VideoFeed;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoFeed03Activity extends AbstractActivity {
    private SGVAdapter mAdapter;
    private StaggeredGridView mSGV;
    private Playlist playlist;
    /**
     * Set from each successful response, and the scroll listener asks for another page only while
     * it is true; it starts false, so scrolling loads nothing before the first page arrives.
     */
    private boolean hasMore;
    /**
     * Token from the last successful response; refresh adds it as pageToken, and while it is null
     * or empty the base URL asks for the first page.
     */
    private String nextPageToken;
    /**
     * Base request URL without a page token, built once in onCreate; maxResults=20 fixes the page
     * size.
     */
    private String urlString;
    /**
     * Backing list the adapter reads by position; the shown code only appends pages to it, so
     * items already on screen keep their positions.
     */
    private List<VideoFeed> videos = new ArrayList<>();
    /**
     * Set when refresh starts a request and cleared once a successful response is handled, so
     * scrolling does not start a second request while one is pending.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_column);

        // The activity needs a Playlist parcelable under the "playlist" key and finishes at once
        // without it.
        playlist = getIntent().getExtras().getParcelable("playlist");

        if (playlist == null) {
            finish();
        } else {
            // Example: hostname H, id P and key K give
            // H/youtube/v3/playlistItems?part=snippet&playlistId=P&key=K&maxResults=20, to which
            // refresh may add &pageToken=T.
            urlString = String.format("%s/youtube/v3/playlistItems?part=snippet&playlistId=%s&key=%s&maxResults=20",
                    myApplication.YOUTUBE_API_HOSTNAME, playlist.id, myApplication.YOUTUBE_DEVELOPER_KEY);
            // When the inherited forceStartSplashscreen flag is true, no views are wired and no
            // request is made, so mAdapter stays null.
            if(!forceStartSplashscreen)
            {
                // _outletObject must run before refresh, because the response callback calls
                // notifyDataSetChanged on mAdapter.
                this._outletObject();
                refresh(null);
                this.setTitleApplication(playlist.title);
            }
        }
    }

    public void back(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // mAdapter is null when onCreate finished early or skipped _outletObject.
        if (mAdapter != null) mAdapter.clearCache();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playlist is null when onCreate finished early, and then no impression is sent.
        if(playlist != null) {
            this.sendPageImpressionWithScreenName("Youtube Playlist - " + playlist.title);
        }
    }

    @Override
    public void refresh(View v) {
        loadingMore = true;
        // A local copy shadows the field, so the page token goes into this request only and the
        // base URL stays unchanged for later pages.
        String urlString = this.urlString;
        if (nextPageToken != null && !nextPageToken.equals("")) urlString += "&pageToken=" + nextPageToken;

        VideoFeed.get(this, urlString, new VideoFeed.OnResponseListener() {
            @Override
            public void onGetListener(List<VideoFeed> aVideos, boolean isHasMore, String rsNextPageToken, ServerResponse error) {
                if (error == null) {
                    // The page is appended before notifyDataSetChanged so the grid sees the new
                    // count, and loadingMore is cleared last, after the new token is stored, so
                    // the next scroll request uses that token.
                    normalState();
                    videos.addAll(aVideos);
                    mAdapter.notifyDataSetChanged();
                    hasMore = isHasMore;
                    nextPageToken = rsNextPageToken;
                    loadingMore = false;
                } else {
                    // An error whose code equals the inherited SHOP_CLOSE_CODE goes to
                    // errorShopClose; any other error goes to errorRetry with the generic error
                    // title and the response detail.
                    if(error.code.equals(myApplication.SHOP_CLOSE_CODE))
                    {
                        errorShopClose(error.detail);
                    }
                    else
                    {
                        errorRetry(getString(R.string.error), error.detail);
                    }
                }
            }
        });
    }

    @Override
    protected void _outletObject()
    {
        super._outletObject();

        if (videos == null) videos = new ArrayList<>();
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);


        mAdapter = new SGVAdapter(this);

        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        // Two columns: item 0 spans both and every other item takes one, as getView sets.
        mSGV.setColumnCount(2);
        mSGV.setAdapter(mAdapter);
        mSGV.setOnScrollListener(new StaggeredGridView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {}
            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 items loaded, firstVisibleItem 16 and 4 visible give
                // lastInScreen 20, equal to totalItemCount. The next page is then requested if
                // hasMore is true, no request is pending and the inherited networkFailed flag is
                // false. Requiring lastInScreen to be non-zero stops a request while the grid is
                // empty.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if ((lastInScreen != 0) && hasMore && (lastInScreen == totalItemCount) && !loadingMore && !networkFailed)
                {
                    refresh(null);
                }
            }
        });
    }

    /**
     * Binds the shared videos list to grid tiles: position 0 is a tall, full-width tile with the
     * HD image, and the rest are one-column tiles with the medium image.
     */
    private final class SGVAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();
        private Typeface tfNormal;

        public SGVAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            // The font is loaded once per adapter from the app assets and applied to every newly
            // inflated label.
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public VideoFeed getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 has its own view type, so its full-width view is recycled apart from the
            // one-column tiles.
            return (position == 0) ? 0 : 1;
        }
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = mInflater.inflate(R.layout.element_item, parent, false);
                holder = new ViewHolder();

                holder.imgItem = (NetworkImageView) v.findViewById(R.id.imgItem);
                holder.lblItem = (TextView) v.findViewById(R.id.lblItem);
                holder.progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
                holder.progressBar.setVisibility(View.GONE);

                holder.lblItem.setTypeface(tfNormal);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Height and span are rebuilt on every bind, not only on inflation, so a recycled view
            // always gets the size of its current position.
            StaggeredGridView.LayoutParams lp;
            switch (position) {
                case 0:
                    v.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_highlight_height);
                    lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                    lp.span = 2;

                    break;

                default:
                    v.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_2column_height);
                    lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                    lp.span = 1;

                    break;
            }
            v.setLayoutParams(lp);

            // Example: positions 0, 1 and 3 get padding (1,1,1,0), while positions 2 and 4 get
            // (0,1,1,0), with no left pixel.
            if (position == 0) {
                v.setPadding(1, 1, 1, 0);
            }
            else if (position % 2 == 1) {
                v.setPadding(1, 1, 1, 0);
            }
            else if (position % 2 == 0) {
                v.setPadding(0, 1, 1, 0);
            }

            final VideoFeed video = getItem(position);

            holder.lblItem.setText(video.title);

            // Only the large first tile loads the HD image URL; the others load the medium one.
            if(position == 0)
            {
                holder.imgItem.setImageUrl(video.image.hdURL, mImageLoader);
            }
            else
            {
                holder.imgItem.setImageUrl(video.image.mediumURL, mImageLoader);
            }


            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video is fetched again by the captured position when the click happens.
                    VideoFeed video = mAdapter.getItem(position);

                    Intent i = new Intent(VideoFeed03Activity.this, VideoFeedDetailActivity.class);
                    i.putExtra("video", video);
                    startActivity(i);
                }
            });
            return v;
        }

        public void clearCache() {}

        /**
         * Holds the child views found at inflation and is stored as the view's tag, so a recycled
         * view skips the lookups.
         */
        private class ViewHolder {
            public ProgressBar progressBar;
            public NetworkImageView imgItem;
            public TextView lblItem;
        }
    }
}
