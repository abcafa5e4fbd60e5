/*
 * Feeds a list view from a list of string maps, one map per row. Each row is inflated fresh from
 * list_row_new and shows the map's "title" and its "img", loaded through one ImageLoader shared by
 * all rows. A map whose "type" is "Artical" also shows its "subtitle"; any other type hides the
 * subtitle view.
 */
package com.pelsaria.aagapp.classes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.ImageLoader;
import com.pelsaria.leaders.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryArticltesAdapter extends BaseAdapter {
	
	private Activity activity;
	/**
	 * Static, so every instance shares it, and it is replaced each time a new adapter is built.
	 */
	private static LayoutInflater inflater=null;
	ArrayList<HashMap<String, String>> listData;
	public ImageLoader imageLoader;
	
	public static class ViewHolder {
		public ImageView image;
		public TextView title, subtitle;
	}
	public CategoryArticltesAdapter(Activity activity, ArrayList<HashMap<String, String>> listData) {
		this.activity = activity;
		this.listData = listData;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, so callers get the row index, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	} 
	 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored, so each call inflates a new row. The holder is attached only so
		// the branch below can read the views through it.
		View vi=inflater.inflate(R.layout.list_row_new, null);
		final ViewHolder holder = new ViewHolder();
		holder.title = (TextView)vi.findViewById(R.id.lblTitle); 
		holder.subtitle = (TextView)vi.findViewById(R.id.lblDateFormat); 
		holder.image = (ImageView)vi.findViewById(R.id.catimg);
		vi.setTag(holder);
		ViewHolder vh = (ViewHolder) vi.getTag();
		// Every map needs a "type" key; without it, equals is called on null and throws.
		if(listData.get(position).get("type").equals("Artical")){
			vh.subtitle.setVisibility(View.VISIBLE);
			vh.subtitle.setText(listData.get(position).get("subtitle"));
			vh.title.setText(listData.get(position).get("title"));
			imageLoader.DisplayImage(listData.get(position).get("img"), activity, vh.image);
		}else{
			vh.subtitle.setVisibility(View.GONE);
			vh.title.setText(listData.get(position).get("title"));
			imageLoader.DisplayImage(listData.get(position).get("img"), activity, vh.image);
		}
		return vi;
	}
}
