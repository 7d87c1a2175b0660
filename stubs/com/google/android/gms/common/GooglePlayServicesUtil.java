// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services, which
// can't be had here): the stand-ins of the services the app uses are always there, so the check
// answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** No code other than SUCCESS is ever answered, so none can be put right by the user. */
	public static boolean isUserRecoverableError(int errorCode) {
		return false;
	}

	/** A dialog that tells the error code. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services error " + errorCode)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
