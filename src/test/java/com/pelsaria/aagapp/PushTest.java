/*
 * Checks push registration: the first start gets a registration id from GCMRegistrar, a later
 * start sends that id to the service once, and a failed send leaves GCMRegistrar reporting the
 * device as not registered on the server. Outcomes are seen through toasts and the
 * posted/registration-N.txt files beside the data file.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.pelsaria.aagapp.core.Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void stopService() {
		ContentService.stop();
	}

	/**
	 * Path of the nth registration post, in the posted folder beside the data file.
	 */
	private static File posted(int n) {
		return new File(AppHost.dataFile().getParentFile(), "posted/registration-" + n + ".txt");
	}

	private static void startAgain() throws InterruptedException {
		AppHost.launch();
		AppHost.runUntil(Main.class, 5000);
	}

	private static void awaitToast(String text) throws InterruptedException {
		AppHost.waitFor(() -> ShadowToast.showedToast(text), 20000);
	}

	@Test
	public void theDeviceRegistersWithPushThenOnTheServiceOnce() throws Exception {
		AppHost.startApp();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		// The first start gets an id but does not yet send it to the service.
		assertFalse(posted(1).exists());

		startAgain();
		awaitToast("New Message: Registering the device on the server");
		awaitToast("New Message: Device registered on the server");
		assertTrue(new String(Files.readAllBytes(posted(1).toPath())).contains("regId=" + regId));

		startAgain();
		// A task queued on AsyncTask's serial executor runs only after tasks queued before it, so
		// once it has run, the check that no second post exists comes after any registration work
		// from this start.
		CountDownLatch queued = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		assertTrue(queued.await(20, TimeUnit.SECONDS));
		assertFalse(posted(2).exists());
	}

	@Test
	public void aFailedRegistrationOnTheServiceShowsAnErrorAndStaysUndone() throws Exception {
		AppHost.startApp();
		// Stopping the service before the second start makes the registration send fail.
		ContentService.stop();
		startAgain();
		awaitToast("New Message: Could not register the device on the server");
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}
}
