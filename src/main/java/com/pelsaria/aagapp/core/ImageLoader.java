package com.pelsaria.aagapp.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.pelsaria.aagapp.util.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs, keeping them in memory and in files under the app's cache directory.
 * Images are scaled down to icon size unless the URL ends in "!%!NO", which asks for the image at
 * full size (the ad images).
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final String NO_RESIZE = "!%!NO";
	private static final int REQUIRED_SIZE = 100;

	/**
	 * Static, so every ImageLoader shares these five threads; at most five loads run at once.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * Pool threads write and the UI thread reads, hence the synchronized map. It is keyed by the
	 * full url, marker included, so the scaled and full-size bitmaps are held apart.
	 */
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	/**
	 * Shows the image at url in imageView, loading it off the UI thread when it is not in memory.
	 * An empty url leaves the view as it is.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.submit(new Runnable() {
			public void run() {
				// The blocking overload runs here, off the UI thread; a null result leaves the
				// view unchanged.
				final Bitmap loaded = DisplayImage(url, activity);
				if (loaded != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							imageView.setImageBitmap(loaded);
						}
					});
				}
			}
		});
	}

	/**
	 * Returns the image at url, from memory, the file cache or the server; null if it cannot be
	 * had. Blocks, so it is called off the UI thread.
	 */
	public Bitmap DisplayImage(String url, Activity activity) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		boolean resize = !url.endsWith(NO_RESIZE);
		String source = resize ? url : url.substring(0, url.length() - NO_RESIZE.length());
		// Named from the url without the marker, so the scaled and full-size requests share one
		// downloaded file.
		File file = new File(cacheDir, String.valueOf(source.hashCode()));
		if (!file.exists() && !download(source, file)) {
			return null;
		}
		bitmap = decodeFile(file, resize);
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private boolean download(String source, File file) {
		// The download goes to a ".part" file and is renamed only when whole, so the exists()
		// check never takes a partial file as cached.
		File temp = new File(cacheDir, file.getName() + ".part");
		if (FileDownloader.downloadFile(source, temp) && temp.renameTo(file)) {
			return true;
		}
		temp.delete();
		return false;
	}

	private Bitmap decodeFile(File file, boolean resize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (resize) {
				// This first pass reads only the size and allocates no pixels.
				options.inJustDecodeBounds = true;
				decodeStream(file, options);
				int scale = 1;
				// Halve while both sides stay at least 100. Example: 800x600 gives scale 4 and a
				// 200x150 bitmap.
				while (options.outWidth / (scale * 2) >= REQUIRED_SIZE
						&& options.outHeight / (scale * 2) >= REQUIRED_SIZE) {
					scale *= 2;
				}
				// Fresh options turn inJustDecodeBounds off for the real decode.
				options = new BitmapFactory.Options();
				options.inSampleSize = scale;
			}
			return decodeStream(file, options);
		} catch (Exception e) {
			Log.e(TAG, "decode " + file, e);
			return null;
		}
	}

	private static Bitmap decodeStream(File file, BitmapFactory.Options options) throws Exception {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
