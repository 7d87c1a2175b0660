// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services, which can't be
// had here): the status code that GooglePlayServicesUtil answers.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
