// Stand-in for the GCM client library (com.google.android.gcm.GCMRegistrar), which no registry
// serves. The push service is not rebuilt: register() hands out a registration id at once and
// keeps it on the device in SharedPreferences, so getRegistrationId() returns it on the next
// start; the "registered on server" flag is kept in the same preferences.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Only logs. The GCM library throws UnsupportedOperationException on a device that cannot use
	 * GCM.
	 */
	public static void checkDevice(Context context) {
		Log.d(TAG, "checkDevice");
	}

	public static void checkManifest(Context context) {
		Log.d(TAG, "checkManifest");
	}

	/** The stored registration id, or "" when the device has none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "stub-" + UUID.randomUUID();
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Log.d(TAG, "registered " + regId);
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static void onDestroy(Context context) {
		Log.d(TAG, "onDestroy");
	}
}
