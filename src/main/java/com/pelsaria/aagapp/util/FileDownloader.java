/*
 * Streams a URL's body into a file in 4 KB chunks, with 15-second connect and read timeouts. Any
 * exception is logged and turns into false. That includes an HTTP error status, because
 * HttpURLConnection.getInputStream throws on one.
 */
package com.pelsaria.aagapp.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves what is at a URL to a file; returns whether it was saved whole.
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";

	public static boolean downloadFile(String fileUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The streams and the connection are closed even when copying fails. A failed copy
				// can leave a partial file, which ImageLoader.download then deletes.
				out.close();
				in.close();
				conn.disconnect();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "downloadFile " + fileUrl, e);
			return false;
		}
	}
}
