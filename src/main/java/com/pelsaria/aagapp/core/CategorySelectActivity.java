/*
 * Lets the user mark up to 11 categories as favorites with one checkbox per row. onCreate loads
 * the categories from the database into the static categoryList and builds the adapter over a copy
 * of that list. Each row's listener looks its category up in categoryList by position, writes the
 * new state to the database, updates the Category and recounts the selections in the title.
 * Leaving the screen with back hides the soft keyboard and calls ConstantData.removeTopListItems.
 * The key path also returns result code 1.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class CategorySelectActivity extends SuperActivity {

	public static String TAG = "CategorySelectActivity";
	
	ListView listview;
	ListAdapter adapter; 
	
	
	/**
	 * Static and shared with the checkbox listeners, which index into it by row position.
	 */
	public static ArrayList<Category> categoryList;
	private DataBaseHelper dbHelper ;
	String decodedTitle;
	int uncategorisedCount = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		setContentView(R.layout.categoryselectlayout);
		dbHelper = new DataBaseHelper(this);
		categoryList = dbHelper.selectAllCategory(1);
		// The title always shows the current number of selected categories, recounted after each
		// change.
		setTitle(Category.noOfCategoriesChecked(categoryList) + " Preferences Selected ");
		adapter = new ListAdapter(categoryList);
		listview = (ListView)findViewById(R.id.gridview);
		listview.setAdapter(adapter);
	}
	
	@Override
	public void onBackPressed() {
		this.getWindow().setSoftInputMode(
				   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
		super.onBackPressed();
	    ConstantData.removeTopListItems();
	    
	}
	@Override
	protected void onDestroy() {
		adapter = null;
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; any other key returns false so the system handles it.
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.getWindow().setSoftInputMode(
						  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				Intent in = new Intent();
				// Result code 1 with an empty intent tells the caller the screen was closed with
				// back; returning true stops the default back handling, so the list cleanup of
				// onBackPressed is done here.
				setResult(1, in);
				ConstantData.removeTopListItems();
				finish();
			break;	
			default:
				ret = false;
			break;
		}
	return ret;
	}
	private class ListAdapter extends BaseAdapter{
		   private ArrayList<Category> items = new ArrayList<Category>();
	    
		    public ListAdapter(ArrayList<Category> itemsTemp) {
		    	
		        // addAll copies references only, so the adapter shows the same Category objects
		        // the listeners update, and rebuilt rows reflect new favorite flags.
		        this.items .addAll(itemsTemp) ;
		    }
		    public int getCount() {
		        return items.size();
		    }
		    public Object getItem(int position) {
		        return items.get(position);
		    }
		    public long getItemId(int position) {
		        return position;
		    }
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	
		    	Category cat = items.get(position);
		        // A new row is inflated on every call, so every row gets a new checkbox and a new
		        // listener.
		        View myView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_list_row, null);
		        TextView categoryName = (TextView) myView.findViewById(R.id.categoryTextView);
		        categoryName.setText(cat.title);
		        
		        CheckBox checkbox = (CheckBox) myView.findViewById(R.id.selectCheckbox);
		        
		        // The initial state is set before the listener is attached, so restoring it does
		        // not write to the database.
		        if (cat.isFavoritesSelected()) {
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
		        
		        // The position is stored so the listener can find the category in categoryList,
		        // which has the same order as the adapter's copy.
		        MyOnCheckedChangeListener myCheckedListener = new MyOnCheckedChangeListener(
						cat.title, position);
				checkbox.setOnCheckedChangeListener(myCheckedListener);
		        
		        return myView;
		        
		    }
		    
	      }
	private class MyOnCheckedChangeListener implements
			OnCheckedChangeListener {
		private String titleChecked = "";
		private int categoryIndex ;
		public MyOnCheckedChangeListener(String titleCheckedTemp,int position) {
			titleChecked = titleCheckedTemp;
			categoryIndex = position;
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Category cat = categoryList.get(categoryIndex);
			// The count is taken before this change. If 10 are selected, checking one makes 11. If
			// 11 are selected, the next check is refused.
			int alreadyChecked = Category.noOfCategoriesChecked(categoryList);
				if (isChecked) {
					if (alreadyChecked >= 11) {
						new AlertDialog.Builder(CategorySelectActivity.this)
								.setTitle("Warning")
								.setMessage(
										"You are attempting to select more than 11 items, please unselect an item before adding more.")
								.setNeutralButton("Ok", null)
								.create().show();

						// Reverting the box calls this method again with isChecked false, which
						// stores false for a category that was never selected.
						buttonView.setChecked(false);
					} else {
						dbHelper.updateCategoryForFavorites(cat.getCategory_id(), true) ;
						cat.setFavoritesSelected(true);
					}
				} else {
					dbHelper.updateCategoryForFavorites(cat.getCategory_id(), false) ;
					cat.setFavoritesSelected(false);
				}
				// Writes the same object back at its index, since cat was already changed in
				// place.
				categoryList.set(categoryIndex, cat);

			    setTitle(Category.noOfCategoriesChecked(categoryList) + " Preferences Selected ");
			
		}
	}
	@Override
	public void onStart() {
		// The analytics session is opened at start and closed in onStop, covering the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	@Override
	public void refreshUI() {
		
	}

	
}
