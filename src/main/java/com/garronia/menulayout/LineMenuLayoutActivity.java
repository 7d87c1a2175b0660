/*
 * Builds a home screen whose menu is a ListView of rows over a theme background image, one row per
 * entry in the application's themeManager.tabMenus. onCreate first checks that the theme data is
 * loaded, and if it is not, sends the user to SplashActivity and finishes. When it is loaded,
 * onCreate checks Play services, starts RegistrationIntentService and calls _outletObject, which
 * sets the background and attaches MenuAdapter. The adapter reads tabMenus directly for its count
 * and items, and styles each new cell from the spec's menu background settings. Tapping a row
 * either runs a click-to-action from the tab's JSON parameter, or opens the activity named by the
 * chosen code in the tab's comma-separated layout_code and passes the rest on.
 */
package com.garronia.menulayout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.th.nister.libraryproject.BitmapHelper;
import co.th.nister.libraryproject.ColorHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.gcm.RegistrationIntentService;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ThemeSpecTab;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LineMenuLayoutActivity extends AbstractActivity {
	
	private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String PROPERTY_REG_ID = "registration_id";
    String GCM_SENDER_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menulayout_line);
		
		GCM_SENDER_ID = myApplication.GCM_SENDER_ID;
		
		// The adapter and the row click handler read all three theme pieces. Without them, the
		// else branch restarts from SplashActivity and closes this activity.
		if (myApplication.themeManager != null && myApplication.themeManager.spec != null
				&& myApplication.themeManager.tabMenus != null) {

			ApplicationInstance.checkUserLogin(this);
	        
	        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false);
	            }
	        };
	        // Uses the static helper below, passing this activity so the helper can show the
	        // dialog on it or finish it.
	        if (checkPlayServices(this)) {
	            Intent intent = new Intent(this, RegistrationIntentService.class);
	            startService(intent);
	        }
			
			_outletObject();
		} else {
			Intent i = new Intent(this, SplashActivity.class);
			startActivity(i);
			finish();
		}
	}

	private MenuAdapter mAdapter;
	private ListView mListView;
	@Override
	protected void _outletObject() {
		super._outletObject();

		ImageView screenImageView = (ImageView) findViewById(R.id.screenImageView);

		// Stores the background on the shared application object as dashboardBG. The file is the
		// spec's content_menu_image inside the theme directory.
		myApplication.dashboardBG = BitmapHelper.getBitmapFromFile(myApplication.themeDir + "/"
				+ myApplication.themeManager.spec.content_menu_image);

		screenImageView.setImageBitmap(myApplication.dashboardBG);
		
		ImageView mImgWhiteLabel = (ImageView)findViewById(R.id.viewWhiteLabel);
		// A value of 1 hides the badge. Any other value shows it and makes a tap open a fixed web
		// page in the browser.
		if(myApplication.shop.is_white_label == 1)
		{
			mImgWhiteLabel.setVisibility(View.GONE);
		}
		else
		{
			mImgWhiteLabel.setVisibility(View.VISIBLE);
			mImgWhiteLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
					startActivity(browserIntent);
				}
			});
		}

		mListView = (ListView) findViewById(R.id.listView);
		// The adapter keeps no copy of the menus. It reads tabMenus on every call, so the list
		// follows that list's current contents.
		mAdapter = new MenuAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ThemeSpecTab menu = mAdapter.getItem(position);
				// Click-to-action rows act on the JSON type and value, then return without
				// touching layout_code. A type not handled below only sends the tracker event, and
				// a parse failure is only logged.
				if(menu.feature == ThemeSpecTab.FEATURE_CLICK_TO_ACTION)
				{
					try {
						
						final JSONObject json = new JSONObject(menu.parameter);
						final String strValue = json.optString("value");
						sendActionEventTracker("ui_action", json.optString("type"), strValue);
						Intent intent;
						
						if (json.optString("type").equals("calling")) {

							try {
								String toURL = "tel:" + strValue;
						        intent = new Intent(Intent.ACTION_CALL, Uri.parse(toURL));
						        startActivity(intent);
						    } catch (Exception ex) {
						    	Toast.makeText(view.getContext(), 
								"This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
						    }
						}
						else if (json.optString("type").equals("dial")) {
							
							try {
								String toURL = "tel:" + strValue;
						        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(toURL));
						        startActivity(intent);
						    } catch (Exception ex) {
						    	Toast.makeText(view.getContext(), 
								"This device doesn't support call phone feature", 
										Toast.LENGTH_LONG).show();
						    }
						}
						else if (json.optString("type").equals("email")) {
							
							Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
			                         .fromParts("mailto", strValue, null));
			                 startActivity(Intent.createChooser(emailIntent, "Send email..."));
						}
						else if (json.optString("type").equals("website")) {
							
							Intent i = new Intent(LineMenuLayoutActivity.this, WebsiteActivity.class);
							i.putExtra("website_url", strValue);
							i.putExtra("layout_name", menu.name);
							startActivity(i);
						}
						else if (json.optString("type").equals("browser")) {
							
							String externalUrl = strValue;
							if(!externalUrl.startsWith("http"))
							{
								externalUrl = "http://" + externalUrl;
							}
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
							startActivity(intent);
						}
						else if (json.optString("type").equals("line")) {
							
							// The value is placed in the path of a fixed profile URL with
							// String.format, with no encoding.
							String externalUrl = String.format("http://line.me/ti/p/%s", strValue);
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
							startActivity(intent);
						}
						
					} catch (JSONException e) {
			           e.printStackTrace();
					}
					
					return;
				}

				String layout_code = menu.layout_code;

				// Example: "EventCategory,EventList" with category "7" sets the index to 1, so the
				// EventList class opens with an empty layout_code. With category "0" the index
				// stays 0, so EventCategory opens and receives "EventList".
				String[] splitCodes = layout_code.split(",");

				int layout_code_index = 0;

				// The names are matched as substrings of the lowercased layout_code, so any code
				// in the chain can trigger the check. A null or empty parameter skips it.
				if ((menu.layout_code.toLowerCase().contains("productcategory")
						|| menu.layout_code.toLowerCase().contains("informationcategory")
						|| menu.layout_code.toLowerCase().contains("ebookcategory")
						|| menu.layout_code.toLowerCase().contains("eventcategory")
						|| menu.layout_code.toLowerCase().contains("radiocategory"))
						&& menu.parameter != null && !menu.parameter.equals("")) {

					try {
						final JSONObject json = new JSONObject(menu.parameter);
						final String strCategory = json.getString("category");

						String[] categoryList = strCategory.split(",");
						// A single specific category (or none) skips the category list layout, when a screen
						// follows it
						if (((categoryList.length == 1 && !categoryList[0].equals("0"))
								|| categoryList.length == 0) && splitCodes.length > 1) {
							layout_code_index = 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String all_layout_code = "";
				// Collects every code after the one being opened, comma-joined, for the next
				// activity to continue the chain.
				for (int i = 1 + layout_code_index; i < splitCodes.length; i++) {
					if (!all_layout_code.equals("")) {
						all_layout_code += ",";
					}
					all_layout_code += splitCodes[i];
				}

				// With outside set to 1, the url opens in the external browser and the method
				// returns. Any other value, or a parse error, falls through to the in-app
				// activity.
				if (splitCodes[layout_code_index].toLowerCase().equals("website")) {
					try {
						JSONObject json = new JSONObject(menu.parameter);
						
						int is_open_outside_app = json.optInt("outside", 0);
						if (is_open_outside_app == 1) {
							String externalUrl = json.optString("url");
							
							if(!externalUrl.startsWith("http"))
							{
								externalUrl = "http://" + externalUrl;
							}
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
							startActivity(i);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// The class name is the chosen code plus "Activity", resolved through
				// ApplicationInstance.getClassPackage. The tab's full parameter is passed on as
				// layout_param.
				Intent i = new Intent().setClassName(LineMenuLayoutActivity.this, 
						ApplicationInstance.getClassPackage(splitCodes[layout_code_index] + "Activity"));
				i.putExtra("layout_code", all_layout_code);
				i.putExtra("layout_name", menu.name);
				i.putExtra("layout_param", menu.parameter);
				startActivity(i);
			}
		});
	}
	@Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is active only while the screen
        // is in front. A "Homepage" impression is also sent on each resume.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        sendPageImpressionWithScreenName("Homepage");
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    /**
     * True only on SUCCESS. A recoverable error shows a dialog, and any other error finishes the
     * activity. The dashboard home screens, which are fragment activities, run it too.
     */
    static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                activity.finish();
            }
            return false;
        }
        return true;
    }
	/**
	 * The cell of one menu row. The list layouts that differ from this one only in look return
	 * their own cell; it must hold lblItem, imgItem and rootView.
	 */
	protected int getCellLayout() {
		return R.layout.cell_menulayout_line;
	}

	/**
	 * Binds tabMenus to rows. getCount reads tabMenus without a null check, so the adapter is only
	 * created after onCreate has confirmed the theme data.
	 */
	private class MenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return myApplication.themeManager.tabMenus.size();
		}

		@Override
		public ThemeSpecTab getItem(int position) {
			return myApplication.themeManager.tabMenus.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0. The click handler works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cellView = convertView;
			ViewHolder holder;

			// Inflation and background styling happen only for a new cell. A recycled convertView
			// keeps its background and gets its holder back from the tag.
			if (cellView == null) {
				cellView = mInflater.inflate(getCellLayout(), parent, false);

				holder = new ViewHolder();

				holder.lblItem = (TextView) cellView.findViewById(R.id.lblItem);
				holder.imgItem = (ImageView) cellView.findViewById(R.id.imgItem);
		        View rootView = cellView.findViewById(R.id.rootView);
				
		        // With menu_background_active equal to 1, the row gets a tinted fill and a border.
		        // Any other value makes both transparent, so the dashboard image shows through.
		        if(myApplication.themeManager.spec.menu_background_active == 1)
		        {
					LayerDrawable backgroundBorder;

					// From API 22 the drawable is loaded through ContextCompat. Older versions use
					// Resources.getDrawable.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				        backgroundBorder = (LayerDrawable) ContextCompat.getDrawable(LineMenuLayoutActivity.this, R.drawable.bg_menu_line);
					} else {
						backgroundBorder = (LayerDrawable) getResources().getDrawable(R.drawable.bg_menu_line);
					}

					if (rootView != null) {
						if (backgroundBorder != null) {
							GradientDrawable shape = (GradientDrawable) backgroundBorder.findDrawableByLayerId(R.id.bgColor);
							
							// The alpha fraction is scaled to 0–255, written in hex and padded to
							// two digits. For example, 0.5 gives round(127.5) = 128, which is
							// "80", and 0.02 gives 5, which becomes "05".
							String alphahex = Integer.toHexString((int) Math.round((myApplication.themeManager.spec.menu_background_alpha * 255.0)));
	    				    if (alphahex.length() == 0) {
	    				        alphahex = "00";
	    				    } else if (alphahex.length() == 1) {
	    				        alphahex = "0" + alphahex;
	    				    }
	    				    // The color is appended as it is, so it has to be six hex digits
	    				    // without a leading # for Color.parseColor to read "#AARRGGBB". For
	    				    // example, "80" with "336699" gives "#80336699".
	    				    String colorStringHex = "#" + alphahex + myApplication.themeManager.spec.menu_background_color;

							shape.setColor(Color.parseColor(colorStringHex));

						    // The border is one pixel wide, in the fill color passed through
						    // ColorHelper.darker with 0.20.
						    shape.setStroke(1 , ColorHelper.darker(Color.parseColor(colorStringHex), 0.20f));
						}
						// setBackground exists from API 16. Earlier versions use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							rootView.setBackground(backgroundBorder);
						} else {
							rootView.setBackgroundDrawable(backgroundBorder);
						}
					}
		        }
		        else
		        {
					LayerDrawable backgroundBorder;

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				        backgroundBorder = (LayerDrawable) ContextCompat.getDrawable(LineMenuLayoutActivity.this, R.drawable.bg_menu_line);
					} else {
						backgroundBorder = (LayerDrawable) getResources().getDrawable(R.drawable.bg_menu_line);
					}

					if (rootView != null) {
						if (backgroundBorder != null) {
							GradientDrawable shape = (GradientDrawable) backgroundBorder.findDrawableByLayerId(R.id.bgColor);

							shape.setColor(Color.TRANSPARENT);

						    shape.setStroke(0, Color.TRANSPARENT);
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							rootView.setBackground(backgroundBorder);
						} else {
							rootView.setBackgroundDrawable(backgroundBorder);
						}
					}
		        }
			} else {
				holder = (ViewHolder) cellView.getTag();
			}
			
			// Text, color and icon are set on every call, because a recycled cell still shows the
			// previous row's values. The icon bitmap is read from the theme directory on each
			// bind.
			ThemeSpecTab menu = getItem(position);
			
			holder.lblItem.setText(menu.name);
			holder.lblItem.setTextColor(myApplication.tabColor);
			holder.imgItem.setImageBitmap(BitmapHelper.getBitmapFromFile(myApplication.themeDir + "/"
					+ menu.icon_image));

			// Setting the tag here is what lets the recycled branch above find the holder on later
			// calls.
			cellView.setTag(holder);

			return cellView;
		}

		/**
		 * Caches the two child views so recycled cells skip findViewById.
		 */
		private class ViewHolder {
			public TextView lblItem;
			public ImageView imgItem;
		}
	}
}
