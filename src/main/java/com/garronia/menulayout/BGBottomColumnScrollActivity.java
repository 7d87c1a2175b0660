/*
 * Builds a home screen whose menu is a column of MenuBGView tiles over a theme background image,
 * one tile per entry in the application's themeManager.tabMenus. onCreate first checks that the
 * theme data is loaded, and if it is not, sends the user to SplashActivity and finishes. When it
 * is loaded, onCreate checks Play services, starts RegistrationIntentService and calls
 * _outletObject to build the views. Tapping a tile either runs a click-to-action from the tab's
 * JSON parameter, or opens the activity named by the tab's comma-separated layout_code and passes
 * the remaining codes on. onResume and onPause register and unregister a local receiver for
 * registrationComplete broadcasts.
 */
package com.garronia.menulayout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import co.th.nister.libraryproject.BitmapHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.gcm.RegistrationIntentService;
import com.garronia.instance.ApplicationInstance;
import com.garronia.model.ThemeSpecTab;
import com.garronia.module.website.WebsiteActivity;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.view.MenuBGView;

import org.json.JSONException;
import org.json.JSONObject;

public class BGBottomColumnScrollActivity extends AbstractActivity {
	
	private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String PROPERTY_REG_ID = "registration_id";
    String GCM_SENDER_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menulayout_bg_bottom_column_scroll);
		
		// Copied before the theme check, so it is set even when the activity goes on to the splash
		// screen.
		GCM_SENDER_ID = myApplication.GCM_SENDER_ID;
		
		// _outletObject and the tile listeners read all three theme pieces, so the screen cannot
		// be built without them. The else branch restarts from SplashActivity and closes this one.
		if (myApplication.themeManager != null && myApplication.themeManager.spec != null
				&& myApplication.themeManager.tabMenus != null) {
			
			ApplicationInstance.checkUserLogin(this);
	        
	        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sentTokenToServer", false);
	            }
	        };
	        // The registration service starts only when Play services report success. On a
	        // non-recoverable error, checkPlayServices has already called finish.
	        if (checkPlayServices()) {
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
	private LinearLayout mMenuContainer;
	@Override
	protected void _outletObject() {
		super._outletObject();
		mMenuContainer = (LinearLayout) findViewById(R.id.menuContainer);

		ImageView screenImageView = (ImageView) findViewById(R.id.screenImageView);

		// The background bitmap is kept on the shared application object as dashboardBG. It is
		// read from the theme directory joined with the spec's content_menu_image file name.
		myApplication.dashboardBG = BitmapHelper.getBitmapFromFile(myApplication.themeDir + "/"
				+ myApplication.themeManager.spec.content_menu_image);
		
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

		screenImageView.setImageBitmap(myApplication.dashboardBG);

		// Tiles are added in tabMenus order. Each listener captures its own final menu, so a tap
		// always acts on the tab its tile was built for.
		for (int i = 0; i < myApplication.themeManager.tabMenus.size(); i++) {
			final ThemeSpecTab menu = myApplication.themeManager.tabMenus.get(i);

			MenuBGView menuView = new MenuBGView(BGBottomColumnScrollActivity.this, menu);
			mMenuContainer.addView(menuView);

			menuView.setOnClickListener(new View.OnClickListener() {

				@Override
				
				public void onClick(View v) {
					
					// Click-to-action tabs carry a JSON parameter with type and value. They launch
					// something directly and return, so they never reach the layout_code
					// navigation below. If the parameter fails to parse, the error is only logged:
					// nothing opens and no tracker event is sent.
					if(menu.feature == ThemeSpecTab.FEATURE_CLICK_TO_ACTION)
					{
						try {
							
							final JSONObject json = new JSONObject(menu.parameter);
							final String strValue = json.optString("value");
							sendActionEventTracker("ui_action", json.optString("type"), strValue);
							Intent intent;
							
							if (json.optString("type").equals("calling")) {

								// Any exception from starting the call is caught and shown as a
								// toast, so the screen stays open.
								try {
									String toURL = "tel:" + strValue;
							        intent = new Intent(Intent.ACTION_CALL, Uri.parse(toURL));
							        startActivity(intent);
							    } catch (Exception ex) {
							    	Toast.makeText(BGBottomColumnScrollActivity.this, 
									"This device doesn't support call phone feature", Toast.LENGTH_LONG).show();
							    }
							}
							else if (json.optString("type").equals("dial")) {
								
								try {
									String toURL = "tel:" + strValue;
							        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(toURL));
							        startActivity(intent);
							    } catch (Exception ex) {
							    	Toast.makeText(BGBottomColumnScrollActivity.this, 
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
								
								Intent i = new Intent(BGBottomColumnScrollActivity.this, WebsiteActivity.class);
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

					// Example: layout_code "ProductCategory,ProductList,ProductDetail" with
					// category "12" sets the index to 1, so the class resolved for
					// ProductListActivity opens with layout_code "ProductDetail". With category
					// "3,5" the index stays 0, so ProductCategoryActivity opens and receives
					// "ProductList,ProductDetail".
					String[] splitCodes = layout_code.split(",");

					int layout_code_index = 0;

					// The category names are matched as substrings of the whole lowercased
					// layout_code, so any code in the chain can trigger the check. A null or empty
					// parameter skips it.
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
							// A single specific category (or none) skips the category list layout, when a
							// screen follows it
							if (((categoryList.length == 1 && !categoryList[0].equals("0"))
									|| categoryList.length == 0) && splitCodes.length > 1) {
								layout_code_index = 1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					String all_layout_code = "";
					// Joins the codes after the one being opened, so the next activity receives
					// the rest of the chain. When no code follows, the extra is an empty string.
					for (int i = 1 + layout_code_index; i < splitCodes.length; i++) {
						if (!all_layout_code.equals("")) {
							all_layout_code += ",";
						}
						all_layout_code += splitCodes[i];
					}

					// A website step whose parameter has outside set to 1 opens its url in the
					// external browser and returns. Otherwise, or when the JSON does not parse, it
					// falls through to the in-app activity below.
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

					// The target class name is the chosen code plus "Activity", resolved by
					// ApplicationInstance.getClassPackage. The tab's full parameter goes along as
					// layout_param.
					Intent i = new Intent().setClassName(BGBottomColumnScrollActivity.this, 
							ApplicationInstance.getClassPackage(splitCodes[layout_code_index] + "Activity"));
					i.putExtra("layout_code", all_layout_code);
					i.putExtra("layout_name", menu.name);
					i.putExtra("layout_param", menu.parameter);
					startActivity(i);
				}
			});
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so the receiver listens only while
        // this screen is in front. A "Homepage" impression is also sent on each resume.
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
     * Returns true only for ConnectionResult.SUCCESS. A recoverable failure shows the Play
     * services dialog, and any other failure finishes this activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

}
