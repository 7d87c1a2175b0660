/*
 * Lists contact entries and runs an action for the tapped one, chosen by its type string. onCreate
 * takes the screen code and name from the starting intent and loads two font assets. When the
 * base-class flag forceStartSplashscreen is false, it wires the list and starts refresh. The
 * refresh listener stores the fetched list in mContactUsList and notifies CallingAdapter, which
 * reads that field for both count and content. Taps lead to a call, the dialer, an email composer,
 * an in-app web screen or an external browser, all built from the entry's value.
 */
package com.garronia.module.contactus;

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

public class ContactUs01Activity extends AbstractActivity {
	private ListView mListView;
	/**
	 * Stays null until a refresh succeeds and is then swapped wholesale. The adapter reads it
	 * directly, so it shows the new list after notifyDataSetChanged.
	 */
	private List<ContactUs> mContactUsList;
	private CallingAdapter mAdapter;
	private LayoutInflater mInflater;
	private Typeface tfBold;
	private Typeface tfNormal;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the layout first is required, since _outletObject finds its views inside it.
		super.setContentView(R.layout.activity_list_layout);
		
		mInflater = LayoutInflater.from(this);
		
		layout_code = getIntent().getExtras().getString("layout_code");
		layout_name = getIntent().getExtras().getString("layout_name");
		
		// The typefaces and mInflater are used by getView, so they must be ready before the
		// adapter is attached in _outletObject.
		tfBold = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
		tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
		
		// With the flag set, neither the list nor the adapter is created and no fetch happens.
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
				
				// Matching is exact and case-sensitive. Entries of type "other" or any unlisted
				// type send the tracker event and do nothing else.
				if (contactUs.type.equals("calling")){
					try {
						String tel = "tel:" + contactUs.value;
						// An unencoded "#" would be parsed as a URI fragment; "*99#" becomes
						// "tel:*99%23" so the whole code reaches the phone app.
						tel = tel.replace("#", "%23");
						// Calling directly may throw when the permission is missing or no app
						// handles it, and the catch reports that with a toast instead of crashing.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(tel));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(view.getContext(), R.string.error_device_not_supported_call, Toast.LENGTH_LONG).show();
					}
				} else if (contactUs.type.equals("dial")){
					try {
						String tel = "tel:" + contactUs.value;
						tel = tel.replace("#", "%23");
						// Dialing only fills in the number in the dialer, so the user still
						// confirms the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(view.getContext(), R.string.error_device_not_supported_call, Toast.LENGTH_LONG).show();
					}
				} else if (contactUs.type.equals("email")){
					// The value becomes the recipient of a mailto URI, and the chooser lists apps
					// able to send it.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactUs.value, null));
					startActivity(Intent.createChooser(emailIntent, "Send email..."));
				} else if (contactUs.type.equals("website")){
					Intent i = new Intent(ContactUs01Activity.this, WebsiteActivity.class);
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
					// The value is appended as the final path segment of a fixed URL and opened
					// with ACTION_VIEW.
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
		// Runs on each resume; layout_name "Help" produces the screen name "Menu - Help".
		sendPageImpressionWithScreenName("Menu - " + layout_name);
	}

	/**
	 * The View argument is ignored, which is why onCreate can call this with null.
	 */
	public void refresh(View v) {
		ContactUs.get(ContactUs01Activity.this, new ContactUs.OnResponseListener() {
			@Override
			public void onGetListener(List<ContactUs> contactUses, ServerResponse error) {
				if (error == null){
					normalState();
					mContactUsList = contactUses;
					mAdapter.notifyDataSetChanged();
				} else {
					// The shop-close code is routed to errorShopClose with the detail text; every
					// other error goes to errorRetry under the generic error title.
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
			// Reporting zero rows while the list is null means getItem is never asked for a row
			// before data exists.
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
				row = mInflater.inflate(R.layout.cell_contactus_01, parent, false);
				// A new row gets a holder caching its child views, so reuse avoids repeated
				// findViewById lookups.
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
			
			// The tag is what lets a recycled convertView hand its holder back on later calls.
			row.setTag(holder);
			ContactUs contactUs = getItem(position);
			holder.lblName.setText(contactUs.name);
			holder.lblTelephone.setText(contactUs.value);
			
			if (contactUs.type.equals("calling") || contactUs.type.equals("dial")){
				holder.imgView.setImageResource(R.drawable.contactus_calling_icon);
			} else if (contactUs.type.equals("email")){
				holder.imgView.setImageResource(R.drawable.contactus_email_icon);
			} else if (contactUs.type.equals("website") || contactUs.type.equals("browser")) {
				holder.imgView.setImageResource(R.drawable.contactus_world_icon);
			} else if (contactUs.type.equals("line")){
				holder.imgView.setImageResource(R.drawable.contactus_line_icon);
			} else if (contactUs.type.equals("other")) {
				holder.imgView.setImageResource(R.drawable.contactus_other_icon);
			} else {
				// Without this, a recycled row with an unknown type would keep the icon from its
				// previous entry.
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
