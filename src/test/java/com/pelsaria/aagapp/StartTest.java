/*
 * Robolectric tests of the app's start-up against the local content service. A first start fills
 * the database, lists nine home categories and stores the sync setting. A start inside the
 * interval opens Main without a new category request. After the interval, a sync pulls edits and
 * deletes trashed rows. A lost service or no network ends the app.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stopService() {
		ContentService.stop();
	}

	/**
	 * Counts logged getCategoryList requests. requests() returns a copy of the log kept since the
	 * service last started, so two calls give comparable snapshots.
	 */
	private static long syncs() {
		return ContentService.requests().stream().filter(r -> r.contains("task=getCategoryList")).count();
	}

	@Test
	public void firstStartSyncsThenAStartWithinTheIntervalOpensMainAtOnce() throws Exception {
		Main main = AppHost.startApp();
		assertEquals(9, ((ListView) main.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Closing Remarks", AppHost.query("SELECT title FROM articles WHERE article_id = 122"));
		assertEquals("4", AppHost.query("SELECT count(*) FROM fielddetail"));
		assertEquals("0", AppHost.query("SELECT count(*) FROM articles WHERE article_id = 399"));
		assertEquals(86400000, RuntimeEnvironment.getApplication()
				.getSharedPreferences("Sync_Settings", Context.MODE_PRIVATE).getLong("sync_time", 0));

		long syncs = syncs();
		AppHost.launch();
		AppHost.runUntil(Main.class, 5000);
		// An unchanged count means the second launch reached Main without syncing.
		assertEquals(syncs, syncs());
	}

	@Test
	public void pastTheIntervalASyncBringsChangesAndRemovesTrashedContent() throws Exception {
		AppHost.startApp();
		assertEquals("1", AppHost.query("SELECT count(*) FROM artcat WHERE article_id = 113"));
		AppHost.retitleArticle("122", "Closing Remarks and Awards");
		// Inserts two trash entries ahead of the existing one. In ContentService any trash entry
		// drops its article_category placement from getArticleList, and an entry with article 0
		// also drops that category from getCategoryList. So the single artcat row of article 113
		// checked above goes, and category 7 goes too.
		AppHost.editData("<trash id=\"1\"", "<trash id=\"2\" article=\"113\" category=\"31\" type=\"article\"/>"
				+ "<trash id=\"3\" article=\"0\" category=\"7\" type=\"category\"/><trash id=\"1\"");
		AppHost.syncIntervalPassed();

		AppHost.launch();
		AppHost.runUntil(Main.class, 20000);
		AppHost.waitFor(() -> ShadowToast.showedToast("update complete"), 20000);
		// The incremental sync sends the stored last-modified date URL-encoded, with the space as
		// + and the colon as %3A.
		assertTrue(ContentService.requests().stream().anyMatch(
				r -> r.contains("task=getCategoryList") && r.contains("last_modified_date=2014-05-20+09%3A00%3A00")));
		assertEquals("Closing Remarks and Awards", AppHost.query("SELECT title FROM articles WHERE article_id = 122"));
		assertEquals("0", AppHost.query("SELECT count(*) FROM artcat WHERE article_id = 113"));
		assertEquals("0", AppHost.query("SELECT count(*) FROM articles WHERE article_id = 113"));
		assertEquals("0", AppHost.query("SELECT count(*) FROM categories WHERE category_id = 7"));
	}

	@Test
	public void anUnreachableServiceShowsConnectionLostDropsTheDataAndExits() throws Exception {
		AppHost.startApp();
		// Stopping the service after the first start makes the sync forced by the passed interval
		// fail to connect.
		ContentService.stop();
		AppHost.syncIntervalPassed();

		Activity splash = AppHost.launch();
		TextView status = (TextView) splash.findViewById(R.id.progressbar_log_msg);
		TextView relaunch = (TextView) splash.findViewById(R.id.error_relaunch);
		AppHost.waitFor(() -> "Connection Lost".contentEquals(status.getText()), 20000);
		assertEquals("Removing Metadata", relaunch.getText().toString());
		assertFalse(DataBaseHelper.checkDataBase());
		AppHost.waitFor(splash::isFinishing, 15000);
		assertEquals("Exiting in: 1 secs", relaunch.getText().toString());
	}

	@Test
	public void anOfflineFirstStartSaysNoInternetAndCloses() {
		AppHost.readyDevice();
		AppHost.setOnline(false);
		Activity splash = AppHost.launch();
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertNull(AppHost.idle());
	}
}
