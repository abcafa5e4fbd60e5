/*
 * Drives the More screen and Main's options menu under Robolectric, and checks what each entry
 * does: the share email intent, the sync interval kept in shared preferences, a manual sync that
 * both succeeds and fails, a database reset with its network and confirmation checks, the help
 * list, the about dialog and feedback mail. Each test reaches its screen by clicking as a user
 * would, then waits with AppHost.runUntil for the next activity, so steps must follow the
 * on-screen order. The stub ContentService is stopped after every test.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.ArticleList;
import com.pelsaria.aagapp.core.Download;
import com.pelsaria.aagapp.core.Feedback;
import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.core.More;
import com.pelsaria.aagapp.core.ShareActivity;
import com.pelsaria.aagapp.core.SyncSettingsActivity;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@After
	public void stopService() {
		ContentService.stop();
	}

	/**
	 * Starts the app, taps Main's More button and waits up to 5000 ms for the More activity; most
	 * tests here begin with this.
	 */
	private static More openMore() throws Exception {
		Main main = AppHost.startApp();
		main.findViewById(R.id.more).performClick();
		return AppHost.runUntil(More.class, 5000);
	}

	/**
	 * The cast throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void shareTheAppByEmail() throws Exception {
		AppHost.tapText(openMore(), "Share");
		ShareActivity share = AppHost.runUntil(ShareActivity.class, 5000);
		assertEquals("Share This App", text(share, R.id.tv_title));

		share.findViewById(R.id.btn_email).performClick();
		Intent send = AppHost.idle();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Check out this great app from Example Org : http://share.example/app",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void syncSettingsStoreTheIntervalAndSyncNowBringsAChange() throws Exception {
		AppHost.tapText(openMore(), "Sync");
		SyncSettingsActivity settings = AppHost.runUntil(SyncSettingsActivity.class, 5000);
		// Choosing "Every 5 minutes" must store both a key and the period in milliseconds: 5 × 60
		// × 1000 = 300000, read back as a long.
		AppHost.tapText(settings, "Every 5 minutes");
		SharedPreferences sp = settings.getSharedPreferences("Sync_Settings", Context.MODE_PRIVATE);
		assertEquals("five_minute", sp.getString("sync_set", null));
		assertEquals(300000, sp.getLong("sync_time", 0));
		// Only the chosen interval's tick image is visible; the daily one is INVISIBLE rather than
		// GONE, so it still takes its space in the layout.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.five_minute_img).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.daily_img).getVisibility());

		// The title of article 161 is changed before syncing, so the query at the end can only see
		// the new title if Sync now fetched it.
		AppHost.retitleArticle("161", "Registration Desk Opens at 7:30");
		AppHost.tapText(settings, "Sync now");
		// The dialog is captured right after the tap so it can be checked again once the toast has
		// shown; waitFor allows up to 20000 ms for the sync.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		AppHost.waitFor(() -> ShadowToast.showedToast("update complete"), 20000);
		assertFalse(progress.isShowing());
		assertEquals("Registration Desk Opens at 7:30", AppHost.query("SELECT title FROM articles WHERE article_id = 161"));
	}

	@Test
	public void resetFromMainsMenuDropsTheDatabaseAndSyncsAgain() throws Exception {
		Main main = AppHost.startApp();
		// A confirmed reset from Main's menu must start Download and delete the database before
		// any resync; checkDataBase returning false shows the delete.
		shadowOf(main).clickMenuItem(R.id.menu_resetdb);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Confirm Reset Database", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent restart = AppHost.idle();
		assertEquals(Download.class.getName(), restart.getComponent().getClassName());
		assertFalse(DataBaseHelper.checkDataBase());

		// Building the restart intent runs the download, and waiting up to 20000 ms for Main lets
		// the whole resync finish before article 122 is queried.
		AppHost.build(restart);
		AppHost.runUntil(Main.class, 20000);
		assertEquals("Closing Remarks", AppHost.query("SELECT title FROM articles WHERE article_id = 122"));
	}

	@Test
	public void resetFromMoreNeedsANetworkAndConfirmation() throws Exception {
		More more = openMore();
		// Offline, Reset Database only shows a toast and no dialog, so the device must be back
		// online before the confirm dialog can be tested.
		AppHost.setOnline(false);
		AppHost.tapText(more, "Reset Database");
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

		AppHost.setOnline(true);
		AppHost.tapText(more, "Reset Database");
		// Cancelling must start nothing and keep the database, so idle yields null and
		// checkDataBase stays true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNull(AppHost.idle());
		assertTrue(DataBaseHelper.checkDataBase());

		AppHost.tapText(more, "Reset Database");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Download.class.getName(), AppHost.idle().getComponent().getClassName());
		assertFalse(DataBaseHelper.checkDataBase());
		// A confirmed reset also finishes More itself.
		assertTrue(more.isFinishing());
	}

	@Test
	public void helpListsTheHelpArticles() throws Exception {
		AppHost.tapText(openMore(), "Help");
		ArticleList help = AppHost.runUntil(ArticleList.class, 5000);
		assertEquals("Help", text(help, R.id.events));
		ListView list = (ListView) help.findViewById(R.id.list);
		// The help category holds exactly one article in the stub data.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Using the App", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.lblTitle)).getText().toString());
	}

	@Test
	public void aboutFromMainsMenuAndFromMore() throws Exception {
		Main main = AppHost.startApp();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		// Main's About menu item and More's About entry both open the dialog that aboutText reads.
		assertTrue(aboutText().endsWith("v7.2.27"));

		main.findViewById(R.id.more).performClick();
		AppHost.tapText(AppHost.runUntil(More.class, 5000), "About");
		assertTrue(aboutText().contains("Sample Software Studio"));
	}

	/**
	 * Fails unless the newest dialog is showing, then reads its TextView01; if the latest dialog
	 * has no such view, findViewById returns null and the read throws.
	 */
	private static String aboutText() {
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		return ((TextView) about.findViewById(R.id.TextView01)).getText().toString();
	}

	@Test
	public void feedbackIsSentByEmailOnlyWithText() throws Exception {
		AppHost.tapText(openMore(), "Feedback");
		Feedback feedback = AppHost.runUntil(Feedback.class, 5000);
		// Without text, Send must start no intent and leave Feedback open.
		AppHost.tapText(feedback, "Send");
		assertNull(AppHost.idle());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.content)).setText("Great summit");
		AppHost.tapText(feedback, "Send");
		// The started intent carries the mail as its EXTRA_INTENT, so the action, address and body
		// are read from that inner intent.
		Intent chooser = AppHost.idle();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Great summit", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void syncNowWithACategoryReplyThatFailsToParseEndsWithAMessage() throws Exception {
		AppHost.tapText(openMore(), "Sync");
		SyncSettingsActivity settings = AppHost.runUntil(SyncSettingsActivity.class, 5000);
		// Blanks the parent attribute of category 10 and moves its lmd value later, so the next
		// sync sees the category as changed and fails while parsing the category reply.
		AppHost.editData("<category id=\"10\" parent=\"1\" sortorder=\"9\" widget=\"0\" lmd=\"2014-05-20 09:00:00\"",
				"<category id=\"10\" parent=\"\" sortorder=\"9\" widget=\"0\" lmd=\"2014-06-01 09:00:00\"");
		AppHost.tapText(settings, "Sync now");
		Dialog progress = ShadowDialog.getLatestDialog();
		// No success toast is expected here, so the test waits for the progress dialog to close
		// and then checks that the latest toast names getCategoryList.
		AppHost.waitFor(() -> !progress.isShowing(), 20000);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error in service: getCategoryList"));
	}
}
