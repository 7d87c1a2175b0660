/*
 * Lets an operator search shops by name, pick one and switch the app over to that shop.
 * searchAction sends the query through SystemTool and replaces mShops, which the inner adapter
 * reads directly. Tapping a row saves the shop id to default preferences and puts the shop, id and
 * API key on the MyApplication object. checkThemeModify then compares locally stored shop and
 * theme data against the selection to decide the force_open_app flag for SplashActivity.
 * progressDialog is built in _outletObject and toggled through showProgress; cancelling it
 * finishes the activity. openApplication maps a theme layout alias to its menu activity.
 */
package com.garronia.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.th.nister.libraryproject.InputHelper;

import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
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
import com.garronia.model.SystemTool;
import com.garronia.model.ThemeManager;
import com.garronia.model.da.ShopDA;
import com.garronia.model.da.ThemeManagerDA;
import com.garronia.model.da.UserDA;
import com.garronia.single_theme.SplashActivity;

import java.util.ArrayList;
import java.util.List;

public class SystemManagerActivity extends Activity {
	
	private ListView mListView;
	private EditText mTxtSearch;
	
	private List<Shop> mShops;
	private ShopListAdapter mAdapter;
	
	private MyApplication myApplication;
	
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_manager);
		
		_outletObject();
		
		// Assigned after _outletObject; that is fine because the click listener only reads it
		// later, when a row is tapped.
		myApplication = (MyApplication)getApplication();
	}
	
	
	/**
	 * Does nothing until _outletObject has created the dialog. Any exception from show or dismiss
	 * is printed rather than propagated, and the isShowing checks keep repeated calls idempotent.
	 */
	public void showProgress(boolean isShow) {
		if (progressDialog != null) {
			
			try {
				if (isShow) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();	
					}
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	protected void _outletObject() {
		
		mListView = (ListView) findViewById(R.id.listView);
		mTxtSearch = (EditText) findViewById(R.id.txtSearch);
		// Starts empty, so the adapter reports zero rows until the first search returns.
		mShops = new ArrayList<Shop>();
		mAdapter = new ShopListAdapter(this);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Shop shop = mAdapter.getItem(position);
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SystemManagerActivity.this);
				SharedPreferences.Editor prefsEditor = preferences.edit();
				// Stored as a string via String.valueOf, whatever numeric type shop.shop has;
				// apply writes asynchronously without blocking the UI thread.
				prefsEditor.putString("shop_id", String.valueOf(shop.shop));
				prefsEditor.apply();
				
				// These three fields must be set before checkThemeModify, which reads SHOP_ID and
				// myApplication.shop.
				myApplication.shop = shop;
				myApplication.SHOP_ID = shop.shop;
				myApplication.API_KEY = shop.api_key;
				
				checkThemeModify();
			}
		});
		
		// Progress Dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(getString(R.string.wait_a_sec));
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the loading dialog, for example with back, hides it and closes this screen as
		// well.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				showProgress(false);
				finish();
			}
		});
	}
	
	public void searchAction(View v) {
		// An empty or whitespace-free blank field shows an alert instead of sending an empty
		// query.
		if (TextUtils.isEmpty(mTxtSearch.getText())) {
			new AlertDialog.Builder(this)
		    .setTitle("Invalid Form!")
		    .setMessage("Please enter message that you want to search shops")
		    .setPositiveButton("OK", null)
		    .show();
		} else {
			SystemTool.searchByName(this, mTxtSearch.getText().toString(), new SystemTool.OnResponseListener() {
				
				@Override
				public void onGetListener(List<Shop> shops, ServerResponse error) {
					if (error == null) {
						// Swaps the list reference itself; this works because the adapter reads
						// the outer mShops field on every call, so notifyDataSetChanged picks up
						// the new list.
						mShops = shops;
						mAdapter.notifyDataSetChanged();
						
						InputHelper.hiddenKeyboard(SystemManagerActivity.this);
						
						// A successful search with no matches still clears the list, and also
						// tells the user nothing was found.
						if (mShops.size() == 0) {
							new AlertDialog.Builder(SystemManagerActivity.this)
						    .setTitle("Not found any shop!")
						    .setPositiveButton("OK", null)
						    .show();
						}
					} else {
						new AlertDialog.Builder(SystemManagerActivity.this)
					    .setTitle("Error!")
					    .setMessage(error.detail)
					    .setPositiveButton("OK", null)
					    .show();
					}
				}
			});
		}
	}
		
	/**
	 * Loads the login state, the stored theme manager and the previously saved shop for the
	 * selected id. force_open_app is true only when a stored shop exists, the theme and its spec
	 * exist, all theme files are present and theme_modify is unchanged; any failed check passes
	 * false. Example: stored theme_modify "a" versus the selected shop's "b" reaches the THIRD
	 * branch and opens with false.
	 */
	private void checkThemeModify() {
		ApplicationInstance.user = UserDA.checkLogin(this, myApplication.SHOP_ID);
		myApplication.themeManager = ThemeManagerDA.initialWithShop(this, myApplication.SHOP_ID);
		Shop oldShop = ShopDA.initWithShop(this, myApplication.SHOP_ID);
		Log.i("DEBUG_SHOP", "OLD SHOP");
		if (oldShop == null) {
			openThemeManager(false);
		} else {
			Log.i("DEBUG_SHOP", "OLD SHOP NOT NULL");
			if (myApplication.themeManager == null || myApplication.themeManager.spec == null) {
				Log.i("DEBUG_SHOP", "FIRST");
				openThemeManager(false);
			} else {
				boolean allFileThemeExists = ThemeManager.allThemeFilesExists(this, myApplication.themeManager);
				if (!allFileThemeExists) {
					Log.i("DEBUG_SHOP", "SECOND");
					openThemeManager(false);
				} else {
					// Compares the locally saved shop's theme_modify with the one just received
					// from the search result.
					if (!oldShop.theme_modify.equals(myApplication.shop.theme_modify)) {
						Log.i("DEBUG_SHOP", "THIRD");
						openThemeManager(false);
					} else {
						Log.i("DEBUG_SHOP", "FOURTH");
						openThemeManager(true);
					}
				}
			}
		}
	}

	private void openThemeManager(boolean forceOpenApp) {
		Intent i = new Intent(this, SplashActivity.class);
		i.putExtra("force_open_app", forceOpenApp);
		// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb. Combined with NEW_TASK, it empties
		// the current task so the started screen becomes its root. Older versions get only
		// CLEAR_TOP.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(i);
	}
	/**
	 * Picks the menu screen by an exact, case-sensitive match on the theme spec alias. An
	 * unrecognised alias leaves intent null and starts nothing. Requires themeManager and its spec
	 * to be non-null.
	 */
	private void openApplication() {

		Intent intent = null;
		if (myApplication.themeManager.spec.alias.equals("TAB")) {
			intent = new Intent(this, MainTabActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("DASHBOARD")) {
			intent = new Intent(this, DashboardMenuLayoutActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("LINE")) {
			intent = new Intent(this, LineMenuLayoutActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("RIGHT_LINE")) {
			intent = new Intent(this, LineRightMenuLayoutActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("MENU_LIST")) {
			intent = new Intent(this, TextListMenuLayoutActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("DASHBOARD_PORTAL")) {
			intent = new Intent(this, DashboardPortalMenuLayoutActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("SMART_LIST")) {
			intent = new Intent(this, SmartListMenuActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("SMART_LIST_RIGHT")) {
			intent = new Intent(this, SmartListRightMenuActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("SMART_LIST_CENTER")) {
			intent = new Intent(this, SmartListCenterMenuActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("SPORT_LIST")) {
			intent = new Intent(this, SportListMenuActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("DASHBOARD_SINGLE_LINE")) {
			intent = new Intent(this, DashboardSingleLineMenuLayoutActivity.class);
		}
		else if (myApplication.themeManager.spec.alias.equals("MULTI_COLUMN_LIST")) {
			intent = new Intent(this, MultipleColumnListMenuActivity.class);
		}
		
		if (intent != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			startActivity(intent);
		}
	}
	
	
	private class ShopListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		private Typeface tfNormal;
		
		public ShopListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// The font is loaded from assets once per adapter and shared by every row, avoiding a
			// load on each getView.
			tfNormal = Typeface.createFromAsset(getAssets(), "NotoSansThai-Regular.ttf");
		}

		@Override
		public int getCount() {
			return mShops.size();
		}

		@Override
		public Shop getItem(int position) {
			return mShops.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler looks shops up by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
			ViewHolder holder;
			
			// New rows are inflated and their labels cached in a ViewHolder, with the typeface set
			// only then. Recycled rows keep both the font and the holder stored in their tag.
			if (row == null) {
			
				row = mInflater.inflate(R.layout.cell_shop_list_system_tool, parent, false);
				holder = new ViewHolder();
				
				holder.lblShopName = (TextView) row.findViewById(R.id.lblShopName);
				holder.lblPreviewCode = (TextView) row.findViewById(R.id.lblPreviewCode);
				
				holder.lblShopName.setTypeface(tfNormal);
				holder.lblPreviewCode.setTypeface(tfNormal);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			row.setTag(holder);
			
			Shop shop = getItem(position);
			
			holder.lblShopName.setText(shop.name);
			// Prefixes the preview code so it can be told apart from the shop name in the cell.
			holder.lblPreviewCode.setText("Preview Code: " + shop.preview_code);
			
			return row;
		}
		
		// Cell View
		private class ViewHolder {
			public TextView lblShopName;
			public TextView lblPreviewCode;
		}

	}
	
}
