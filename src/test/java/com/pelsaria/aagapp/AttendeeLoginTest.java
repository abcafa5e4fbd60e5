/*
 * Checks the Attendees entry, which shows a login dialog with three choices: cancel, a regular
 * login and a LinkedIn login backed by the profile file that the easylinkedin library reads. A
 * matching profile lets the attendee in, offers to update the attendee's article, posts the
 * profile to the service, and later taps skip the dialog. A profile whose name matches no attendee
 * gets a refusal and no new screen.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.pelsaria.aagapp.core.ArticleList;
import com.pelsaria.aagapp.core.Login;
import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class AttendeeLoginTest {

	/**
	 * Clears the profile override as well, so the altered profile cannot carry into another test.
	 */
	@After
	public void stopService() {
		ContentService.stop();
		System.clearProperty("easylinkedin.profile");
	}

	/**
	 * Tapping Attendees starts no activity; the dialog it shows is the latest dialog.
	 */
	private static Dialog openAttendees(Main main) {
		AppHost.tapRow((ListView) main.findViewById(R.id.list), "Attendees");
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void linkedInAttendeeGetsInAndUpdatesProfile() throws Exception {
		Main main = AppHost.startApp();
		openAttendees(main).findViewById(R.id.btn_login_linkedIn).performClick();
		ArticleList list = AppHost.runUntil(ArticleList.class, 10000);
		AppHost.awaitAlert("Update the " + list.getString(com.easylinkedin.R.string.app_name) + " APP with your Linkedin profile")
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.awaitAlert("Your profile has been updated").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Reads the profile body that the app posted to the service.
		String posted = new String(Files.readAllBytes(AppHost.posted("profile-1.xml").toPath()));
		assertTrue(posted, posted.contains("<article_id>141</article_id><firstName>Maria</firstName>"));
		assertTrue(ContentService.requests().stream().anyMatch(r -> r.startsWith("POST /ws/webservice.php?task=syncProfile data=")));
		DataBaseHelper db = new DataBaseHelper(main);
		// The update reaches the local article 141 only after a sync, so the test polls for up to
		// 10 s.
		AppHost.waitFor(() -> db.getAllArticles(4, 141, -1).get(0).introtext.contains("Chief Operating Officer, Northwind Logistics"), 10000);
		db.closeDB();
		AppHost.tapRow((ListView) main.findViewById(R.id.list), "Attendees");
		// Once logged in, Attendees goes straight to the list, with no dialog.
		assertEquals(ArticleList.class.getName(), AppHost.idle().getComponent().getClassName());
	}

	@Test
	public void dialogButtonsAndStranger() throws Exception {
		Main main = AppHost.startApp();
		Dialog dialog = openAttendees(main);
		dialog.findViewById(R.id.btn_login_cancel).performClick();
		assertFalse(dialog.isShowing());
		openAttendees(main).findViewById(R.id.btn_login).performClick();
		assertEquals(Login.class.getName(), AppHost.idle().getComponent().getClassName());

		File stranger = File.createTempFile("profile", ".json");
		// Copies the profile with the surname altered, so it matches no attendee.
		Files.write(stranger.toPath(), new String(Files.readAllBytes(Paths.get("stubs/linkedin-profile.json")))
				.replace("Lopez", "Lopezz").getBytes());
		System.setProperty("easylinkedin.profile", stranger.getPath());
		openAttendees(main).findViewById(R.id.btn_login_linkedIn).performClick();
		AppHost.awaitAlert("Not an Attendee ! ");
		// The refusal starts no activity.
		assertEquals(null, AppHost.idle());
	}
}
