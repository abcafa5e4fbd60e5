/*
 * Shows the user's own schedule and the meeting schedule in one list, marking each meeting entry
 * that overlaps one of the user's entries, and lets the list be filtered by keyword. onCreate
 * loads rows from DataBaseHelper through getHighLightedConflictingSchedules into the static
 * articleList. ArticleAdapter renders that list, and a row click opens a login, article detail or
 * component detail screen. Back presses and the tab methods use ConstantData's current tab and
 * per-tab intent lists as a shared back stack, reading and updating them before starting an intent
 * and finishing this activity. A DownloadManager callback chain fetches articles, then component
 * data, stores both on a worker thread and then opens ArticleList.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements DownloadManagerCallback so dm, created in onCreate with this activity, can report
 * responses to dm_callback and failures to dm_error_callback; the OnClickListener method onClick
 * is empty, so click handling lives in the anonymous listeners below.
 */
@SuppressLint({ "ResourceAsColor", "SimpleDateFormat" })
public class MyScheduleListing extends SuperActivity implements OnClickListener,DownloadManagerCallback {
	// Compared against Intent.toString() in homeTab to recognise an intent that targets this
	// activity; it must equal the class's fully qualified name for that check to find anything.
	private static String CLASS_FULL_PACKAGE_NAME = "com.pelsaria.aagapp.core.MyScheduleListing";
	private static String CLASS_NAME = "MyScheduleListing.java"; 
	// Renders Articles rows from items, the same list given to the ArrayAdapter superclass;
	// because onCreate and doSearch pass it the static articleList, clearing or refilling that
	// list changes what this adapter shows.
	@SuppressLint("ResourceAsColor")
	private class ArticleAdapter extends ArrayAdapter<Articles> {
		private ArrayList<Articles> items;
		/**
		 * Context used as the source of every Intent built in the row click listener.
		 */
		private Context ctx;

		public ArticleAdapter(Context context, int textViewResourceId,
				ArrayList<Articles> items) {
			super(context, textViewResourceId, items);
			this.ctx = context;
			this.items = items;
		}
		/**
		 * Reports the size of items directly, so the row count follows any change to that list; an
		 * empty list shows no rows.
		 */
		@Override
		public int getCount() {
			return items.size();
		}
		
		/**
		 * Reuses convertView when the ListView supplies one, so the background, both labels and
		 * the click listener are set on every call; a recycled row would otherwise keep the
		 * previous item's values.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Inflate a new view if necessary.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row_new, null);
			}
			// Set value for the row.
			final Articles item = items.get(position);
			
			if (item != null) {
				// Conflicting schedules are highlighted in yellow
				if(item.getMatched()){
					System.out.println("@----bg "+items.get(position).matched);
					v.setBackgroundColor(Color.YELLOW);
				}else{
					// Resetting to white matters because a recycled row may still be yellow or
					// still carry the tint a click gave it.
					v.setBackgroundColor(Color.WHITE);
				}
				final TextView lblDateFormat = (TextView) v.findViewById(R.id.lblDateFormat);
				String formatedDate = item.datetimeformat;
				// Collapse a "start - end" range when the end is already part of the start
				if(formatedDate.contains("-")){
					// Example: "Mon 10:00-10:00" splits into "Mon 10:00" and "10:00"; the first
					// piece contains the second, so the label shows "Mon 10:00". A string with
					// several dashes is judged only on its first two pieces.
					String splitDateFormat[] = formatedDate.split("-");
					if(splitDateFormat[0].trim().contains(splitDateFormat[1])){
					formatedDate = splitDateFormat[0].trim();
					}
					
				}
				if(formatedDate.contains("-")){
					String splitFdateFormat[] = formatedDate.split("-");
				}
				
				if(lblDateFormat != null){
					lblDateFormat.setText(formatedDate);
				}
					
				final TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
				System.out.println(item.article_id + "---"+item.catid + "---"+item.title +"----"+item.startdate);
				
				if(lblTitle != null){
					lblTitle.setText(item.title);
				}
					
					// A new listener is attached on each bind so a recycled row opens the article
					// it now shows. Its field initialisers run here in getView: catid must parse
					// as an integer or Integer.parseInt throws NumberFormatException while the row
					// is drawn, and the category lookup runs once per bind, not once per click.
					v.setOnClickListener(new OnClickListener() {
						final String article_id = item.article_id;
						final String catid = item.catid;
						ArrayList<Category> categoryList = dbHelper.selectCategory(Integer.parseInt(catid));						
						String widget = "mschedule";
						@Override
						public void onClick(View v) {
							// Widget resolution: start from "mschedule", use the item's own widget
							// when it is non-empty, and when the item has a widget and a category
							// row exists for catid, that category's widget replaces it.
							if(item.widget !=null && !item.widget.equalsIgnoreCase("")){
								widget = item.widget;
							}
							
							if(categoryList.size() >0 && item.widget !=null && !item.widget.equalsIgnoreCase("")) {
								Category catitem = categoryList.get(0);
								widget = catitem.widget;
							}
							// The hit is recorded and the row tinted with R.color.back before
							// navigating; which screen opens then depends on whether the article
							// has component fields in the database.
							dbHelper.insertHitCounts(0, Integer.parseInt(article_id));
							v.setBackgroundColor(getResources().getColor(R.color.back));
							int totalFields = dbHelper.getComponentFieldCount(Integer.parseInt(article_id), Integer.parseInt(catid));
							if(totalFields == 0){
								// Widget "3" requires an authenticated user
								boolean isAuthWidget = false;
								  // widget can hold several comma-separated ids; for "1,3" the
								  // parts are "1" and "3", so isAuthWidget becomes true, while
								  // "13" stays a single part and does not match.
								  String[] widgetParts = widget.split(",");
								  
								  for (int yy =0;yy<widgetParts.length;yy++){
								   if (widgetParts[yy].compareTo("3")==0){
								    isAuthWidget = true;
								   }
								  }
								  if(isAuthWidget){
								  // With an expired token the user goes to Login, carrying both
								  // ids, the resolved widget and articleDetail=true; otherwise the
								  // detail opens directly. As elsewhere in this class, the intent
								  // is registered with ConstantData.addIntentList before
								  // startActivity.
								  if(dbHelper.isTokenExpired()){
										Intent i = new Intent(ctx, Login.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("catwidget",widget);
										i.putExtra("articleDetail", true);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
								  }else{
									  System.out.println("opening article list 1 "+ConstantData.tab);
										Intent i = new Intent(ctx, ArticleDetail.class);
									      i.putExtra("article_id", article_id);
									      i.putExtra("catid", catid);
									      i.putExtra("catwidget",widget);  
									      ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
								  }
								  }else{
									  System.out.println("opening article list 2 "+ConstantData.tab);
									  System.out.println(article_id+" : "+catid+" : "+widget);
										Intent i = new Intent(ctx, ArticleDetail.class);
									      i.putExtra("article_id", article_id);
									      i.putExtra("catid", catid);
									      i.putExtra("catwidget", widget);   
									      ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
								  }
								   	
							}else{
								// Articles that have component fields open ComponentDetail
								// instead, with only the two ids and no widget.
								Intent i = new Intent(ctx, ComponentDetail.class);
							      i.putExtra("article_id", article_id);
							      i.putExtra("catid", catid); 
							      ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
							}
						}
					});
			}
			return v;
		}
	}
	
	// ConstantData.removeTopListItems() runs before openPreActivity, so the latter reads the
	// current tab's intent list after that removal; the exit animation follows once the next
	// screen has been started and this one finished.
	@Override
	public void onBackPressed() {
		System.out.println("@---onbackpressed");
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}
	
	
// Picks the screen to return to from ConstantData.tab: when that tab's intent list has entries,
// the last one is restarted and the tab set again to the same value, and each of the five branches
// then finishes this activity. With an empty list the search and more branches open their root
// screens, while in the home, meeting and schedule branches the inner tab comparison is false, so
// homeTab(null) runs. A tab value outside the five does nothing and leaves this activity open.
void openPreActivity(){
		
		if(ConstantData.tab == ConstantData.tabType.home){
			System.out.println("@tab home "+ConstantData.homeIntentList.size());
			if(ConstantData.homeIntentList.size()==0){
				System.out.println("@tab meeting if1 ");
				if(ConstantData.tab != ConstantData.tabType.home) {
					System.out.println("@tab meeting if2 ");
					Intent i = new Intent(MyScheduleListing.this,CategoryList.class);
					i.putExtra("parent_id", String.valueOf(383));
					i.putExtra("meetingTab", true);
					ConstantData.tab = ConstantData.tabType.meeting;
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else
					homeTab(null);
			}else{
					if(ConstantData.homeIntentList.size() >0) {
						ConstantData.tab = ConstantData.tabType.home;
						// SINGLE_TOP with CLEAR_TOP brings back an existing instance of the target
						// in the task and delivers the intent to it, instead of finishing and
						// recreating it as CLEAR_TOP alone would.
						Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
			}
			finish();
			
		}else if(ConstantData.tab == ConstantData.tabType.search){
			System.out.println("@tab search");
			if(ConstantData.searchIntentList.size() ==0){
				Intent i = new Intent(MyScheduleListing.this,Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				if(ConstantData.searchIntentList.size() >0) {
					ConstantData.tab = ConstantData.tabType.search;
					Intent intent = ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			finish();
			
		}else if(ConstantData.tab == ConstantData.tabType.meeting){
			System.out.println("@tab meeting");
			if(ConstantData.meetingIntentList.size() ==0){
				System.out.println("@tab meeting if1 ");
				if(ConstantData.tab != ConstantData.tabType.meeting) {
					System.out.println("@tab meeting if2 ");
					Intent i = new Intent(MyScheduleListing.this,CategoryList.class);
					i.putExtra("parent_id", String.valueOf(383));
					i.putExtra("meetingTab", true);
					ConstantData.tab = ConstantData.tabType.meeting;
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else
					homeTab(null);
			}else {
				if(ConstantData.meetingIntentList.size() >0) {
					System.out.println("@tab meeting else ");
					ConstantData.tab = ConstantData.tabType.meeting;
					Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			finish();
			
		}else if(ConstantData.tab == ConstantData.tabType.schedule){
			System.out.println("@tab schedule");
			if(ConstantData.scheduleIntentList.size() ==0){
				System.out.println("@tab meeting if1 ");
				if(ConstantData.tab != ConstantData.tabType.schedule) {
					System.out.println("@tab meeting if2 ");
					Intent i = new Intent(MyScheduleListing.this,CategoryList.class);
					i.putExtra("parent_id", String.valueOf(52));
					i.putExtra("meetingTab", true);
					ConstantData.tab = ConstantData.tabType.meeting;
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else
					homeTab(null);
			}else {
				if(ConstantData.scheduleIntentList.size() >0) {
					ConstantData.tab = ConstantData.tabType.schedule;
					Intent intent = ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			finish();
			
		}else if(ConstantData.tab == ConstantData.tabType.more){
			System.out.println("@tab more");
			if(ConstantData.moreIntentList.size() ==0){
				Intent i = new Intent(MyScheduleListing.this,More.class);
				ConstantData.tab = ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else{
				if(ConstantData.moreIntentList.size() >0) {
					ConstantData.tab = ConstantData.tabType.more;
					Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
			finish();
		}
	
	}

	
	// Category id parsed from the required string extra "catid"; it is only passed on to
	// ArticleList by dm_callback and callback_dbUpdated.
	private int catid;
	// Written as the "selectedTab" extra by addSearchData; onCreate reads that extra back but runs
	// the same search for every value.
	int search = 1;
	// Created during construction on the main thread, so runnables posted from the storeData
	// worker run on the UI thread.
	private Handler handler = new Handler();
	private DownloadManager dm;
	private DataBaseHelper dbHelper;
	private ArticleAdapter adapter;
	private TextView cancel;
	// Set by the getArticleList step of dm_callback and written to the database by storeData
	// together with componentFields, so it must be filled before the getComponentData response
	// arrives.
	private ArrayList<Articles> articles;
	private ArrayList<ComponentFields> componentFields;
	private EditText searchbox;
	private InputMethodManager imm;
	// Progress dialog whose message dm_callback updates and which is dismissed on an error
	// response, on a service failure or after the data is stored.
	private ProgressDialog pd;
	private LinearLayout LinearLayoutSearch, LinearLayoutSearch_category;
	
	LinearLayout layout;
	ListView listView;
	String newDateStr;
	
	// Defaults to true when the intent has no "showback" extra and is forced false on the schedule
	// tab; when false, setNavigation hides the back link and the search bar.
	boolean showBack;
	
	// Order matters: the layout must be set before findViewById, dbHelper must exist before
	// getHighLightedConflictingSchedules, and showBack must be final before setNavigation reads
	// it. The intent must carry extras with a numeric "catid" string, otherwise getExtras
	// returning null or Integer.parseInt throws and the screen fails to start.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		L.e(CLASS_NAME, "onCreateStarts");
		
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		// Each creation of this screen starts the schedule tab with a fresh, empty intent list.
		ConstantData.scheduleIntentList = null;
		ConstantData.scheduleIntentList = new ArrayList<Intent>();
		
		
		Bundle bundle = this.getIntent().getExtras();
		catid = Integer.parseInt(bundle.getString("catid"));
		try{
			if(bundle.containsKey("showback"))
			showBack = bundle.getBoolean("showback");
			else
				showBack = true;
		}catch(Exception e){
		}
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
        
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if(getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        	setContentView(R.layout.list);
        	layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
        	findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.VISIBLE);
        }
        else
        {
        	setContentView(R.layout.list);
	        layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
	        findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.VISIBLE);
        }
        
        
        listView = (ListView) findViewById(R.id.list);  	        
        searchbox = (EditText) findViewById(R.id.searchkeyword);
        LinearLayoutSearch_category = (LinearLayout) findViewById(R.id.LinearLayoutSearch_category);
        LinearLayoutSearch_category.setVisibility(View.GONE);
        cancel = (TextView) findViewById(R.id.cancel);
        LinearLayoutSearch = (LinearLayout) findViewById(R.id.LinearLayoutSearch);
        // Cancel resets the search: it empties the box, stores an empty keyword on the tab's top
        // intent, hides the keyboard and rebuilds the full conflict-marked list.
        // articleList.clear() empties the list the current adapter holds before
        // getHighLightedConflictingSchedules assigns a new one, on which a fresh adapter is then
        // built.
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.setVisibility(View.VISIBLE);
			    findViewById(R.id.no_result).setVisibility(View.GONE);
				listView.setAdapter(adapter);
				searchbox.setText("");	
				layout.setVisibility(View.GONE);
				addSearchData("");
				// getCurrentFocus() can return null when nothing has focus; the catch keeps that
				// from ending the click.
				try{
					InputMethodManager inputMethodManager = (InputMethodManager) MyScheduleListing.this.getSystemService(MyScheduleListing.this.INPUT_METHOD_SERVICE);
			        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
				}catch(Exception e){}
			   
				articleList.clear();
				articleList=getHighLightedConflictingSchedules();
				adapter = new ArticleAdapter(MyScheduleListing.this, R.layout.list_row_new, articleList);
				listView.setAdapter(adapter);
			}
		});
        

		dbHelper = new DataBaseHelper(this);
		dm = new DownloadManager(this); 
		articleList = getHighLightedConflictingSchedules();
		
		// When neither schedule has rows the adapter is never created, so onResume sets a null
		// adapter and the list stays empty; instead a message is added to llBannerT and the search
		// bar is hidden.
		if(articleList.size()>0){
			adapter = new ArticleAdapter(this, R.layout.list_row_new, articleList);
			
		}else{
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.llBannerT);
		    
		    layout.setPadding(10, 10, 10, 10);
		    
		    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		    layoutParams.setMargins(10, 10, 10, 10);
		            
		    TextView rowTextView = new TextView(this); 
		    
		    rowTextView.setText(ConstantData.SCHEDULE_EMPTY_MSG);
		    rowTextView.setTextColor(getResources().getColor(R.color.black));
		    rowTextView.setTextSize(15);
		    
		    layout.addView(rowTextView,layoutParams);
		    
		    findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.GONE);
		}
		
		// On the schedule tab showBack is forced false whatever the extra said, so setNavigation
		// hides the back link and the search bar.
		if(ConstantData.tab == ConstantData.tabType.schedule){
			showBack = false;
		}
		setNavigation(this);
		Utils.setTabButtonBG(this);
		
		
		// If the intent carries a search keyword, repeat the search and show its results
		try{
			String searchKeyword = bundle.getString("search");
			if(searchKeyword != null && !searchKeyword.equalsIgnoreCase("")){
				searchbox.setText(searchKeyword);
				// If "search" is present without a numeric "selectedTab", parseInt throws and the
				// catch swallows it, leaving the keyword in the box with no search run; otherwise
				// both branches call doSearch the same way.
				int selectedTab = Integer.parseInt(bundle.getString("selectedTab"));
				if(selectedTab == 0){
					doSearch(null);
				}else{
					doSearch(null);
				}
			}
			System.out.println("have search key "+searchKeyword);
		}catch(Exception e){System.out.println("Exception in getting search key");}
			
		
	}
	
	
	// Returns my schedule plus the meeting schedule, each meeting entry flagged when it overlaps one of mine
	public static ArrayList<Articles> articleList;
	 // articleList is rebound to one getMySchedule() result, which is also the return value, while
	 // a second, separate call supplies the entries to compare against. Only meeting entries get
	 // setMatched; the user's own entries keep the flag they were loaded with and come first,
	 // followed by every meeting entry in the order getMSchedule returned them.
	 ArrayList<Articles> getHighLightedConflictingSchedules(){
		articleList = dbHelper.getMySchedule();
		 ArrayList<Articles> myschedulelist = dbHelper.getMySchedule();
		 ArrayList<Articles> mschedulelist = dbHelper.getMSchedule();
		 // Start and end strings must follow yyyy-MM-dd HH:mm:ss; a string that fails to parse
		 // leaves its Date null after the stack trace is printed.
		 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
		 for(int i=0;i<mschedulelist.size();i++){
		 boolean match=false;
		 
		 String startSchedule = mschedulelist.get(i).startdate;
		 String endSchedule = mschedulelist.get(i).enddate;
		 Date startdate = null;
		 Date enddate = null;
		 try {
			 startdate = dateFormat.parse(startSchedule);
			 enddate = dateFormat.parse(endSchedule);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 for(int j=0;j<myschedulelist.size();j++){
			 String startMSchedule = myschedulelist.get(j).startdate;
			 String endMSchedule = myschedulelist.get(j).enddate;
			 
			 Date startdateMSchedule = null;
			 Date enddateMSchedule = null;
			 try {
				 startdateMSchedule = dateFormat.parse(startMSchedule);
				 enddateMSchedule = dateFormat.parse(endMSchedule);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			 try{ 
					// An overlap needs the user's start or end to fall strictly between the
					// meeting's start and end. Example: meeting 10:00-11:00 and own entry
					// 10:30-12:00 match because 10:30 is after 10:00 and before 11:00; 09:00-10:00
					// does not, since 10:00 is not after 10:00. A null Date makes after/before
					// throw, the catch ignores it and that pair counts as no overlap; the first
					// match stops the inner loop.
					if((startdateMSchedule.after(startdate) && startdateMSchedule.before(enddate)) || (enddateMSchedule.after(startdate) && enddateMSchedule.before(enddate))){	
						match=true;
						break;
					
					}
				}catch(Exception exe){}
			 }
		 if(match){
			 Articles article=mschedulelist.get(i);
			 	article.setMatched(true);
			 	articleList.add(article);
			 	System.out.println("@----matched : "+articleList.size());
		 }else{
			 Articles article=mschedulelist.get(i);
			 article.setMatched(false);
			 	articleList.add(article);
		 }
		 }
		return articleList;
	}	
   	// Replaces the list with keyword results: articleList.clear() first empties the list the
   	// current adapter still holds, then the user's matching entries are loaded and the meeting
   	// matches appended. No overlap check runs here, so rows keep the matched flag they were loaded
   	// with. The view argument is unused, which lets onCreate pass null.
   	public void doSearch(View view){
		TextView rowTextView = new TextView(this);
		System.out.println("do search");
		articleList.clear();
		String keyword = searchbox.getText().toString();
		articleList = dbHelper.getMyScheduleByKeword(searchbox.getText().toString());
		ArrayList<Articles> mschedulelist = dbHelper.getMScheduleByKeyword(searchbox.getText().toString());
		for(int i=0;i<mschedulelist.size();i++){
			articleList.add(mschedulelist.get(i));
		}
		
		// Both branches store the keyword as it is, so an empty box stores an empty keyword on the
		// tab's top intent.
		if(keyword.equalsIgnoreCase("")){
			addSearchData("");
		}else{
			addSearchData(keyword);
		}
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
		
		if(articleList.size()>0){
			findViewById(R.id.no_result).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			  	   LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		            
			    	// Example: two schedule matches and one meeting match show "3 results found"
			    	// above the list.
			    	rowTextView.setText(articleList.size()+" results found");
			    	rowTextView.setTextColor(getResources().getColor(R.color.black));
			    	rowTextView.setTextSize(15);
			        
			        layout.removeAllViews();
			        layout.addView(rowTextView,layoutParams);
			        
					adapter = new ArticleAdapter(this, R.layout.list_row_new, articleList);
					listView.setAdapter(adapter);
		}
		else{
			 findViewById(R.id.no_result).setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			layout.removeAllViews();
		    
			rowTextView.setText(ConstantData.SEARCH_NO_MATCH_FOUND);
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
		    findViewById(R.id.no_result).setVisibility(View.VISIBLE);
		    layout.addView(rowTextView,layoutParams);
		}
		// onResume is called directly so the adapter just built is set on the list again, then the
		// keyboard is hidden.
		onResume();
		imm.hideSoftInputFromWindow(searchbox.getWindowToken(), 0);
	}
   	
   	
   	// Stores the keyword on the top intent of the current tab so the search can be restored
   	public void addSearchData(String keyword){
		
		// The keyword and the search field go onto the last intent of the current tab's list, and
		// a null or empty list stores nothing; when that intent is started again, onCreate finds
		// "search" and "selectedTab" and repeats the search.
		if(ConstantData.tab == ConstantData.tabType.home){
			if(ConstantData.homeIntentList != null && ConstantData.homeIntentList.size()>0){
				Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		}else if(ConstantData.tab == ConstantData.tabType.search){
			if(ConstantData.searchIntentList != null && ConstantData.searchIntentList.size()>0){
				Intent intent = ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		}else if(ConstantData.tab == ConstantData.tabType.meeting){
			if(ConstantData.meetingIntentList != null && ConstantData.meetingIntentList.size()>0){
				Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		}else if(ConstantData.tab == ConstantData.tabType.schedule){
			if(ConstantData.scheduleIntentList != null && ConstantData.scheduleIntentList.size()>0){
				Intent intent = ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		}else if(ConstantData.tab == ConstantData.tabType.more){
			if(ConstantData.moreIntentList != null && ConstantData.moreIntentList.size()>0){
				Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1);
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));
			}
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		
			// Rebinds adapter on every resume; it is still null when the schedule was empty at
			// creation and no search has run.
			listView.setAdapter(adapter);
	}

	// Needs setContentView done and showBack settled, since it looks up the heading, back link and
	// button bar. Each call adds another bottom button, and onCreate calls it once.
	private void setNavigation(Context context){
		
		TextView tvHeading = (TextView)findViewById(R.id.heading);
		tvHeading.setText("My Schedule");
		
		LinearLayout backlink = (LinearLayout)findViewById(R.id.backlink);
		if(!showBack){
			backlink.setVisibility(View.INVISIBLE);
			findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.GONE);
		}
		backlink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The keyboard is hidden both through the window's soft input mode and through the
				// input method manager before the back logic runs; a null current focus is caught.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				try{
					InputMethodManager inputMethodManager = (InputMethodManager) MyScheduleListing.this.getSystemService(MyScheduleListing.this.INPUT_METHOD_SERVICE);
			            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					        		.getWindowToken(), 0); 
				}catch(Exception e){
					
				}
				onBackPressed();
			}
		});
		
		Log.e("scheduleListig", "In setnavigation");
			LinearLayout llButton = (LinearLayout) findViewById(R.id.LinearLayout02);
			Button btn = new Button(this);
			btn.setText(ConstantData.MY_SCHEDULE_LISTING_BOTTOM_BUTTON_TITLE);
			btn.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MyScheduleListing.this, MyScheduleEdit.class);
					ConstantData.addIntentList(i);
					// Request code 20 ties this launch to onActivityResult, which reloads this
					// screen when the editor returns.
					startActivityForResult(i,20);
					animateIn();
					
				}
			});
			llButton.addView(btn);
	}
	
	@Override
	protected void onActivityResult(int requestcode, int responsecode, Intent intent){
		super.onActivityResult(requestcode, responsecode, intent);
		// Returning from the schedule editor reloads this screen
		if(requestcode == 20){
			// The result code is not checked, so any return from the editor restarts this activity
			// with its original intent, rereading both schedules in onCreate; the intent is
			// registered with ConstantData before it is started.
			ConstantData.addIntentList(getIntent());
			startActivity(getIntent());
			finish();
			animateOut();
		}
		
	}
	
	@Override
	public void onClick(View arg0) {

	}
	
	@Override
	protected void onDestroy(){
		dbHelper.closeDB();
		super.onDestroy();
	}
	
	// Runs the two-step download chain: a getArticleList response is parsed into articles and
	// triggers dm.getComponentData with parameters built from them, and a getComponentData
	// response is parsed into componentFields and handed to storeData. A response containing
	// "<error>" dismisses the dialog, shows the parsed message and stops. If that check itself
	// throws, ArticleList is started and this activity finished, and execution then continues into
	// the service dispatch below.
	@Override
	public void dm_callback(String response, String serviceName) {
		
		try {
			if (response.contains("<error>")) {
				pd.dismiss();

				String errorMsg = XmlHelper.getErrorMessage(response);
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();

				return;
			}
			
		} catch (Exception e) {
			Intent i = new Intent(this, ArticleList.class);
			i.putExtra("catid", catid);
			ConstantData.addIntentList(i);
			
			
			startActivity(i);
			finish();
			animateOut();	
		}
		
		if (serviceName.equals("getArticleList")) {
			articles = XmlHelper.getArticleList(response, null);
			
			/*
			 * get the parameter string for the next service
			 */
			String paramStr = dbHelper.createComponentDataWSParamString(articles);
			
			pd.setMessage("Getting Updated Articles...");
			dm.getComponentData(paramStr);
			
		} else if (serviceName.equals("getComponentData")) {
			componentFields = XmlHelper.getComponentData(response, null);

			pd.setMessage(ConstantData.updatingSystem);
			storeData();

		}
		
	}
	
	
	// Database writes run on a new thread: the articles statement is compiled before the articles
	// insert (twelve columns, twelve placeholders), then the fielddetail statement before the
	// field insert (seven each). The completion is posted to handler so the dialog and the next
	// activity are handled on the UI thread.
	private void storeData(){
		
		new Thread(){
			
			@Override
			public void run(){
				dbHelper.compileStatement("insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateArt(articles, null);
				
				dbHelper.compileStatement("insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions,ordering ) values (?, ?, ?, ?, ?, ?,?)");
				dbHelper.insertUpdateCom(componentFields, null);
				
				handler.post(new Runnable(){
					@Override
					public void run(){
						callback_dbUpdated();
					}
				});
			}
		}.start();
		
	}
	
	// Last step of the chain: dismisses the dialog, opens ArticleList for catid and closes this
	// screen.
	private void callback_dbUpdated(){
		pd.dismiss();
		Intent i = new Intent(this, ArticleList.class);
		i.putExtra("catid", catid);
		ConstantData.addIntentList(i);
		startActivity(i);
		finish();
		animateOut();
	}


	@Override
	public void dm_error_callback(Exception e,String serviceName) {
		pd.dismiss();
		Toast.makeText(this, "Error in service: "+ serviceName +
				" Details: " + e.getMessage(), 
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void refreshUI() {
		
	}
	
	// Sets the tab to home before choosing a target, so openPreActivity's fallback also leaves the
	// tab on home. With no home history it opens Main with CLEAR_TOP, and in every case this
	// activity finishes with the exit animation.
	public void homeTab(View view){
			L.e(CLASS_NAME, "Home tab Clicked ConstantData.homeIntentList.size() "+ConstantData.homeIntentList.size());
			ConstantData.tab = ConstantData.tabType.home;
			if(ConstantData.homeIntentList.size()==0){
				L.e(CLASS_NAME, "ConstantData.homeIntentList.size() == 0");
				Intent i = new Intent(MyScheduleListing.this,Main.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else{
				L.e(CLASS_NAME, "ConstantData.homeIntentList.size() == 0 else part");
				// Intent.toString includes the target component, so this finds an intent for this
				// class on top of the home history. It is dropped so the home tab does not reopen
				// this screen; when it was the only entry, the home root opens.
				if(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1).toString().contains(CLASS_FULL_PACKAGE_NAME)){
					ConstantData.homeIntentList.remove(ConstantData.homeIntentList.size()-1);
				}
				if(ConstantData.homeIntentList.size()==0){
					Intent i = new Intent(MyScheduleListing.this,Main.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}else{
					// The stored intent is started as it is, without adding flags.
					startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
				}
			}
		
		finish();
		animateOut();
	}
	// With no search history a new Search screen opens without a back link; otherwise the last
	// search intent is restarted. The tab is set before either start.
	public void searchTab(View view){
		L.e(CLASS_NAME, "searchTab Clicked");
		ConstantData.tab = ConstantData.tabType.search;
		if(ConstantData.searchIntentList.size()==0){
			
			Intent i = new Intent(MyScheduleListing.this,Search.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else{
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		}
		
		finish();
		animateIn();
	}
	
	// lastTab lets the tab be restored when the category lookup fails. The article count for the
	// category then picks the target: exactly one article opens ArticleDetail, more than one opens
	// ArticleList, and zero opens the category list or the last meeting intent. Only that last
	// branch finishes this activity.
	public void meetingTab(View view){
		ConstantData.tabType lastTab = ConstantData.tab;
		ConstantData.tab = ConstantData.tabType.meeting;
			int totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));
			String articleId = dbHelper.getArticleId(Integer.parseInt("383"))+"";
			String widget = "";
			
			// Without a category row, get(0) throws and the user sees a toast. The tab then goes
			// back to the one this screen was on.
			try{
				ArrayList<Category> categoryList= dbHelper.selectCategory(383);
				Category categoryItem = categoryList.get(0);
				widget = categoryItem.getWidget();
			}catch(Exception exe){
				Toast.makeText(getApplicationContext(), "No Category Assigned, Please contact Administrator", Toast.LENGTH_SHORT).show();
				ConstantData.tab = lastTab;
				return;
			}
			
			if(totalArticles == 1){/*if the category holds one article go to its detail, if more go to the article list*/
				Intent i;		
				i = new Intent(this, ArticleDetail.class);
			      i.putExtra("article_id", articleId);
			      i.putExtra("catid", String.valueOf("383"));
			      i.putExtra("catwidget", widget);            
			      ConstantData.addIntentList(i);
				i.putExtra("meetingTab", true);
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				animateOut();
			}
			else if(totalArticles>1) {
				Intent i = new Intent(this,ArticleList.class);
				i.putExtra("catid", "383");
				i.putExtra("catwidget", widget);
				i.putExtra("showback", false);
				ConstantData.addIntentList(i);
				startActivity(i);
				animateOut();
			} else {/*open category list*/
				L.e(CLASS_NAME, "search Tab clicked");
				if(ConstantData.meetingIntentList.size()==0){
					
					Intent i = new Intent(MyScheduleListing.this,CategoryList.class);
					i.putExtra("parent_id", String.valueOf(383));
					i.putExtra("meetingTab", true);
					i.putExtra("showback", false);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else{
					startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
				}
				
				finish();
				animateIn();
			}
	}
	public void scheduleTab(View view){
		L.e(CLASS_NAME, "scheduleTab clicked");
		// Already at the root of the schedule tab: nothing to do
		if(ConstantData.tab == ConstantData.tabType.schedule && ConstantData.scheduleIntentList.size()==0){
		
		}else{
			// Coming from another tab with schedule history reopens the last schedule intent;
			// otherwise, including a tap on the schedule tab while its history has entries, a
			// fresh instance of this screen opens with no back link and CLEAR_TOP.
			if((ConstantData.scheduleIntentList.size()!=0)&&(ConstantData.tab != ConstantData.tabType.schedule)){
				ConstantData.tab = ConstantData.tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
				
			}else{
				Intent i = new Intent(MyScheduleListing.this,MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				i.putExtra("showback", false);
				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			finish();
			animateIn();
			
		}
		
	}
	// Same pattern as searchTab for the more tab: a new More screen without a back link when its
	// history is empty, otherwise the last more intent.
	public void moreTab(View view){
		L.e(CLASS_NAME, "moreTab clicked");
		ConstantData.tab = ConstantData.tabType.more;
		if(ConstantData.moreIntentList.size()==0){
			Intent i = new Intent(MyScheduleListing.this,More.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		else{
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		}
		finish();
		animateIn();
		
	}
	
// overridePendingTransition takes effect only right after startActivity or finish, so callers
// invoke it immediately after those calls.
private void animateIn() {
		
		overridePendingTransition(R.anim.activity_start_push_up_in,
                R.anim.activity_start_push_up_out);
	}
	
	// The reverse transition, used when this screen closes or goes back.
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
                R.anim.activity_end_push_up_out);
	}
	
	
	// A Flurry analytics session starts in every onStart and ends in onStop, keeping the two calls
	// paired over the visible lifetime.
	@Override
	public void onStart()
	{
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	        super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

}
