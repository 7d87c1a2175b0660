/*
 * Shows one RSS feed as a tappable list, where a tap opens the item's link in WebsiteActivity.
 * onCreate reads the feed address from the launching intent and builds the views. It then starts
 * GetFeedTask through refresh. The task downloads and parses the feed on a worker thread and
 * records any failure in error flags inherited from AbstractActivity. onPostExecute reads those
 * flags on the UI thread and either shows an error state or hands the parsed items to
 * RSSFeedAdapter. mGetFeedTask is non-null only while a download is pending, so at most one fetch
 * runs at a time.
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

public class RSSFeed01Activity extends AbstractActivity {

	public static final String TAG = "RSSFeed01Activity";
	private String feed_url;
	private GetFeedTask mGetFeedTask;
	/**
	 * Written by the worker thread in doInBackground and read only in onPostExecute, after the
	 * download has finished.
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

		// When the base activity demands the splash screen, no views or fetch are set up here.
		if (!forceStartSplashscreen){

			try {
				// layout_param is a JSON string whose "url" key holds the feed address; if parsing
				// fails, feed_url stays null and the scheme check below is skipped.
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

			// The views must exist before this call, because the finished task writes into
			// mAdapter.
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
		// A refresh tap while a download is still running is ignored rather than starting a second
		// task.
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
		mAdapter = new RSSFeedAdapter(this);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes the adapter's item list, so the tapped row's link and title
				// are passed as extras to the web page screen.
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

				// Each failure kind is turned into flags: bad address and unparsable XML become
				// server errors with a message, and other I/O problems count as a network failure.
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
			// Clearing the reference lets a later refresh start a fresh task after a cancellation.
			mGetFeedTask = null;
			showProgress(false);
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final Void result) {
			mGetFeedTask = null;
			showProgress(false);

			// A network failure takes precedence over a server error; only when neither flag is
			// set is the parsed feed used.
			if (networkFailed) {

				networkFailedState();

			} else if(serverError) {

				// The shop-closed case returns at once, before the flag reset and super call
				// below.
				if(serverResponse.code.equals(myApplication.SHOP_CLOSE_CODE)){
					errorShopClose(serverResponse.detail);
					return;
				}else{
					errorRetry(getString(R.string.error), serverResponse.detail);
				}
			} else {

				// Items are appended to whatever the adapter already holds, and the adapter then
				// redraws the list.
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
		 * Both typefaces are loaded from assets once here and shared by every row the adapter
		 * builds.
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
			public TextView lblDesc;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;
			final ViewHolder holder;

			// A new row is inflated and its views are looked up only when there is no recycled
			// row; a recycled row brings its holder back through its tag.
			if (row == null) {
				row = mInflater.inflate(R.layout.cell_rss_feed01, parent, false);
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

			final RssItem item = mItems.get(position);

			holder.lblTitle.setText(item.getTitle());
			holder.lblDesc.setText(item.getDescription());

			// Visibility is set in both branches because a recycled row may still be hidden from
			// an earlier item that had no date.
			if (item.getPubDate() == null) {
				holder.lblDate.setVisibility(View.GONE);
			}else{

				holder.lblDate.setVisibility(View.VISIBLE);

				// The publication date is shown as an elapsed-time string computed by DateHelper
				// rather than as a calendar date.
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

		/**
		 * A null list is adopted as-is; otherwise the new items are added after the current ones.
		 */
		public void addItems(List<RssItem> items) {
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
			// cancel(true) may interrupt the download thread, and AsyncTask then calls onCancelled
			// instead of onPostExecute, so the list is not touched after destruction.
			mGetFeedTask.cancel(true);
			mGetFeedTask = null;
		}

		super.onDestroy();
	}

}
