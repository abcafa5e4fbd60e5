/*
 * More-tab screen that links to sync settings, note management, help articles, sharing, feedback
 * and an about dialog. It can also email all notes, or wipe the local database and restart through
 * the download screen. Each creation replaces the more-tab intent list with an empty one, so that
 * tab's saved history starts again here. The tab bar handlers set ConstantData.tab first, then
 * reopen the tab's newest saved intent or a fresh root screen with showback false, and finish this
 * activity. The database helper lives from onCreate to onDestroy.
 */
package com.pelsaria.aagapp.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class More extends SuperActivity { 

	private DataBaseHelper dbHelper;
	/**
	 * Controls the back link: false hides it. It is set from the showback extra, and to true only
	 * when extras exist without that key.
	 */
	boolean showBack;
	private static final String CLASS_NAME = "More";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		animateOut();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more);
		// Each time More is created, earlier more-tab history is discarded and the list starts
		// empty.
		ConstantData.moreIntentList = null;
		ConstantData.moreIntentList = new ArrayList<Intent>();

		dbHelper = new DataBaseHelper(this);

		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new OnClickListener() {

			public void onClick(View v) { 
				More.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				// ConstantData.clearIntent runs before this screen finishes and the superclass
				// back handling plays the exit animation.
				ConstantData.clearIntent();
				finish();
				More.this.onBackPressed();
			}
		});

		// getExtras returns null when the launching intent carries no extras. The exception is
		// then swallowed and showBack keeps its default false, which hides the back link. An
		// intent whose extras lack the showback key shows it instead.
		Bundle bundle = getIntent().getExtras();

		try {
			if (bundle.containsKey("showback")) {
				showBack = bundle.getBoolean("showback");
			} else {
				showBack = true;
			}
		} catch (Exception e) {
		}

		if (!showBack) {
			backlink.setVisibility(View.INVISIBLE);
		}
		
		Utils.setTabButtonBG(this);
	}

	/**
	 * Unlike ManageNotes.homeTab, the saved home intent is reused whenever one exists, even when
	 * Home is already the current tab. A fresh Main gets showback false.
	 */
	public void homeTab(View v) {
		ConstantData.tab = ConstantData.tabType.home;
		if (ConstantData.homeIntentList.size() == 0) {
			Intent i = new Intent(this, Main.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
		}

		finish();
		animateOut();

	}

	public void searchTab(View v) {
		ConstantData.tab = ConstantData.tabType.search;
		if (ConstantData.searchIntentList.size() == 0) {
			Intent i = new Intent(this, Search.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	/**
	 * Takes the same count-based path as the meeting handler on the notes screen. Here the
	 * zero-article branch reuses the newest saved meeting intent whenever one exists, and a fresh
	 * CategoryList also gets showback false.
	 */
	public void meetingTab(View v) {
		ConstantData.tabType lastTab = ConstantData.tab;
		ConstantData.tab = ConstantData.tabType.meeting;
		int totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));

		String articleId = dbHelper.getArticleId(Integer.parseInt("383")) + "";

		String catWidget = null;
		Category cat = null;
		try {
			ArrayList<Category> al = dbHelper.selectCategory(383);
			// If selectCategory returns an empty list, get throws. The catch shows a toast,
			// restores the previous tab and starts nothing.
			cat = al.get(0);
			catWidget = cat.getWidget();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), 
					"No Category Assigned, Please contact Administrator", Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
		}

		Intent i = null;
		if (totalArticles == 1) { 
			// display the article
			i = new Intent(this, ArticleDetail.class);

			i.putExtra("article_id", articleId);
			i.putExtra("catid", String.valueOf("383"));
			i.putExtra("catwidget", catWidget);
			ConstantData.addIntentList(i);
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			animateOut();

		} else if (totalArticles > 1) {
			// display article list
			i = new Intent(this, ArticleList.class);
			i.putExtra("catid", "383");
			i.putExtra("catwidget", catWidget);
			i.putExtra("showback", false);
			ConstantData.addIntentList(i);
			startActivity(i);
			animateOut();
		} else {
			if (ConstantData.meetingIntentList.size() == 0) {
				i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
			}
			finish();
			animateIn();
		}

	}

	/**
	 * Resumes the newest saved schedule intent when there is one. Otherwise it opens
	 * MyScheduleListing for catid 52 with showback false.
	 */
	public void scheduleTab(View v) {
		ConstantData.tab = ConstantData.tabType.schedule;
		if (ConstantData.scheduleIntentList.size() == 0) {
			Intent i = new Intent(this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
		}
		finish();
		animateIn();
	}

	/**
	 * On the More tab with an empty more list, a tap does nothing. Otherwise More is reopened,
	 * fresh with showback false when the list is empty or from its newest entry at size-1, and
	 * this instance finishes. With two saved entries, index 1 is started.
	 */
	public void moreTab(View v) {
		if (ConstantData.tab == ConstantData.tabType.more && ConstantData.moreIntentList.size() == 0) {

		} else {
			ConstantData.tab = ConstantData.tabType.more;
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
			}

			finish();
			animateIn();

		}
	}

	public void syncDb(View v) {
		Intent i = new Intent(this, SyncSettingsActivity.class);
		ConstantData.addIntentList(i);
		startActivity(i);
		animateIn();
	}

	@Override
	public boolean isOnline(Context ctx) {
		boolean hasConnectivity = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info.isConnected()) {
				hasConnectivity = true;
			}

		} catch (Exception e) {
		}
		return hasConnectivity;
	}

	/**
	 * Without a connection it only shows a toast. With one, Continue drops the database, finishes
	 * each activity on ConstantData.activityStack, starts Download and then finishes this screen.
	 */
	public void resetDb(View v) {
		if (isOnline(this)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			// Setting Dialog Title
			alertDialog.setTitle("Confirm Reset Database");
			// Setting Dialog Message
			alertDialog
					.setMessage("Tap on 'Continue' to delete all contents and reload this app with new content.\nNote: your app will restart automatically.");
			// Setting Icon to Dialog
			alertDialog.setIcon(R.drawable.delete);
			// Setting Positive "Continue" Button
			alertDialog.setPositiveButton("Continue",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int arg1) {
							dbHelper.dropDb();

							// Pops until the stack is empty, so none of the tracked screens remain
							// to return to once Download starts.
							while (ConstantData.activityStack.size() > 0) {
								Activity a = ConstantData.activityStack.pop();
								L.DM("Download","Clearing Activity : "+ a.getClass().getSimpleName());
								if( a != null){
									a.finish();
								}
							}

							Intent i = new Intent(More.this, Download.class);
							startActivity(i);
							finish();
							animateOut();
						}
					});
			alertDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertDialog.show();
		} else {
			Toast.makeText(this, "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends the notes the same way the notes screen does: HTML from loadAllNotes, styled with
	 * Html.fromHtml, offered through a chooser, with a toast if nothing can handle it.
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

	/**
	 * The intent is passed to ConstantData.addIntentList before ManageNotes starts.
	 */
	public void manageNotes(View v) {
		Intent i = new Intent(this, ManageNotes.class);
		ConstantData.addIntentList(i);
		startActivity(i);
		animateIn();
	}

	/**
	 * Gives ShareActivity an empty title and emailContent, along with a fixed heading and message
	 * text.
	 */
	public void doOpenShare(View v) {

		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("title", "");
		i.putExtra("emailContent", "");

		i.putExtra("heading", "Share This App");
		i.putExtra("content",
				"Check out this great app from Example Org : http://share.example/app");

		startActivity(i);

		animateIn();
	}

	private void doCancelShare(View v) {

		finish();
		animateOut();

	}

	/**
	 * Opens ArticleList in help mode for catid 10 with BROUGHT_TO_FRONT and passes the intent to
	 * addIntentList. The println writes the current tab to standard output.
	 */
	public void openHelp(View v) {
		System.out.println("@----" + ConstantData.tab);

		Intent i = new Intent(this, ArticleList.class);
		i.putExtra("ishelp", true);
		i.putExtra("catid", String.valueOf(10));
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ConstantData.addIntentList(i);

		startActivity(i);

		animateIn();
	}

	/**
	 * Builds a dialog from the about layout that closes with Back or a touch outside, then fills
	 * its text view and image. No reference to it is kept, so only the user can close it.
	 */
	public void doOpenAbout(View v) {
		Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.about);
		dialog.setTitle("This App was developed by");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		text.setText("\nSample Software Studio" +
				"\nAnytown, Example State" + 
				"\n\nwww.sample-software.example" + 
				"\n555-0100" +
				"\nv7.2.27"
				);

		ImageView image = (ImageView) dialog.findViewById(R.id.ImageView01);
		image.setImageResource(R.drawable.aag);

		dialog.show();
	}

	public void feedback(View v) {

		// Opens Feedback with BROUGHT_TO_FRONT after passing the intent to addIntentList.
		Intent i = new Intent(this, Feedback.class);
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		ConstantData.addIntentList(i);
		startActivity(i);

		animateIn();
	}
	
	/**
	 * Overrides the SuperActivity hook with no work.
	 */
	@Override
	public void refreshUI() {
	}
	
	@Override
	protected void onDestroy() {
		// Releases the helper opened in onCreate. The database handlers here must not run after
		// this point.
		dbHelper.closeDB();
		super.onDestroy();
	}
	
	/**
	 * Uses the end push-up pair, which follows back navigation, the reset restart and the home and
	 * meeting switches.
	 */
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	/**
	 * Uses the start push-up pair for screens opened from here and for most tab switches.
	 */
	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}
	
	@Override
	public void onStart() {
		// The analytics session opens when the screen starts and closes in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
