/*
 * Keeps at most one partial wake lock in a static field. acquire releases any lock already held
 * before taking a new one, and release lets the lock go and clears the field, so repeated calls do
 * not pile up locks.
 */
package com.pelsaria.aagapp.gcm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake while a push message is shown.
 */
public class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context context) {
		if (wakeLock != null) {
			wakeLock.release();
		}
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "leaders:WakeLocker");
		wakeLock.acquire();
	}

	public static void release() {
		if (wakeLock != null) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
