/*
 * Holds one article's data as strings, plus two flags, matched and readState, which stay false
 * unless the longer constructors set them. The three constructors differ only in how many of these
 * flags they take. After construction, only matched can change, through setMatched.
 */
package com.pelsaria.aagapp.classes;

import com.pelsaria.aagapp.Logger.L;

public class Articles {

	public String article_id;
	public String catid;
	public String title;
	public String introtext;
	public String fulltext;
	public String sortorder;
	public String last_modified_date;
	public String widget;
	public String startdate;
	public String enddate;
	public String datetimeformat;
	/**
	 * Set only by the second and third constructors or by setMatched; false otherwise.
	 */
	public boolean matched;
	public boolean readState;
	/**
	 * Class-name prefix that toString passes to the logger.
	 */
	private static final String CLASS_NAME = "Articles.java";

	/**
	 * Leaves both matched and readState false.
	 */
	public Articles(String article_id, String catid, String title,
			String introtext, String fulltext, String sortorder,
			String last_modified_date, String widget, String startdate,
			String enddate, String datetimeformat) { 
		this.article_id = article_id;
		this.catid = catid;
		this.title = title;
		this.introtext = introtext;
		this.fulltext = fulltext;
		this.sortorder = sortorder;
		this.last_modified_date = last_modified_date;
		this.widget = widget;
		this.startdate = startdate;
		this.enddate = enddate;
		this.datetimeformat = datetimeformat;
	}

	/**
	 * Sets matched but leaves readState false.
	 */
	public Articles(String article_id, String catid, String title,
			String introtext, String fulltext, String sortorder,
			String last_modified_date, String widget, String startdate,
			String enddate, String datetimeformat, boolean matched) {
		this.article_id = article_id;
		this.catid = catid;
		this.title = title;
		this.introtext = introtext;
		this.fulltext = fulltext;
		this.sortorder = sortorder;
		this.last_modified_date = last_modified_date;
		this.widget = widget;
		this.startdate = startdate;
		this.enddate = enddate;
		this.datetimeformat = datetimeformat;
		this.matched = matched;
	}
	
	/**
	 * The only constructor that sets readState, which has no setter, so it is fixed once the
	 * object exists.
	 */
	public Articles( String article_id, String catid, String title,
			String introtext, String fulltext, String sortorder,
			String last_modified_date, String widget, String startdate,
			String enddate, String datetimeformat,boolean matched,boolean readState){
		this.article_id = article_id;
		this.catid = catid;
		this.title = title;
		this.introtext = introtext;
		this.fulltext = fulltext;
		this.sortorder = sortorder;
		this.last_modified_date = last_modified_date;
		this.widget = widget;
		this.startdate = startdate;
		this.enddate = enddate;
		this.datetimeformat = datetimeformat;
		this.matched = matched;
		this.readState= readState;
		
	}

	public boolean getReadState() {
		return readState;
	}
	
	public boolean getMatched() {
		return matched;
	}
	public void setMatched(boolean matched) {
		this.matched = matched;
	}

	public String getArticle_id() {
		return article_id;
	}

	public String getCategory_id() {

		return catid;
	}

	public String getTitle() {
		return title;
	}

	public String getCatWidget() {
		return widget;
	}

	/**
	 * Logs the title under the MYB tag as a side effect, then returns Object's default form of
	 * class name and hash code. The title therefore appears only in the log, not in the returned
	 * text.
	 */
	@Override
	public String toString() {
		
		L.e(CLASS_NAME, "toString this.title = title " + title);
		
		return super.toString();
	}
}
