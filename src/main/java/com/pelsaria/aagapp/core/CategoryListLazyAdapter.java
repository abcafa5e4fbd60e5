/*
 * Backs a category list: each row shows a category title, an icon (the bundled star drawable or
 * one fetched through ImageLoader) and, for categories whose widget ids include 12, a badge count
 * read from the database. The row count comes from the icon array while the row content comes from
 * the category list, so the two are indexed in parallel by position. notifyDataChanged swaps in a
 * new category list and refreshes. setmgArrayAndMap only swaps the icon array and map.
 */
package com.pelsaria.aagapp.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.customwidgets.BadgeView;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.leaders.R;

import java.util.ArrayList;
import java.util.Map;

public class CategoryListLazyAdapter extends BaseAdapter  {
	private Activity activity;
	/**
	 * One icon identifier per row; its length sets the row count, and the value "star" selects the
	 * bundled drawable.
	 */
	private String[] data;
	Map<String, String> CatMap;
	private String resizeSpkIcons;
	/**
	 * Static, so it is shared by every instance and reassigned by each constructor.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	private ArrayList<Category> categoryList;

	public CategoryListLazyAdapter(Activity a, String[] d, ArrayList<Category> c, Map<String, String> _catmap, String _resizeSpkIcons) {
		
		activity = a;
		data = d;
		CatMap = _catmap;
		resizeSpkIcons = _resizeSpkIcons;
		categoryList = c;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());

	}
	public void notifyDataChanged(ArrayList<Category> c){
		categoryList = c;
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
	
		super.notifyDataSetChanged();
	}

	public int getCount() {
		// Counted from the icon array, so categoryList must hold at least this many entries or
		// getView's categoryList.get fails.
		return data.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isBadger = false;
		final Category item = categoryList.get(position);

		// Widget id "12" marks categories that show a badge count
		String[] widgets = item.widget.split(",");	
		// For example, a widget value of "3,12,7" splits into three ids; the second sets the flag,
		// and the loop keeps scanning to the end.
		for (int i = 0; i < widgets.length; i++) {
			if(widgets[i].equalsIgnoreCase("12")){
				isBadger = true;
			}
		}
			
			// A new row and holder are built on every call, so the badge is attached to this row's
			// own image view.
			View vi = inflater.inflate(R.layout.list_row, null);	
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.title = (TextView)vi.findViewById(R.id.lblTitle);
			viewHolder.image = (ImageView)vi.findViewById(R.id.catimg);
			viewHolder.badge = new BadgeView(activity,viewHolder.image);
			viewHolder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			vi.setTag(viewHolder);
					
			final ViewHolder holder = (ViewHolder)vi.getTag();
			// Badges are touched only for badge categories; the count is queried again to build
			// the text, and the helper is closed afterwards.
			if(isBadger){
				DataBaseHelper dbHelper = new DataBaseHelper(activity);
				if(dbHelper.getBadgerCount(item.category_id) > 0 ){
					holder.badge.setText(String.valueOf(dbHelper.getBadgerCount(item.category_id)));
					holder.badge.show();
				}else{
					holder.badge.hide();
				}
				dbHelper.closeDB();
			}
			
			holder.title.setText(item.title);		
			holder.title.setTextSize(20);	
			holder.image.setTag(data[position]);
			// "star" uses the bundled icon; any other identifier is handed to ImageLoader for this
			// image view.
			if(data[position].equals("star")){
				holder.image.setImageResource(R.drawable.star_icon);
			}else{
				imageLoader.DisplayImage(data[position], activity, holder.image);	
			}
			return vi;	
	}
	/**
	 * Replaces the icon array and map without notifying the list, so the caller must trigger a
	 * refresh.
	 */
	public void setmgArrayAndMap(String[] imgArray,Map<String, String> map) {
		data = imgArray;
		CatMap = map;
	}
	public static class ViewHolder{
		 public TextView title;
		 public TextView desc;
		 public TextView location;
		 public TextView distance;
		 public ImageView image;
		 public BadgeView badge;
	}
}
