/*
 * Starts the app and checks Main's root category list: the row titles, the icons fetched from the
 * service and the unread badge. Each helper builds a fresh row view from the list's adapter by
 * title, so the checks see the adapter's current data without scrolling. Opening a category leads
 * to the screen that suits its contents: an article, a sublist, an article list, the schedule, a
 * login screen or a login dialog. Two tests start the app with one feed fragment changed, to reach
 * the home-leaf cases.
 */
package com.pelsaria.aagapp;

import static com.pelsaria.aagapp.AppHost.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.pelsaria.aagapp.core.*;
import com.pelsaria.aagapp.core.CategoryListLazyAdapter.ViewHolder;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubservice.ContentService;

/** Main's root categories and where a tap on a category leads. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@After
	public void stopService() {
		ContentService.stop();
	}

	/**
	 * Every screen here keeps its rows in the view with id list; the article tests import this
	 * helper as well.
	 */
	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.list);
	}

	/**
	 * The row's holder is the tag of the built view; the title must be listed, or the index is -1.
	 */
	private static ViewHolder row(Main main, String title) {
		int i = rowTitles(list(main)).indexOf(title);
		return (ViewHolder) list(main).getAdapter().getView(i, null, list(main)).getTag();
	}

	/**
	 * Returns the visibility of the row's unread marker, for example VISIBLE before the article is
	 * read and INVISIBLE after.
	 */
	private static int unreadDot(ArticleList list, String title) {
		int i = rowTitles(list(list)).indexOf(title);
		return list(list).getAdapter().getView(i, null, list(list)).findViewById(R.id.catimg).getVisibility();
	}

	@Test
	public void mainListsRootCategoriesWithIconsAndUnreadBadge() throws Exception {
		Main main = startApp();
		assertEquals(asList("Welcome", "Programme", "My Schedule", "Meeting", "Attendees", "Leaders Lounge",
				"News", "Sponsors", "Help"), rowTitles(list(main)));
		ViewHolder news = row(main, "News");
		assertEquals(View.VISIBLE, news.badge.getVisibility());
		// Three of the News articles are unread when the app starts.
		assertEquals("3", news.badge.getText().toString());
		assertEquals(View.GONE, row(main, "Welcome").badge.getVisibility());
		// The icon starts as the default drawable and changes once the image fetched from the
		// service arrives, within 10 s.
		waitFor(() -> shadowOf(row(main, "Welcome").image.getDrawable()).getCreatedFromResId() != R.drawable.icon, 10000);
		assertTrue(ContentService.requests().contains("GET /files/icon-blue.png"));
	}

	@Test
	public void readingANewsArticleClearsItsDotAndLowersTheBadge() throws Exception {
		Main main = startApp();
		ArticleList news = open(main, "News", ArticleList.class);
		assertEquals(View.VISIBLE, unreadDot(news, "Photos from Day 1"));
		tapRow(list(news), "Photos from Day 1");
		runUntil(ArticleDetail.class, 10000);
		assertEquals(View.INVISIBLE, unreadDot(news, "Photos from Day 1"));
		// One article read takes the badge from 3 down to 2.
		assertEquals("2", row(main, "News").badge.getText().toString());
	}

	@Test
	public void mainOpensEachCategoryByItsContents() throws Exception {
		Main main = startApp();
		assertEquals("Welcome to the Leaders Summit 2014", text(open(main, "Welcome", ArticleDetail.class), R.id.heading));
		CategoryList programme = open(main, "Programme", CategoryList.class);
		assertEquals(asList("Day 1 - Tuesday, June 10", "Day 2 - Wednesday, June 11"), rowTitles(list(programme)));
		assertEquals(asList("Meeting Rooms and Wi-Fi", "Book a One-to-One Meeting"),
				rowTitles(list(open(main, "Meeting", ArticleList.class))));
		assertEquals("My Schedule", text(open(main, "My Schedule", MyScheduleListing.class), R.id.heading));
		assertEquals("Login", text(open(main, "Leaders Lounge", Login.class), R.id.heading));
		// Attendees opens a dialog, not an activity.
		tapRow(list(main), "Attendees");
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		assertNotNull(login.findViewById(R.id.btn_login_linkedIn));

		ArticleList day2 = open(programme, "Day 2 - Wednesday, June 11", ArticleList.class);
		assertEquals(asList("Workshop: Difficult Conversations", "Closing Remarks"), rowTitles(list(day2)));
	}

	@Test
	public void aHomeLeafWithAFormOpensComponentDetail() throws Exception {
		// With category 29's parent changed from 0 to 1 in the feed, it is listed on Main as Polls
		// and opens its form page directly.
		Main main = startApp("<category id=\"29\" parent=\"0\"", "<category id=\"29\" parent=\"1\"");
		assertEquals("Rate the Opening Keynote", text(open(main, "Polls", ComponentDetail.class), R.id.heading));
	}

	@Test
	public void aHomeLeafWithOneArticleOfSeveralButtonsOpensIt() throws Exception {
		// With the Welcome placement's widget changed from 8 to 4,8, the single article still
		// opens directly.
		Main main = startApp("<placement catid=\"2\" sortorder=\"1\" widget=\"8\"/>",
				"<placement catid=\"2\" sortorder=\"1\" widget=\"4,8\"/>");
		assertEquals("Welcome to the Leaders Summit 2014", text(open(main, "Welcome", ArticleDetail.class), R.id.heading));
	}
}
