/*
 * Holds one recorded field response as strings, with its sync state; fields are assigned directly.
 */
package com.pelsaria.aagapp.classes;

public class FieldResponse {
	
	public String article_id;
	public String response_value;
	public String response_synced;
	public String category_id;
	public String parent_article_id;
	public String field_id;
	public String field_type;

}
