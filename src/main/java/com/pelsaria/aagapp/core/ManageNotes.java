/*
 * Notes screen: its buttons open the add-note and view-notes screens, delete all notes after a
 * confirmation, and send every note through a share chooser. It also handles the bottom tab bar
 * and Back. These read and write the static ConstantData.tab and the per-tab intent lists, then
 * either restart a tab's most recent saved intent or open that tab's root screen with CLEAR_TOP.
 * The database helper is created in onCreate and closed in onDestroy, so the handlers rely on
 * running between those two calls.
 */
package com.pelsaria.aagapp.core;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ManageNotes extends SuperActivity {

	/**
	 * Created in onCreate and closed in onDestroy. Every note, article and category query on this
	 * screen goes through it.
	 */
	private DataBaseHelper dbHelper;

	private static final String CLASS_NAME = "ManageNotes";

	@Override
	public void onBackPressed() {
		// Must run before openPreActivity, which reads the same ConstantData tab lists to pick
		// where to go.
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}
	
	/**
	 * Returns to whichever tab is current. If that tab's saved list is empty, it opens the tab's
	 * root screen: Main, Search, CategoryList with parent_id 383, MyScheduleListing with catid 52,
	 * or More. Otherwise it restarts the newest saved intent at size-1; with three saved search
	 * intents, that is index 2. If tab matches none of the five values, nothing starts and this
	 * activity stays open.
	 */
	void openPreActivity() {
		if (ConstantData.tab == ConstantData.tabType.home) {
			if (ConstantData.homeIntentList.size() == 0) { 
				Intent i = new Intent(this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab=ConstantData.tabType.home;
				startActivity(i);
			} else {
				ConstantData.tab=ConstantData.tabType.home;
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
			}
			finish();
		} else if (ConstantData.tab == ConstantData.tabType.search) {
			if (ConstantData.searchIntentList.size() == 0) { 
				Intent i = new Intent(this, Search.class);
				ConstantData.tab=ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab=ConstantData.tabType.search;
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
			}
			finish();			
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {
			if (ConstantData.meetingIntentList.size() == 0) { 
				Intent i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				ConstantData.tab=ConstantData.tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab=ConstantData.tabType.meeting;
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
			}
			finish();			
		} else if (ConstantData.tab == ConstantData.tabType.schedule) {
			if (ConstantData.scheduleIntentList.size() == 0) { 
				Intent i = new Intent(this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab=ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab=ConstantData.tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
			}
			finish();		
		} else if (ConstantData.tab == ConstantData.tabType.more) {
			if (ConstantData.moreIntentList.size() == 0) { 
				Intent i = new Intent(this, More.class);
				ConstantData.tab=ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				ConstantData.tab=ConstantData.tabType.more;
				startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manage_notes);

		dbHelper = new DataBaseHelper(this);

		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		// Hides the soft keyboard, finishes, and then runs the same logic as the hardware Back
		// key, so the saved stack is popped and the current tab's previous screen reopens.
		backlink.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ManageNotes.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				finish();
				ManageNotes.this.onBackPressed() ;
			}
		});
		
		Utils.setTabButtonBG(this);
	}

	public void addNote(View v) {
		// Unlike viewMyNote, this intent is not passed to ConstantData.addIntentList.
		Intent i = new Intent(this, AddaNote.class);
		startActivity(i);
		animateIn();
	}

	public void viewMyNote(View v) {
		Intent i = new Intent(this, ViewMyNote.class);
		// Passed to ConstantData.addIntentList before it is started, like the other recorded
		// screens.
		ConstantData.addIntentList(i);
		startActivity(i);
		animateIn();
	}

	public void deleteAllNote(View v) {
		// Whatever title and message displayAlert gets, its OK button deletes every note.
		displayAlert(this, "Alert", "Do you want to delete all notes?");
	}

	/**
	 * OK calls deleteAllNote on the helper and then dismisses the dialog. Cancel only dismisses it
	 * and leaves the data unchanged.
	 */
	public void displayAlert(Context ctx, String title, String msg) {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(ctx);
		myAlertDialog.setTitle(title);
		myAlertDialog.setMessage(msg);
		myAlertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						dbHelper.deleteAllNote();
						arg0.dismiss();
					}
				});
		myAlertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
		myAlertDialog.show();
	}

	/**
	 * Loads all notes as one HTML string and turns it into styled text with Html.fromHtml for
	 * EXTRA_TEXT. It then offers the send through a chooser. If no activity can handle it, a toast
	 * is shown and no transition animation runs.
	 */
	public void emailNotes(View v) {
		String content = dbHelper.loadAllNotes();
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		
		i.setType("text/html");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Leaders - All Notes");
		i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(content));
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
			animateIn();
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(this,
					"There are no email clients installed.", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	@Override
	public void onStart() {
		// The analytics session starts here and ends in onStop, so each visible period of the
		// screen is one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	/**
	 * Overrides the SuperActivity hook with no work, because nothing on this screen needs
	 * refreshing.
	 */
	@Override
	public void refreshUI() {
	}
	
	/**
	 * Tapping Home while already on Home, or with no saved home intents, opens Main with
	 * CLEAR_TOP. Otherwise it resumes the newest saved home intent. This activity finishes in
	 * either case.
	 */
	public void homeTab(View v) {
		if (ConstantData.homeIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.home) { 
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab=ConstantData.tabType.home;
			startActivity(i);
		} else {
			ConstantData.tab=ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
		}
		finish();
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	public void searchTab(View v) {
		if (ConstantData.searchIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.search) {
			Intent i = new Intent(this, Search.class);
			ConstantData.tab=ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab=ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));
		}
		finish();
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}
	
	/**
	 * Picks the meeting screen from the article count of category 383. One article opens
	 * ArticleDetail for it, more than one opens ArticleList, and zero or less opens CategoryList
	 * or a saved meeting intent. The tab is switched to meeting first, and it goes back to lastTab
	 * only if the category lookup fails.
	 */
	public void meetingTab(View v) {
		ConstantData.tabType lastTab = ConstantData.tab;
		ConstantData.tab = ConstantData.tabType.meeting;
		int totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));

		// Adding an empty string turns the returned id into the text form the article_id extra
		// carries. The id is read even when the count is not 1 and it goes unused.
		String articleId = dbHelper.getArticleId(Integer.parseInt("383")) + "";

		String catWidget = null;
		Category cat = null;
		try {
			ArrayList<Category> al = dbHelper.selectCategory(383);
			// An empty result makes get(0) throw. The catch turns that into a toast and stays on
			// this screen and its tab.
			cat = al.get(0);
			catWidget = cat.getWidget();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"No Category Assigned, Please contact Administrator" , Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
		}

		Intent i = null;
		if (totalArticles == 1) { 
			//display the article
			i = new Intent(this, ArticleDetail.class);

			i.putExtra("article_id", articleId);
			i.putExtra("catid", String.valueOf("383"));
			i.putExtra("catwidget", catWidget);
			// addIntentList is called before the meetingTab and showback extras are put on i.
			ConstantData.addIntentList(i);
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			// In this branch and the next, ManageNotes does not finish, unlike the zero-article
			// branch.
			animateOut();

		} else if (totalArticles > 1) {
			//display article list
			i = new Intent(this, ArticleList.class);
			i.putExtra("catid", "383");
			i.putExtra("catwidget", catWidget);
			i.putExtra("showback", false);
			ConstantData.addIntentList(i);
			startActivity(i);
			animateOut();
		} else {
			// A saved meeting intent is reused only if one exists and the user came from another
			// tab. Tapping Meeting while already on it always opens a fresh CategoryList.
			if (ConstantData.meetingIntentList.size() == 0 || lastTab == ConstantData.tabType.meeting) {
				i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
			}
			finish();
			animateOut();
		}

	}
	
	/**
	 * Same choice as homeTab, with MyScheduleListing and catid 52 as the root screen.
	 */
	public void scheduleTab(View v) {
		if (ConstantData.scheduleIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.schedule) {
			Intent i = new Intent(this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab=ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab=ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
		}
		animateOut();
	}
	
	public void moreTab(View v) {
		// Makes the same choice as homeTab for the more tab, using More as the root screen.
		if (ConstantData.moreIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.more) {
			Intent i = new Intent(this, More.class);
			ConstantData.tab=ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			ConstantData.tab=ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
		}
		finish();
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the helper opened in onCreate, so no handler may touch dbHelper after this.
		dbHelper.closeDB();
		super.onDestroy();
	}
	/**
	 * Uses the end push-up animation pair for the transition, applied right after the navigation
	 * it follows.
	 */
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	/**
	 * Uses the start push-up animation pair, which runs when a screen is opened on top of this
	 * one.
	 */
	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}
}
