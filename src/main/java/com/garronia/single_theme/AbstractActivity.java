/*
 * Base activity for the app's screens. On recreation in preview or system-tool mode it restores
 * the chosen shop ID and API key. It sends the user to the splash screen when the shop or theme
 * spec is not loaded. It also supplies shared dialogs, a progress indicator, header and background
 * styling, logout, a failure panel and analytics calls. In those two modes it listens to the
 * accelerometer from onResume to onPause, and a strong shake opens a menu to reload the look or
 * log out. Subclasses override refresh and logoutSuccess, and must set dontCheckShopNull before
 * onCreate runs to skip the splash redirect.
 */
package com.garronia.single_theme;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.th.nister.libraryproject.ScreenDeviceHelper;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garronia.application.MyApplication;
import com.garronia.manager.LoginManagerUserPasswordActivity;
import com.garronia.model.ServerResponse;
import com.garronia.model.User;
import com.garronia.system.SystemManagerActivity;
import com.veinhorn.scrollgalleryview.R;

public class AbstractActivity extends Activity {
	protected boolean networkFailed = false;
	protected boolean serverError = false;

	/**
	 * Built in onCreate; showProgress checks for null, so calling it before onCreate does nothing.
	 */
	protected ProgressDialog progressDialog;

	protected String layout_code;
	protected String layout_name;

	/**
	 * While this is null, networkFailedState, serverFailedState and normalState all do nothing.
	 */
	protected LinearLayout mNetworkFailedLayout;

	protected ServerResponse serverResponse;

	protected MyApplication myApplication;

	protected Tracker mTracker;

	/**
	 * Read only in onCreate, so it must already be true when onCreate runs, for example from a
	 * subclass field initializer.
	 */
	protected boolean dontCheckShopNull = false;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApplication = (MyApplication) getApplication();
		// Restoring here, before the shop null check below, lets that check see the reloaded shop
		// instead of redirecting. onRestoreInstanceState loads the same values again after
		// onStart.
		if (savedInstanceState != null) {
			if (myApplication.IS_APP_PREVIEW
					|| myApplication.IS_SYSTEM_TOOL) {
				myApplication.SHOP_ID = savedInstanceState.getInt("SHOP_ID");
				myApplication.API_KEY = savedInstanceState.getString("API_KEY");
				myApplication.initialShopAndTheme();

			}
		}
		mTracker = myApplication.getDefaultTracker();

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.wait_a_sec));
		progressDialog.setCanceledOnTouchOutside(false);
		// Cancelling the loading dialog, for example with the back key, hides it and also finishes
		// this activity.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				showProgress(false);
				finish();
			}
		});

		// Starting both readings at standard gravity makes the first delta about zero for a device
		// at rest, so startup alone cannot look like a shake.
		if (myApplication.IS_APP_PREVIEW
				|| myApplication.IS_SYSTEM_TOOL) {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mSensorManager.registerListener(mSensorListener,
					mSensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			mAccel = 0.00f;
			mAccelCurrent = SensorManager.GRAVITY_EARTH;
			mAccelLast = SensorManager.GRAVITY_EARTH;
		}

		// The activity is not finished here. The splash screen is launched as a new, cleared task,
		// and forceStartSplashscreen records that this redirect happened.
		if (!dontCheckShopNull) {
			if (myApplication.shop == null
					|| myApplication.themeManager == null
					|| myApplication.themeManager.spec == null) {

				Intent i = new Intent(this, SplashActivity.class);

				// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on. Older devices get just
				// NEW_TASK and CLEAR_TOP, and the same pattern repeats for every restart intent
				// below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(i);
				forceStartSplashscreen = true;
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		// Only these two modes keep a changeable SHOP_ID and API_KEY on the application, so only
		// they need them saved across recreation.
		if (myApplication.IS_APP_PREVIEW
				|| myApplication.IS_SYSTEM_TOOL) {
			outState.putInt("SHOP_ID", myApplication.SHOP_ID);
			outState.putString("API_KEY", myApplication.API_KEY);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (myApplication.IS_APP_PREVIEW
				|| myApplication.IS_SYSTEM_TOOL) {
			myApplication.SHOP_ID = savedInstanceState.getInt("SHOP_ID");
			myApplication.API_KEY = savedInstanceState.getString("API_KEY");
			myApplication.initialShopAndTheme();
		}
	}

	/**
	 * Styles the optional header and root views when the current layout has them. The header
	 * height is a fixed share of screen width, e.g. 1080 px wide gives 1080 / 8 = 135 px, and it
	 * shows topBG. The root view shows contentBG tiled in both directions.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void _outletObject() {

		View headerBar = findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.headerLayout);
		if (headerBar != null) {
			ViewGroup.LayoutParams headerBarParams = headerBar
					.getLayoutParams();
			headerBarParams.height = ScreenDeviceHelper.width(this) / 8;
			headerBar.setLayoutParams(headerBarParams);

			BitmapDrawable headerBarBM = new BitmapDrawable(getResources(),
					myApplication.topBG);

			// Tries the older setBackgroundDrawable first and falls back to setBackground if that
			// throws. The root view below tries the calls in the reverse order.
			try {
				headerBar.setBackgroundDrawable(headerBarBM);
			} catch (Exception e) {
				headerBar.setBackground(headerBarBM);
			}
		}

		View rootLayout = findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.rootLayout);
		if (rootLayout != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
					myApplication.contentBG);
			bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			try {
				rootLayout.setBackground(bitmapDrawable);
			} catch (NoSuchMethodError e) {
				rootLayout.setBackgroundDrawable(bitmapDrawable);
			}
		}
	}

	/**
	 * A theme is_show_title of 0 makes the in-layout label INVISIBLE, so it still takes up its
	 * space. Any other value sets the text and navColor on the label, and also restyles the
	 * platform action bar title if one exists.
	 */
	public void setTitleApplication(String title) {
		TextView lblTitleApp = (TextView) findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.lblTitleApp);

		if (myApplication.themeManager.spec.is_show_title == 0) {
			if (lblTitleApp != null)
				lblTitleApp.setVisibility(View.INVISIBLE);
		} else {
			if (lblTitleApp != null) {
				lblTitleApp.setText(title);
				lblTitleApp.setTextColor(myApplication.navColor);
			}

			// style the platform action bar title, if present
			int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
			TextView abTitle = (TextView) findViewById(titleId);
			if(abTitle!=null){
				abTitle.setTextColor(myApplication.navColor);
				abTitle.setTypeface(Typeface.createFromAsset(getAssets(), "NotoSansThai-Bold.ttf"));
				abTitle.setTextSize(
						TypedValue.COMPLEX_UNIT_PX, getResources()
								.getDimension(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.dimen.text_verylittle));
				// The leading space pads the action bar title text away from its left edge.
				setTitle(" " + title);
			}
		}
	}

	/**
	 * Tapping OK finishes this activity and then opens the device home screen, which leaves the
	 * app.
	 */
	public void errorShopClose(String message) {
		new AlertDialog.Builder(this)
				.setTitle(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.warning)
				.setMessage(message)
				.setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								// stop activity
								finish();

								Intent homeIntent = new Intent(
										Intent.ACTION_MAIN);
								homeIntent.addCategory(Intent.CATEGORY_HOME);
								homeIntent
										.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(homeIntent);
							}
						}).show();
	}

	public void simpleAlert(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.ok, null).show();
	}

	/**
	 * A hook that does nothing here. The Retry button in errorRetry calls it with a null view, so
	 * overrides must not depend on v.
	 */
	public void refresh(View v) {

	}

	public void errorRetry(String title, String message) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.retry,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								refresh(null);
							}
						}).setNegativeButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.cancel, null).show();
	}

	/**
	 * The isShowing checks make repeated show or hide calls harmless. Any exception from the
	 * dialog is printed and ignored, so a failed show or dismiss never crashes the screen.
	 */
	public void showProgress(boolean isShow) {
		if (progressDialog != null) {
			{
				try {
					if (isShow) {
						if(!progressDialog.isShowing())
							progressDialog.show();
					} else {
						if (progressDialog.isShowing())
							progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A hook that does nothing here. forceLogout calls it once User.logout reports back.
	 */
	protected void logoutSuccess() {

	}

	/**
	 * Asks for confirmation first. Only Yes logs out, and No just closes the dialog.
	 */
	public void logoutAction(View v) {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.logout)
				.setMessage(getString(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.logout_ask))
				.setPositiveButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								forceLogout();
							}
						}).setNegativeButton(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.no, null).show();
	}

	protected void forceLogout() {
		// logoutSuccess runs whenever the listener fires, whatever the ServerResponse holds.
		User.logout(this, new User.OnLogoutListener() {

			@Override
			public void onEventListener(ServerResponse result) {
				logoutSuccess();
			}
		});
	}

	/**
	 * Shows the failure panel with the fixed service-error text. serverFailedState does the same
	 * with a caller-supplied message, and normalState hides the panel again with GONE.
	 */
	protected void networkFailedState() {

		if (mNetworkFailedLayout != null) {
			TextView lblMess = (TextView) findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.lblMess);
			if (lblMess != null)
				lblMess.setText(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.string.error_service_topview);
			mNetworkFailedLayout.setVisibility(View.VISIBLE);
		}

	}

	protected void serverFailedState(String title) {
		if (mNetworkFailedLayout != null) {
			TextView lblMess = (TextView) findViewById(com.garronia.app98a56621772d55c1fb5e21205bca984c28b34de8.R.id.lblMess);
			if (lblMess != null)
				lblMess.setText(title);
			mNetworkFailedLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void normalState() {
		if (mNetworkFailedLayout != null)
			mNetworkFailedLayout.setVisibility(View.GONE);

	}

	/**
	 * Set to true by onCreate when it starts the splash screen because the shop or theme was
	 * missing.
	 */
	protected boolean forceStartSplashscreen = false;

	protected void onResume() {
		super.onResume();
		// Both modes re-register the shake listener that onPause removed. A SHOP_ID of 0 means no
		// shop is chosen, so the user is sent back to the picker screen with a cleared task.
		if (myApplication.IS_APP_PREVIEW) {
			mSensorManager.registerListener(mSensorListener,
					mSensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);

			if (myApplication.SHOP_ID == 0) {
				Intent intent = new Intent(this,
						LoginManagerUserPasswordActivity.class);
				intent.putExtra("finish", true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
			}
		} else if (myApplication.IS_SYSTEM_TOOL) {
			mSensorManager.registerListener(mSensorListener,
					mSensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);

			if (myApplication.SHOP_ID == 0) {
				Intent intent = new Intent(this, SystemManagerActivity.class);
				intent.putExtra("finish", true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
			}
		}

	}

	/**
	 * Assigned only in preview or system-tool mode. onResume and onPause touch it only under those
	 * same mode checks, so in other modes it stays null and is never used.
	 */
	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	/**
	 * Unregistering here matches the registration in onResume, so the accelerometer is read only
	 * while the screen is in the foreground.
	 */
	protected void onPause() {
		if (myApplication.IS_APP_PREVIEW
				|| myApplication.IS_SYSTEM_TOOL) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		super.onPause();
	}

	/**
	 * Holds the shake menu so a second shake cannot stack another copy while one is showing.
	 */
	AlertDialog alertDialogTheme;

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			// While the menu is showing, readings are skipped entirely, so the first delta after
			// it closes is measured against the last reading taken before it opened.
			if (alertDialogTheme == null || !alertDialogTheme.isShowing()) {
				float x = se.values[0];
				float y = se.values[1];
				float z = se.values[2];
				mAccelLast = mAccelCurrent;
				// The magnitude of the acceleration vector, gravity included. A device lying still
				// reads about 9.81.
				mAccelCurrent = (float) Math.sqrt(x * x + y * y + z
						* z);
				float delta = mAccelCurrent - mAccelLast;
				// Each reading keeps 90% of the old value and adds the new change. At rest the
				// deltas are about 0 and mAccel decays toward 0. A jolt from 9.81 to 25 adds about
				// 15.2, which goes over the phone threshold of 12.
				mAccel = mAccel * 0.9f + delta; // perform low-cut filter

				// Tablets use the lower threshold of 6, and phones need the stronger 12.
				int shakeSensitive = 6;
				if (!ScreenDeviceHelper.isTablet(AbstractActivity.this))
					shakeSensitive = 12;

				if (mAccel > shakeSensitive) {
					AlertDialog.Builder alert = new AlertDialog.Builder(
							AbstractActivity.this);

					alert.setTitle("Choose Action!");
					// Restarts the splash screen as a new, cleared task with the finish extra,
					// then finishes this activity, so the theme is loaded again.
					alert.setNegativeButton("Update look and feel!",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {
									Intent i = new Intent(
											AbstractActivity.this,
											SplashActivity.class);
									i.putExtra("finish", true);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
												| Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									} else {
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);
									}
									startActivity(i);
									finish();
								}
							});

					alert.setNeutralButton("Logout",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int whichButton) {

									// Recycles and clears the shared theme bitmaps before leaving.
									// Any view still drawing one of them must not be shown again
									// after this.
									if (myApplication.topBG != null) {
										myApplication.topBG.recycle();
										myApplication.topBG = null;
									}
									if (myApplication.contentBG != null) {
										myApplication.contentBG.recycle();
										myApplication.contentBG = null;
									}
									if (myApplication.dashboardBG != null) {
										myApplication.dashboardBG.recycle();
										myApplication.dashboardBG = null;
									}

									// Each mode returns to its own starting screen as a cleared
									// task. In any other mode, nothing happens after the bitmaps
									// are freed.
									if (myApplication.IS_APP_PREVIEW) {
										Intent intent = new Intent(
												AbstractActivity.this,
												LoginManagerUserPasswordActivity.class);
										intent.putExtra("finish", true);

										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
													| Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										} else {
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										}
										startActivity(intent);
										finish();
									} else if (myApplication.IS_SYSTEM_TOOL) {
										Intent intent = new Intent(
												AbstractActivity.this,
												SystemManagerActivity.class);
										intent.putExtra("finish", true);

										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
													| Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										} else {
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_CLEAR_TOP);
										}
										startActivity(intent);
										finish();

									}
								}
							});

					// The Cancel button only closes the menu. Once it is closed, shake readings
					// are processed again.
					alert.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					alertDialogTheme = alert.create();
					alertDialogTheme.show();
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Nothing is sent unless shop.version is at least VERSION_5. When analytic_configuration_file
	 * is 1, the screen name is used as given. Otherwise it is prefixed with the shop name, e.g.
	 * name "Shop" and screen "Home" give "Shop - Home".
	 */
	protected void sendPageImpressionWithScreenName(String screenName) {
		if (myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
			if (myApplication.shop.analytic_configuration_file == 1) {
				mTracker.setScreenName(
						screenName);
			} else {
				mTracker.setScreenName(
						myApplication.shop.name + " - " + screenName);
			}
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		}
	}

	/**
	 * Uses the same version gate and shop-name prefix as sendPageImpressionWithScreenName. The
	 * event category is built from action, the event action comes from label, and the category
	 * parameter is not read.
	 */
	protected void sendActionEventTracker(String category, String action,
										  String label) {
		if (myApplication.shop.version >= MyApplication.VersionCode.VERSION_5) {
			if (myApplication.shop.analytic_configuration_file == 1) {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(action).setAction(label)
						.build());
			} else {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory(
								myApplication.shop.name + " - "
										+ action).setAction(label)
						.build());
			}
		}

	}
}
