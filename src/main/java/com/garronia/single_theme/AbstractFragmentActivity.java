/*
 * Base FragmentActivity that shared screen setup runs through. It binds the MyApplication
 * instance, builds a loading dialog that closes the screen when cancelled, paints the header,
 * action bar and root layout with the theme bitmaps, and sends analytics hits for shops at
 * VERSION_5 or later. In app-preview or system-tool mode it also keeps SHOP_ID and API_KEY across
 * recreation and watches the accelerometer, so a shake opens a dialog to reload the theme or log
 * out. onCreate sends the user to SplashActivity when shop or theme data is missing and records
 * this in forceStartSplashscreen.
 */
package com.garronia.single_theme;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.th.nister.libraryproject.ScreenDeviceHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garronia.application.MyApplication;
import com.garronia.manager.LoginManagerUserPasswordActivity;
import com.garronia.model.ServerResponse;
import com.garronia.system.SystemManagerActivity;
import com.veinhorn.scrollgalleryview.R;

public class AbstractFragmentActivity extends FragmentActivity {

    protected String layout_code;
    protected String layout_name;
    protected MyApplication myApplication;

    protected ServerResponse serverResponse;
    protected boolean serverError = false;
    protected boolean networkFailed = false;

    /**
     * Read during onCreate, so a subclass must set it in a field initializer, which runs before
     * the framework calls onCreate, to skip the missing-shop redirect; setting it later has no
     * effect.
     */
    protected boolean dontCheckShopNull = false;
	/**
	 * Set by onCreate when it has launched SplashActivity because shop or theme data was missing;
	 * this activity is not finished at that point.
	 */
	protected boolean forceStartSplashscreen = false;
	protected ProgressDialog progressDialog;
	/**
	 * Stays null unless a subclass assigns it; networkFailedState, normalState and
	 * serverFailedState then do nothing.
	 */
	protected LinearLayout mNetworkFailedLayout;
	protected Tracker mTracker;
	private SensorManager mSensorManager;
	/**
	 * Shake filter state: mAccelCurrent and mAccelLast hold the last two acceleration magnitudes,
	 * and mAccel is a decaying sum of their differences.
	 */
	private float mAccel; 
	private float mAccelCurrent;
	private float mAccelLast;
	/**
	 * While this dialog is showing, sensor events are dropped, so repeated shakes don't stack
	 * dialogs.
	 */
	AlertDialog alertDialogTheme;
	
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
	    	// Because readings are dropped here, the first delta after the dialog closes is
	    	// measured against the last reading taken before it opened.
	    	if(alertDialogTheme!=null && alertDialogTheme.isShowing()) return;
			float x = se.values[0];
	        float y = se.values[1];
	        float z = se.values[2];
	        mAccelLast = mAccelCurrent;
	        mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
	        float delta = mAccelCurrent - mAccelLast;
	        // Each event keeps 90% of the old value and adds the change. At rest the magnitude
	        // stays near 9.81, so delta is 0 and mAccel decays toward 0; a jump to 25 gives a
	        // delta of about 15.2, which passes the threshold of 12 used off tablets. Tablets use
	        // 6.
	        mAccel = mAccel * 0.9f + delta;
	        int shakeSensitive = 6;
	    	if(!ScreenDeviceHelper.isTablet(AbstractFragmentActivity.this)) shakeSensitive = 12; 

	        if (mAccel > shakeSensitive) {
	        	AlertDialog.Builder alert = new AlertDialog.Builder(AbstractFragmentActivity.this);
	    		alert.setTitle("Choose Action!");
	    		alert.setNegativeButton("Update look and feel!", new DialogInterface.OnClickListener() {
	  				public void onClick(DialogInterface dialog, int whichButton) {
        				// The "finish" extra goes to SplashActivity, the flags clear the task
        				// (CLEAR_TASK exists only from HONEYCOMB, so older versions get CLEAR_TOP
        				// with NEW_TASK), and finish() closes this screen.
        				Intent i = new Intent(AbstractFragmentActivity.this, SplashActivity.class);
        		        i.putExtra("finish", true); 
        		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        				else i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        				startActivity(i);
        				finish();
      		  		}
  				});
	    		alert.setNeutralButton("Logout", new DialogInterface.OnClickListener() {
	  				public void onClick(DialogInterface dialog, int whichButton) {
	  					// Preview mode is checked first, so with both flags set the user goes to
	  					// the login screen; with neither flag the button only closes the dialog.
	  					if (myApplication.IS_APP_PREVIEW) {
	  						Intent intent = new Intent(AbstractFragmentActivity.this, LoginManagerUserPasswordActivity.class);
        		        	intent.putExtra("finish", true); 
        		        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		        	else intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        					startActivity(intent);
        					finish();
      		  			}
	  					else if(myApplication.IS_SYSTEM_TOOL){
	  						Intent intent = new Intent(AbstractFragmentActivity.this, SystemManagerActivity.class);
	  						intent.putExtra("finish", true);
	  						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	  						else intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	  						startActivity(intent);
	  						finish();
	  					}
      		  		}
  				});
	    		alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	  				public void onClick(DialogInterface dialog, int which) {
	  				    dialog.cancel();
	  				}
	  			});
	    		alertDialogTheme = alert.create();
	    		alertDialogTheme.show();
		    }
	    }

	    public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	myApplication = (MyApplication)getApplicationContext();
    	// On recreation in these modes the saved shop id and key are put back and
    	// initialShopAndTheme runs before the missing-shop check below, so that check sees the
    	// reloaded data.
    	if(savedInstanceState != null) {
    		if(myApplication.IS_APP_PREVIEW || myApplication.IS_SYSTEM_TOOL) {
        		myApplication.SHOP_ID = savedInstanceState.getInt("SHOP_ID");
        		myApplication.API_KEY = savedInstanceState.getString("API_KEY");
        		myApplication.initialShopAndTheme();
        	}
    	}
    	
    	// Get tracker.
        mTracker = myApplication.getDefaultTracker();
        
    	progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.wait_a_sec));
		// Only the back key can cancel it, and cancelling hides it and finishes the activity.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				showProgress(false);
				finish();
			}
		});
		
		// App Preview global watch
		if(myApplication.IS_APP_PREVIEW || myApplication.IS_SYSTEM_TOOL) {
			// The filter starts at rest values (magnitude equal to gravity, mAccel 0), so the
			// first reading isn't taken as a shake; onPause removes the listener and onResume
			// registers it again.
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	 
	        mAccel = 0.00f;
	        mAccelCurrent = SensorManager.GRAVITY_EARTH;
	        mAccelLast = SensorManager.GRAVITY_EARTH;
		}
		if(!dontCheckShopNull) {
	    	// A missing shop, themeManager or spec sends the user to the splash screen with the
	    	// task cleared.
	    	if(	myApplication.shop==null ||
	    		myApplication.themeManager==null ||
	    		myApplication.themeManager.spec == null) {
	    		Intent i = new Intent(this, SplashActivity.class);
	        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				else i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	    		startActivity(i);
	    		forceStartSplashscreen = true;
	    	}
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Only these two values are saved, and only in preview or system-tool mode.
    	if(myApplication.IS_APP_PREVIEW || myApplication.IS_SYSTEM_TOOL) {
	    	outState.putInt("SHOP_ID", myApplication.SHOP_ID);
	    	outState.putString("API_KEY", myApplication.API_KEY);
    	}
    	super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	if(myApplication.IS_APP_PREVIEW || myApplication.IS_SYSTEM_TOOL) {
    		myApplication.SHOP_ID = savedInstanceState.getInt("SHOP_ID");
    		myApplication.API_KEY = savedInstanceState.getString("API_KEY");
    		// This repeats the restore done in onCreate, so on recreation initialShopAndTheme runs
    		// in both places.
    		myApplication.initialShopAndTheme();
    	}
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	protected void _outletObject() {
    	View headerBar = findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.headerLayout);
    	if(headerBar!=null) {
	    	ViewGroup.LayoutParams headerBarParams = headerBar.getLayoutParams();
	    	// Header height is one eighth of the screen width, e.g. 1080 px wide gives 135 px.
	    	headerBarParams.height = ScreenDeviceHelper.width(this) / 8;
	    	headerBar.setLayoutParams(headerBarParams);
	    	BitmapDrawable headerBarBM = new BitmapDrawable(getResources(),myApplication.topBG);
	    	// setBackground exists only from API 16; here the older setBackgroundDrawable is tried
	    	// first and setBackground only if it throws.
	    	try {
	        	headerBar.setBackgroundDrawable(headerBarBM);
	    	} catch (Exception e) {
	        	headerBar.setBackground(headerBarBM);
	    	}
    	}
    	
	    ActionBar actionBar = getActionBar();
	    // When the window has an action bar, that bar gets the top bitmap repeated horizontally
	    // and a back_icon up arrow, and the layout's own header bar is hidden.
	    if(actionBar!=null) {
			BitmapDrawable background = new BitmapDrawable(getResources(),myApplication.topBG);
			background.setTileModeX(Shader.TileMode.REPEAT);
			
			ImageView view = (ImageView) findViewById(android.R.id.home);
	        FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) view.getLayoutParams();
	        iconLp.bottomMargin = 0;
	        iconLp.topMargin = 0;
	        iconLp.leftMargin = 20;
	        iconLp.rightMargin = 20;
	        view.setLayoutParams(iconLp);
	        
	        
			actionBar.setBackgroundDrawable(background);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setHomeAsUpIndicator(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.drawable.back_icon);
			if(headerBar!=null) headerBar.setVisibility(View.GONE);
		}
    	
    	// Tiled content background
    	View rootLayout = findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.rootLayout);
    	if(rootLayout!=null) {
    		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), myApplication.contentBG);
    		// The content bitmap tiles in both directions; the NoSuchMethodError branch covers
    		// versions before API 16, where setBackground is missing.
    		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    		try {
        		rootLayout.setBackground(bitmapDrawable);
    		} catch (NoSuchMethodError e) {
        		rootLayout.setBackgroundDrawable(bitmapDrawable);
    		}
    	}
	}
	
	public void setTitleApplication(String title) {
		TextView lblTitleApp = (TextView)findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.lblTitleApp);
		// An is_show_title of 0 hides the label with INVISIBLE, which keeps its space, and leaves
		// the action bar title unchanged.
		if(myApplication.themeManager.spec.is_show_title==0) {
			if(lblTitleApp!=null) lblTitleApp.setVisibility(View.INVISIBLE);
		}
		else {
			if(lblTitleApp!=null) {
	        	lblTitleApp.setText(title);
	        	lblTitleApp.setTextColor(myApplication.navColor);
			}

			// The platform action bar title is found by its resource name in the android package;
			// when found it gets navColor, a bold typeface loaded from assets on every call, the
			// text_verylittle size in pixels and the title with a leading space.
			int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
			TextView abTitle = (TextView)findViewById(titleId);
	        if (abTitle != null) {
	        	abTitle.setTextColor(myApplication.navColor);
			    Typeface tf = Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf");
	        	abTitle.setTypeface(tf);
	        	abTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.dimen.text_verylittle));
	        	setTitle(" "+title);
	        }
		}
	}
	
	/**
	 * The isShowing checks keep show and dismiss from repeating; an exception from either is
	 * printed and swallowed.
	 */
	public void showProgress(boolean isShow) {
    	if(progressDialog!=null) {
			try {
				if(isShow) {
					if(!progressDialog.isShowing()) progressDialog.show();
				}
				else {
					if(progressDialog.isShowing()) progressDialog.dismiss();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

    protected void networkFailedState() {
    	if(mNetworkFailedLayout!=null) mNetworkFailedLayout.setVisibility(View.VISIBLE);
	}
	
	protected void normalState() {
		if(mNetworkFailedLayout!=null) mNetworkFailedLayout.setVisibility(View.GONE);
	}
	
	/**
	 * OK kills the process and exits with status 1, ending the whole app, not just this screen.
	 */
	public void errorShopClose(String message) {
		new AlertDialog.Builder(this)
		    .setTitle(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.warning)
		    .setMessage(message)
		    .setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	android.os.Process.killProcess(android.os.Process.myPid()); 
		        	System.exit(1);
		        }
		     }).show();
	}
	
	public void simpleAlert(String title, String message) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.ok, null).show();
	}
    
	/**
	 * Hook for subclasses; errorRetry's Retry button calls it with a null view, so overrides can't
	 * rely on v.
	 */
	public void refresh(View v) {
		
	}
	
	public void errorRetry(String title, String message) {
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.retry, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	refresh(null);
		        }
		     })
		    .setNegativeButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.cancel, null)
		    .show();
	}
	
    /**
     * In either mode the listener is registered again, and a SHOP_ID of 0 opens the login or
     * system-manager screen with the task cleared; this activity doesn't finish itself.
     */
    @Override
	protected void onResume() {
    	super.onResume();
    	// App Preview global watch
    	if(myApplication.IS_APP_PREVIEW) {
    		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    		if(myApplication.SHOP_ID == 0) {
    			Intent intent = new Intent(this, LoginManagerUserPasswordActivity.class);
   		        intent.putExtra("finish", true); 
   		        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
   				else intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
   				startActivity(intent);
    		}
    	}else if(myApplication.IS_SYSTEM_TOOL) {
    		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    		if(myApplication.SHOP_ID == 0) {
    			Intent intent = new Intent(this, SystemManagerActivity.class);
    			intent.putExtra("finish", true);
    			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    			else intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(intent);
    		}
    	}
    }
    
    @Override
	protected void onPause() {
		// App Preview global watch
		if(myApplication.IS_APP_PREVIEW || myApplication.IS_SYSTEM_TOOL) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		super.onPause();
	}
    
    /**
     * The message label is looked up across the whole activity, and its text becomes title.
     */
    protected void serverFailedState(String title) {
    	if(mNetworkFailedLayout!=null) {
    		TextView lblMess = (TextView)findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.lblMess);
    		if (lblMess!= null) lblMess.setText(title);
    		mNetworkFailedLayout.setVisibility(View.VISIBLE);
    	}
	}
    
    
    /**
     * Needs myApplication.shop set. With analytic_configuration_file 1 the screen name goes as
     * given; otherwise it is prefixed, e.g. shop name "X" and "Home" give "X - Home".
     */
    protected void sendPageImpressionWithScreenName(String screenName) {
    	if (myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
    		if(myApplication.shop.analytic_configuration_file == 1) mTracker.setScreenName(screenName);
    		else mTracker.setScreenName(myApplication.shop.name+" - "+screenName);
    		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    	}
    }
    
    /**
     * Same version and configuration rules as page impressions: the event category comes from
     * action, prefixed with the shop name unless the configuration is 1, and the event action
     * comes from label.
     */
    protected void sendActionEventTracker(String category, String action, String label) {
    	if (myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
    		if(myApplication.shop.analytic_configuration_file == 1) mTracker.send(new HitBuilders.EventBuilder().setCategory(action).setAction(label).build());
    		else mTracker.send(new HitBuilders.EventBuilder().setCategory(myApplication.shop.name+" - "+action).setAction(label).build());
    	}
    }
}
