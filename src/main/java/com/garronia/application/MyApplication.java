/*
 * Holds process-wide configuration and shared objects that other classes read through public
 * fields or getInstance. onCreate reads keys, hostnames and flags from resources, picks the shop
 * id, API key and storage folder by build mode, builds the storage paths and creates the theme
 * folder, then forces initialShopAndTheme. initialShopAndTheme loads the user, theme, push
 * registration id and shop for a nonzero shop id and turns the theme's hex colors into ints. The
 * Volley queue, image loader, bitmap cache and analytics tracker are each created on first use and
 * reused after that; getInstance returns null until onCreate has run.
 */
package com.garronia.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewGroup;

import co.th.nister.libraryproject.BitmapHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R;
import com.garronia.cache.LruBitmapCache;
import com.garronia.instance.ApplicationInstance;
import com.garronia.menulayout.MainTabActivity;
import com.garronia.model.Cart;
import com.garronia.model.CartItem;
import com.garronia.model.Country;
import com.garronia.model.ShippingMethod;
import com.garronia.model.Shop;
import com.garronia.model.ThemeManager;
import com.garronia.model.da.ShopDA;
import com.garronia.model.da.ThemeManagerDA;
import com.garronia.model.da.UserDA;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {
	
	public static final String TAG = MyApplication.class.getSimpleName();

	private static MyApplication mInstance;

	public static String DB_NAME = "shopapp_v5.0.sqlite";
	public static int PER_PAGE = 10;
	public static List<Country> shippingCountries;
	public static List<ShippingMethod> shippingChoices;
	public static List<CartItem> cartItems;
	public static Cart cart;

	public String YOUTUBE_DEVELOPER_KEY, API_KEY, EXTERNAL_STORAGE_FOLDER,
		SERFII_ABOUTUS_URL = "http://www.maker.example/aboutus", SALT_KEY,
		API_HOSTNAME, API_HOSTNAME_SHOPPING, API_HOSTNAME_SYSTEMTOOL,
		YOUTUBE_API_HOSTNAME, INSTAGRAM_API_HOSTNAME;
	public Shop shop;
	public int SHOP_ID, navColor, tabColor, tabColorActive, 
			contentTopicColor, contentDetailColor;
	public Bitmap topBG, contentBG, dashboardBG;
	public ThemeManager themeManager;
	public ViewGroup.LayoutParams cartLayoutParams;
	public String SHOP_CLOSE_CODE = "9999";
	public String PAYPAL_PAYMENT_NOTFOUND_CODE = "7011";
	public String themeDir, sdRootDir;
	public boolean HTML_TEXT_SUPPORTED = false;
	public boolean COUPON_ENABLED = false;
	public String API_TOKEN = "token";
	public boolean IS_APP_PREVIEW;
	public boolean IS_SYSTEM_TOOL;
	public String ROOT_PRODUCT_STORAGE_FOLDER;
	public String GCM_SENDER_ID;
	public String GCM_REGISTRATION_ID = "";
	public String FACEBOOK_API_APP_ID, FACEBOOK_API_APP_SECRET;
	public String TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET;
	public String INSTAGRAM_API_CLIENT_ID, INSTAGRAM_API_CLIENT_SECRET;
	private Tracker mTracker;
	public String APP_VERSION;
	
	public MediaPlayer mRadioPlayer;
	
	public static class VersionCode {
		public static final int VERSION_4 = 6;
		public static final int VERSION_5 = 8;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance works for any code reached from the rest of onCreate.
		mInstance = this;
		
		FACEBOOK_API_APP_ID = getString(R.string.facebook_api_app_id);
		FACEBOOK_API_APP_SECRET = getString(R.string.facebook_api_app_secret);
		GCM_SENDER_ID = getString(R.string.gcm_sender_id);
		TWITTER_CONSUMER_KEY = getString(R.string.twitter_consumer_key);
		TWITTER_CONSUMER_SECRET = getString(R.string.twitter_consumer_secret);
		INSTAGRAM_API_CLIENT_ID = getString(R.string.instagram_api_client_id);
		INSTAGRAM_API_CLIENT_SECRET = getString(R.string.instagram_api_client_secret);
		YOUTUBE_DEVELOPER_KEY = getString(R.string.youtube_developer_key);
		APP_VERSION = getString(R.string.app_version);
		
		// Get global variable
		IS_APP_PREVIEW = getResources().getBoolean(R.bool.is_app_preview);
		IS_SYSTEM_TOOL = getResources().getBoolean(R.bool.is_system_tool);
		ROOT_PRODUCT_STORAGE_FOLDER = getString(R.string.root_product_storage);
		
		// Preview is checked before system tool, so it wins if both flags are true. Both modes
		// leave SHOP_ID at 0, which makes initialShopAndTheme skip all loading.
		if(IS_APP_PREVIEW) {
			SHOP_ID = 0;
			API_KEY = "apikey";
			EXTERNAL_STORAGE_FOLDER = "shopapp";
		} else if(IS_SYSTEM_TOOL) {
			SHOP_ID = 0;
			API_KEY = "apikey";
			EXTERNAL_STORAGE_FOLDER = "shopapp";
		} else {
			SHOP_ID = getResources().getInteger(R.integer.app_shop_id);
			API_KEY = getString(R.string.api_key);
			EXTERNAL_STORAGE_FOLDER = getString(R.string.external_storage);
		}
		
		sdRootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_PRODUCT_STORAGE_FOLDER;
		// Equals sdRootDir plus the mode's folder; theme image files are read from here later.
		themeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_PRODUCT_STORAGE_FOLDER + File.separator + EXTERNAL_STORAGE_FOLDER;
		
		API_HOSTNAME = getString(R.string.api_hostname);
		API_HOSTNAME_SHOPPING = getString(R.string.api_hostname_shopping);
		API_HOSTNAME_SYSTEMTOOL = getString(R.string.api_hostname_systemtool);
		YOUTUBE_API_HOSTNAME = getString(R.string.youtube_api_hostname);
		INSTAGRAM_API_HOSTNAME = getString(R.string.instagram_api_hostname);
		SALT_KEY = getString(R.string.salt_key);
		// Prepare storage directory.
		String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		String dirPath = baseDir + File.separator + ROOT_PRODUCT_STORAGE_FOLDER + File.separator + EXTERNAL_STORAGE_FOLDER; 
		File exDir = new File(dirPath);
		// File.mkdir creates only the last path element, not missing parent folders, and its
		// result is not checked.
		if(!exDir.exists()) {
			exDir.mkdir();
		}
		
		// initial shop and theme
		initialShopAndTheme(true);
	}
	
	/**
	 * Non-forcing variant: reloads only when the shop, theme or theme spec is still missing.
	 */
	public void initialShopAndTheme() {
		this.initialShopAndTheme(false);
	}
	
	public void initialShopAndTheme(boolean isForce) {
		if(SHOP_ID != 0) {
			// With isForce false, an existing shop and theme spec are kept as they are, so changes
			// on disk are not picked up.
			if(isForce || shop == null || themeManager == null || themeManager.spec == null) {
				// Initial user info.
				ApplicationInstance.user = UserDA.checkLogin(this, SHOP_ID);
				themeManager = ThemeManagerDA.initialWithShop(this, SHOP_ID);
				
				// The preferences file is named after MainTabActivity's simple name; the id
				// defaults to empty when no "registration_id" is stored.
				SharedPreferences prefs = getSharedPreferences(MainTabActivity.class.getSimpleName(), Context.MODE_PRIVATE);
				GCM_REGISTRATION_ID = prefs.getString("registration_id", "");
				
				shop = ShopDA.initWithShop(this, SHOP_ID);
				// Without a theme spec, the backgrounds and colors keep whatever values they had
				// before (0 or null on first load).
				if(themeManager != null && themeManager.spec != null) {
					topBG = BitmapHelper.getBitmapFromFile(themeDir + File.separator + themeManager.spec.top_bg);
					contentBG = BitmapHelper.getBitmapFromFile(themeDir + File.separator + themeManager.spec.content_bg);
					
					// Colors are hex RGB strings; subtracting 0x1000000 yields an opaque ARGB int.
					try {
						// Example: "FF0000" parses to 16711680, and minus 16777216 gives -65536,
						// which is 0xFFFF0000 (opaque red). A null, empty or non-hex string throws
						// and falls back to "000000", giving -16777216, which is opaque black.
						contentTopicColor = Integer.parseInt(themeManager.spec.content_topic_color, 16) - 16777216;
					} catch (Exception e) {
						e.printStackTrace();
						contentTopicColor = Integer.parseInt("000000", 16) - 16777216;
					}
					
					try {
						contentDetailColor = Integer.parseInt(themeManager.spec.content_detail_color, 16) - 16777216;
					} catch (Exception e) {
						e.printStackTrace();
						contentDetailColor = Integer.parseInt("000000", 16) - 16777216;
					}
					
					try {
						tabColor = Integer.parseInt(themeManager.spec.tab_font_color, 16) - 16777216;
					} catch (Exception e) {
						e.printStackTrace();
						tabColor = Integer.parseInt("000000", 16) - 16777216;
					}
					
					try {
						tabColorActive = Integer.parseInt(themeManager.spec.tab_font_color_active, 16) - 16777216;
					} catch (Exception e) {
						e.printStackTrace();
						tabColorActive = Integer.parseInt("000000", 16) - 16777216;
					}
					
					try {
						navColor = Integer.parseInt(themeManager.spec.top_font_color, 16) - 16777216;
					} catch (Exception e) {
						e.printStackTrace();
						navColor = Integer.parseInt("000000", 16) - 16777216;
					}
				}
			}
		}
	}

	/**
	 * Returns the single instance stored in onCreate; synchronization guards only this read.
	 */
	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Static, so the queue is shared by every reference to this class and survives as long as the
	 * process.
	 */
	private static RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	LruBitmapCache mLruBitmapCache;

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		// Called for its side effect: it makes sure mRequestQueue exists before the ImageLoader is
		// built on that field.
		getRequestQueue();
		if (mImageLoader == null) {
			LruBitmapCache lruBitmapCache = getLruBitmapCache();
			mImageLoader = new ImageLoader(mRequestQueue, lruBitmapCache);
		}
		return this.mImageLoader;
	}

	public LruBitmapCache getLruBitmapCache() {
		if (mLruBitmapCache == null)
			mLruBitmapCache = new LruBitmapCache();
		return this.mLruBitmapCache;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		// 60000 ms timeout, 0 retries and a backoff multiplier of 1, so a slow request fails once,
		// after one minute, instead of being retried.
		req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
		getRequestQueue().add(req);
	}

	/**
	 * Same as the two-argument form, but always uses the default TAG, so
	 * cancelPendingRequests(TAG) cancels these requests.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// No-op when no request has ever been queued, because the queue is created lazily.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public void cancelAllRequest() {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				
				@Override
				public boolean apply(Request<?> request) {
					// Accepting every request cancels everything in the queue, whatever its tag.
					return true;
				}
			});
		}
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two trackers; the tracker is configured
	 * from the global_tracker XML resource.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
}
