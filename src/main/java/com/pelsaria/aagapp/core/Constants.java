package com.pelsaria.aagapp.core;

/**
 * Interface to hold the constants used in the application.
 */
public interface Constants {
	/** Constant for Notification id. */
	public static final int NOTIFICATION_ID = 10001;
}
