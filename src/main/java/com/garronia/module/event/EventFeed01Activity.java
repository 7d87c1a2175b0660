/*
 * Shows a paged list of upcoming events for one event category. The category arrives either as a
 * parcelable "category" extra or is built from the "category" key of the JSON layout_param, as an
 * integer id on shops older than VERSION_4 and as a uuid otherwise. If a VERSION_5 or later shop
 * supplies no name, the category is fetched first. getData then requests one page and appends it
 * to mEvents, which the adapter renders, and onScroll asks for the next page when the last row
 * comes into view. Tapping a row opens a detail activity whose class name is built from
 * layout_code.
 */
package com.garronia.module.event;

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
import android.widget.TextView;

import co.th.nister.libraryproject.StringHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.model.Event;
import com.garronia.model.EventCategory;
import com.garronia.model.ServerResponse;
import com.garronia.single_theme.AbstractActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFeed01Activity extends AbstractActivity implements AbsListView.OnScrollListener {
	private EventCategory	mCategory;
	private ListView		mListView;
	private EventAdapter	mAdapter;
	/**
	 * Page index sent with the next request; it starts at 0 and advances only when a full page
	 * comes back.
	 */
	private int	currentPage	= 0;
	/**
	 * Starts true so that onScroll cannot start a request before the first getData; getData sets
	 * it and only a successful reply clears it, so after an error scrolling does not request
	 * again.
	 */
	private boolean	loadingMore	= true;
	/**
	 * Set once a reply holds fewer than PER_PAGE events, which stops onScroll from requesting
	 * further pages.
	 */
	private boolean	loadedAllData	= false;
	private String	layout_param;

	/**
	 * list of events.
	 */
	private List<Event>		mEvents	= new ArrayList<Event>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		// When forceStartSplashscreen is set, no extras are read and nothing is loaded.
		if (!forceStartSplashscreen) {
			Bundle data	= getIntent().getExtras();
			mCategory	= data.getParcelable("category");
			layout_code	= data.getString("layout_code");
			// With no category extra, an empty category is made and only its id or uuid is filled
			// from layout_param; on a JSON error it stays empty and loading still goes ahead.
			if(mCategory == null) {
				setTitleApplication(data.getString("layout_name"));
				layout_param	= data.getString("layout_param");
				mCategory	= new EventCategory();
				try {
					JSONObject paramObj = new JSONObject(layout_param);
					// getData makes the same version split when it picks which identifier to send.
					if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
						mCategory.id	= paramObj.getInt("category");
					}else {
						mCategory.uuid	= paramObj.getString("category");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else {
				setTitleApplication(mCategory.name);
			}
			
			_outletObject();
			// A category built from layout_param has no name, so on VERSION_5 and later it is
			// fetched by uuid first and getCategoryInformation then calls getData.
			if(mCategory != null && (mCategory.name == null || mCategory.name.equals("")) && myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
				getCategoryInformation();
			}else if(mCategory != null) {
				getData();
			}else {
				finish();
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The impression is sent here only when the name is already known; for a category fetched
		// later, getCategoryInformation sends it once the name arrives.
		if (!forceStartSplashscreen && mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
			sendPageImpressionWithScreenName("Event Category - " + mCategory.name);
		}
	}


	/**
	 * Replaces mCategory with the server copy when one is returned and then loads events; on an
	 * error it shows an alert and loads no events.
	 */
	private void getCategoryInformation() {
		EventCategory.getByID(this, mCategory.uuid, new EventCategory.OnResponseGetInfoListener() {
			
			@Override
			public void onGetListener(EventCategory category, ServerResponse error) {
				if (error == null) {
					if (category != null) mCategory = category;
					if (mCategory != null && mCategory.name != null && !mCategory.name.equals("")) {
						sendPageImpressionWithScreenName("Event Category - " + mCategory.name);
					}
					getData();
				} else {
					simpleAlert("Not found an event category!", error.detail);
				}
			}
		});
	}


	@Override
	public void onDestroy() {
		if (mAdapter != null) mAdapter.clearCache();
		super.onDestroy();     
	}

	@Override
	public void refresh(View v) {
		// Requests the current page again; because getData appends, rows already shown stay in the
		// list.
		getData();
	}

	/**
	 * Example with PER_PAGE as 10: a reply of 10 events moves currentPage from 0 to 1 and leaves
	 * loadedAllData false, while a reply of 7 sets loadedAllData and keeps the page.
	 */
	private void getData() {
		loadingMore	= true;
		String id	= mCategory.uuid;
		if(myApplication.shop.version < MyApplication.VersionCode.VERSION_4) {
			id	= String.valueOf(mCategory.id);
		}
		Event.getUpcoming(this, id, currentPage, new Event.OnResponseListener() {

			@Override
			public void onGetListener(List<Event> aEvent, ServerResponse error) {
				if (error == null) {	
					normalState();	
					if (aEvent.size() < MyApplication.PER_PAGE) {
						loadedAllData	= true;
					}else {
						loadedAllData	= false;
						currentPage++;
					}
					mEvents.addAll(aEvent);
					mAdapter.notifyDataSetChanged();
					loadingMore = false;
				}else {
					// The shop-closed code gets its own error screen, and every other error offers
					// a retry.
					if(error.code.equals(myApplication.SHOP_CLOSE_CODE)) {
						errorShopClose(error.detail);
					}else {
						errorRetry(getString(R.string.error), error.detail);
					}
				}
			}
		});
	}

	@Override
	protected void _outletObject() {
		super._outletObject();
		mListView			= (ListView) findViewById(R.id.listView);
		mNetworkFailedLayout= (LinearLayout) findViewById(R.id.networkFailedLayout);

		mAdapter	= new EventAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Event event = mAdapter.getItem(position);
				// The detail screen class is this package plus layout_code plus "Activity". For
				// example, "X" opens com.garronia.module.event.XActivity.
				Intent i = new Intent(). setClassName(view.getContext(), "com.garronia.module.event." + layout_code + "Activity");
				i.putExtra("event", event);
				startActivity(i);
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		// Example: firstVisibleItem 12 plus visibleItemCount 8 gives 20, and when totalItemCount
		// is also 20 the last row is on screen, so the next page is requested; a sum of 0 means
		// the list is still empty.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if((lastInScreen != 0) && !loadedAllData && (lastInScreen == totalItemCount) && (!loadingMore) && !networkFailed) {
			getData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Reads mEvents from the activity directly, so appended events appear only after
	 * notifyDataSetChanged.
	 */
	private class EventAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private Typeface tfBold;
		private Typeface tfNormal;
		private SimpleDateFormat inDateFormatter;
		private SimpleDateFormat dayOutDateFormatter;
		private SimpleDateFormat monthOutDateFormatter;

		public EventAdapter(Context context) {
			mContext				= context;
			mInflater 				= LayoutInflater.from(mContext);
			// Fonts are loaded once per adapter and applied only when a row is first inflated.
			tfBold 					= Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
			tfNormal 				= Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
			// Event dates are parsed in the "yyyy-MM-dd" form and shown as a two-digit day and a
			// short month name in the default locale.
			inDateFormatter			= new SimpleDateFormat("yyyy-MM-dd");
			dayOutDateFormatter		= new SimpleDateFormat ("dd");
			monthOutDateFormatter	= new SimpleDateFormat ("MMM");
		}

		@Override
		public int getCount() {
			return mEvents.size();
		}

		@Override
		public Event getItem(int position) {
			return mEvents.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder;

			// A recycled row takes its holder from the tag that is set at the end of this method.
			if (row == null) {	
				row = mInflater.inflate(R.layout.cell_list_event, parent, false);
				holder 			= new ViewHolder();
				holder.lblName 	= (TextView) row.findViewById(R.id.lblName);
				holder.lblDuration 		= (TextView) row.findViewById(R.id.lblDuration);
				holder.lblDetail 		= (TextView) row.findViewById(R.id.lblDetail);
				holder.lblDayOfMonth	= (TextView) row.findViewById(R.id.lblDayOfMonth);
				holder.lblMonth			= (TextView) row.findViewById(R.id.lblMonth);

				holder.lblName.setTypeface(tfBold);
				holder.lblDetail.setTypeface(tfNormal);
				holder.lblDuration.setTypeface(tfNormal);
			}
			else {
				holder = (ViewHolder) row.getTag();
			}
			Event event = mEvents.get(position);
			holder.lblName.setText(event.name);

			// HTML is stripped first, so the limit counts visible characters; a 200-character text
			// becomes its first 150 characters plus "...", and one of exactly 150 characters also
			// gets the "..." because the test is >=.
			final int maxLength	= 150;
			String detail = StringHelper.stripHTML(event.detail);
			if (detail.length() >= maxLength) {
				detail = String.format("%s...", detail.substring(0, maxLength));
			}
			holder.lblDetail.setText(detail);
			holder.lblName.setTextColor(myApplication.contentTopicColor);
			holder.lblDetail.setTextColor(myApplication.contentDetailColor);
			
			holder.lblDuration.setText(String.format("%s - %s", event.startTime, event.endTime));
			
			// If the date cannot be parsed, both date labels show "-".
			try {
				Date eventDate = inDateFormatter.parse(event.eventDate);
				holder.lblDayOfMonth.setText(dayOutDateFormatter.format(eventDate));
				holder.lblMonth.setText(monthOutDateFormatter.format(eventDate));
			} catch (ParseException e) {
				holder.lblDayOfMonth.setText("-");
				holder.lblMonth.setText("-");
				e.printStackTrace();
			}
			
			row.setTag(holder);
			return row;
		}

		private class ViewHolder {
			public TextView lblName, lblDetail, lblDuration, lblDayOfMonth, lblMonth;
		}

		public void clearCache() {
			
		}
	}
}
