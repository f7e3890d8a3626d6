/*
 * Stand-in for Google Play services' availability check: this stand-in device has the services,
 * unless a test sets status to another code.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
	public static int status = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context) {
		return status;
	}
}
