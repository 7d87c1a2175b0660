/*
 * Shows a list of contact entries and acts on a tapped entry according to its type string.
 * onCreate reads the screen code and name from the launching intent and loads two font assets.
 * Unless the base-class flag forceStartSplashscreen is set, it then wires the list and calls
 * refresh. refresh passes the result of ContactUs.get to a listener that stores the list in
 * mContactUsList and notifies CallingAdapter, which reads that same field for row count and
 * content. A tap places or prepares a call, composes an email or opens a web address built from
 * the entry's value.
 */
package com.garronia.module.calling;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.model.ContactUs;
import com.garronia.model.ServerResponse;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;

import java.util.List;

public class Calling05Activity extends AbstractActivity {
	private ListView mListView;
	/**
	 * Null until the first successful refresh. Each success replaces it as a whole, and the
	 * adapter reads it directly, so rows show the latest response once notifyDataSetChanged runs.
	 */
	private List<ContactUs> mContactUsList;
	private CallingAdapter mAdapter;
	private LayoutInflater mInflater;
	private Typeface tfBold;
	private Typeface tfNormal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before _outletObject, because findViewById there looks up views
		// inside it.
		super.setContentView(R.layout.activity_list_layout);
		
		mInflater = LayoutInflater.from(this);
		
		layout_code = getIntent().getExtras().getString("layout_code");
		layout_name = getIntent().getExtras().getString("layout_name");
		
		// Both typefaces and mInflater have to exist before the adapter's first getView, which can
		// only run after _outletObject attaches the adapter.
		tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
		tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
		
		// When the flag is set, no views are wired and nothing is fetched, so mAdapter stays null.
		if (!forceStartSplashscreen){
			_outletObject();
			refresh(null);
		}
	}
	
	public void onDestroy(){
		super.onDestroy();
	}

	protected void _outletObject() {
		super._outletObject();
		
		mNetworkFailedLayout = (LinearLayout) findViewById(R.id.networkFailedLayout);
		mListView = (ListView) findViewById(R.id.listView);
		
		mAdapter = new CallingAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ContactUs contactUs = mAdapter.getItem(position);
				sendActionEventTracker("contactus", contactUs.type, contactUs.value);
				
				// Types are compared case-sensitively. A type matching no branch, including
				// "other", makes the tap only send the tracker event.
				if (contactUs.type.equals("calling")){
					try {
						String tel = "tel:" + contactUs.value;
						// Uri.parse treats "#" as the start of a fragment, so a value "*123#" is
						// sent as "tel:*123%23" to keep the hash in the number.
						tel = tel.replace("#", "%23");
						// ACTION_CALL places the call directly and can fail without the call
						// permission or a handling app; the catch turns any such exception into a
						// toast.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(view.getContext(), R.string.error_device_not_supported_call, Toast.LENGTH_LONG).show();
					}
				} else if (contactUs.type.equals("dial")){
					try {
						String tel = "tel:" + contactUs.value;
						tel = tel.replace("#", "%23");
						// ACTION_DIAL only opens the dialer with the number filled in, leaving the
						// call to the user.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(view.getContext(), R.string.error_device_not_supported_call, Toast.LENGTH_LONG).show();
					}
				} else if (contactUs.type.equals("email")){
					// fromParts puts the value in as the mail address, and the chooser lets the
					// user pick an app that handles mailto.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactUs.value, null));
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
				} else if (contactUs.type.equals("website")){
					Intent i = new Intent(Calling05Activity.this, WebsiteActivity.class);
					i.putExtra("website_url", contactUs.value);
					i.putExtra("layout_name", contactUs.name);
					startActivity(i);
				} else if (contactUs.type.equals("browser")){
					String url = contactUs.value;
					if (!url.startsWith("http")){
						url = "http://" + url;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (contactUs.type.equals("line")){
					// The value becomes the last path segment of a fixed URL opened with
					// ACTION_VIEW.
					String url = String.format("http://line.me/ti/p/%s", contactUs.value);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		});
		
		setTitleApplication(layout_name);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, not only the first; for example, layout_name "Contact" gives "Menu
		// - Contact".
		sendPageImpressionWithScreenName("Menu - " + layout_name);
	}

	/**
	 * The View argument is not read, so onCreate passes null.
	 */
	public void refresh(View v) {
		ContactUs.get(Calling05Activity.this, new ContactUs.OnResponseListener() {
			@Override
			public void onGetListener(List<ContactUs> contactUses, ServerResponse error) {
				if (error == null){
					normalState();
					mContactUsList = contactUses;
					mAdapter.notifyDataSetChanged();
				} else {
					// A shop-close code gets its own handler with the server detail; any other
					// error goes to errorRetry with the generic error title.
					if (error.code.equals(myApplication.SHOP_CLOSE_CODE)){
						errorShopClose(error.detail);
					} else {
						errorRetry(getString(R.string.error), error.detail);
					}
				}
			}
		});
	}
	
	private class CallingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows while the list is null keeps the ListView from calling getItem before data
			// arrives.
			return mContactUsList == null ? 0 : mContactUsList.size();
		}
		
		@Override
		public ContactUs getItem(int position) {
			return mContactUsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			
			if (row == null){
				row = mInflater.inflate(R.layout.cell_calling_05, parent, false);
				// The holder caches the looked-up child views so a recycled row skips
				// findViewById.
				holder = new ViewHolder();
				
				holder.imgView = (ImageView) row.findViewById(R.id.imgCalling);
				holder.lblTelephone = (TextView) row.findViewById(R.id.lblTelephone);
				holder.lblName = (TextView) row.findViewById(R.id.lblName);
				
				holder.lblName.setTypeface(tfBold);
				holder.lblTelephone.setTypeface(tfNormal);
				if (holder.lblTelephoneLabel != null){
					holder.lblTelephoneLabel.setTypeface(tfBold);
				}
			} else {
				holder = (ViewHolder) row.getTag();
			}
			
			// Tagging the row lets a later call that receives it as convertView get its holder
			// back.
			row.setTag(holder);
			ContactUs contactUs = getItem(position);
			holder.lblName.setText(contactUs.name);
			holder.lblTelephone.setText(contactUs.value);
			
			if (contactUs.type.equals("calling") || contactUs.type.equals("dial")){
				holder.imgView.setImageResource(R.drawable.smart_phone_green);
			} else if (contactUs.type.equals("email")){
				holder.imgView.setImageResource(R.drawable.contactus_email);
			} else if (contactUs.type.equals("website") || contactUs.type.equals("browser")) {
				holder.imgView.setImageResource(R.drawable.contactus_website);
			} else if (contactUs.type.equals("line")){
				holder.imgView.setImageResource(R.drawable.contactus_line);
			} else if (contactUs.type.equals("other")) {
				holder.imgView.setImageResource(R.drawable.contactus_other);
			} else {
				// Clearing the image keeps a recycled row from showing the icon of the entry it
				// last displayed.
				holder.imgView.setImageDrawable(null);
			}
			
			return row;
		}
		
		private class ViewHolder {
			ImageView imgView;
			TextView lblTelephoneLabel;
			TextView lblTelephone;
			TextView lblName;
		}
	}
	
}
