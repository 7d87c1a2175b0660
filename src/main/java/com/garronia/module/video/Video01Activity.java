/*
 * Shows a list of YouTube videos fetched from the server and opens a detail screen for the tapped
 * one. onCreate sets the layout and reads "layout_name" for the title and the analytics screen
 * name, then _outletObject wires the ListView to VideoAdapter and calls getVideo. The getVideo
 * callback swaps in the returned list and notifies the adapter, which reads mVideos on every
 * getCount and getView. The click listener indexes the same list, so rows and data stay in step.
 * Failed requests go to a shop-closed screen or a retry screen, chosen by the error code.
 */
package com.garronia.module.video;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.ServerResponse;
import com.garronia.model.YoutubeVideo;
import com.garronia.single_theme.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class Video01Activity extends AbstractActivity {

    // app variable
    private LayoutInflater mInflater;
    /**
     * Created in _outletObject before getVideo is first called, so the response callback can
     * notify it.
     */
    private VideoAdapter mAdapter;

    // other
    private Typeface tfNormal, tfBold;

    // layout variable
    private ListView mListView;

    // data variable
    private List<YoutubeVideo> mVideos = new ArrayList<YoutubeVideo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_layout);

        // When forceStartSplashscreen is set, no views are wired and no data is requested.
        if (!forceStartSplashscreen){

            // Assumes the intent carries extras; a null getExtras() would throw here. The value is
            // kept for the screen name sent in onResume.
            layout_name = getIntent().getExtras().getString("layout_name");
            setTitleApplication(getIntent().getExtras().getString("layout_name"));

            // outlet object
            _outletObject();
        }
    }

    protected void _outletObject() {
        super._outletObject();

        // Both fonts are loaded once per activity and reused by every row the adapter builds.
        tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
        tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");

        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // casting listView
        mListView = (ListView) findViewById(R.id.listView);
        // A 1-pixel light grey line between rows.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#dddddd")));
        mListView.setDividerHeight(1);

        // create adapter
        mAdapter = new VideoAdapter();
        mListView.setAdapter(mAdapter);
        // The list has no header rows, so the click position maps straight onto mVideos. The video
        // goes out as an extra that VideoDetailActivity reads back with getParcelable.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                YoutubeVideo video = mVideos.get(position);
                Intent i = new Intent(Video01Activity.this, VideoDetailActivity.class);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // get video data from server
        getVideo();
    }

    // ************ onResume ************ //
    // for google analytic
    @Override
    protected void onResume() {
        super.onResume();

        // Skipped when the extra was missing or empty; otherwise the name is, for example, "Menu -
        // Videos" for layout_name "Videos".
        if (layout_name != null && !layout_name.equals(""))
            sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    // ************ onRefresh ************ //
    public void refresh(View v) {
        // Requests the whole list again; the result replaces the current list rather than adding
        // to it.
        getVideo();
    }

    // ************ List Adapter ************ //
    private class VideoAdapter extends BaseAdapter {

        /**
         * Shared Volley image loader from the application object, used by every row's
         * NetworkImageView.
         */
        private ImageLoader mImageLoader = MyApplication.getInstance().getImageLoader();

        @Override
        public int getCount() {
            return mVideos.size();
        }

        @Override
        public YoutubeVideo getItem(int position) {
            return mVideos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list has no stable ids to rely on.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // A new row is inflated and styled only when there is no recycled view; the styled
            // holder is then cached on the row as its tag.
            if (row == null) {
                row = mInflater.inflate(R.layout.cell_list_layout, parent, false);

                // programmatically customize style
                holder = new ViewHolder();
                holder.lblName = (TextView) row.findViewById(R.id.lblName);
                holder.lblDetail = (TextView) row.findViewById(R.id.lblDetail);
                holder.imgView = (NetworkImageView) row.findViewById(R.id.imgItem);
                holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
                // Hidden on creation and never shown again by this adapter.
                holder.progressBar.setVisibility(View.GONE);

                // Setup Typeface
                holder.lblName.setTypeface(tfBold);
                holder.lblDetail.setTypeface(tfNormal);

                // Update theme
                holder.lblName.setTextColor(myApplication.contentTopicColor);
                holder.lblDetail.setTextColor(myApplication.contentDetailColor);

                // programmatically update image size
                ViewGroup.LayoutParams imageLayoutParam = holder.imgView.getLayoutParams();
                // Keeps a 3:2 picture from the width set in the cell layout: a width of 300 gives
                // a height of 200.
                imageLayoutParam.height = (int) (imageLayoutParam.width / 1.5f);
                holder.imgView.setLayoutParams(imageLayoutParam);

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // Data binding runs on every call, so recycled rows are refilled for their new
            // position.
            final YoutubeVideo video = mVideos.get(position);
            holder.lblName.setText(video.name);
            // The detail text may hold HTML, so tags are stripped for the plain TextView.
            holder.lblDetail.setText(StringHelper.stripHTML(video.detail));
            // The placeholder branch also clears any picture left on a recycled row.
            if (video.image != null)
                holder.imgView.setImageUrl(video.image.hdURL, mImageLoader);
            else
                holder.imgView.setImageResource(R.drawable.noimage_3column);

            return row;
        }

        private class ViewHolder {
            public TextView lblName;
            public TextView lblDetail;
            public NetworkImageView imgView;
            public ProgressBar progressBar;
        }
    }

    private void getVideo() {
        YoutubeVideo.get(this, new YoutubeVideo.OnResponseListener() {
            @Override
            public void onGetListener(List<YoutubeVideo> aVideos, ServerResponse error) {
                if (error == null) {
                    normalState();
                    // Replaces the list reference; the adapter reads the field itself, so the
                    // notify makes it pick up the new list.
                    mVideos = aVideos;
                    mAdapter.notifyDataSetChanged();
                } else {
                    // error.code must not be null, since equals is called on it.
                    if (error.code.equals(myApplication.SHOP_CLOSE_CODE))
                        errorShopClose(error.detail);
                    else
                        errorRetry(getString(R.string.error), error.detail);
                }
            }
        });
    }
}
