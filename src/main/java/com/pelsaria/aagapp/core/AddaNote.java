/*
 * Screen for writing a note with a title and text and saving it to the local database through
 * DataBaseHelper. Done requires a title, then updates the note if one with that title already
 * exists or inserts a new one, stamped with the current time. The tab methods and the back key
 * move between the app's five tabs using ConstantData's static current tab and its per-tab intent
 * lists. Each one either starts a tab's root screen or restarts the last intent saved for that
 * tab, and most then finish this screen. The database helper opened in onCreate is closed in
 * onDestroy.
 */
package com.pelsaria.aagapp.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

public class AddaNote extends SuperActivity{

	/**
	 * Created in onCreate and closed in onDestroy; every handler that queries it runs between the
	 * two.
	 */
	private DataBaseHelper dbHelper; 
	private static final String CLASS_NAME = "AddaNote";

	/**
	 * ConstantData.removeTopListItems runs before openPreActivity reads the current tab's intent
	 * list, so the screen reopened reflects the list after that call.
	 */
	@Override
	public void onBackPressed() {
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}
	
	/**
	 * Reopens the screen for whichever tab is current. If that tab's intent list is empty, it
	 * starts the tab's root screen: Main, Search, the category list for parent 383, the schedule
	 * list for category 52, or More. Otherwise it restarts the last intent in the list. A tab
	 * value outside these five starts nothing and leaves this screen open.
	 */
	void openPreActivity(){
		if(ConstantData.tab == ConstantData.tabType.home){ 
			if(ConstantData.homeIntentList.size() == 0){
				Intent i = new Intent(this,Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(i); 
			}else{
				ConstantData.tab = ConstantData.tabType.home;
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
			}
			finish();
		}else if(ConstantData.tab == ConstantData.tabType.search){ 
			if(ConstantData.searchIntentList.size() == 0){ 
				Intent i = new Intent(this,Search.class);
				ConstantData.tab = ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(i); 
			}else{
				ConstantData.tab = ConstantData.tabType.search;
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
			}
			finish();
		}else if(ConstantData.tab == ConstantData.tabType.meeting){
			if(ConstantData.meetingIntentList.size() == 0){
				Intent i = new Intent(this,CategoryList.class);
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				ConstantData.tab = ConstantData.tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(i);
			}else{
				ConstantData.tab = ConstantData.tabType.meeting;
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
			}
			finish();
			
		}else if(ConstantData.tab == ConstantData.tabType.schedule){
			if(ConstantData.scheduleIntentList.size() == 0){
				Intent i = new Intent(AddaNote.this,MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab = ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(i);    
			}else{
				ConstantData.tab = ConstantData.tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1)); 
			}
			finish(); 
		}else if(ConstantData.tab == ConstantData.tabType.more){ 
			if(ConstantData.moreIntentList.size() == 0){
				Intent i = new Intent(AddaNote.this,More.class);
				ConstantData.tab = ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(i);    
			}else{
				ConstantData.tab = ConstantData.tabType.more;
				startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1)); 
			}
			finish(); 
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.add_a_note);
		dbHelper = new DataBaseHelper(this);
	
		Utils.setTabButtonBG(this);
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.hideKeyBoard(AddaNote.this);
				finish();
				animateOut();
				ConstantData.removeTopListItems();
			}
		});

		TextView done = (TextView) findViewById(R.id.done);
		done.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View view) {
			
				String title = ((EditText)findViewById(R.id.editText_title)).getText().toString();
				String notes = ((EditText)findViewById(R.id.editText_note)).getText().toString();
				// An empty title puts an error on the title field and keeps the screen open; an
				// empty note text is accepted.
				if(TextUtils.isEmpty(title)){
					((EditText)findViewById(R.id.editText_title)).setError("Title is mandatory.");
				} else{
					if(TextUtils.isEmpty(title)) notes = "";
					// Looks up a note by its title. A non-null result updates that note and null
					// saves a new one, so the title acts as the note's key.
					String[] notesData = dbHelper.getNotesbyTitle(title);
					System.out.println("-- here " + notesData);
					if(notesData!=null){ 
						dbHelper.updateNote(notes, title, System.currentTimeMillis(), 0, 0);
					}else{
						dbHelper.saveNote(notes, title, System.currentTimeMillis(), 0, 0);
					}
					Utils.hideKeyBoard(AddaNote.this);
					finish();
					animateOut(); 
				}
			}
		});
	}
	/**
	 * Starts Main when the home list is empty or home is already the current tab; otherwise it
	 * restarts the last saved home intent. Either way this screen finishes.
	 */
	public void homeTab(View view){ 
		if(ConstantData.homeIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.home){
			Intent intent = new Intent(this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = ConstantData.tabType.home;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);  
		}else{
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
		}
		finish();
		animateOut();
	}
	
	/**
	 * Same pattern as homeTab for the search tab: Search starts fresh when its list is empty or
	 * search is already current.
	 */
	public void searchTab(View view){
		if(ConstantData.searchIntentList.size() == 0 || ConstantData.tab==ConstantData.tabType.search){
			Intent intent = new Intent(this, Search.class);
			ConstantData.tab = ConstantData.tabType.search;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);  
		}else{
			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		}
		finish();
		animateOut();
	
	}
	
	/**
	 * Picks the meeting screen from category 383's article count. Exactly one article opens its
	 * detail, more than one opens the article list, and zero falls back to the category list or
	 * the last saved meeting intent. The tab is switched to meeting up front and restored to
	 * lastTab if the category lookup fails.
	 */
	public void meetingTab(View view){
		ConstantData.tabType lastTab = ConstantData.tab;
		ConstantData.tab = ConstantData.tabType.meeting;
		
		int totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));
		String articleId = "" + dbHelper.getArticleId(Integer.parseInt("383"));
		String widget ;
		// Any exception while reading the category's widget, such as an empty result list, shows a
		// message and returns without navigating.
		try{
			widget = dbHelper.selectCategory(383).get(0).getWidget();
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "No Category Assigned, Please contact Administrator", Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
		}
		if(totalArticles == 1 ){
			Intent intent = new Intent(this, ArticleDetail.class);
			intent.putExtra("article_id", articleId);
			intent.putExtra("catid", String.valueOf("383"));
			intent.putExtra("catwidget", widget);
			// Unlike the zero-article case, the one- and many-article branches add the new intent
			// to ConstantData and do not finish this screen.
			ConstantData.addIntentList(intent);
			
			intent.putExtra("meetingTab", true);
			intent.putExtra("showback", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			animateOut();
		}else if(totalArticles > 1){
			Intent intent = new Intent(this, ArticleList.class);
			intent.putExtra("catid", "383");
			intent.putExtra("catwidget",widget);   
			intent.putExtra("showback", false);   
			ConstantData.addIntentList(intent);
			startActivity(intent);
			animateOut();
		}else{
			// lastTab is compared here because tab was already overwritten at the top of this
			// method.
			if(ConstantData.meetingIntentList.size() == 0 || lastTab == ConstantData.tabType.meeting){
				Intent intent = new Intent(this, CategoryList.class);
				intent.putExtra("parent_id", String.valueOf(383));
				intent.putExtra("meetingTab", true);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);
			}else{
				ConstantData.tab = ConstantData.tabType.meeting;
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1)); 
			}
			finish(); 
			animateOut();
		}
	}
	/**
	 * Same pattern as homeTab for the schedule tab, whose root screen is MyScheduleListing for
	 * category 52.
	 */
	public void scheduleTab(View view){
	
		if(ConstantData.scheduleIntentList.size()==0 || ConstantData.tab == ConstantData.tabType.schedule ){
			Intent intent = new Intent(this, MyScheduleListing.class);
			intent.putExtra("catid", String.valueOf(52));
			ConstantData.tab = ConstantData.tabType.schedule;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent); 
		}else{
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
		}
		finish();
		animateOut();
	}
	/**
	 * Same pattern as homeTab for the more tab, whose root screen is More.
	 */
	public void moreTab(View view){
	
		if(ConstantData.moreIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.more){
			Intent intent = new Intent(this, More.class);
			ConstantData.tab = ConstantData.tabType.more;
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);  
		}else{
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		}
		finish();
		animateOut();
	}
	@Override
	protected void onDestroy() {
		// Closes the helper opened in onCreate; no handler may query it after this.
		dbHelper.closeDB();
		super.onDestroy(); 
	}

	/**
	 * Called right after finish or startActivity, so this push-up transition replaces the default
	 * animation for that screen change.
	 */
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}
	@Override
	public void onStart() {
		// The analytics session opens in onStart and ends in onStop, matching the screen's visible
		// lifetime.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		super.onStart();
	}
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
	    super.onStop();
	}

	/**
	 * Empty body, so refresh requests do nothing on this screen.
	 */
	@Override
	public void refreshUI() {
		
	}
}
