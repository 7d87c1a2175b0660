// Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services push
// messaging, which can't be had here): the scope of a push token.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
