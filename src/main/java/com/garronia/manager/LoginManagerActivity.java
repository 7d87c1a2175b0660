/*
 * Lets the user type a shop preview code on an on-screen keypad, or fill it from the last saved
 * code or a demo code. The code is then looked up on the server through Shop.searchByPreviewCode.
 * On a match, openShop saves the code and shop id to default preferences and puts the shop, id and
 * API key on MyApplication. checkThemeModify then compares the locally stored shop and theme with
 * the fresh one, and starts SplashActivity with force_open_app true only when nothing has to be
 * downloaded again.
 */
package com.garronia.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garronia.application.MyApplication;
import com.garronia.instance.ApplicationInstance;
import com.garronia.menulayout.DashboardMenuLayoutActivity;
import com.garronia.menulayout.DashboardPortalMenuLayoutActivity;
import com.garronia.menulayout.DashboardSingleLineMenuLayoutActivity;
import com.garronia.menulayout.LineMenuLayoutActivity;
import com.garronia.menulayout.LineRightMenuLayoutActivity;
import com.garronia.menulayout.MainTabActivity;
import com.garronia.menulayout.MultipleColumnListMenuActivity;
import com.garronia.menulayout.SmartListCenterMenuActivity;
import com.garronia.menulayout.SmartListMenuActivity;
import com.garronia.menulayout.SmartListRightMenuActivity;
import com.garronia.menulayout.SportListMenuActivity;
import com.garronia.menulayout.TextListMenuLayoutActivity;
import com.garronia.model.ServerResponse;
import com.garronia.model.Shop;
import com.garronia.model.ThemeManager;
import com.garronia.model.da.ShopDA;
import com.garronia.model.da.ThemeManagerDA;
import com.garronia.model.da.UserDA;
import com.garronia.single_theme.SplashActivity;
import com.veinhorn.scrollgalleryview.R;

public class LoginManagerActivity extends Activity {
	
	/**
	 * Holds the code being entered; numberClickAction and delAction edit it, and submitAction
	 * reads it.
	 */
	private TextView mTxtCode;
	
	private MyApplication myApplication;

    /**
     * Built in onCreate, so showProgress does nothing if it is called before then.
     */
    protected ProgressDialog progressDialog;
    /**
     * Checks the current showing state first so repeated calls do not show or dismiss twice; any
     * exception from the dialog is printed and ignored.
     */
    public void showProgress(boolean isShow) {
        if(progressDialog != null) {
            try {
                if (isShow) {
                    if(!progressDialog.isShowing())
                        progressDialog.show();
                } else {
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the manifest declares MyApplication as the application class, or this cast
        // throws.
        myApplication = (MyApplication) getApplicationContext();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.wait_a_sec));
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the loading dialog, for example with back, hides it and closes the whole
		// activity.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				showProgress(false);
				finish();
			}
		});

		setContentView(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.layout.activity_login_manager);
		
		// Must follow setContentView, since findViewById searches the layout it inflates.
		_outletObject();
	}
	
	private void _outletObject() {
		mTxtCode = (TextView)findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.txtCode);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	}
	
	
	/**
	 * An empty field shows an alert and sends no request. Otherwise the lookup is asynchronous and
	 * its result arrives in the listener below.
	 */
	public void submitAction(View v) {
		if(TextUtils.isEmpty(mTxtCode.getText())) {
			new AlertDialog.Builder(this)
			.setTitle(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.invalid_preview_code)
			.setMessage(getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.enter_preview_code))
			.setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.ok, null)
			.show();
		} else {
			Shop.searchByPreviewCode(this, mTxtCode.getText().toString(), new Shop.OnResponseListener() {
				
				@Override
				public void onGetListener(Shop shop, ServerResponse error) {
					// The code is read from the field again when the reply arrives. If the user
					// edited it while waiting, the saved code is the edited text, not the one
					// searched.
					openShop(shop, error, mTxtCode.getText().toString());
				}
			});

		}
	}
	
	/**
	 * Answers a shop search: here by preview code, in LoginManagerUserPasswordActivity by login.
	 * A non-null error is handled first. A null shop with no error means the search matched
	 * nothing.
	 */
	protected void openShop(Shop shop, ServerResponse error, String previewCode) {
		if(error == null) {
			if(shop == null) {
				new AlertDialog.Builder(this)
				.setTitle(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.not_found_app)
				.show();
			} else {
				// Both values go through one editor, so the single apply() at the end stores them
				// together.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			    SharedPreferences.Editor prefsEditor = preferences.edit();

		        prefsEditor.putString("preview_code",previewCode);
		        prefsEditor.putString("shop_id",String.valueOf(shop.shop)).apply();
		        
				// These fields must be set before checkThemeModify, which reads SHOP_ID and
				// shop.theme_modify.
				myApplication.shop = shop;
				myApplication.SHOP_ID = shop.shop;
				myApplication.API_KEY = shop.api_key;
				
				checkThemeModify();
			}
		} else {
			new AlertDialog.Builder(this)
			.setTitle(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.error)
			.setMessage(error.detail)
			.setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.ok, null)
			.show();
		}
	}
	
	/**
	 * Passes true only when a stored shop exists, a stored theme with a spec exists, all its theme
	 * files are on disk, and theme_modify matches the fresh shop. For example, if the stored value
	 * differs from the fetched one, it passes false. Every other path passes false.
	 */
	private void checkThemeModify() {
		// Also restores any user saved for this shop into the shared ApplicationInstance.user.
		ApplicationInstance.user = UserDA.checkLogin(this, myApplication.SHOP_ID);
		
		myApplication.themeManager = ThemeManagerDA.initialWithShop(this, myApplication.SHOP_ID);
		
		Shop oldShop = ShopDA.initWithShop(this, myApplication.SHOP_ID);
		Log.i("DEBUG_SHOP","OLD SHOP");
		if(oldShop == null) openThemeManager(false);
		else {
			Log.i("DEBUG_SHOP","OLD SHOP NOT NULL");
			if(myApplication.themeManager != null && myApplication.themeManager.spec != null) {
				boolean allFileThemeExists = ThemeManager.allThemeFilesExists(this, myApplication.themeManager);
				if(!allFileThemeExists) {
					Log.i("DEBUG_SHOP","SECOND");
					openThemeManager(false); 
				}else if(!oldShop.theme_modify.equals(myApplication.shop.theme_modify)) {
					Log.i("DEBUG_SHOP","THIRD");
					openThemeManager(false);
				} else {
					Log.i("DEBUG_SHOP","FOURTH");
					openThemeManager(true); /* open page */	
				} 
			} else {
				Log.i("DEBUG_SHOP","FIRST");
				openThemeManager(false); /* open page */ 
			}
		}
		
	}
	
	/**
	 * Clears the task so back does not return to this screen. FLAG_ACTIVITY_CLEAR_TASK exists only
	 * from Honeycomb on, so older versions get just CLEAR_TOP and NEW_TASK.
	 */
	private void openThemeManager(boolean forceOpenApp) {
		Intent i = new Intent(this, SplashActivity.class);
        i.putExtra("force_open_app", forceOpenApp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
		startActivity(i);
	}
	
	/**
	 * Maps the theme spec alias to a menu activity; an alias not listed starts nothing. It reads
	 * themeManager.spec without a null check, so it needs both set.
	 */
	private void openApplication() {
		Intent intent = null;
		if(myApplication.themeManager.spec.alias.equals("TAB") ) { 
			intent = new Intent(this, MainTabActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("DASHBOARD") ) { 
			intent = new Intent(this, DashboardMenuLayoutActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("LINE") ) { 
			 intent = new Intent(this, LineMenuLayoutActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("RIGHT_LINE") ) { 
			 intent = new Intent(this, LineRightMenuLayoutActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("MENU_LIST") ) { 
			 intent = new Intent(this, TextListMenuLayoutActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("DASHBOARD_PORTAL") ) { 
			 intent = new Intent(this, DashboardPortalMenuLayoutActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("SMART_LIST") ) { 
			 intent = new Intent(this, SmartListMenuActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("SMART_LIST_RIGHT") ) { 
			 intent = new Intent(this, SmartListRightMenuActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("SMART_LIST_CENTER") ) { 
			 intent = new Intent(this, SmartListCenterMenuActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("SPORT_LIST") ) { 
			 intent = new Intent(this, SportListMenuActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("DASHBOARD_SINGLE_LINE") ) { 
			 intent = new Intent(this, DashboardSingleLineMenuLayoutActivity.class);
		} else if(myApplication.themeManager.spec.alias.equals("MULTI_COLUMN_LIST") ) { 
			 intent = new Intent(this, MultipleColumnListMenuActivity.class);
		}
		
		if(intent != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        } else {
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	        }
			startActivity(intent);
		}
	}
	

	/**
	 * Loads the last saved preview code into the field, if one exists, and then submits. With
	 * nothing saved, it submits whatever the field already holds.
	 */
	public void lastestOpenAction(View v) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if(preferences.contains("preview_code") && preferences.contains("preview_code")) {
			mTxtCode.setText(preferences.getString("preview_code", "123456"));
		}
		submitAction(v);
	}
	
	/**
	 * Fills in the demo code from resources and submits it right away.
	 */
	public void demoAction(View v) {
		mTxtCode.setText(getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.demo_preview_code));
		submitAction(v);
	}
	
	/**
	 * Appends the tapped button's label, so each keypad button's text is the character it types.
	 */
	public void numberClickAction(View v) {
		Button btn = (Button)v;
		mTxtCode.setText(String.format("%s%s", mTxtCode.getText().toString(), btn.getText().toString()));
	}
	
	/**
	 * Drops the last character and does nothing when the field is empty, so substring never gets a
	 * negative end.
	 */
	public void delAction(View v) {
		if(!TextUtils.isEmpty(mTxtCode.getText().toString())) {
			mTxtCode.setText(mTxtCode.getText().toString().substring(0, mTxtCode.getText().toString().length() - 1));
		}
	}
}
