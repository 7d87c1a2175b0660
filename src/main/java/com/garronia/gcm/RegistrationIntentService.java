/*
 * Runs on the IntentService worker thread, where the blocking getToken call is allowed. It asks
 * InstanceID for a token for the app's sender id and stores it under PROPERTY_REG_ID. It then
 * records the outcome as a flag in the default preferences. Any exception leaves the stored token
 * as it was and sets the flag to false.
 */
package com.garronia.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.garronia.application.MyApplication;
import com.garronia.menulayout.MainTabActivity;

/**
 * Started by the home screens: gets this device's push token for GCM_SENDER_ID and keeps it where
 * MyApplication reads it (preferences "MainTabActivity", registration_id), so that carts and
 * orders send it as device_token. sentTokenToServer tells whether that worked; the home screens
 * hear "registrationComplete" either way.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		MyApplication myApplication = (MyApplication) getApplication();
		try {
			String token = InstanceID.getInstance(this).getToken(myApplication.GCM_SENDER_ID,
					GoogleCloudMessaging.INSTANCE_ID_SCOPE);
			Log.i(TAG, "GCM Registration Token: " + token);

			// The preferences file is named by the class's simple name, "MainTabActivity", so any
			// reader of the token has to open that same name.
			SharedPreferences prefs = getSharedPreferences(MainTabActivity.class.getSimpleName(), Context.MODE_PRIVATE);
			// apply() writes to disk in the background, but the in-memory preferences already hold
			// the token when the broadcast below goes out.
			prefs.edit().putString(MainTabActivity.PROPERTY_REG_ID, token).apply();

			sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
			sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
	}
}
