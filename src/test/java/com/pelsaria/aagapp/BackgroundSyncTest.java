/*
 * Checks the sync that runs when the user returns to the app from the background. The tests drive
 * an activity's lifecycle by hand and can push the clock past the sync interval. They then run
 * whatever service the app started and wait on the progress dialog the sync shows. A sync
 * refreshes the database from the service and restarts Main. A return from another app screen, or
 * from the mail app via Share, does not start one, and neither does a return within the interval.
 * When offline or when the service is down, the sync ends with a toast.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.core.More;
import com.pelsaria.aagapp.core.ShareActivity;
import com.pelsaria.aagapp.core.SuperActivity;
import com.pelsaria.aagapp.core.SyncService;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

	/** App-wide flags that screens of other tests, never stopped there, can leave set. */
	@Before
	public void clearFlags() {
		// ShareActivity.InShare and SuperActivity.isBackPressed are static and survive between
		// tests in the same process.
		ShareActivity.InShare = false;
		SuperActivity.isBackPressed = false;
	}

	@After
	public void stopService() {
		ContentService.stop();
	}

	/** The user leaves the app from a screen (it loses focus and stops) and comes back to it. */
	private static void leaveAndComeBack(Activity screen, boolean pastInterval) {
		ActivityController<?> controller = AppHost.controller(screen);
		// Focus is lost before the pause, which is how the app tells leaving the app apart from
		// moving between its own screens.
		controller.windowFocusChanged(false).pause().stop();
		if (pastInterval) {
			// Moving the clock forward while stopped makes the return count as past the interval.
			AppHost.syncIntervalPassed();
		}
		controller.restart().resume().windowFocusChanged(true);
	}

	/** Runs the sync service that the app started until the screen's progress dialog is gone. */
	private static void runSyncService() throws InterruptedException {
		assertTrue(AppHost.runStartedService() instanceof SyncService);
		// Waits up to 5 s for the sync's progress dialog to appear, then up to 20 s for it to
		// close.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000);
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000);
	}

	@Test
	public void backPastTheIntervalASyncRunsAndTheScreenRefreshes() throws Exception {
		Main main = AppHost.startApp();
		// The title changes on the service only, so the database holds the new title only if the
		// sync ran.
		AppHost.retitleArticle("142", "James Okafor - Panel Host");
		leaveAndComeBack(main, true);
		runSyncService();
		assertTrue(ShadowToast.showedToast("update complete"));
		assertEquals("James Okafor - Panel Host", AppHost.query("SELECT title FROM articles WHERE article_id = 142"));
		// A refreshed screen is a new Main started for the user, while the old one finishes.
		assertEquals(Main.class.getName(), AppHost.idle().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(SyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void onlyAReturnFromTheBackgroundPastTheIntervalStartsASync() throws Exception {
		Main main = AppHost.startApp();
		leaveAndComeBack(main, false);
		assertNull(AppHost.runStartedService());

		// a stop with the window still focused: the user moved to another of the app's screens
		AppHost.syncIntervalPassed();
		// No focus change here, so the stop counts as a move within the app even though the
		// interval has passed.
		AppHost.controller(main).pause().stop().restart().resume();
		assertNull(AppHost.runStartedService());

		main.findViewById(R.id.more).performClick();
		// The email button on the Share screen hands the user to another app.
		AppHost.tapText(AppHost.runUntil(More.class, 5000), "Share");
		ShareActivity share = AppHost.runUntil(ShareActivity.class, 5000);
		share.findViewById(R.id.btn_email).performClick();
		// the user goes to the mail app and comes back
		leaveAndComeBack(share, true);
		assertNull(AppHost.runStartedService());
	}

	@Test
	public void aBackgroundSyncOfflineOrWithoutTheServiceEndsWithAMessage() throws Exception {
		Main main = AppHost.startApp();
		AppHost.setOnline(false);
		leaveAndComeBack(main, true);
		// The service still starts when offline, but it shows a toast and no progress dialog.
		assertTrue(AppHost.runStartedService() instanceof SyncService);
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		AppHost.setOnline(true);
		ContentService.stop();
		leaveAndComeBack(main, true);
		runSyncService();
		// With the service down, the toast names getCategoryList, and Main is still restarted.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in service: getCategoryList"));
		assertEquals(Main.class.getName(), AppHost.idle().getComponent().getClassName());
	}
}
