/*
 * A content provider that keeps an in-memory calendar for the app to write events into. onCreate
 * builds two tables, calendars with one calendar and events, in a SQLite database that has no
 * file. query and insert use the last path segment of the URI as the table, so a URI ending in
 * events reads or writes the events table. insert returns the URI with the new row id appended.
 * update and delete change nothing and return 0.
 */
package com.pelsaria.aagapp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's calendar provider (content://com.android.calendar), which Robolectric
 * does not have: one calendar, and the events that apps insert, kept in memory.
 */
public class DeviceCalendar extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// Passing null creates a database that lives only in memory and is lost with the provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("INSERT INTO calendars (name) VALUES ('Phone')");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
				+ " description TEXT, allDay INTEGER, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER,"
				+ " eventTimezone TEXT, deleted INTEGER DEFAULT 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
