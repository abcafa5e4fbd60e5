/*
 * Robolectric tests that walk the footer tabs with two helpers. tab() clicks a footer button,
 * waits for the expected screen and checks that the button's text turned white. back() presses
 * back and waits for the expected screen. The tests show that the home, meeting and search tabs
 * each resume the screen last shown in them, and that back stays within the current tab's trail.
 */
package com.pelsaria.aagapp;

import static com.pelsaria.aagapp.AppHost.*;
import static com.pelsaria.aagapp.BrowseTest.list;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Button;

import com.pelsaria.aagapp.core.*;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservice.ContentService;

/** The footer tabs, each with its own history, and back through it. */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

	@After
	public void stopService() {
		ContentService.stop();
	}

	private static <T extends Activity> T tab(Activity from, int button, Class<T> screen) throws Exception {
		from.findViewById(button).performClick();
		T shown = runUntil(screen, 10000);
		assertEquals(Color.WHITE, ((Button) shown.findViewById(button)).getCurrentTextColor());
		return shown;
	}

	private static <T extends Activity> T back(Activity from, Class<T> screen) throws Exception {
		from.onBackPressed();
		return runUntil(screen, 10000);
	}

	@Test
	public void footerOpensEachTab() throws Exception {
		Search search = tab(startApp(), R.id.search, Search.class);
		ArticleList meeting = tab(search, R.id.meeting, ArticleList.class);
		assertEquals("Meeting", text(meeting, R.id.heading));
		MyScheduleListing schedule = tab(meeting, R.id.schedule, MyScheduleListing.class);
		assertEquals("My Schedule", text(schedule, R.id.heading));
		More more = tab(schedule, R.id.more, More.class);
		// Only the selected tab's text is white, so on More the unselected home button reads gray.
		assertEquals(Color.GRAY, ((Button) more.findViewById(R.id.home)).getCurrentTextColor());
		tab(more, R.id.home, Main.class);
	}

	@Test
	public void homeAndMeetingTabsKeepTheirOwnHistory() throws Exception {
		Main main = startApp();
		ArticleList day1 = open(open(main, "Programme", CategoryList.class), "Day 1 - Tuesday, June 10", ArticleList.class);
		ArticleList meeting = tab(day1, R.id.meeting, ArticleList.class);
		tapRow(list(meeting), "Meeting Rooms and Wi-Fi");
		ArticleDetail rooms = runUntil(ArticleDetail.class, 10000);
		// Back from a detail opened in the meeting tab returns to the meeting list, not to the Day
		// 1 list in the home tab.
		assertEquals("Meeting", text(back(rooms, ArticleList.class), R.id.heading));

		// Home resumes the Day 1 list left before switching, and back then walks Programme and
		// Main in that order.
		ArticleList home = tab(meeting, R.id.home, ArticleList.class);
		assertEquals("Day 1 - Tuesday, June 10", text(home, R.id.heading));
		CategoryList programme = back(home, CategoryList.class);
		assertEquals("Programme", text(programme, R.id.heading));
		back(programme, Main.class);
	}

	@Test
	public void searchTabReturnsToTheResultLastOpened() throws Exception {
		Search search = tab(startApp(), R.id.search, Search.class);
		SearchTest.search(search, "workshop");
		tapRow(list(search), "Workshop: Difficult Conversations");
		ArticleDetail workshop = runUntil(ArticleDetail.class, 10000);
		Main main = tab(workshop, R.id.home, Main.class);
		// The search tab reopens the article last opened from its results instead of a fresh
		// search screen; back then shows the earlier keyword and results.
		ArticleDetail reopened = tab(main, R.id.search, ArticleDetail.class);
		assertEquals("Workshop: Difficult Conversations", text(reopened, R.id.heading));
		Search again = back(reopened, Search.class);
		assertEquals("workshop", text(again, R.id.searchkeyword));
		assertTrue(rowTitles(list(again)).contains("Workshop: Difficult Conversations"));
	}

	@Test
	public void homeTabAndBackFromMyScheduleOpenHome() throws Exception {
		// Opening My Schedule from home, leaving it by the home tab and reopening it must still
		// lead back to Main.
		Main main = tab(open(startApp(), "My Schedule", MyScheduleListing.class), R.id.home, Main.class);
		ArticleList meeting = tab(main, R.id.meeting, ArticleList.class);
		MyScheduleListing schedule = open(tab(meeting, R.id.home, Main.class), "My Schedule", MyScheduleListing.class);
		back(schedule, Main.class);
	}

	@Test
	public void meetingTabWithoutArticlesOpensItsRootOrItsLastScreen() throws Exception {
		startService();
		// Moves every placement in category 383 to category 10 and hangs category 32 under 383.
		// After this the meeting tab's first screen is a CategoryList, as the tab() call below
		// expects.
		editData("catid=\"383\"", "catid=\"10\"");
		editData("<category id=\"32\" parent=\"3\"", "<category id=\"32\" parent=\"383\"");
		readyDevice();
		launch();
		CategoryList programme = open(runUntil(Main.class, 120000), "Programme", CategoryList.class);
		ArticleList day2 = open(tab(programme, R.id.meeting, CategoryList.class), "Day 2 - Wednesday, June 11",
				ArticleList.class);
		ArticleList day1 = open(tab(day2, R.id.home, CategoryList.class), "Day 1 - Tuesday, June 10", ArticleList.class);
		ArticleList meeting = tab(day1, R.id.meeting, ArticleList.class);
		// The meeting tab resumes the Day 2 list opened in it, even after Day 1 was opened through
		// home.
		assertEquals("Day 2 - Wednesday, June 11", text(meeting, R.id.heading));
		tapRow(list(tab(meeting, R.id.home, ArticleList.class)), PollSurveyTest.KEYNOTE);
		meeting = tab(runUntil(ArticleDetail.class, 10000), R.id.meeting, ArticleList.class);
		assertEquals("Day 2 - Wednesday, June 11", text(meeting, R.id.heading));
		// Home resumes the keynote detail, and its poll icon opens a ComponentDetail; meeting
		// still resumes Day 2 after that.
		tapIcon(tab(meeting, R.id.home, ArticleDetail.class), R.drawable.poll);
		meeting = tab(runUntil(ComponentDetail.class, 10000), R.id.meeting, ArticleList.class);
		assertEquals("Day 2 - Wednesday, June 11", text(meeting, R.id.heading));
	}
}
