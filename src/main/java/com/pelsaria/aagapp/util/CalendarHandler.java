/*
 * Lets the user add an article as an event, either to the app's own schedule database or to the
 * device calendar, and warns first when it overlaps an existing entry. showEventOptionChooser
 * opens a menu whose first two choices lead to setEventToSchedule and setEventToCalender. Each of
 * these checks for a clash, using conflictWithSchedules against readSchedule or
 * conflictWithCalendar against readCalendarEvent, and then inserts at once or asks through a
 * Conflict dialog. Article start and end strings are parsed with the shared dateFormat. After an
 * add, the optional listener's onAdded runs and an alert reports the outcome.
 */
package com.pelsaria.aagapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.model.CalendarEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CalendarHandler {
	private static String CLASS_NAME = "CalendarHandler.java";
	/**
	 * Shared parser for article start and end strings, read in the device's default time zone; a
	 * string that does not match this pattern makes parse throw ParseException.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Activity activity;

	/**
	 * Called after an entry has been added to the schedule or the calendar; it is not called when
	 * the user cancels or when the calendar insert fails.
	 */
	public interface CalendarListener {
		void onAdded();
	}

	/**
	 * Set by each showEventOptionChooser call and passed on to insertSchedule; a direct
	 * setEventToSchedule call uses whatever value the last chooser call left, or false if there
	 * was none.
	 */
	private boolean isSubsession;
	/**
	 * May be null; every use checks it first.
	 */
	CalendarListener listener;

	public CalendarHandler(Activity activity, CalendarListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * The click handler maps the menu index to an action: 0 adds to the schedule, 1 adds to the
	 * device calendar, and 2 (Cancel) or any other index only dismisses the menu.
	 */
	public void showEventOptionChooser(final Articles article,
			boolean isSubsession) {
		L.e(CLASS_NAME, "showEventOptionChooser Starts");
		L.e(CLASS_NAME, "showEventOptionChooser Starts article id  "
				+ article);
		this.isSubsession = isSubsession;
		AlertDialog.Builder b = new AlertDialog.Builder(activity);

		b.setTitle("Event Options");
		String[] types = { "Add to My Briefcase", "Add to My Calendar", "Cancel" };

		b.setItems(types, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					setEventToSchedule(article);
					break;
				case 1:
					setEventToCalender(article);
					break;

				default:
					break;
				}
			}
		});
		b.show();
	}

	public void setEventToCalender(final Articles newArticle) {
		L.e(CLASS_NAME, "setEventToCalender Starts");

		if (newArticle == null) {
			L.makeToast(activity, "Invalid Article Please Contact Your Administrator");
			L.e(CLASS_NAME, "setEventToCalender :: newEvent is Null Returning ");
			return;
		}
		// On a clash, Cancel only closes the dialog and Add-Anyway inserts anyway; with no clash
		// the event is inserted straight away.
		if (conflictWithCalendar(newArticle)) {
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
			builderSingle.setTitle("Conflict");
			builderSingle
					.setMessage("Event is conflicting with another event.");

			builderSingle.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builderSingle.setPositiveButton("Add-Anyway",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addCalenderEvent(newArticle);
							dialog.dismiss();
						}
					});
			builderSingle.show();
		} else {
			addCalenderEvent(newArticle);
		}
	}


	public void setEventToSchedule(Articles newEvent) {
		L.e(CLASS_NAME, "setEventToSchedule Starts");

		if (newEvent == null) {
			L.makeToast(activity, "Invalid Article Please Contact Your Administrator");
			L.e(CLASS_NAME, "setEventToSchedule :: newEvent is Null Returning ");
			return;
		}

		// Used now, and later by the Add-Anyway button, so it is held in a final local for the
		// listener to capture.
		final DataBaseHelper dbHelper = new DataBaseHelper(activity);
		L.e(CLASS_NAME, "setEventToCalender after dbHelper");

		if (conflictWithSchedules(newEvent)) {
			L.e(CLASS_NAME,
					"setEventToCalender if(ConstantData.checkConflictWithCalendar && conflictWithSchedules(newEvent))");
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
			builderSingle.setTitle("Conflict");
			builderSingle
					.setMessage("Event is conflicting with another event.");
			final Articles newEventF = newEvent;
			L.e(CLASS_NAME, "2");
			builderSingle.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							L.e(CLASS_NAME, "3");
							dialog.dismiss();
						}
					});
			builderSingle.setPositiveButton("Add-Anyway",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							L.e(CLASS_NAME, "4");

							// Integer.parseInt throws NumberFormatException for a non-numeric
							// article_id or catid, and this method does not catch it; the string
							// that insertSchedule returns is what the alert shows.
							String s = dbHelper.insertSchedule(
									Integer.parseInt(newEventF.article_id),
									Integer.parseInt(newEventF.catid),
									newEventF.startdate, newEventF.enddate,
									isSubsession);
							if (listener != null)
								listener.onAdded();
							L.e(CLASS_NAME, "5");
							displayAlert("My Briefcase", s);
						}
					});
			L.e(CLASS_NAME, "6");
			builderSingle.show();
		} else {
			L.e(CLASS_NAME, "7");
			L.e(CLASS_NAME, "7 newEvent " + newEvent);
			L.e(CLASS_NAME,
					"7 newEvent.article_id " + newEvent.article_id);
			L.e(CLASS_NAME, "7 newEvent.newEvent.catid " + newEvent.catid);
			String s = dbHelper.insertSchedule(
					Integer.parseInt(newEvent.article_id),
					Integer.parseInt(newEvent.catid), newEvent.startdate,
					newEvent.enddate, isSubsession);
			L.e(CLASS_NAME, "8");
			displayAlert("My Briefcase", s);
			if (listener != null)
				listener.onAdded();
			L.e(CLASS_NAME, "9");
		}
		L.e(CLASS_NAME, "setEventToCalender Ends");
	}

	/**
	 * Returns true at the first device calendar event that overlaps the article, and false if none
	 * does or the list is empty. Touching ranges count: with an existing 10:00–11:00 event, a new
	 * 11:00–12:00 article matches because its start equals the old end. If the article's dates
	 * fail to parse they stay null, the comparison throws, the empty catch swallows it and that
	 * event counts as no conflict.
	 */
	private boolean conflictWithCalendar(Articles mArticle) {
		boolean flag = false;
		ArrayList<CalendarEvent> eventList = readCalendarEvent();
		for (int i = 0; i < eventList.size(); i++) {
			CalendarEvent oldEvent = eventList.get(i);
			// dtstart and dtend were read as epoch milliseconds, so they wrap straight into Date.
			Date oldStartdate = new Date(oldEvent.getStartDate());
			Date oldEnddate = new Date(oldEvent.getEndDate());

			Date newStartdate = null;
			Date newEnddate = null;
			try {
				newStartdate = dateFormat.parse(mArticle.startdate);
				newEnddate = dateFormat.parse(mArticle.enddate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			System.out.println(newStartdate + " : " + oldStartdate + " : "
					+ oldEnddate + " : " + newEnddate);
			try {
				if (newStartdate.after(oldStartdate)
						&& newStartdate.before(oldEnddate)
						|| newEnddate.after(oldStartdate)
						&& newEnddate.before(oldEnddate)
						|| oldStartdate.after(newStartdate)
						&& oldStartdate.before(newEnddate)
						|| oldStartdate.after(newStartdate)
						&& oldStartdate.before(newEnddate)
						|| newStartdate.compareTo(oldStartdate) == 0
						|| newStartdate.compareTo(oldEnddate) == 0
						|| newEnddate.compareTo(oldStartdate) == 0
						|| newEnddate.compareTo(oldEnddate) == 0) {
					flag = true;
					System.out.println("---Conflicting with -- "
							+ oldEvent.getTitle());
					return true;
				}
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Same idea, checked against the saved schedule, but the rules differ: partial overlap,
	 * containment either way, an equal start or an equal end counts, while merely touching does
	 * not. With an existing 10:00–11:00 entry, 10:30–11:30 conflicts because it starts before the
	 * old end and ends after it, but 11:00–12:00 does not, since no clause tests a new start equal
	 * to the old end. A null article or an empty schedule gives false.
	 */
	private boolean conflictWithSchedules(Articles mArticle) {
		boolean flag = false;
		ArrayList<Articles> eventList = readSchedule();
		if (mArticle != null)
			for (int i = 0; i < eventList.size(); i++) {
				Articles article = eventList.get(i);

				Date oldStartdate = null;
				Date oldEnddate = null;
				try {
					oldStartdate = dateFormat.parse(article.startdate);
					oldEnddate = dateFormat.parse(article.enddate);
				} catch (ParseException e) {
					e.printStackTrace();
					try {
						oldStartdate = dateFormat.parse(article.startdate);
						oldEnddate = dateFormat.parse(article.enddate);
					} catch (ParseException e1) {
						e1.printStackTrace();
					}
				}
				Date newStartdate = null;
				Date newEnddate = null;
				try {
					newStartdate = dateFormat.parse(mArticle.startdate);
					newEnddate = dateFormat.parse(mArticle.enddate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				System.out.println(newStartdate + " : " + oldStartdate + " : "
						+ oldEnddate + " : " + newEnddate);
				try {
					if ((newStartdate.before(oldStartdate) && newEnddate
							.after(oldStartdate))
							|| (newStartdate.before(oldEnddate) && newEnddate
									.after(oldEnddate))
							|| (newStartdate.before(oldStartdate) && newEnddate
									.after(oldEnddate))
							|| (newStartdate.compareTo(oldStartdate) == 0 && (newEnddate
									.compareTo(oldEnddate) == 0))
							|| (newStartdate.after(oldStartdate) && (newEnddate
									.before(oldEnddate)))
							|| newStartdate.compareTo(oldStartdate) == 0
							|| newEnddate.compareTo(oldEnddate) == 0) {
						flag = true;
						return true;
					}
				} catch (Exception e) {
				}
			}
		return flag;
	}

	/**
	 * A parse failure leaves the dates null; getTime then throws inside the second try, nothing
	 * is inserted, and an error is shown.
	 */
	private void addCalenderEvent(Articles mArticle) {
		Date startdate = null;
		Date enddate = null;
		try {
			startdate = dateFormat.parse(mArticle.startdate);
			enddate = dateFormat.parse(mArticle.enddate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		try {
			String desc = Html.fromHtml(mArticle.introtext).toString();
			Uri EVENTS_URI = Uri.parse(getCalendarUriBase(activity) + "events");
			ContentResolver cr = activity.getContentResolver();
			ContentValues values = new ContentValues();
			// Always writes into the calendar whose row id is 1.
			values.put("calendar_id", 1);
			values.put("title", mArticle.getTitle());
			values.put("description", desc);
			values.put("allDay", 0);
			// getTime gives epoch milliseconds, the unit the provider uses for dtstart and dtend.
			values.put("dtstart", startdate.getTime());
			values.put("dtend", enddate.getTime());
			values.put("hasAlarm", 1);
			values.put("eventTimezone", TimeZone.getDefault().getID());
			// A null insert result is turned into an exception, so it takes the same error-alert
			// path as other failures and the listener is not told.
			if (cr.insert(EVENTS_URI, values) == null)
				throw new IllegalStateException("Event not added");

			if (listener != null)
				listener.onAdded();
			displayAlert("My Calendar", "Added To Calendar Successfully");
		} catch (Exception e) {
			e.printStackTrace();
			displayAlert("My Calendar", "Error, Please try again");
		}
	}

	private String getCalendarUriBase(Activity activity) {

		String calendarUriBase = null;
		Uri calendars = Uri.parse("content://calendar/calendars");
		Cursor managedCursor = null;
		try {
			managedCursor = activity.managedQuery(calendars, null, null, null,
					null);
		} catch (Exception e) {
		}
		if (managedCursor != null) {
			calendarUriBase = "content://calendar/";
		} else {
			calendars = Uri.parse("content://com.android.calendar/calendars");
			try {
				managedCursor = activity.managedQuery(calendars, null, null,
						null, null);
			} catch (Exception e) {
			}
			if (managedCursor != null) {
				calendarUriBase = "content://com.android.calendar/";
			}

		}
		return calendarUriBase;

	}

	/**
	 * Walks every row of the device events table, keeping rows not marked deleted whose title does
	 * not contain Birthday. A row with a missing or null column, or a non-numeric dtstart or
	 * dtend, throws inside the try and is skipped, while the cursor still advances once per row.
	 */
	public ArrayList<CalendarEvent> readCalendarEvent() {

		ArrayList<CalendarEvent> event = new ArrayList<CalendarEvent>();

		ContentResolver cr = activity.getContentResolver();
		// The query gives null when the device has no calendar provider; then no event is read.
		Cursor cursor = cr.query(
				Uri.parse("content://com.android.calendar/events"), null,
				null, null, null);
		if (cursor == null)
			return event;
		cursor.moveToFirst();
		String[] CNames = new String[cursor.getCount()];
		event.clear();
		for (int i = 0; i < CNames.length; i++) {
			try {
				if (!cursor.getString(cursor.getColumnIndex("deleted"))
						.equalsIgnoreCase("1")
						&& !cursor.getString(cursor.getColumnIndex("title"))
								.contains("Birthday"))
					event.add(new CalendarEvent(cursor.getString(cursor
							.getColumnIndex("title")), cursor.getString(cursor
							.getColumnIndex("description")), Long
							.parseLong(cursor.getString(cursor
									.getColumnIndex("dtstart"))), Long
							.parseLong(cursor.getString(cursor
									.getColumnIndex("dtend")))));
			} catch (Exception e) {
			}

			CNames[i] = cursor.getString(1);
			cursor.moveToNext();
		}
		cursor.close();
		return event;
	}

	/**
	 * Appends the second schedule list to the first and closes the helper before returning;
	 * entries that appear in both lists are kept twice.
	 */
	public ArrayList<Articles> readSchedule() {
		DataBaseHelper dbHelper = new DataBaseHelper(activity);
		ArrayList<Articles> myschedulelist = dbHelper.getMySchedule();
		ArrayList<Articles> mschedulelist = dbHelper.getMSchedule();
		for (int i = 0; i < mschedulelist.size(); i++) {
			myschedulelist.add(mschedulelist.get(i));
		}

		dbHelper.closeDB();
		return myschedulelist;
	}

	/**
	 * Shows a message dialog on the activity; its OK button has no handler, so it only closes the
	 * dialog.
	 */
	private void displayAlert(String title, String msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(activity);
		myAlertDialog.setTitle(title);
		myAlertDialog.setMessage(msg);

		myAlertDialog.setPositiveButton("OK", null);
		myAlertDialog.show();

	}
}
