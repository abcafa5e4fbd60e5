package com.pelsaria.aagapp.model;

/**
 * Plain field holder with no validation; every field can be null or zero.
 */
public class NoteData {
	public int articleId;
	public String title;
	public String content;
	public long update_time;
}
