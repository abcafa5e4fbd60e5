/*
 * Holds a note's title, content, article id and update time.
 */
package com.pelsaria.aagapp.classes;

public class NoteData {
	
	public String title;
	public String content;
	public int articleId;
	public long update_time;

}
