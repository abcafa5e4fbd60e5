/*
 * Holds one article-to-category link as strings: article id, category id, sort order, last
 * modified date, widget and date format, with getters for the two ids.
 */
package com.pelsaria.aagapp.classes;

public class Artcat {

	public String catid;
	public String last_modified_date;
	public String article_id;
	public String sortorder;
	public String widget;
	public String datetimeformat;



	public Artcat(String article_id, String catid, String sortorder,
			String last_modified_date, String widget, String datetimeformat) {
		this.article_id=article_id;
		this.catid=catid;
		this.sortorder=sortorder;
		this.last_modified_date=last_modified_date;
		this.widget=widget;
		this.datetimeformat=datetimeformat;	
	}
	
	public String getArticle_id() {
		return this.article_id;
	}
	
	public String getCategory_id() {
		return this.catid;
	}
}
