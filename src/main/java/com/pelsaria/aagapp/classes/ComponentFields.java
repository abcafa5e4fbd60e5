/*
 * Holds one field definition as strings: its id, the article and category it belongs to, and its
 * name, type, options and ordering, all set by the constructor.
 */
package com.pelsaria.aagapp.classes;

public class ComponentFields {
	
	public String field_id;
	public String article_id;
	public String category_id;
	public String fieldname;
	public String fieldtype;
	public String fieldoptions; 
	public String ordering;
	
	public ComponentFields(String field_id, String article_id,
			String category_id, String fieldname, String fieldtype,
			String fieldoptions, String ordering) {
		this.field_id=field_id;
		this.article_id=article_id;
		this.category_id=category_id;
		this.fieldname=fieldname;
		this.fieldtype=fieldtype;
		this.fieldoptions=fieldoptions;
		this.ordering=ordering;
	}
	
}
