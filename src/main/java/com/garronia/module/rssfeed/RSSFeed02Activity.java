/*
 * Shows one RSS feed as a divider-less list of titles with relative dates, where a tap opens the
 * item's link in WebsiteActivity. onCreate takes the feed address from the launching intent's JSON
 * parameter and builds the views. It then calls refresh, which starts GetFeedTask unless one is
 * already pending. The task parses the feed off the UI thread and stores failures in flags
 * inherited from AbstractActivity. onPostExecute then shows an error state or appends the items to
 * RSSFeedAdapter.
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

public class RSSFeed02Activity extends AbstractActivity {

	public static final String TAG = "RSSFeed02Activity";
	private String feed_url;
	private GetFeedTask mGetFeedTask;
	/**
	 * Filled on the worker thread and consumed in onPostExecute once the download has completed.
	 */
	private RssFeed mFeed;
	private ListView mListView;
	private RSSFeedAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);

		Bundle extras = getIntent().getExtras();
		layout_name = extras.getString("layout_name");

		// If the base activity forces the splash screen, the rest of setup and the first fetch are
		// skipped.
		if (!forceStartSplashscreen){

			try {
				// On a JSON error, feed_url remains null, so the scheme prefix below is not
				// applied.
				JSONObject json = new JSONObject(getIntent().getExtras().getString("layout_param"));

				feed_url = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// add a scheme when the configured url has none
			if(feed_url != null && !feed_url.contains("http://") && !feed_url.contains("https://")){
				feed_url = "http://" + feed_url;
			}

			//get outlet object 
			_outletObject();

			// Called after _outletObject so that mAdapter exists when the task finishes.
			refresh(null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendPageImpressionWithScreenName("Menu - " + layout_name);
	}

	/**
	 * call this method for refresh data when press refresh button on fail network
	 * @param v
	 */
	@Override
	public void refresh(View v){
		_getFeed();
	}

	private void _getFeed(){
		// Acts as the single-flight guard: repeated refresh taps do nothing until the current task
		// completes or is cancelled.
		if(mGetFeedTask == null){
			mGetFeedTask = new GetFeedTask();
			mGetFeedTask.execute(new Void[0]);
		}
	}

	@Override
	protected void _outletObject(){

		super._outletObject();
		setTitleApplication(layout_name);
		mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
		mListView = (ListView) findViewById(R.id.listView);
		// Removing the divider is the only list setup that differs from the description-showing
		// variant of this screen.
		mListView.setDivider(null);
		mAdapter = new RSSFeedAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Passes the tapped item's link as the page to load and its title as the new
				// screen's name.
				RssItem item = mAdapter.getItem(position);

				Intent intent = new Intent(view.getContext(), WebsiteActivity.class);
				intent.putExtra("website_url", item.getLink());
				intent.putExtra("layout_name", item.getTitle());
				startActivity(intent);

			}
		});
	}

	/**
	 * Downloads and parses the RSS feed, then fills the list.
	 */
	private class GetFeedTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// A malformed address or unreadable XML sets serverError with a message; other I/O
				// errors set networkFailed only.
				URL feedUrl = new URL(feed_url);
				mFeed = RssReader.read(feedUrl);

			} catch (MalformedURLException e) {
				serverError = true;
				serverResponse = new ServerResponse("RSS Feed URL invalid format");
				e.printStackTrace();
			} catch (SAXException e) {
				serverError = true;
				serverResponse = new ServerResponse("Can not read rss feed from url");
				e.printStackTrace();
			} catch (IOException e) {
				networkFailed = true;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// Dropping the reference allows a new task to be created by a later refresh.
			mGetFeedTask = null;
			showProgress(false);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final Void result) {
			mGetFeedTask = null;
			showProgress(false);

			// The network flag is checked first, so it wins if both flags were somehow set.
			if (networkFailed) {

				networkFailedState();

			} else if(serverError) {

				// A server response carrying the shop-closed code takes a separate path and
				// returns without running the reset below.
				if(serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)){
					errorShopClose(serverResponse.detail);
					return;
				}else{
					errorRetry(getString(R.string.error), serverResponse.detail);
				}
			} else {

				// New items are added after any already listed before the list redraws.
				mAdapter.addItems(mFeed.getRssItems());

			}

			//reset error
			networkFailed = false;
			serverError = false;
			serverResponse = null;

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();

		}

	}

	private class RSSFeedAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<RssItem> mItems;
		private Typeface tfBold;
		private Typeface tfNormal;

		/**
		 * The typefaces are created once per adapter instead of once per row.
		 */
		public RSSFeedAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mItems = new ArrayList<RssItem>();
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

		private class ViewHolder {
			public TextView lblTitle;
			public TextView lblDate;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;
			final ViewHolder holder;

			// A row is inflated only when the list has none to recycle; otherwise the cached
			// holder avoids repeated findViewById calls.
			if (row == null) {
				row = mInflater.inflate(R.layout.cell_rss_feed02, parent, false);
				holder = new ViewHolder();

				holder.lblTitle = (TextView) row.findViewById(R.id.lblTitle);
				holder.lblDate = (TextView) row.findViewById(R.id.lblDate);

				holder.lblTitle.setTypeface(tfBold);
				holder.lblDate.setTypeface(tfNormal);

			} else {
				holder = (ViewHolder) row.getTag();
			}

			final RssItem item = mItems.get(position);

			holder.lblTitle.setText(item.getTitle());

			// Both branches set visibility because recycled rows keep the state left by the item
			// they last showed.
			if (item.getPubDate() == null) {
				holder.lblDate.setVisibility(View.GONE);
			}else{

				holder.lblDate.setVisibility(View.VISIBLE);

				// DateHelper turns the publication date into a "time ago" style string.
				holder.lblDate.setText(DateHelper.getTimeAsStringAgo(item.getPubDate()));
			}

			row.setTag(holder);
			return row;
		}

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

		public void addItems(List<RssItem> items) {
			// When the list is null, the given list becomes the adapter's own; otherwise its items
			// are appended.
			if (mItems == null) {
				mItems = items;
			} else {
				mItems.addAll(items);
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {

		//Stop Thread

		if(mGetFeedTask != null){
			// After cancel(true), onPostExecute is not called, so no results reach views of the
			// destroyed activity.
			mGetFeedTask.cancel(true);
			mGetFeedTask = null;
		}

		super.onDestroy();
	}
}
