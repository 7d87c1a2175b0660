/*
 * Shows an RSS feed as a tappable list. onCreate takes the feed address from the "url" key of the
 * JSON in the "layout_param" extra, builds the list and starts GetFeedTask, which parses the feed
 * off the main thread and records failures in the inherited serverError, networkFailed and
 * serverResponse fields. onPostExecute reads and resets those fields, then shows an error state or
 * appends the parsed items to the adapter. Tapping a row opens WebsiteActivity with that item's
 * link and title. mGetFeedTask is the shared guard: it is non-null only while a fetch runs and is
 * cleared on completion, cancellation or destroy.
 */
package com.garronia.module.rssfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.th.nister.libraryproject.DateHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.RssFeed;
import com.garronia.model.RssItem;
import com.garronia.model.ServerResponse;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nl.matshofman.saxrssreader.RssReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class RSSFeed03Activity extends AbstractActivity {

    public static final String TAG = "RSSFeed03Activity";

    private ListView mListView;

    private RSSFeedAdapter mAdapter;

    private RssFeed mFeed;

    private String feed_url;

    private GetFeedTask mGetFeedTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_layout);
        // Read before the splash check so that onResume can always send its page impression with
        // this name.
        layout_name = getIntent().getExtras().getString("layout_name");

        if (!forceStartSplashscreen) {

            try {
                // If the extra is not valid JSON or lacks "url", feed_url stays null and the
                // scheme step below is skipped.
                feed_url =
                        new JSONObject(getIntent().getExtras().getString("layout_param")).getString(
                                "url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Prepend a scheme when the configured URL has none
            if (feed_url != null) {
                if (!feed_url.contains("http://") && !feed_url.contains("https://")) {
                    feed_url = "http://" + feed_url;
                }
            }

            _outletObject();
            // The View argument is unused by refresh, so null is passed for the first load.
            refresh(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendPageImpressionWithScreenName("Menu - " + layout_name);
    }

    @Override
    public void refresh(View v) {
        _getFeed();
    }

    private void _getFeed() {
        // Starting only when no task is held keeps a second fetch from running alongside the
        // first; a fresh instance is needed because an AsyncTask can execute only once.
        if (mGetFeedTask == null) {
            mGetFeedTask = new GetFeedTask();
            mGetFeedTask.execute();
        }
    }

    @Override
    protected void _outletObject() {
        super._outletObject();

        setTitleApplication(layout_name);
        mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setDivider(null);

        mAdapter = new RSSFeedAdapter(this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the adapter's list directly; getItemId returns 0 for every row,
                // so id is not used.
                RssItem item = mAdapter.getItem(position);
                Intent i = new Intent(view.getContext(), WebsiteActivity.class);
                i.putExtra("website_url", item.getLink());
                i.putExtra("layout_name", item.getTitle());
                startActivity(i);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Cancelling makes the framework call onCancelled instead of onPostExecute, so results are
        // not applied to a destroyed screen.
        if (mGetFeedTask != null) {
            mGetFeedTask.cancel(true);
            mGetFeedTask = null;
        }

        super.onDestroy();
    }

    private class RSSFeedAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private List<RssItem> mItems;

        private Typeface tfBold, tfNormal;

        public RSSFeedAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mItems = new ArrayList<RssItem>();

            // Both fonts are loaded once per adapter instead of once per row.
            tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
            tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public RssItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            // New rows inflate the cell and look up their views; recycled rows reuse the holder
            // stored in their tag, which is set at the end for both cases.
            if (row == null) {
                row = mInflater.inflate(R.layout.cell_rss_feed03, parent, false);
                holder = new ViewHolder();

                holder.lblTitle = (TextView) row.findViewById(R.id.lblTitle);
                holder.lblDate = (TextView) row.findViewById(R.id.lblDate);
                holder.lblDesc = (TextView) row.findViewById(R.id.lblDescription);

                holder.lblTitle.setTypeface(tfBold);
                holder.lblDesc.setTypeface(tfNormal);
                holder.lblDate.setTypeface(tfNormal);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            RssItem item = mItems.get(position);
            holder.lblTitle.setText(item.getTitle());
            holder.lblDesc.setText(item.getDescription());

            // Visibility is set in both branches because a recycled row may have had its date
            // hidden by an earlier item.
            if (item.getPubDate() == null) {
                holder.lblDate.setVisibility(View.GONE);
            } else {
                holder.lblDate.setVisibility(View.VISIBLE);
                holder.lblDate.setText(DateHelper.getTimeAsStringAgo(item.getPubDate()));
            }

            row.setTag(holder);

            return row;
        }

        /**
         * Replaces the list reference rather than copying, so later changes to the caller's list
         * reach the adapter.
         */
        public void setItems(List<RssItem> items) {
            mItems = items;
            notifyDataSetChanged();
        }

        public void addItem(RssItem item) {
            if (mItems == null) {
                mItems = new ArrayList<RssItem>();
            }

            mItems.add(item);
            notifyDataSetChanged();
        }

        /**
         * Appends rather than replaces, so each successful fetch adds its items after those
         * already shown.
         */
        public void addItems(List<RssItem> items) {
            if (mItems == null) {
                mItems = items;
            } else {
                mItems.addAll(items);
            }
            notifyDataSetChanged();
        }

        private class ViewHolder {
            public TextView lblTitle;

            public TextView lblDesc;

            public TextView lblDate;
        }
    }

    private class GetFeedTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs on a background thread; mFeed and the error fields written here are read on
                // the main thread in onPostExecute.
                URL url = new URL(feed_url);
                mFeed = RssReader.read(url);

            } catch (MalformedURLException e) {

                serverError = true;
                serverResponse = new ServerResponse("RSS Feed URL invalid format");
                e.printStackTrace();
            } catch (SAXException e) {

                serverError = true;
                serverResponse = new ServerResponse("Can not read rss feed from url");
                e.printStackTrace();
            } catch (IOException e) {

                // MalformedURLException is a subclass of IOException, so its catch has to come
                // first; any other I/O failure here is treated as a network failure rather than a
                // server error.
                networkFailed = true;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Clearing the guard lets a later refresh start a new task.
            mGetFeedTask = null;
            showProgress(false);

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {

            mGetFeedTask = null;
            showProgress(false);

            // A network failure takes priority over a server error when both flags are set.
            if (networkFailed) {
                networkFailedState();
            } else if (serverError) {
                // A response whose code matches the application's shop-close code goes to
                // errorShopClose and returns without the generic retry dialog.
                if (serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)) {
                    errorShopClose(serverResponse.detail);
                    return;
                }
                errorRetry(getString(R.string.error), serverResponse.detail);
            } else {

                // Reached only when no catch ran, so mFeed holds the feed parsed by this task.
                mAdapter.addItems(mFeed.getRssItems());
            }

            // Resetting the shared fields keeps this result from leaking into the next fetch's
            // outcome.
            networkFailed = false;
            serverError = false;
            serverResponse = null;
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before doInBackground, so the progress indicator appears
            // before the download begins.
            showProgress(true);
            super.onPreExecute();
        }

    }
}
