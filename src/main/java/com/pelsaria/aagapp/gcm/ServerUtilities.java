/*
 * Posts the device's name, email and push registration id to the service's registerDevice task,
 * blocking until a reply comes. The device is marked registered with GCMRegistrar only when the
 * trimmed reply reads "success". A message is broadcast through CommonUtilities before the call
 * and again with the outcome.
 */
package com.pelsaria.aagapp.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.pelsaria.aagapp.util.RestClient;
import com.pelsaria.leaders.R;

/**
 * Registers the device with the app's content service.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	public static void register(Context context, String name, String email, String regId) {
		CommonUtilities.displayMessage(context, context.getString(R.string.server_registering));
		RestClient client = new RestClient("http://api.example/ws/webservice.php");
		client.AddParam("task", "registerDevice");
		client.AddParam("name", name);
		client.AddParam("email", email);
		client.AddParam("regId", regId);
		String response = null;
		try {
			client.Execute(RestClient.RequestMethod.POST);
			response = client.getResponse();
		} catch (Exception e) {
			Log.e(TAG, "register", e);
		}
		if (response != null && response.trim().equals("success")) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			CommonUtilities.displayMessage(context, context.getString(R.string.server_registered));
		} else {
			CommonUtilities.displayMessage(context, context.getString(R.string.server_register_error));
		}
	}
}
