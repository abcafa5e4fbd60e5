/*
 * Holds one category row as strings, including its parent id, icon path and a favorites flag kept
 * as the text "1" or "0". The boolean favorite accessors convert between that text and true or
 * false. noOfCategoriesChecked counts the favorites in a list.
 */
package com.pelsaria.aagapp.classes;

import java.util.ArrayList;

public class Category {

    
    public String category_id;
    public String parent_id;
    public String title;
    public String icon_path;
    public String sortorder; 
    /**
     * Kept as text. isFavoritesSelected parses it with Integer.parseInt, so a null or non-numeric
     * value makes that call throw NumberFormatException.
     */
    public String favorites_selected;
    public String last_modified_date;
    public String widget;
    
    public Category(String category_id, String parent_id, String title,
			String icon_path, String sortorder, String favorites_selected,
			String last_modified_date, String widget) {
    	this.category_id=category_id;
    	this.parent_id=parent_id;
    	this.title=title;
    	this.icon_path=icon_path;
    	this.sortorder=sortorder;
    	this.favorites_selected=favorites_selected;
    	this.last_modified_date=last_modified_date;
    	this.widget=widget;
	}
    
   
    public String getTitle(){
        return title;
    }
    
    public String getParentid(){
    	return parent_id;
    }
    
    public String getWidget(){
    	return widget;
    }
        
    public String getCategoryId() {
    	return category_id;
    }   
    
    public String getImg() {
    	return icon_path;
    }
    
	public String getCategory_id() {
		return category_id;
	}
    
    public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
   
    /**
     * True only for text that parses to 1, such as "1" or "01"; "0" or "2" give false.
     */
    public boolean isFavoritesSelected() {
		return Integer.parseInt(favorites_selected)==1?true:false;
	}
    
    public void setFavoritesSelected(boolean favorites_selected) {
		if(favorites_selected){
			this.favorites_selected = "1";
		}else{
			this.favorites_selected = "0";
		}
	}
    
	/**
	 * Returns an empty string for every category.
	 */
	@Override
    public String toString() { 
     	
        StringBuffer strBuff = new StringBuffer();
     
        return strBuff.toString();
    }
	
	/**
	 * Returns 0 for a null or empty list; otherwise counts the items whose flag parses to 1. For
	 * example, flags "1", "0", "1" give 2.
	 */
	public static int noOfCategoriesChecked(ArrayList<Category> itemsTemp){
		int noOfCategoriesChecked = 0;
		if(itemsTemp == null || itemsTemp.size()==0){return noOfCategoriesChecked;}
		for(int index=0;index <itemsTemp.size();index = index+1){
			if(itemsTemp.get(index).isFavoritesSelected()){
				noOfCategoriesChecked = noOfCategoriesChecked+1;
			}
		}
		return noOfCategoriesChecked;
	}
}
