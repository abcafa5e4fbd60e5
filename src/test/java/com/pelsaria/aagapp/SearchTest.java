/*
 * Runs searches on each screen the class comment names, against the stub data: result counts,
 * listed rows, the no-match state, opening a result and the date label format. Most helpers come
 * from AppHost through a static import, and list comes from BrowseTest. search finds the Search
 * button by its position beside the box, and found reads the first child of LinearLayoutBlank,
 * which holds the result message. The stub ContentService is stopped after every test.
 */
package com.pelsaria.aagapp;

import static com.pelsaria.aagapp.AppHost.*;
import static com.pelsaria.aagapp.BrowseTest.list;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsaria.aagapp.core.*;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservice.ContentService;

/** The Search tab and the search boxes of CategoryList, ArticleList and MyScheduleListing. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void stopService() {
		ContentService.stop();
	}

	/** Types the words in the search box and presses the Search button beside it. */
	static void search(Activity screen, String words) {
		EditText box = (EditText) screen.findViewById(R.id.searchkeyword);
		box.setText(words);
		ViewGroup bar = (ViewGroup) box.getParent();
		// The button is taken as the box's next sibling, so a layout with another view between
		// them would click the wrong view.
		bar.getChildAt(bar.indexOfChild(box) + 1).performClick();
	}

	private static String found(Activity screen) {
		// The message reads like "3 results found" or "No match found"; assertNoMatch trims it
		// because the no-match text carries padding.
		return ((TextView) ((ViewGroup) screen.findViewById(R.id.LinearLayoutBlank)).getChildAt(0)).getText().toString();
	}

	private static void assertNoMatch(Activity screen) {
		assertEquals("No match found", found(screen).trim());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_result).getVisibility());
	}

	@Test
	public void searchTabListsMatchingArticlesAndOpensOne() throws Exception {
		Main main = startApp();
		main.findViewById(R.id.search).performClick();
		Search tab = runUntil(Search.class, 10000);
		search(tab, "workshop");
		assertEquals("3 results found", found(tab));
		assertEquals(asList("Silver Sponsor: Contoso Training", "Welcome to the Leaders Summit 2014",
				"Workshop: Difficult Conversations"), rowTitles(list(tab)));
		tapRow(list(tab), "Workshop: Difficult Conversations");
		assertEquals("Workshop: Difficult Conversations", text(runUntil(ArticleDetail.class, 10000), R.id.heading));

		search(tab, "feedback");
		assertEquals(asList("Workshop: Difficult Conversations"), rowTitles(list(tab)));
		search(tab, "zzz");
		assertNoMatch(tab);
		assertEquals(emptyList(), rowTitles(list(tab)));
		// An empty search shows the same no-match state as a search with no hits.
		search(tab, "");
		assertNoMatch(tab);
	}

	@Test
	public void categoryListSearchesItsBranchOrEverything() throws Exception {
		CategoryList programme = open(startApp(), "Programme", CategoryList.class);
		search(programme, "workshop");
		assertEquals(asList("Workshop: Difficult Conversations"), rowTitles(list(programme)));
		// all widens the search from the Programme branch to everything, so the single workshop
		// hit becomes three results.
		programme.findViewById(R.id.all).performClick();
		assertEquals("3 results found", found(programme));
		tapRow(list(programme), "Silver Sponsor: Contoso Training");
		assertEquals("Silver Sponsor: Contoso Training", text(runUntil(ArticleDetail.class, 10000), R.id.heading));
		search(programme, "zzz");
		assertNoMatch(programme);

		programme.findViewById(R.id.events).performClick();
		// With events pressed, the same box lists the two day rows and Closing Remarks, and a day
		// row opens an ArticleList.
		search(programme, "day");
		assertEquals(asList("Day 1 - Tuesday, June 10", "Day 2 - Wednesday, June 11", "Closing Remarks"),
				rowTitles(list(programme)));
		tapRow(list(programme), "Day 2 - Wednesday, June 11");
		assertEquals("Day 2 - Wednesday, June 11", text(runUntil(ArticleList.class, 10000), R.id.heading));
	}

	@Test
	public void articleListSearchesItsArticlesAndCancelRestoresThem() throws Exception {
		CategoryList programme = open(startApp(), "Programme", CategoryList.class);
		ArticleList day1 = open(programme, "Day 1 - Tuesday, June 10", ArticleList.class);
		search(day1, "panel");
		assertEquals("1 results found", found(day1));
		assertEquals(asList("Panel: The Next Generation of Leaders"), rowTitles(list(day1)));
		search(day1, "zzz");
		assertNoMatch(day1);
		// cancel brings back the day's full list of three articles.
		day1.findViewById(R.id.cancel).performClick();
		assertEquals(3, rowTitles(list(day1)).size());
	}

	@Test
	public void myScheduleSearchesImportedEntries() throws Exception {
		ArticleDetail welcome = open(startApp(), "Welcome", ArticleDetail.class);
		ArticleDetailTest.importSchedule(welcome);
		welcome.findViewById(R.id.schedule).performClick();
		MyScheduleListing schedule = runUntil(MyScheduleListing.class, 10000);
		assertEquals(asList("Breakfast with the Board", "Mentoring Session"), rowTitles(list(schedule)));
		search(schedule, "mentoring");
		assertEquals("1 results found", found(schedule));
		assertEquals(asList("Mentoring Session"), rowTitles(list(schedule)));
		search(schedule, "zzz");
		assertNoMatch(schedule);
	}

	@Test
	public void openResultAfterAProtectedOneNeedsNoLogin() throws Exception {
		startApp().findViewById(R.id.search).performClick();
		Search tab = runUntil(Search.class, 10000);
		search(tab, "floor");
		// Tapping a protected result opens Login; the next tap on an unprotected result must go
		// straight to ArticleDetail.
		tapRow(list(tab), "Lounge Access and Hours");
		runUntil(Login.class, 10000);
		tapRow(list(tab), "Meeting Rooms and Wi-Fi");
		assertEquals("Meeting Rooms and Wi-Fi", text(runUntil(ArticleDetail.class, 10000), R.id.heading));
	}

	@Test
	public void resultsShowNoonAsPmAndFormCategoriesOpenTheirForm() throws Exception {
		CategoryList programme = open(startApp(), "Programme", CategoryList.class);
		ArticleList day1 = open(programme, "Day 1 - Tuesday, June 10", ArticleList.class);
		// Both screens must format the lunch result the same way: 12:00 as 12:00 pm and 13:00 as
		// 01:00 pm, with a leading zero, unlike MyScheduleListing.
		for (Activity screen : asList(programme, day1)) {
			search(screen, "lunch");
			assertEquals("Tuesday, June 10    12:00 pm - 01:00 pm", ((TextView) list(screen).getAdapter()
					.getView(0, null, list(screen)).findViewById(R.id.lblDateFormat)).getText().toString());
		}
		programme.findViewById(R.id.all).performClick();
		search(programme, "polls");
		// A form category among the results opens its form in ComponentDetail.
		tapRow(list(programme), "Polls");
		assertEquals("Rate the Opening Keynote", text(runUntil(ComponentDetail.class, 10000), R.id.heading));
		day1.findViewById(R.id.all).performClick();
		search(day1, "surveys");
		tapRow(list(day1), "Surveys");
		assertEquals("Summit Feedback Survey", text(runUntil(ComponentDetail.class, 10000), R.id.heading));
	}

	@Test
	public void meetingListSearchesWhenItsCategoryHasASubcategory() throws Exception {
		// Inserts category 384, with parent 383, ahead of category 4 in the stub data, so category
		// 383 gains a subcategory; the meeting list's search must still find its article.
		Main main = startApp("<category id=\"4\"", "<category id=\"384\" parent=\"383\" sortorder=\"1\" widget=\"0\""
				+ " lmd=\"2014-05-20 09:00:00\" icon=\"http://static.example/files/icon-purple.png\">Floor Plans</category>\n"
				+ "  <category id=\"4\"");
		main.findViewById(R.id.meeting).performClick();
		ArticleList meeting = runUntil(ArticleList.class, 10000);
		search(meeting, "wi-fi");
		assertEquals(asList("Meeting Rooms and Wi-Fi"), rowTitles(list(meeting)));
	}
}
