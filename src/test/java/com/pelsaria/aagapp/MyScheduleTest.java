/*
 * Checks adding articles to My Briefcase and to the device calendar, and the My Schedule listing
 * that shows them: order, time labels, conflict warnings, highlighting, search and removal through
 * the edit screen. Articles are reached through PollSurveyTest's navigation helpers, and every add
 * goes through the same two dialogs: an "Event Options" list, then an alert whose title reports
 * the outcome. Some tests rewrite start and end attributes in the stub data before launch to
 * create overlaps, a noon-spanning entry or a missing end time. The stub ContentService is stopped
 * after every test.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.ArticleDetail;
import com.pelsaria.aagapp.core.CategoryList;
import com.pelsaria.aagapp.core.ArticleList;
import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.core.MyScheduleEdit;
import com.pelsaria.aagapp.core.MyScheduleListing;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleTest {

	/**
	 * Shares the keynote title with PollSurveyTest so navigation and assertions in both files name
	 * the same row.
	 */
	private static final String KEYNOTE = PollSurveyTest.KEYNOTE;
	private static final String PANEL = "Panel: The Next Generation of Leaders";

	@After
	public void stopService() {
		ContentService.stop();
	}

	/**
	 * Adds through option 0 and returns the outcome alert so the caller can press its buttons.
	 */
	private static AlertDialog addToBriefcase(ArticleDetail article, String outcome) throws Exception {
		return addTo(0, article, outcome);
	}

	/** Taps the article's add-schedule button and chooses the option (0 My Briefcase, 1 the calendar). */
	private static AlertDialog addTo(int option, ArticleDetail article, String outcome) throws Exception {
		// The outcome text must match the title of the alert that follows the choice, so a
		// different result makes this step fail.
		AppHost.tapIcon(article, R.drawable.add_schedule);
		shadowOf(AppHost.awaitAlert("Event Options")).clickOnItem(option);
		return AppHost.awaitAlert(outcome);
	}

	/**
	 * Builds each row view with getView and a null convertView and reads the label with the given
	 * id; an unset adapter gives an empty list instead of a NullPointerException.
	 */
	private static List<String> rows(ListView list, int label) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(((TextView) adapter.getView(i, null, list).findViewById(label)).getText().toString());
		}
		return rows;
	}

	@Test
	public void addedArticleIsListedInMySchedule() throws Exception {
		ArticleDetail keynote = PollSurveyTest.openKeynote();
		addToBriefcase(keynote, "Added To My Briefcase");
		keynote.findViewById(R.id.schedule).performClick();
		MyScheduleListing schedule = AppHost.runUntil(MyScheduleListing.class, 10000);
		ListView list = (ListView) schedule.findViewById(R.id.list);
		assertEquals(List.of(KEYNOTE), rows(list, R.id.lblTitle));
		// The date label joins weekday, date and both times in 12-hour form with am and pm.
		assertEquals(List.of("Tuesday, June 10 09:00 am - 10:00 am"), rows(list, R.id.lblDateFormat));
	}

	@Test
	public void listedByDateConflictAndRemove() throws Exception {
		ArticleList day1 = PollSurveyTest.openDay1();
		addToBriefcase(AppHost.open(day1, PANEL, ArticleDetail.class), "Added To My Briefcase");
		ArticleDetail keynote = AppHost.open(day1, KEYNOTE, ArticleDetail.class);
		addToBriefcase(keynote, "Added To My Briefcase");
		// Adding the keynote again reports a conflict; pressing the positive button leads to
		// "Already in your My Briefcase", and the listing below still has one keynote row.
		addToBriefcase(keynote, "Event is conflicting with another event.").getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		AppHost.awaitAlert("Already in your My Briefcase");

		keynote.findViewById(R.id.schedule).performClick();
		MyScheduleListing schedule = AppHost.runUntil(MyScheduleListing.class, 10000);
		// The panel was added first yet is listed second, so the listing is not in insertion
		// order.
		assertEquals(List.of(KEYNOTE, PANEL), rows((ListView) schedule.findViewById(R.id.list), R.id.lblTitle));
		ViewGroup buttons = (ViewGroup) schedule.findViewById(R.id.LinearLayout02);
		// The edit control is found by position, as the last child of LinearLayout02, so adding a
		// view after it would change what this clicks.
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		MyScheduleEdit edit = AppHost.runUntil(MyScheduleEdit.class, 10000);
		ListView choices = (ListView) edit.findViewById(R.id.gridview);
		List<String> chosen = rows(choices, R.id.categoryTextView);
		assertEquals(2, chosen.size());
		// Each edit row's label ends with a newline and the title, and row 0 is the keynote, so
		// ticking row 0 and saving leaves only the panel.
		assertTrue(chosen.get(0).endsWith("\n" + KEYNOTE));
		choices.getAdapter().getView(0, null, choices).findViewById(R.id.selectCheckbox).performClick();
		edit.findViewById(R.id.save_exit).performClick();
		schedule = AppHost.runUntil(MyScheduleListing.class, 10000);
		assertEquals(List.of(PANEL), rows((ListView) schedule.findViewById(R.id.list), R.id.lblTitle));
	}

	@Test
	public void addedToTheDeviceCalendarOnce() throws Exception {
		ArticleDetail keynote = PollSurveyTest.openKeynote();
		// Option 1 adds to the calendar; a second add of the same article is refused as a
		// conflict, and the calendar provider then holds exactly one event, titled with the
		// keynote.
		addTo(1, keynote, "Added To Calendar Successfully");
		addTo(1, keynote, "Event is conflicting with another event.");
		Cursor events = keynote.getContentResolver().query(
				Uri.parse("content://com.android.calendar/events"), null, null, null, null);
		assertTrue(events.moveToFirst());
		assertEquals(KEYNOTE, events.getString(events.getColumnIndex("title")));
		assertEquals(1, events.getCount());
	}

	@Test
	public void meetingOverNoonFlaggedSearchedAndUnticked() throws Exception {
		// Moves the stub entry timed 08:00–08:45 to 11:00–12:30, so it spans noon and, as the
		// conflict alert below shows, overlaps the panel.
		Main main = AppHost.startApp("start=\"2014-06-10 08:00:00\" end=\"2014-06-10 08:45:00\"",
				"start=\"2014-06-10 11:00:00\" end=\"2014-06-10 12:30:00\"");
		ArticleDetail welcome = AppHost.open(main, "Welcome", ArticleDetail.class);
		ArticleDetailTest.importSchedule(welcome);
		welcome.onBackPressed();
		CategoryList days = AppHost.open(AppHost.runUntil(Main.class, 10000), "Programme", CategoryList.class);
		ArticleList day1 = AppHost.open(days, "Day 1 - Tuesday, June 10", ArticleList.class);
		ArticleDetail panel = AppHost.open(day1, PANEL, ArticleDetail.class);
		// Pressing the positive button on the conflict alert adds the panel anyway, as the
		// following "Added To My Briefcase" alert shows.
		addToBriefcase(panel, "Event is conflicting with another event.").getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		AppHost.awaitAlert("Added To My Briefcase");
		panel.findViewById(R.id.schedule).performClick();
		MyScheduleListing schedule = AppHost.runUntil(MyScheduleListing.class, 10000);
		ListView list = (ListView) schedule.findViewById(R.id.list);
		assertEquals(List.of(PANEL, "Breakfast with the Board", "Mentoring Session"), rows(list, R.id.lblTitle));
		// Row 1 must have a plain yellow ColorDrawable background; the cast fails for any other
		// kind of drawable.
		assertEquals(Color.YELLOW, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());

		// A search with no match runs first, so the list must leave the no-result state and be
		// VISIBLE again after the real search.
		SearchTest.search(schedule, "zzz");
		SearchTest.search(schedule, "board");
		assertEquals(List.of("Breakfast with the Board"), rows(list, R.id.lblTitle));
		assertEquals(View.VISIBLE, list.getVisibility());

		ViewGroup buttons = (ViewGroup) schedule.findViewById(R.id.LinearLayout02);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		ListView choices = (ListView) AppHost.runUntil(MyScheduleEdit.class, 10000).findViewById(R.id.gridview);
		choices.getAdapter().getView(0, null, choices).findViewById(R.id.selectCheckbox).performClick();
		// The checkbox is read from a fresh getView, so this checks that the adapter keeps the
		// unticked state, not only the view that was clicked.
		assertFalse(((CheckBox) choices.getAdapter().getView(0, null, choices).findViewById(R.id.selectCheckbox)).isChecked());
	}

	@Test
	public void importedEntriesShowTheirTimes() throws Exception {
		// The service is started and its data edited before the device is readied and the app
		// launched, so the edits are in place when the app first runs; the 120000 ms wait covers
		// that first load.
		AppHost.startService();
		// An empty end attribute leaves that entry's date label empty, as the first row of the
		// final check shows.
		AppHost.editData("end=\"2014-06-10 08:45:00\"", "end=\"\"");
		AppHost.editData("start=\"2014-06-11 14:00:00\" end=\"2014-06-11 15:00:00\"",
				"start=\"2014-06-11 12:00:00\" end=\"2014-06-11 13:00:00\"");
		AppHost.readyDevice();
		AppHost.launch();
		ArticleDetail welcome = AppHost.open(AppHost.runUntil(Main.class, 120000), "Welcome",
				ArticleDetail.class);
		ArticleDetailTest.importSchedule(welcome);
		welcome.findViewById(R.id.schedule).performClick();
		ListView list = (ListView) AppHost.runUntil(MyScheduleListing.class, 10000).findViewById(R.id.list);
		assertEquals(List.of("Breakfast with the Board", "Mentoring Session"), rows(list, R.id.lblTitle));
		// The second label keeps the runs of spaces the app produces, and 13:00 is shown as 1:00
		// pm with no leading zero.
		assertEquals(List.of("", "Wednesday,    June 11 12:00 pm - 1:00 pm"), rows(list, R.id.lblDateFormat));
	}
}
