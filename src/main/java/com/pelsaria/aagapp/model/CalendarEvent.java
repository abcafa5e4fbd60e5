/*
 * Plain value holder for one calendar entry: title, description, start and end as long values, and
 * optional category and article ids, all exposed through getters.
 */
package com.pelsaria.aagapp.model;

public class CalendarEvent {
	public CalendarEvent(String title, String description, long startDate,
			long endDate,int catId,int artId) {
		this.title = title;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
		this.catId = catId;
		this.artId = artId;
	}
	
	/**
	 * Leaves catId and artId at their default 0; readCalendarEvent uses this form for device
	 * calendar rows, which carry no such ids.
	 */
	public CalendarEvent(String title, String description, long startDate,
			long endDate) {
		this.title = title;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
	}
	public String getTitle() {
		return title;
	}
	public String getDesc() {
		return description;
	}
	public long getStartDate() {
		return startDate;
	}
	public long getEndDate() {
		return endDate;
	}
	
	public int getCatId() {
		return catId;
	}

	public int getArtId() {
		return artId;
	}

	int catId;
	int artId;
	String title;
	String description;
	long startDate;
	long endDate;
}
