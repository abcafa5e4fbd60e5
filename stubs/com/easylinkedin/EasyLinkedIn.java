// Stand-in for the EasyLinkedIn library (com.easylinkedin.EasyLinkedIn), which no registry
// serves. The LinkedIn sign-in is not rebuilt: authorize() reports "success", and getUserInfo()
// hands the observer the text of a LinkedIn-style profile JSON file, read from the path in the
// system property "easylinkedin.profile" (default stubs/linkedin-profile.json, relative to the
// working directory). Callbacks run synchronously on the caller's (UI) thread.
package com.easylinkedin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.easylinkedin.interfaces.Callback;
import com.interfaces.DownloadObserver;

public class EasyLinkedIn {
	private static final String TAG = "EasyLinkedIn";
	private static EasyLinkedIn instance;

	private EasyLinkedIn() {
	}

	public static synchronized EasyLinkedIn getInstance(Context context, String apiKey,
			String secretKey, String callbackUrl, String scope, String state) {
		if (instance == null) {
			instance = new EasyLinkedIn();
		}
		return instance;
	}

	public void authorize(Activity activity, Callback callback) {
		callback.onSucess("success");
	}

	public void getUserInfo(Activity activity, DownloadObserver observer, String fields) {
		observer.onDownloadingStart();
		String path = System.getProperty("easylinkedin.profile", "stubs/linkedin-profile.json");
		String profile;
		try {
			profile = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Log.e(TAG, "cannot read profile " + path, e);
			observer.onDownloadFailure(e.toString());
			return;
		}
		observer.onDownloadingComplete(profile);
	}
}
