// Stand-in for Google Analytics for Android v2's Tracker, which no registry serves. Analytics is
// not rebuilt: a view sent is only logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void sendView(String appScreen) {
		Log.d("GoogleAnalytics", trackingId + " sendView " + appScreen);
	}
}
