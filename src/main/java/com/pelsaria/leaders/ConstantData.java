package com.pelsaria.leaders;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * App-wide state and settings: the current tab and each tab's history of opened screens, the
 * stack of started activities, the last search text, the database path and the texts shown.
 */
public class ConstantData {

	public enum tabType {
		home, search, meeting, schedule, more
	}

	/**
	 * Chooses which tab history the list methods below act on.
	 */
	public static tabType tab = tabType.home;

	/**
	 * One history per tab; the last entry is the top.
	 */
	public static List<Intent> homeIntentList = new ArrayList<Intent>();
	public static List<Intent> searchIntentList = new ArrayList<Intent>();
	public static List<Intent> meetingIntentList = new ArrayList<Intent>();
	public static List<Intent> scheduleIntentList = new ArrayList<Intent>();
	public static List<Intent> moreIntentList = new ArrayList<Intent>();

	public static Stack<Activity> activityStack = new Stack<Activity>();

	public static String searchData = "";

	// Download sets the path the database really has on the running device.
	public static String DATABASE_PATH = "/data/data/com.pelsaria.leaders/databases/leadersdbnew.db";

	public static final String SCHEDULE_EMPTY_MSG = "Your schedule is empty. Add sessions to My Schedule from their details.";
	public static final String SEARCH_NO_MATCH_FOUND = "No match found";
	public static final String updatingSystem = "Updating System...";
	public static final String MY_SCHEDULE_EDIT_HEADING_STRING = "Edit My Schedule";
	public static final String MY_SCHEDULE_LISTING_BOTTOM_BUTTON_TITLE = "Edit My Schedule";

	public static final String LINKEDIN_APIKEY = "LINKEDIN_API_KEY";
	public static final String LINKEDIN_SECRETKEY = "LINKEDIN_SECRET_KEY";
	public static final String LINKEDIN_URL = "http://app-host.example/linkedin-callback";
	public static final String TRACKING_ID = "UA-00000000-0";

	/**
	 * Appends the intent itself, not a copy, to the current tab's history.
	 */
	public static void addIntentList(Intent intent) {
		getTabList().add(intent);
	}

	/**
	 * Drops the last entry of the current tab's history, if there is one.
	 */
	public static void removeTopListItems() {
		List<Intent> list = getTabList();
		if (list.size() > 0) {
			list.remove(list.size() - 1);
		}
	}

	/**
	 * Empties the current tab's history.
	 */
	public static void clearIntent() {
		getTabList().clear();
	}

	/**
	 * Home, and a null tab, both fall through to homeIntentList.
	 */
	private static List<Intent> getTabList() {
		if (tab == tabType.search) {
			return searchIntentList;
		} else if (tab == tabType.meeting) {
			return meetingIntentList;
		} else if (tab == tabType.schedule) {
			return scheduleIntentList;
		} else if (tab == tabType.more) {
			return moreIntentList;
		}
		return homeIntentList;
	}
}
