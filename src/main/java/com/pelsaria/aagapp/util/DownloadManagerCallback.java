/*
 * Receives the response text or the failure of a request, tagged with its method name.
 */
package com.pelsaria.aagapp.util;

public interface DownloadManagerCallback {
	public void dm_callback(final String result, String method);
	public void dm_error_callback(final Exception e, String method);
}
