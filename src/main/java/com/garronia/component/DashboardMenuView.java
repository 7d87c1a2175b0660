/*
 * A dashboard tile that shows one theme tab's name and icon and, when tapped, launches what that
 * tab describes. The constructors inflate the tile layout into this view and look up its label and
 * image. setMenu must run before any tap: it fills both from the tab, using the app's theme folder
 * and tab color, and installs the click handler. Click-to-action tabs parse a JSON parameter, send
 * an analytics event and start a call, dial, email, website, browser or LINE intent. Other tabs
 * follow a comma-separated layout_code chain, starting the Activity named by the first or second
 * code and passing the rest on.
 */
package com.garronia.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.th.nister.libraryproject.BitmapHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ThemeSpecTab;
import com.garronia.module.website.WebsiteActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardMenuView extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private MyApplication myApplication;
	private View customView;
	private TextView lblItem;
	private ImageView imgItem;
	private ThemeSpecTab mMenu;

	public DashboardMenuView(Context context) {
		super(context);

		this.mContext = context;
		this.myApplication = (MyApplication)context.getApplicationContext();
        _outletObject();
	}

	public DashboardMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.mContext = context;
		this.myApplication = (MyApplication)context.getApplicationContext();
		_outletObject();
	}

	private void _outletObject() {
		mInflater = LayoutInflater.from(mContext);
		// Passing this as root attaches the inflated children to this LinearLayout, so the lookups
		// below search inside this tile.
		customView = mInflater.inflate(R.layout.view_dashboard_menu, this);
			
		lblItem = (TextView)customView.findViewById(R.id.lblItem);
		imgItem = (ImageView)customView.findViewById(R.id.imgItem);
	}
	
	public void setMenu(final ThemeSpecTab menu) {
		mMenu = menu;
		lblItem.setText(menu.name);
		lblItem.setTextColor(myApplication.tabColor);
		
		// The icon is read from disk on each setMenu call, from the theme folder built in
		// MyApplication.onCreate.
		imgItem.setImageBitmap(BitmapHelper.getBitmapFromFile(myApplication.themeDir + File.separator + menu.icon_image));
	
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// * event and call directly
				if(DashboardMenuView.this.mMenu.feature == ThemeSpecTab.FEATURE_CLICK_TO_ACTION) {
					try {
						JSONObject parameter = new JSONObject(DashboardMenuView.this.mMenu.parameter);
						String value = parameter.optString("value");
						
						Tracker mTracker = myApplication.getDefaultTracker();
						if(myApplication.shop.analytic_configuration_file == 1) {
							// The event category is the action type and the action is the value,
							// e.g. category "dial" with the phone number as the action.
							mTracker.send(new HitBuilders.EventBuilder().setCategory(parameter.optString("type")).setAction(value).build());
						} else {
							mTracker.send(new HitBuilders.EventBuilder().setCategory(parameter.optString("type")).setAction(value).build());
						}
						
						Intent intent;
						
						// A type that matches none of the branches still sends the event but
						// launches nothing.
						if(parameter.optString("type").equals("calling")) {
							try {
								String url = "tel:" + value;
								// ACTION_CALL places the call directly; any exception from
								// startActivity is caught and shown as a toast instead.
								intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
								mContext.startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(mContext, "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
							}
						} else if(parameter.optString("type").equals("dial")) {
							try {
								String url = "tel:" + value;
								intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
								mContext.startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(mContext, "This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
							}
						} else if(parameter.optString("type").equals("email")) {
							// A mailto URI with ACTION_SENDTO limits the chooser to email apps,
							// with the value as the recipient.
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto",value, null));
							mContext.startActivity(Intent.createChooser(emailIntent, "Send email..."));
						} else if(parameter.optString("type").equals("website")) {
							Intent i = new Intent(mContext, WebsiteActivity.class);
							i.putExtra("website_url", value);
							i.putExtra("layout_name", DashboardMenuView.this.mMenu.name);
							mContext.startActivity(i);
						}  else if(parameter.optString("type").equals("browser")) {
							String url = value;
							if(!url.startsWith("http"))
								url = "http://" + url;
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							mContext.startActivity(intent);
						}  else if(parameter.optString("type").equals("line")) {
							String url = String.format("http://line.me/ti/p/%s", value);
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							mContext.startActivity(intent);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					String layout_code = DashboardMenuView.this.mMenu.layout_code;
					// Example: layout_code "ProductCategory,ProductList,ProductDetail" with
					// parameter {"category":"12"} gives one concrete id and three codes, so
					// featureLayoutStart becomes 1. That launches the ProductList activity with
					// the next code "ProductDetail". With category "0" or "3,5" it stays 0,
					// launching ProductCategory with "ProductList,ProductDetail".
					String[] splitCodes = layout_code.split(",");
					int featureLayoutStart = 0;
					
					if(DashboardMenuView.this.mMenu.layout_code.toLowerCase().contains("productcategory") 
							|| DashboardMenuView.this.mMenu.layout_code.toLowerCase().contains("informationcategory")
							|| DashboardMenuView.this.mMenu.layout_code.toLowerCase().contains("ebookcategory")
							|| DashboardMenuView.this.mMenu.layout_code.toLowerCase().contains("eventcategory")
							|| DashboardMenuView.this.mMenu.layout_code.toLowerCase().contains("radiocategory")) {
						if(DashboardMenuView.this.mMenu.parameter != null && !DashboardMenuView.this.mMenu.parameter.equals("")) {
							try {
								JSONObject param = new JSONObject(DashboardMenuView.this.mMenu.parameter);
								// getString throws when "category" is missing; the catch then
								// leaves featureLayoutStart at 0.
								String category = param.getString("category");
								String[] ids = category.split(",");
								// A single concrete category skips the category layout, when a screen follows it
								if(((ids.length==1 && !ids[0].equals("0")) || (ids.length == 0)) && splitCodes.length > 1) {
									featureLayoutStart = 1;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					
					String nextLayoutCode = "";
					// Joins the codes after the one being launched, which the next screen receives
					// as its own chain; it is empty when the launched code is the last one.
					for(int i=featureLayoutStart+1; i<splitCodes.length; i++) {
						if(!nextLayoutCode.equals(""))
							nextLayoutCode += ",";
						nextLayoutCode += splitCodes[i];
					}
		
					if(splitCodes[featureLayoutStart].toLowerCase().equals("website")) {	
						try {
							JSONObject param;
							param = new JSONObject(DashboardMenuView.this.mMenu.parameter);
							int openOutside = param.optInt("outside", 0);
							// Only "outside" equal to 1 opens the external browser and stops here;
							// otherwise, or on bad JSON, control falls through to the generic
							// launch below.
							if(openOutside == 1) {
								String url = param.optString("url");
								if(!url.startsWith("http"))
									url = "http://" + url;
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								mContext.startActivity(i);	
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
					Intent i = new Intent()
						.setClassName(v.getContext(), ApplicationInstance.getClassPackage(splitCodes[featureLayoutStart] + "Activity"));
					// The full parameter string is passed on unchanged, so the launched screen can
					// read the same category or url values.
					i.putExtra("layout_code", nextLayoutCode);
					i.putExtra("layout_name", DashboardMenuView.this.mMenu.name);
					i.putExtra("layout_param", DashboardMenuView.this.mMenu.parameter);
					mContext.startActivity(i);
				}
			}
        });
	}
}
