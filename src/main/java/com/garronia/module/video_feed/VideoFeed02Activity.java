/*
 * Shows a YouTube playlist's items in a three-column staggered grid whose first item spans the
 * full width, loading 20 items per page from the YouTube Data API playlistItems endpoint. onCreate
 * builds urlString from the "playlist" extra and asks for the first page. refresh adds a pageToken
 * when one is held, and its callback appends the results and stores hasMore and nextPageToken. The
 * scroll listener asks for the next page only when the bottom is reached, hasMore is set, no load
 * is flagged and the network has not failed. Tapping a cell opens VideoFeedDetailActivity with
 * that item.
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

public class VideoFeed02Activity extends AbstractActivity {

    // private reference
    private List<VideoFeed> videos = new ArrayList<VideoFeed>();
    private SGVAdapter mAdapter;
    private StaggeredGridView mSGV;
    private Playlist playlist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outlet View
        setContentView(R.layout.activity_multiple_column);

        // Assumes the intent has extras; if the playlist is missing, the activity finishes without
        // loading.
        playlist = getIntent().getExtras().getParcelable("playlist");
        if (playlist == null) {
            finish();
        } else {
            // The base URL for page one; maxResults=20 sets the page size, and refresh adds a
            // pageToken for later pages.
            urlString = String.format("%s/youtube/v3/playlistItems?part=snippet&playlistId=%s&key=%s&maxResults=20", myApplication.YOUTUBE_API_HOSTNAME, playlist.id, myApplication.YOUTUBE_DEVELOPER_KEY);
            if (!forceStartSplashscreen) {
                // _outletObject refer to variable through outlet
                _outletObject();

                // nextPageToken is still null here, so the first request uses urlString unchanged.
                refresh(null);


                // set title
                setTitleApplication(playlist.title);
            }
        }
    }

    // ************ Go Back ************ //
    public void back(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // mAdapter is null when onCreate finished early or skipped _outletObject.
        if (mAdapter != null)
            mAdapter.clearCache();
        super.onDestroy();
    }

    // ************ onResume ************ //
    // for google analytic
    @Override
    protected void onResume() {
        super.onResume();

        if (playlist != null)
            sendPageImpressionWithScreenName("Youtube Playlist - " + playlist.title);
    }

    // ************ onRefresh ************ //
    private boolean hasMore;
    /**
     * urlString never holds a page token; nextPageToken is the one returned by the last successful
     * response.
     */
    private String urlString, nextPageToken;
    /**
     * Blocks scroll-triggered loads while a request is pending.
     */
    private boolean loadingMore = false;

    public void refresh(View v) {

        // Only the success branch clears this flag, so after an error the scroll listener does not
        // request again.
        loadingMore = true;
        String nextPage;
        // With token T the request becomes urlString + "&pageToken=T"; a null or empty token
        // reuses the base URL.
        if (nextPageToken != null && !nextPageToken.equals(""))
            nextPage = urlString + "&pageToken=" + nextPageToken;
        else
            nextPage = urlString;

        VideoFeed.get(this, nextPage, new VideoFeed.OnResponseListener() {
            @Override
            public void onGetListener(List<VideoFeed> aVideos, boolean isHasMore, String rsNextPageToken, ServerResponse error) {
                if (error == null) {
                    normalState();
                    // Pages are appended, so the grid grows as pages arrive; nothing here clears
                    // the list.
                    videos.addAll(aVideos);
                    mAdapter.notifyDataSetChanged();
                    hasMore = isHasMore;
                    nextPageToken = rsNextPageToken;
                    loadingMore = false;
                } else {
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE))
                        errorShopClose(error.detail);
                    else
                        errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }

    // ************ outlet object ************ //
    @Override
    protected void _outletObject() {
        super._outletObject();

        // videos is already initialised at its declaration, so this only matters if it was later
        // set to null.
        if (videos == null)
            videos = new ArrayList<VideoFeed>();

        // casting networkFailedLayout
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);

        mAdapter = new SGVAdapter(this);
        mSGV = (StaggeredGridView) findViewById(R.id.grid);
        // Three columns, matching the span of 3 given to the first item.
        mSGV.setColumnCount(3);
        mSGV.setAdapter(mAdapter);
        mSGV.setOnScrollListener(new StaggeredGridView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ViewGroup view, int scrollState) {

            }

            @Override
            public void onScroll(ViewGroup view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Sample calculation to determine if the last
                // item is fully visible.
                final int lastItem = firstVisibleItem + visibleItemCount;

                // lastItem is 0 only when nothing is shown, such as an empty grid before the first
                // page. Example: first 12 and visible 9 give 21; with 21 items in total the bottom
                // is reached.
                if (lastItem != 0) {
                    if (hasMore && lastItem == totalItemCount) {

                        // if scrolled to bottom of list
                        if (!loadingMore) {
                            if (!networkFailed) {
                                refresh(null);
                            }
                        }
                    }
                }
            }
        });
    }

    private final class SGVAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Typeface tfNormal;

        public SGVAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            // Created once per adapter; _outletObject creates a new adapter, and a new font, on
            // each call.
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        private class ViewHolder {
            ProgressBar progressBar;
            NetworkImageView imgItem;
            TextView lblItem;
        }


        public int getCount() {
            return videos.size();
        }

        public VideoFeed getItem(int position) {
            return videos.get(position);
        }

        public int getItemViewType(int position) {
            // Two view types keep the tall, full-width first cell from being recycled as an
            // ordinary cell.
            return (position == 0) ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public long getItemId(int position) {
            // Every item reports id 0, so the grid has no stable ids.
            return 0;
        }

        public void clearCache() {

        }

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

            StaggeredGridView.LayoutParams lp;

            switch (position) {
                case 0: // first element
                    // Position 0 gets the highlight height and spans all 3 columns; the rest get
                    // the 3-column height and span 1.
                    v.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_highlight_height);
                    lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                    lp.span = 3;
                    break;
                default:
                    v.getLayoutParams().height = (int) getResources().getDimension(R.dimen.item_3column_height);
                    lp = new StaggeredGridView.LayoutParams(v.getLayoutParams());
                    lp.span = 1;
                    break;
            }
            v.setLayoutParams(lp);

            // Padding follows the column, assuming items 1 to 3 fill the row after the header and
            // so on: position % 3 of 1 is the left column, 2 the middle and 0 the right. For
            // example, position 4 gives 1, so it gets left and top padding only.
            if (position == 0) {
                v.setPadding(1, 1, 1, 0);
            } else if (position % 3 == 1) {
                v.setPadding(1, 1, 0, 0);
            } else if (position % 3 == 2) {
                v.setPadding(1, 1, 1, 0);
            } else if (position % 3 == 0) {
                v.setPadding(0, 1, 1, 0);
            }
            final VideoFeed video = getItem(position);
            holder.lblItem.setText(video.title);
            if (video.image == null) {
                holder.imgItem.setImageResource(R.drawable.noimage_3column);
            } else {
                // The full-width first cell loads the HD image; smaller cells load the medium one.
                if (position == 0)
                    holder.imgItem.setImageUrl(video.image.hdURL, mImageLoader);
                else
                    holder.imgItem.setImageUrl(video.image.mediumURL, mImageLoader);
            }

            // add onClick listener
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the view was bound; a rebind replaces this
                    // listener.
                    VideoFeed video = mAdapter.getItem(position);
                    Intent i = new Intent(VideoFeed02Activity.this, VideoFeedDetailActivity.class);
                    i.putExtra("video", video);
                    startActivity(i);
                }
            });

            return v;
        }

        /**
         * Field initialisers run before the constructor body, so this loader is ready for the
         * first getView.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();

    }
}
