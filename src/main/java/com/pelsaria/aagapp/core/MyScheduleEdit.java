/*
 * Builds an editable list of the user's schedule by joining the rows from dbHelper.getMSchedule
 * with those from dbHelper.getMySchedule, then shows each as a date-and-title row with a checkbox.
 * Unticking a box writes the removal to the database at once through one of two update calls, and
 * removedList remembers it so the row redraws unticked. Leaving by the save button or by back
 * hands control to openPreActivity, which reopens the top screen stored for the current tab in
 * ConstantData, or that tab's root screen. The tab methods switch tabs the same way, while
 * ConstantData.tab and its intent lists are global state shared with other screens.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MyScheduleEdit extends SuperActivity{
	
	public static String TAG = "MyScheduleEdit";
	private DataBaseHelper dbHelper;
	/**
	 * Static and shared: each checkbox listener looks up its item here by adapter position, so the
	 * list must keep the order the adapter copied at creation.
	 */
	public static ArrayList<Articles> articleList;
	// Items unticked on this screen, which are already removed from the schedule
	ArrayList<Articles> removedList = new ArrayList<Articles>();
	ListView listview;
	ListAdapter adapter;
	
	private Button save_exit;
	int uncategorisedCount = 0;
	String decodedTitle;
	String newDateStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		setContentView(R.layout.categoryselectlayout);
		
		dbHelper = new DataBaseHelper(this);
		
		// Step1: get All articles from MeetingSchdule
		articleList =dbHelper.getMSchedule();
		
		// Step2: get All articles from MeetingSchduleList and add to articles list
		ArrayList<Articles> mschedulelist = dbHelper.getMySchedule();
		
		// Appending puts every getMSchedule row first and every getMySchedule row after it, and
		// row positions follow that order.
		for(int i=0;i< mschedulelist.size();i++)
		{
			articleList.add(mschedulelist.get(i));			
		}
		
		save_exit = (Button) findViewById(R.id.save_exit);
		save_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				// Runs before openPreActivity, so any change it makes to ConstantData's intent
				// lists is already in place when openPreActivity picks the last entry.
				ConstantData.removeTopListItems();

	       		openPreActivity();
				finish();
				animateOut();
			}
		});
		
		// Set Heading For My Schedule edit
		setTitle(ConstantData.MY_SCHEDULE_EDIT_HEADING_STRING);
		
		// ListAdapter copies articleList into its own list, so later changes to articleList's
		// length do not reach the rows already shown.
		adapter = new ListAdapter(articleList);
		listview = (ListView) findViewById(R.id.gridview);

		listview.setAdapter(adapter);	
		
		Utils.setTabButtonBG(this);
	}
	
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,R.anim.activity_end_push_up_out);
	}

	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in,R.anim.activity_start_push_up_out);
	}
	
	@Override
	public void refreshUI() {
	}
	
   /**
    * super.onBackPressed is never called, so this activity closes only through the finish inside
    * openPreActivity.
    */
   @Override
	public void onBackPressed() {
		ConstantData.removeTopListItems();
		
		openPreActivity();
   		animateOut();
   		
	}	
 
	/**
	 * Reopens the screen for whichever tab is current: an empty intent list starts that tab's root
	 * screen with FLAG_ACTIVITY_CLEAR_TOP, otherwise the last stored intent is started again. Each
	 * of the five handled tabs then finishes this activity; a tab value outside those five starts
	 * nothing and leaves it open.
	 */
	void openPreActivity(){
		
		if (ConstantData.tab == ConstantData.tabType.home) {
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(getApplicationContext(),Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() -1));
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			if (ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(getApplicationContext(),Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.search;
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() -1));
			}
			finish();
		}else if (ConstantData.tab == ConstantData.tabType.meeting) {
        	// The meeting tab's root is CategoryList opened on parent_id 383 with meetingTab set,
        	// the same screen meetingTab opens when the category has no articles.
        	if (ConstantData.meetingIntentList.size() == 0) {
        		Intent i = new Intent(getApplicationContext(),CategoryList.class);
				i.putExtra("parent_id", (String.valueOf(383)));	
				i.putExtra("meetingTab", true);
				ConstantData.tab = ConstantData.tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
        	} else {
				ConstantData.tab = ConstantData.tabType.meeting;
        		startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() -1));
        	}
        	finish();
        } else if (ConstantData.tab == ConstantData.tabType.schedule) {
			// The schedule tab's root is MyScheduleListing with catid 52, matching scheduleTab.
			if (ConstantData.scheduleIntentList.size() == 0) {
				Intent i = new Intent(getApplicationContext(),MyScheduleListing.class);
				i.putExtra("catid", (String.valueOf(52)));
				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() -1));
			}
			
			finish();
			
		} else if (ConstantData.tab == ConstantData.tabType.more) {
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(getApplicationContext(),More.class);
				ConstantData.tab = ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.more;
				startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() -1));
			}
			
			finish();
		}
	    
	}
	
	
	@Override
	protected void onDestroy() {
		adapter = null;
		
		// The checkbox listeners write through dbHelper, so the database stays open until the
		// activity is destroyed.
		dbHelper.closeDB();
		super.onDestroy();
	}
	
	
	/**
	 * Handles the back key here: it stores result code 1 with an empty intent, runs onBackPressed
	 * and returns true so the system skips its own back handling; every other key returns false.
	 */
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)  { 
        boolean consumed = false; 
        switch(keyCode) {
        		case KeyEvent.KEYCODE_BACK:
                	Intent in = new Intent();
        			setResult(1,in);
        			onBackPressed();
                    consumed = true;
                    break;
        default:
                    break;
        }
        return consumed;
    }
   
	
	/**
	 * Unlike openPreActivity, tapping the tab you are already on starts a fresh Main even if the
	 * home list holds intents; with tab home and three stored intents, Main is started with
	 * FLAG_ACTIVITY_CLEAR_TOP and none of the three is reused.
	 */
	public void homeTab(View view)
	{
		if (ConstantData.homeIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.home) {
			Intent i = new Intent(getApplicationContext(),Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() -1));
		}

		finish();
		animateIn();
	}

	public void searchTab(View view)
	{
		if (ConstantData.searchIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.search) {
			Intent i = new Intent(getApplicationContext(),Search.class);
			ConstantData.tab = ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() -1));
		}
		
		finish();
		animateIn();
	}

	/**
	 * The article count under category 383 picks the screen: exactly 1 opens ArticleDetail for
	 * that article, more than 1 opens ArticleList, and 0 falls back to CategoryList or the last
	 * stored meeting intent. The tab is set to meeting first and lastTab keeps the old value, so
	 * it can be put back if the category lookup fails.
	 */
	public void meetingTab(View view)
	{
		
		ConstantData.tabType lastTab = ConstantData.tab;
		ConstantData.tab = ConstantData.tabType.meeting;
			
  String parenCategory_id = "383"; // for Meeting TAB
  int totalArticles = dbHelper.getArticleCount(Integer.parseInt(parenCategory_id));
			
			// The article id is looked up before the count is checked, but it is only used when
			// totalArticles is 1.
			String aid = ""+ dbHelper.getArticleId(Integer.parseInt(parenCategory_id));
			
			String widget = "";
			Category category_Meeting_tab;
			try{
				// Throws when category 383 has no row; the toast is shown and the user stays on
				// this screen and its tab.
				category_Meeting_tab = dbHelper.selectCategory(383).get(0);	// For Meeting Category		
				widget = category_Meeting_tab.getWidget();
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "No Category Assigned, Please contact Administrator", Toast.LENGTH_SHORT).show();
				ConstantData.tab = lastTab;
				return;
			}
			
			if (totalArticles == 1) {
			// open Article Detail Page
				Intent i = new Intent(getApplicationContext(), ArticleDetail.class);
				i.putExtra("article_id", aid);
				i.putExtra("catid", String.valueOf(parenCategory_id));	
	            i.putExtra("catwidget",widget);
			
				// The intent is recorded in ConstantData before the remaining extras and flags are
				// added and before it is started.
				ConstantData.addIntentList(i);
				
				i.putExtra("meetingTab", true);
				i.putExtra("showback",false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			
				// In the one-article and many-article branches this activity is not finished,
				// unlike the zero-article branch below.
				animateOut();
			} else if (totalArticles > 1) {
			// open Article List Page
				Intent i = new Intent(getApplicationContext(),ArticleList.class);
				i.putExtra("catid", parenCategory_id);
				i.putExtra("catwidget",widget);
				i.putExtra("showback",false);
				ConstantData.addIntentList(i);
				startActivity(i);
			
				animateOut();
			} else {

				// Comparing against lastTab, not ConstantData.tab, matters here because
				// ConstantData.tab was already set to meeting at the top of the method.
				if (ConstantData.meetingIntentList.size() == 0 || lastTab == ConstantData.tabType.meeting) {
					Intent i = new Intent(getApplicationContext(),CategoryList.class);
					i.putExtra("parent_id", (String.valueOf(383)));	
					i.putExtra("meetingTab", true);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() -1));
				}

				finish();
				animateIn();
			}
	}

	public void scheduleTab(View view)
	{
		if (ConstantData.scheduleIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.schedule) {
			Intent i = new Intent(getApplicationContext(),MyScheduleListing.class);
			i.putExtra("catid", (String.valueOf(52)));
			ConstantData.tab = ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() -1));
		}
		
		finish();
		animateIn();
	}

	public void moreTab(View view)
	{
		
		if (ConstantData.moreIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.more) {
			Intent i = new Intent(getApplicationContext(),More.class);
			ConstantData.tab = ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() -1));
		}
		
		finish();
		animateIn();
	}
	
	/**
	 * Each row gets its own listener, which holds that row's position in articleList; titleChecked
	 * keeps the row's date-and-title text.
	 */
	private class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private int categoryIndex;
		private String titleChecked="";
		
		public MyOnCheckedChangeListener(String titleCheckedTemp,int categoryIndexTemp){
			titleChecked = titleCheckedTemp;
			categoryIndex =categoryIndexTemp;
		}
		@Override
		public void   onCheckedChanged(CompoundButton buttonView,boolean isChecked){
		
			Articles art=articleList.get(categoryIndex);
			
			// Only unticking writes. Ticking a box again changes nothing in the database and
			// leaves the item in removedList, so a redraw shows it unticked.
			if(!isChecked){
				// An empty widget sends the item's sortorder and catid to updatemScheduleTable;
				// any other widget sends its article and category ids to updateMySchedule.
				if(art.widget.equalsIgnoreCase("")){	// Means that is Article
					System.out.println();
		            dbHelper.updatemScheduleTable(art.sortorder,art.catid);
				}
				else{// means that it is category's
					dbHelper.updateMySchedule(art.getArticle_id(),art.getCategory_id());
		            
				}
				removedList.add(art);
			  
			}
			
		
			// The same object is stored back at its own index, so the list is left as it was.
			articleList.set(categoryIndex, art);
			
		}
	}
	
	
	
	/**
	 * Feeds the rows from its own copy of the schedule list, and each row's id is simply its
	 * position.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<Articles> items = new ArrayList<Articles>();
		
		public ListAdapter(ArrayList<Articles> articleList) {
			items.addAll(articleList);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Articles art=items.get(position);
			
			LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so each row gets a
			// fresh checkbox and listener.
			View myView = vi.inflate(R.layout.category_list_row,null);
			TextView categoryName = (TextView) myView.findViewById(R.id.categoryTextView) ;
			
			String dateStr = art.startdate;
			
			System.out.println(dateStr);

			// The all-zero start date shows no date line. Any other value is parsed as yyyy-MM-dd
			// HH:mm:ss and printed as weekday, month, day, year and 12-hour time with AM/PM, then
			// a newline so the title sits on a second line.
			if(dateStr.equalsIgnoreCase("0000:00:00 00:00:00")){
				// newDateStr is a field shared by all rows; each call sets it before building
				// dateAndTitle, so no row reuses another row's date.
				newDateStr="";
			}else{
			
			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date dateObj = null;
			try {
				dateObj = curFormater.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat postFormater = new SimpleDateFormat("EEE, MMM d, yyyy hh:mm aa"); 

			newDateStr = postFormater.format(dateObj)+"\n" ;
			}
			
			String dateAndTitle = newDateStr+art.title;
			
			categoryName.setText(dateAndTitle);
			
			CheckBox checkbox =(CheckBox)myView.findViewById(R.id.selectCheckbox);
						
				// The checkbox is set before its listener is attached, so this initial state
				// does not fire a database write.
				checkbox.setChecked(!removedList.contains(art));
				 
				MyOnCheckedChangeListener myCheckedListener= new MyOnCheckedChangeListener(dateAndTitle,position);
				
				checkbox.setOnCheckedChangeListener(myCheckedListener);
			
			return myView;
			
		}
	}

	@Override
	public void onStart() {
		// The Flurry session opens in onStart and closes in onStop, so it covers the time the
		// screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

}
