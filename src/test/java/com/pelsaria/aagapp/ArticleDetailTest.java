/*
 * Each test starts the app against the running ContentService, taps through to an article page and
 * checks what the page does with its HTML, widget buttons and followed links. Small helpers find
 * the page's button row and identify each button by its drawable resource. press clicks a button
 * by that drawable and returns the activity it started. follow hands a URL to the page's WebView
 * client. query reads the app's SQLite file directly, so tests can check state the screens wrote.
 * Every test stops the service afterwards, so the next test starts with a fresh one.
 */
package com.pelsaria.aagapp;

import static com.pelsaria.aagapp.AppHost.*;
import static com.pelsaria.aagapp.BrowseTest.list;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelsaria.aagapp.core.*;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubservice.ContentService;

/** An article's page, its buttons and the links in its text. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

	/**
	 * Runs even when a test fails, so a service left running cannot answer requests in the next
	 * test.
	 */
	@After
	public void stopService() {
		ContentService.stop();
	}

	/**
	 * Opens the Welcome entry from a freshly started app and expects an article page.
	 */
	private static ArticleDetail welcome() throws Exception {
		return open(startApp(), "Welcome", ArticleDetail.class);
	}

	/**
	 * The last row of the page's table layout holds the buttons.
	 */
	private static ViewGroup buttonRow(ArticleDetail page) {
		ViewGroup table = (ViewGroup) page.findViewById(R.id.tbllayout);
		return (ViewGroup) table.getChildAt(table.getChildCount() - 1);
	}

	/**
	 * Returns the drawable resource id of each button, in on-screen order; an empty list means the
	 * row has no buttons.
	 */
	private static List<Integer> buttons(ArticleDetail page) {
		List<Integer> icons = new ArrayList<Integer>();
		ViewGroup row = buttonRow(page);
		// Buttons start at child 2 of the row; the first two children are not buttons.
		for (int i = 2; i < row.getChildCount(); i++) {
			icons.add(shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		return icons;
	}

	/**
	 * Returns null when the click starts no activity, for example when it only shows a dialog.
	 */
	private static Intent press(ArticleDetail page, int icon) {
		// Maps the drawable back to a child index, for example poll at list index 0 becomes child
		// 2; the drawable must be among the buttons, or indexOf gives -1 and the child lookup
		// misses.
		buttonRow(page).getChildAt(2 + buttons(page).indexOf(icon)).performClick();
		return shadowOf(page).getNextStartedActivity();
	}

	private static void follow(ArticleDetail page, String url) {
		WebView web = (WebView) page.findViewById(R.id.tv_article_detail);
		// A true result means the page's own client took the URL instead of letting the WebView
		// load it, which every link test here relies on.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
	}

	/**
	 * Opens the database read-only, so it can read while the app holds its own connection.
	 */
	static String query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ConstantData.DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
		// try-with-resources closes the cursor before the finally block closes the database.
		try (Cursor c = db.rawQuery(sql, null)) {
			StringBuilder rows = new StringBuilder();
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Columns are joined with "|" and each row ends with ";", so two rows of two
					// columns read "a|b;c|d;" and no rows give an empty string.
					rows.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				rows.append(";");
			}
			return rows.toString();
		} finally {
			db.close();
		}
	}

	@Test
	public void articleShowsItsHtmlAndIsMarkedRead() throws Exception {
		ArticleDetail page = welcome();
		assertEquals("Welcome to the Leaders Summit 2014", text(page, R.id.heading));
		String html = shadowOf((WebView) page.findViewById(R.id.tv_article_detail)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>Welcome to two days of keynotes, panels, workshops and meetings for leaders.</p>"));
		assertTrue(html.contains("<a href=\"http://eventportal.example/m_article_131\">"));
		// Opening the page has already written the read state, so no further tap is needed.
		assertEquals("viewed;", query("SELECT readState FROM articles WHERE article_id=101"));
		assertEquals(asList(R.drawable.share_icon), buttons(page));
	}

	@Test
	public void widgetButtonsOpenPollSurveyNoteScheduleAndShare() throws Exception {
		CategoryList programme = open(startApp(), "Programme", CategoryList.class);
		ArticleList day1 = open(programme, "Day 1 - Tuesday, June 10", ArticleList.class);
		tapRow(list(day1), "Opening Keynote: Leading Through Change");
		// The row opens the article asynchronously; runUntil waits up to 10 s for it.
		ArticleDetail page = runUntil(ArticleDetail.class, 10000);
		assertEquals(asList(R.drawable.poll, R.drawable.survey, R.drawable.note, R.drawable.add_schedule,
				R.drawable.share_icon), buttons(page));

		// The poll carries its own article and category ids, plus the keynote as parent article.
		Intent poll = press(page, R.drawable.poll);
		assertEquals(ComponentDetail.class.getName(), poll.getComponent().getClassName());
		assertEquals(asList("701", "29", "111"), asList(poll.getStringExtra("article_id"),
				poll.getStringExtra("catid"), poll.getStringExtra("parent_article_id")));
		Intent survey = press(page, R.drawable.survey);
		assertEquals(asList("702", "30"), asList(survey.getStringExtra("article_id"), survey.getStringExtra("catid")));
		Intent note = press(page, R.drawable.note);
		assertEquals(Note.class.getName(), note.getComponent().getClassName());
		assertEquals("Opening Keynote: Leading Through Change", note.getStringExtra("title"));
		Intent share = press(page, R.drawable.share_icon);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The share title ends with " - ", and the share content is the article text with its HTML
		// tags removed.
		assertEquals("Opening Keynote: Leading Through Change - ", share.getStringExtra("title"));
		assertTrue(share.getStringExtra("content").startsWith("Maria Lopez opens the summit"));
		assertFalse(share.getStringExtra("content").contains("<p>"));

		// Adding to the schedule starts no activity; it shows an options dialog instead.
		assertNull(press(page, R.drawable.add_schedule));
		assertEquals("Event Options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("Rate the Opening Keynote", text(build(poll), R.id.heading));
	}

	@Test
	public void inAppLinksOpenTheirArticleOrLoginForProtectedOnes() throws Exception {
		ArticleDetail page = welcome();
		// A link to an article that is in the app opens a second article page, with that article's
		// category in its intent.
		follow(page, "http://eventportal.example/m_article_131");
		ArticleDetail linked = runUntil(ArticleDetail.class, 10000);
		assertEquals("Meeting Rooms and Wi-Fi", text(linked, R.id.heading));
		assertEquals("383", linked.getIntent().getStringExtra("catid"));
		// A protected article routes to the login screen instead.
		follow(page, "http://eventportal.example/m_article_151");
		runUntil(Login.class, 10000);
	}

	@Test
	public void pdfLinkDownloadsTheFileThenOpensAViewer() throws Exception {
		ArticleDetail page = welcome();
		// The Download folder is created first; after the download the file there must match the
		// served file byte for byte.
		File pdf = new File(Environment.getExternalStorageDirectory(), "Download/agenda.pdf");
		pdf.getParentFile().mkdirs();
		follow(page, "http://static.example/files/agenda.pdf");
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to save pdf file for offline viewing?", shadowOf(options).getTitle());
		// Item 0 of the dialog saves the file and opens it when the download completes.
		shadowOf(options).clickOnItem(0);
		assertEquals("File download started, pdf will open as download complete", ShadowToast.getTextOfLatestToast());
		Intent viewer = waitForIntent();
		assertArrayEquals(Files.readAllBytes(new File("stubs/content-service/files/agenda.pdf").toPath()),
				Files.readAllBytes(pdf.toPath()));
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(Uri.fromFile(pdf), viewer.getData());

		// When the file is already on disk, following the link again opens the viewer straight
		// away and shows no new dialog.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		follow(page, "http://static.example/files/agenda.pdf");
		assertEquals(Uri.fromFile(pdf), shadowOf(page).getNextStartedActivity().getData());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static Intent waitForIntent() throws Exception {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the first non-null intent that idle()
		// returns, for up to 10 s.
		waitFor(() -> (next[0] = idle()) != null, 10000);
		return next[0];
	}

	@Test
	public void scheduleLinkImportsThePersonalSchedule() throws Exception {
		importSchedule(welcome());
		assertEquals("7001|9001|Breakfast with the Board|2014-06-10 08:00:00;7001|9002|Mentoring Session|2014-06-11 14:00:00;",
				query("SELECT schedule_pid, schedule_id, title, startdate FROM mschedule ORDER BY schedule_id"));
	}

	/**
	 * Follows the schedule link, confirms the import dialog and waits until the latest alert
	 * reports success; package-visible so the import can be reused.
	 */
	static void importSchedule(ArticleDetail page) throws Exception {
		follow(page, "http://m_my_schedule_7001");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to import your full schedule to the mobile app ?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Schedule import successful".contentEquals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
	}

	@Test
	public void uploadLinkAndLinkToAnArticleNotInTheApp() throws Exception {
		ArticleDetail page = welcome();
		// An upload link is passed on to a view intent unchanged.
		String upload = "http://www.eventportal.example/aba/2011/uploads/floorplan.png";
		follow(page, upload);
		assertEquals(Uri.parse(upload), shadowOf(page).getNextStartedActivity().getData());
		// An article id the app does not hold still opens a page, which shows an invalid-article
		// message.
		follow(page, "http://eventportal.example/m_article_999");
		WebView text = (WebView) runUntil(ArticleDetail.class, 10000).findViewById(R.id.tv_article_detail);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Invalid Article"));
	}

	@Test
	public void loginCookiesAreNotSentOverPlainHttp() throws Exception {
		welcome();
		// Each host must have a cookie for https and none for http.
		for (String host : asList("servicehost.example/", "eventportal.example/")) {
			assertNull(CookieManager.getInstance().getCookie("http://" + host));
			assertNotNull(CookieManager.getInstance().getCookie("https://" + host));
		}
	}

	@Test
	public void scheduleImportWithoutTheServiceSaysItFailed() throws Exception {
		ArticleDetail page = welcome();
		follow(page, "http://m_my_schedule_7001");
		// The service stops after the confirm dialog is shown but before it is accepted, so the
		// import request itself is what fails.
		ContentService.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "Schedule import failed".contentEquals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000);
	}
}
