// Stand-in for com.google.android.gms.iid.InstanceID (Google Play services push registration,
// which can't be had here): gives this app instance a token for each sender and scope, made once
// and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static final String PREFERENCES = "com.google.android.gms.iid.InstanceID";
	private final SharedPreferences mPreferences;

	private InstanceID(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope) throws IOException {
		String key = "token|" + authorizedEntity + "|" + scope;
		synchronized (InstanceID.class) {
			String token = mPreferences.getString(key, null);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				if (!mPreferences.edit().putString(key, token).commit()) {
					throw new IOException("The token could not be stored");
				}
			}
			return token;
		}
	}
}
