/*
 * Shows the articles of one category as a list read in pages of 250 rows from the local database,
 * and has a search bar that swaps in a combined list of matching categories and articles. Back
 * presses and the tab-bar handlers move through per-tab intent history lists held statically in
 * ConstantData, so this screen shares navigation state with the other screens. The "Check For
 * Updates" button starts a chain of download-manager requests (articles, categories, component
 * data, trash list). dm_callback receives each response, the results are stored on background
 * threads, and then this activity is relaunched. When the category's widget list contains "13",
 * the screen may first offer to send the stored LinkedIn profile to the server, and then runs the
 * same update chain.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.CategoryArticltesAdapter;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.ConstantData.tabType;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements DownloadManagerCallback so that dm hands web-service responses to dm_callback and
 * failures to dm_error_callback. Both run on this activity and use its fields.
 */
@SuppressLint("ResourceAsColor")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ArticleList extends SuperActivity implements DownloadManagerCallback {

	/**
	 * Tag passed to every L.al log call in this class.
	 */
	public static String CLASS_NAME = "ArticleList";

	/**
	 * Created in onCreate with this activity as its callback. Each request it makes ends in
	 * dm_callback or dm_error_callback.
	 */
	private DownloadManager dm;
	/**
	 * Shown when an update chain starts, from the update button or from UpdateFromLinkedIn. It
	 * stays on screen until callback_dbUpdated or dm_error_callback dismisses it.
	 */
	private ProgressDialog pd;
	private DataBaseHelper dbHelper;
	/**
	 * Holds the parsed result of the first update stage. Later dm_callback calls need it:
	 * getCategoryList builds the component-data parameters from it, and storeData inserts it.
	 */
	private ArrayList<Articles> articles;
	/**
	 * Parsed result of the getCategoryList stage, inserted by storeData.
	 */
	private ArrayList<Category> categories;
	/**
	 * Parsed result of the getComponentData stage, inserted last by storeData.
	 */
	private ArrayList<ComponentFields> componentFields;
	/**
	 * Rows returned by insertUpdateArt and inserted right after it into the artcat table.
	 */
	private ArrayList<Artcat> artcat;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	/**
	 * This same list object backs ArticleAdapter. additems appends pages to it and refreshUI
	 * refills it in place, so the adapter never needs a new list.
	 */
	public ArrayList<Articles> articleList;
	private EditText searchbox;
	/**
	 * parent_id is a copy of catid taken once in onCreate. It scopes the search when the events
	 * toggle is selected.
	 */
	private int parent_id, catid;
	private ToggleButton all, events;
	private LinearLayout layout, LinearLayoutSearch_category;
	private TextView cancel;
	private Handler handler = new Handler();
	/**
	 * Set by the two toggle listeners and by a restored search. doSearch treats any other value as
	 * no search, leaving both result lists empty.
	 */
	private int search = 1; // 1 for events and 0 for all
	private ArticleAdapter adapter;
	private ListView listView;
	private String label, widget;
	/**
	 * Row count for catid, read once in onCreate and used only in log output.
	 */
	private int numTotalrows;
	/**
	 * Offset of the last page requested. onScroll adds 250 before each next page, and refreshUI
	 * recomputes it from the list size.
	 */
	private int rowNumStart;
	/**
	 * showBack hides the back link when false. ishelp hides the whole search area when true.
	 */
	private boolean showBack, ishelp;

	/**
	 * Back navigation pops the current tab's history first, then reopens the screen that history
	 * now ends with.
	 */
	@Override
	public void onBackPressed() {
		// Runs before openPreActivity, which reads the last intent left in the current tab's list.
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	/**
	 * Picks the current tab's history list and reopens its last intent, or that tab's root screen
	 * when the list is empty, then finishes this activity. If ConstantData.tab matches none of the
	 * five tabs, nothing is started and this activity stays open.
	 */
	void openPreActivity() {
		if (ConstantData.tab == tabType.home) {
			// home tab
			System.out.println("Article list" + ConstantData.homeIntentList.size());

			if (ConstantData.homeIntentList.size() == 0) {
				// No previous activity, open the Main
				Intent i = new Intent(this, Main.class);
				// With no home history, Main is brought back. Clearing the activities above it
				// returns to an existing Main instead of stacking a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ConstantData.tab = tabType.home;
				startActivity(i);
			} else if (ConstantData.homeIntentList.size() > 0) {
				ConstantData.tab = tabType.home;
				Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1);
				String className = intent.resolveActivity(getPackageManager()).getClassName();

				// Only the home branch checks whether the history top targets this same class. In
				// that case the clear-top and single-top flags are not used, so the relaunch is
				// not handed back to this running instance, which is about to finish.
				if (this.getClass().getName().equals(className)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				} else {
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}

				startActivity(intent);

			}
			finish();
		}

		else if (ConstantData.tab == tabType.search) {
			// search tab

			if (ConstantData.searchIntentList.size() == 0) {
				// No previous activity, open the Search
				Intent i = new Intent(this, Search.class);
				ConstantData.tab = tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.searchIntentList.size() > 0) {
				ConstantData.tab = tabType.search;
				Intent intent = ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}

		else if (ConstantData.tab == tabType.meeting) {
			// Meeting Tab
			if (ConstantData.meetingIntentList.size() == 0) {
				Intent i = new Intent(this, CategoryList.class);
				// The meeting tab's root is CategoryList under a fixed parent id passed as a
				// string. meetingTab uses the same id.
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				ConstantData.tab = tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.meetingIntentList.size() > 0) {
				ConstantData.tab = tabType.meeting;
				Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}

		else if (ConstantData.tab == tabType.schedule) {
			// Schedule Tab
			if (ConstantData.scheduleIntentList.size() == 0) {
				// The schedule tab's root screen opens with a fixed catid string. scheduleTab uses
				// the same value.
				Intent i = new Intent(this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));

				ConstantData.tab = tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.scheduleIntentList.size() > 0) {
				ConstantData.tab = tabType.schedule;
				Intent intent = ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}

		else if (ConstantData.tab == tabType.more) {
			// more tab
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				ConstantData.tab = tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			// This is a separate if rather than else-if, but only one of the two size checks can
			// hold, so exactly one intent is started.
			if (ConstantData.moreIntentList.size() > 0) {
				ConstantData.tab = tabType.more;
				Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1);
				// Unlike the other tabs, the more tab's history entry is brought forward with
				// REORDER_TO_FRONT instead of clearing the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
			finish();
		}

	}

	/**
	 * Startup order matters: the extras are read before the layout, the layout before the
	 * listeners, and the database page before the adapter. label and showBack must be set before
	 * setNavigation, and any saved search is restored only after the adapter is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.al(CLASS_NAME, "OnCreate Start");
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);
		/** Code for google Analytics **/
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(ConstantData.TRACKING_ID);

		Bundle bundle = this.getIntent().getExtras();

		try {
			// catid arrives as a string extra. With no extras or a non-numeric value, parsing
			// throws and catid becomes 0.
			catid = Integer.parseInt(bundle.getString("catid"));
		} catch (Exception e) {
			catid = 0;
		}

		// A missing "showback" key defaults to true. With no extras at all, the exception is
		// swallowed and showBack keeps its field default, false.
		try {
			if (bundle.containsKey("showback"))
				showBack = bundle.getBoolean("showback");
			else
				showBack = true;
		} catch (Exception e) {

		}

		try {
			// getBoolean returns false for an absent key, and a null bundle lands in the catch, so
			// ishelp is false unless it is passed explicitly.
			ishelp = bundle.getBoolean("ishelp");
		} catch (Exception e) {
			ishelp = false;
		}

		// The search scope is fixed here. Later changes to catid do not move parent_id.
		parent_id = catid;

		// requestWindowFeature must be called before setContentView, or the platform throws an
		// exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setContentView(R.layout.list);
			// LinearLayoutBlank later serves as the result-count banner.
			// displayNumberOfRecordsFound fills it and shows it, and cancel hides it again.
			layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
			layout.setVisibility(View.GONE);
		} else {
			this.setContentView(R.layout.list);
			layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
			layout.setVisibility(View.GONE);
		}

		LinearLayoutSearch_category = (LinearLayout) findViewById(R.id.LinearLayoutSearch_category);
		// The row holding the two toggles stays hidden until the search box is touched or a saved
		// search is restored.
		LinearLayoutSearch_category.setVisibility(View.GONE);

		searchbox = (EditText) findViewById(R.id.searchkeyword);
		cancel = (TextView) findViewById(R.id.cancel);
		events = (ToggleButton) findViewById(R.id.events);
		// Events starts checked so that the toggles match search = 1.
		events.setChecked(true);
		all = (ToggleButton) findViewById(R.id.all);
		listView = (ListView) findViewById(R.id.list);

		// Only the IME search action runs a search. Other actions return false so the keyboard's
		// default handling still happens.
		searchbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					doSearch(null);
					handled = true;
				}

				return handled;
			}
		});

		/** Code for toggleButtons **/
		events.setTextColor(Color.WHITE);
		all.setTextColor(Color.BLACK);

		// Both toggle listeners set the other button, so every change to either button ends with
		// this listener calling doSearch once. For example, checking events unchecks all, this
		// listener runs with false, and events.setChecked(true) is then a no-op that fires
		// nothing.
		all.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					search = 0;
					// setChecked on a CompoundButton fires its listener only when the state really
					// changes, which keeps the two listeners from looping.
					events.setChecked(false);

				} else {
					search = 1;
					events.setChecked(true);

				}

				doSearch(null);
			}
		});

		// This listener keeps search and the text colours in step but never searches itself. The
		// search comes through the all listener, which it triggers by flipping all.
		events.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					search = 1;// 1 for events and 0 for all
					all.setChecked(false);

					events.setTextColor(Color.WHITE);
					all.setTextColor(Color.BLACK);

				} else {
					search = 0;
					all.setChecked(true);

					events.setTextColor(Color.BLACK);
					all.setTextColor(Color.WHITE);

				}
			}
		});
		/* Code for toggle buttons ends here **/

		searchbox.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch, so it takes focus and
				// opens the keyboard.
				LinearLayoutSearch_category.setVisibility(View.VISIBLE);
				return false;
			}
		});

		if (ishelp) {
			findViewById(R.id.LinearLayoutSearch_main).setVisibility(View.GONE);
		}

		dbHelper = new DataBaseHelper(this);
		dm = new DownloadManager(this);

		// Total rows for this category, with 0 passed as the second argument. It is only logged
		// later.
		numTotalrows = dbHelper.fetchTotalNumberOfRowsInDB(catid, 0);
		L.al(CLASS_NAME, "Total No of records " + numTotalrows);
		rowNumStart = 0;
		// First page at offset 0. additems loads the following pages with the same call and a
		// larger offset.
		articleList = dbHelper.getAllArticles(catid, 0, rowNumStart);
		L.al(CLASS_NAME, "No of records " + " fetched initially " + articleList.size());

		label = dbHelper.getCategoryName(catid, "check");
		// The category name labels the events toggle. setNavigation uses it as the heading, and
		// onStart uses it in the analytics view name.
		events.setText(label);

		// Badge is shown when the category has widget 12
		boolean isBadger = false;
		ArrayList<Category> categoryList = dbHelper.selectCategory(catid);

		if (categoryList.size() > 0) {
			Category catitem = categoryList.get(0);
			// Whole comma-separated tokens are compared, so "5,12" sets the badge flag but "112"
			// does not.
			String widgets[] = catitem.widget.split(",");
			for (int i = 0; i < widgets.length; i++) {
				if (widgets[i].equalsIgnoreCase("12")) {
					isBadger = true;
				}
			}
		}
		// Set the adapters here
		adapter = new ArticleAdapter(this, R.layout.list_row_new, articleList, isBadger);
		// setNavigation reads label, showBack and catid, so all three must be set first.
		setNavigation(this);
		Utils.setTabButtonBG(this);
		// Cancel puts back the paged ArticleAdapter and clears the search UI. addSearchData("")
		// then stores an empty keyword on the history intent, so returning to this screen later
		// does not rerun the old search.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("in cancel");
				listView.setAdapter(adapter);
				searchbox.setText("");
				layout.setVisibility(View.GONE);

				findViewById(R.id.no_result).setVisibility(View.GONE);

				LinearLayoutSearch_category.setVisibility(View.GONE);

				// getCurrentFocus can return null when nothing has focus. The resulting exception
				// is swallowed and the keyboard stays as it is.
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception ex) {
				}

				addSearchData("");

			}
		});

		listView.setAdapter(adapter);

		// fetch keyword from bundle
		try {
			// These extras come from addSearchData or callback_dbUpdated on a relaunch. They let a
			// reopened screen show the same search again.
			String searchKeyword = bundle.getString("search");

			if (searchKeyword != null && !searchKeyword.equalsIgnoreCase("")) {
				searchbox.setText(searchKeyword);
				LinearLayoutSearch_category.setVisibility(View.VISIBLE);

				// A missing selectedTab makes parseInt throw. The catch then skips the search, but
				// the keyword already set in the box stays.
				int selectedTab = Integer.parseInt(bundle.getString("selectedTab"));
				search = selectedTab;
				if (selectedTab == 0) {
					System.out.println("if");
					all.setChecked(true);
					doSearch(null);
				} else {
					System.out.println("else");
					events.setChecked(true);
					doSearch(null);
				}
			}
		} catch (Exception e) {
			System.out.println("Exception in getting search key");
		}

		try {
			// catwidget is a comma-separated list of widget codes from the caller. A missing value
			// becomes "" so the split below still works.
			widget = bundle.getString("catwidget");
			if (widget == null) {
				widget = "";
			}
		} catch (Exception e) {
			widget = "";
		}

		/**
		 * Now to check if this category is Linkedin Enabled(Only once)
		 */

		boolean showLoginDialog = false;
		// The profile prompt is considered only when the token "13" appears in the caller's widget
		// list.
		String w[] = widget.split(",");
		for (int i = 0; i < w.length; i++) {
			if (w[i].equalsIgnoreCase("13")) {
				showLoginDialog = true;
			}
		}
		updateLinkedInProfileIfNotUpdated(showLoginDialog);
		// The scroll listener is attached last, after the adapter and its first page are in place.
		addScrollListnerToTheList();
		L.al(CLASS_NAME, "EXITING onCreate");
	}

	/**
	 * Runs only when no earlier profile update was recorded and the widget check passed. It builds
	 * an XML profile from the stored login JSON and asks the user to send it. A missing required
	 * key (firstName, lastName, id, emailAddress, positions) throws, and the error is logged with
	 * no dialog shown.
	 */
	private void updateLinkedInProfileIfNotUpdated(boolean showLoginDialog) {
		L.al(CLASS_NAME, "updateLinkedInProfileIfNotUpdated Starts showLoginDialog " + showLoginDialog);
		if (!dbHelper.haveUpdatedFromLinkedIn(this) && showLoginDialog) {
			try {
				String data = dbHelper.getLinkedInLoginData(this);
				JSONObject jObj = new JSONObject(data);
				String fname = jObj.getString("firstName");
				String lname = jObj.getString("lastName");
				String pictureUrl = "";
				if (jObj.has("pictureUrl")) {
					pictureUrl = jObj.getString("pictureUrl");
				}
				String id = jObj.getString("id");
				String email = jObj.getString("emailAddress");

				String summary = "";
				if (jObj.has("summary")) {
					summary = jObj.getString("summary");
				}
				String industry = "";
				if (jObj.has("industry")) {
					industry = jObj.getString("industry");
				}
				String locationName = "";

				if (jObj.has("location")) {
					// getString returns the nested object's JSON text, which is parsed again here
					// to read its name.
					JSONObject locationJson = new JSONObject(jObj.getString("location"));
					locationName = locationJson.getString("name");
				}
				JSONObject positionJson = new JSONObject(jObj.getString("positions"));
				Integer totalPositions = positionJson.getInt("_total");
				String orgName = "";
				String title = "";

				// With no positions, company and title stay empty strings. Otherwise only the
				// first entry of "values" is used.
				if (totalPositions > 0) {
					JSONObject jobjOrganiZation = (JSONObject) new JSONArray(new JSONObject(
							jObj.getString("positions")).getString("values")).get(0);
					JSONObject jobjOrg = new JSONObject(jobjOrganiZation.getString("company"));
					title = jobjOrganiZation.getString("title");
					if (jobjOrg.has("name")) {
						orgName = jobjOrg.getString("name");
					} else {
						orgName = "";
					}
				}
				// The article and category ids tie the profile to the entry matched at login. They
				// come from stored login data, not from this screen's catid.
				String martId = dbHelper.getLinkedInLoginmatchedArtId(this);
				String mcatId = dbHelper.getLinkedInLoginmatchedCatId(this);

				String cdataFormat = "%s";
		    	// Every field is placed between its own element tags inside one profile element.
		    	// The string is sent as-is to UpdateFromLinkedIn through the dialog.
		    	String url = "<profile><lastName>" +String.format(cdataFormat, lname) + "</lastName>" +

								"<id>" +String.format(cdataFormat, id) + "</id>" +
										"<article_id>" + martId + "</article_id>" +
												"<firstName>" + String.format(cdataFormat, fname) + "</firstName>" +
														"<summary>" + String.format(cdataFormat, summary) + "</summary>" +
																"<email>" + String.format(cdataFormat, email) + "</email>" +
																		"<location>" + String.format(cdataFormat, locationName) + "</location>" +
																				"<catid>" + mcatId + "</catid>" +
																						"<pictureUrl>" +String.format(cdataFormat, pictureUrl) + "</pictureUrl>" +
																								"<company>" + String.format(cdataFormat, orgName) + "</company>" + "<title>"
																								+ String.format(cdataFormat, title) + "</title>" + "<industry>" + String.format(cdataFormat, industry)
																								+ "</industry>" + "</profile>";

				// The user's answer is handled in showUpdateAlert. This method returns at once.
				showUpdateAlert(url);
			} catch (Exception e) {
				e.printStackTrace();
				L.al(CLASS_NAME, "ex :: " + e.getLocalizedMessage());
			}
		}
		L.al(CLASS_NAME, "updateLinkedInProfileIfNotUpdated Ends");
	}

	/**
	 * Keeps a second page from being requested while one is being added. onScroll sets it, and
	 * additems (only when it gets rows), refreshUI and an upward scroll clear it. After an empty
	 * page it stays true until refreshUI runs.
	 */
	private boolean flag_loading = false;

	/**
	 * Adds Scroll Listener to the list
	 */
	private void addScrollListnerToTheList() {
		// Pages load when the user reaches the end of the list while scrolling down.
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Direction is worked out only on scroll-state changes, by comparing the first
				// visible row with the value saved last time. onScroll then uses the saved
				// direction.
				if (view.getId() == listView.getId()) {
					final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

					if (currentFirstVisibleItem > mLastFirstVisibleItem) {
						mIsScrollingUp = false;
					} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
						mIsScrollingUp = true;
					}

					mLastFirstVisibleItem = currentFirstVisibleItem;
				}

			}

			private int mLastFirstVisibleItem;
			private boolean mIsScrollingUp;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The bottom is reached when the first visible row plus the visible count equals
				// the total. For example, 240 + 10 == 250 triggers a load, while an empty list
				// (total 0) never does.
				if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
					if (flag_loading == false) {
						flag_loading = true;
						L.al(CLASS_NAME, "onScroll rowNumStart " + rowNumStart);

						L.al(CLASS_NAME,
								"onScroll Total no of rows in Db " + dbHelper.fetchTotalNumberOfRowsInDB(catid, 0));
						L.al(CLASS_NAME, "onScroll Total no of rows in numTotalrows " + numTotalrows);
						L.al(CLASS_NAME, "onScroll Total no of rows in articleLsit " + articleList.size());

						if (!mIsScrollingUp) {
							// For example, with 600 rows the offsets go 0 → 250 → 500 → 750. The
							// fetch at 750 returns nothing, so additems adds no rows and
							// flag_loading stays set.
							if (rowNumStart <= dbHelper.fetchTotalNumberOfRowsInDB(catid, 0)) {
								// Load the next page of 250 rows
								rowNumStart = rowNumStart + 250;
								L.al(CLASS_NAME, "onScroll rowNumStart after update  " + rowNumStart);

								additems();
							}
						} else {
							// Scrolling up at the bottom loads nothing and releases the flag at
							// once.
							flag_loading = false;
						}

					}
				}
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.pelsaria.aagapp.core.SuperActivity#refreshUI()
	 * 
	 * Reloads the already loaded articles to refresh the UI of the articlelist
	 */
	@Override
	public void refreshUI() {
		// Reloads as many rows as are already shown, so read-state and content changes appear
		// without losing the scroll depth.
		int size = articleList.size();
		
		// Sets the offset so the next scroll continues after the reloaded rows. For example, 500
		// rows gives 250, and the next onScroll raises it to 500 for the third page.
		rowNumStart = articleList.size() - 250;
		 // The list is cleared and refilled in place because ArticleAdapter holds this same list
		 // object.
		 articleList.clear();
		 articleList.addAll(dbHelper.getArticlesAfterRefresh(catid, 0, size));
		 
		flag_loading = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		L.al(CLASS_NAME, "refreshUI articleList.size() " + articleList.size());
	}

	/**
	 * Adds items To the listView
	 */
	private void additems() {
		// Appends the page at rowNumStart to the shown list.
		L.al(CLASS_NAME, "additems rowNumStart " + rowNumStart);

		ArrayList<Articles> articleList1 = dbHelper.getAllArticles(catid, 0, rowNumStart);
		// A null or empty page changes nothing, and flag_loading is deliberately left set.
		if (articleList1 == null || articleList1.size() == 0) {
			// Do nothing
		} else {

			// The first visible position is saved before the data changes and restored afterwards,
			// so the view does not jump when rows are appended.
			int postion = listView.getFirstVisiblePosition();

			articleList.addAll(articleList1);
			flag_loading = false;
			// Then make sure to notify that the data set changed:
			adapter.notifyDataSetChanged();

			// Then jump back to the correct position:
			if (articleList.size() > 250) {
				listView.setSelection(postion);
			}

		}

	}

	@Override
	protected void onResume() {
		// Only logs; no state is refreshed on resume.
		Log.d("TAG",  "OnResume");
		 
		super.onResume();
	}

	/**
	 * Runs a local database search and replaces the list adapter with a mixed list: matching
	 * categories first, then articles, each as a map tagged by "type". Mode 0 searches with parent
	 * 0, and mode 1 searches within parent_id together with the articles already loaded. Pressing
	 * cancel restores the paged adapter.
	 */
	public void doSearch(View view) {

		// This view is displayed only when there are no matches.
		TextView rowTextView = new TextView(this);

		String keyword = String.valueOf(searchbox.getText());
		if (keyword.equalsIgnoreCase("")) {
			// The keyword and mode are saved on the history intent before searching, so a relaunch
			// can repeat the search.
			addSearchData("");
		} else {
			addSearchData(keyword);
		}

		ArrayList<Category> resultCategoryList = new ArrayList<Category>();
		ArrayList<Articles> articalList = new ArrayList<Articles>();

		if (search == 0) {// all
			resultCategoryList = dbHelper.getAllCategories(keyword, 0);
			System.out.println("categoryList" + resultCategoryList.size());
			articalList = dbHelper.getAllArticles(keyword, 0, resultCategoryList);

		} else if (search == 1) {// events

			resultCategoryList = dbHelper.getAllCategories(keyword, parent_id);
			System.out.println("categoryList2 " + resultCategoryList.size());
			articalList = dbHelper.getAllArticlesbyArticle(keyword, parent_id, resultCategoryList, articleList);

		}

		// The keyboard is hidden even when the search was started by a toggle rather than the
		// keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchbox.getWindowToken(), 0);

		ArrayList<String> values = new ArrayList<String>();
		final ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

		// Adding the Categories to the listView
		L.al(CLASS_NAME, "resultCategoryList size " + resultCategoryList.size());
		for (int i = 0; i < resultCategoryList.size(); i++) {
			values.add(resultCategoryList.get(i).getTitle());

			HashMap<String, String> hMap = new HashMap<String, String>();
			hMap.put("type", "category");
			hMap.put("title", resultCategoryList.get(i).getTitle());
			hMap.put("img", resultCategoryList.get(i).getImg());
			hMap.put("category_id", resultCategoryList.get(i).getCategoryId());
			hMap.put("widget", resultCategoryList.get(i).getWidget());

			listData.add(hMap);
		}

		// Stored dates use the first pattern. The other two build the subtitle: a full start
		// stamp, plus " - " and the end time when the end differs from the start.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat startdateFormat = new SimpleDateFormat("EEEE, MMMM dd    hh:mm aaa");
		DateFormat enddateFormat = new SimpleDateFormat("hh:mm aaa");
		String datetimeformat = "";
		Date startTime = null;
		Date endTime = null;

		// Adding the articles to the listView
		L.al(CLASS_NAME, "articleList size " + articalList.size());
		for (int i = 0; i < articalList.size(); i++) {
			try {

				values.add(articalList.get(i).getTitle());
				HashMap<String, String> hMap = new HashMap<String, String>();
				hMap.put("type", "Artical");
				hMap.put("title", articalList.get(i).getTitle());
				hMap.put("img", "");
				hMap.put("article_id", articalList.get(i).getArticle_id());
				hMap.put("catid", articalList.get(i).getCategory_id());

				// category_id may hold several ids separated by ";", and only the first is used to
				// find the widget list. A failed lookup or parse throws, and the article is
				// skipped by the outer catch.
				ArrayList<Category> categoryList = dbHelper.selectCategory(Integer.parseInt(articalList.get(i)
						.getCategory_id().split(";")[0]));
				String widget = categoryList.get(0).widget;
				hMap.put("widget", widget);

				String startdate = articalList.get(i).startdate;
				String enddate = articalList.get(i).enddate;
				datetimeformat = "";
				startTime = null;
				endTime = null;
				try {
					System.out.println("$$$" + enddate);
					startTime = dateFormat.parse(startdate);
					// An all-zero end, or any end whose time part is midnight, is treated as equal
					// to the start, so only the start stamp is shown.
					if (enddate.equals("0000-00-00 00:00:00") || enddate.contains("00:00:00"))
						endTime = startTime;
					else
						endTime = dateFormat.parse(enddate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				if (startTime != null && endTime != null) {
					if (startTime.equals(endTime)) {
						datetimeformat = startdateFormat.format(startTime);
					} else {
						datetimeformat = startdateFormat.format(startTime) + " - " + enddateFormat.format(endTime);
					}
				}
				// The AM/PM marker is lowercased in the shown subtitle.
				datetimeformat = datetimeformat.replaceAll("AM", "am");
				datetimeformat = datetimeformat.replaceAll("PM", "pm");
				hMap.put("subtitle", datetimeformat);
				listData.add(hMap);

			} catch (Exception e) {
				L.al(CLASS_NAME, "Exception !!!");
			}
		}

		// listDataSize counts only the rows actually added, so articles skipped by the catch above
		// are not counted.
		displayNumberOfRecordsFound(resultCategoryList, articalList, rowTextView, listData.size());

		CategoryArticltesAdapter CAAdapter = new CategoryArticltesAdapter(this, listData);
		listView.setAdapter(CAAdapter);

		// This click listener handles only the search results. Rows from ArticleAdapter carry
		// their own click listeners.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (listData.get(arg2).get("type").equals("Artical")) {

					Intent i = new Intent(ArticleList.this, ArticleDetail.class);
					String aid = listData.get(arg2).get("article_id");
					i.putExtra("article_id", aid);

					// The same ";" split as above: the detail screen gets only the first category
					// id.
					String catid = listData.get(arg2).get("catid").split(";")[0];
					i.putExtra("catid", catid);
					System.out.println("Hello " + listData.get(arg2).get("widget"));
					String widget = listData.get(arg2).get("widget");
					i.putExtra("catwidget", widget);
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();

				} else if (listData.get(arg2).get("type").equals("category")) {
					int totalArticles = 0;
					totalArticles = dbHelper.getArticleCount(Integer.parseInt(listData.get(arg2).get("category_id")));
					
					// A category with exactly one article skips the category screen and opens that
					// article. Any other count opens CategoryList.
					if (totalArticles == 1) {
						
						/** 
						 * A single article opens directly, asking for login
						 * first if needed
						 */
						String articleId = "" + dbHelper.getArticleId(Integer.parseInt(listData.get(arg2).get("category_id")));
						int totalFields = dbHelper.getComponentFieldCount(Integer.parseInt(articleId),
								Integer.parseInt(listData.get(arg2).get("category_id")));
						String widget = listData.get(arg2).get("widget");
						boolean isAuthWidget = false;
						String w[] = widget.split(",");
						for (int yy = 0; yy < w.length; yy++) {
							// The login check applies when the category's widget list contains the
							// exact token "3".
							if (w[yy].compareTo("3") == 0) {
								isAuthWidget = true;
							}
						}
						
						// Articles with no component fields go to ArticleDetail, possibly through
						// Login. Any fields route to ComponentDetail instead.
						if(totalFields == 0) {
							if(isAuthWidget) {
								
								// An expired token sends the user to Login with the article and
								// category ids.
								if (dbHelper.isTokenExpired()) {
									Intent i = new Intent(ArticleList.this, Login.class);
									i.putExtra("article_id", articleId);
									i.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
									
								} else {
									Intent i = new Intent(ArticleList.this, ArticleDetail.class);
									i.putExtra("article_id", articleId);
									i.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}
							} else {
									Intent i = new Intent(ArticleList.this, ArticleDetail.class);
									i.putExtra("article_id", articleId);
									i.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
							}
						} 
						else {
							Intent i = new Intent(ArticleList.this, ComponentDetail.class);
							i.putExtra("article_id", articleId);
							i.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
							ConstantData.addIntentList(i);
							startActivity(i);
							animateIn();
						}
						
					} else {
						Intent i = new Intent(ArticleList.this, CategoryList.class);
						i.putExtra("parent_id", String.valueOf(listData.get(arg2).get("category_id")));
						// NEW_TASK with CLEAR_TASK clears the current task before CategoryList
						// starts.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					}
				}

			}
		});

	}

	/**
	 * Reuses the blank layout as a banner. Its children are replaced with a single line, either
	 * "No match found" (with the no_result view shown) or the count of rows placed in the result
	 * list.
	 */
	private void displayNumberOfRecordsFound(ArrayList<Category> resultCategoryList, ArrayList<Articles> articalList,
			TextView rowTextView, int listDataSize) {
		if (resultCategoryList.isEmpty() && articalList.isEmpty()) {

			layout.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rowTextView.setText(" No match found");
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);

			findViewById(R.id.no_result).setVisibility(View.VISIBLE);

			layout.removeAllViews();
			layout.addView(rowTextView, layoutParams);

		} else {

			if (layout.getChildCount() > 0) {
				layout.removeAllViews();
			}

			layout.setVisibility(View.VISIBLE);
			findViewById(R.id.no_result).setVisibility(View.GONE);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			TextView rowTextView1 = new TextView(this);

			L.al(CLASS_NAME, "listDataSize " + listDataSize);
			rowTextView1.setText(listDataSize + " results found");
			rowTextView1.setTextColor(getResources().getColor(R.color.black));
			rowTextView1.setTextSize(15);

			layout.removeAllViews();
			layout.addView(rowTextView1, layoutParams);
		}
	}

	/**
	 * Writes the keyword and current mode onto the last history intent of the active tab. When
	 * that intent is relaunched, onCreate restores the search. A null or empty history list leaves
	 * everything unchanged.
	 */
	public void addSearchData(String keyword) {

		if (ConstantData.tab == tabType.home) {
			if (ConstantData.homeIntentList != null && ConstantData.homeIntentList.size() > 0) {
				Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1);

				// The stored Intent is changed in place. Nothing is added to the history list.
				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));

			}
		} else if (ConstantData.tab == tabType.search) {
			if (ConstantData.searchIntentList != null && ConstantData.searchIntentList.size() > 0) {
				Intent intent = ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1);

				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));

			}
		} else if (ConstantData.tab == tabType.meeting) {
			if (ConstantData.meetingIntentList != null && ConstantData.meetingIntentList.size() > 0) {
				Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1);

				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));

			}
		} else if (ConstantData.tab == tabType.schedule) {
			if (ConstantData.scheduleIntentList != null && ConstantData.scheduleIntentList.size() > 0) {
				Intent intent = ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1);

				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));

			}
		} else if (ConstantData.tab == tabType.more) {
			if (ConstantData.moreIntentList != null && ConstantData.moreIntentList.size() > 0) {
				Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1);

				intent.putExtra("search", keyword);
				intent.putExtra("selectedTab", String.valueOf(search));

			}
		}

	}

	/**
	 * Sets up the heading, the back link, the ad display and the "Check For Updates" button. It
	 * must run after label, showBack and catid are known.
	 */
	@SuppressLint("ResourceAsColor")
	private void setNavigation(final Context context) {

		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText(label);

		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);

		if (!showBack) {
			backlink.setVisibility(LinearLayout.INVISIBLE);
		}

		backlink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				try {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception ex) {
				}

				// finish() is followed by onBackPressed, which pops the tab history and starts the
				// previous screen.
				finish();

				onBackPressed();

			}
		});

		/** get the preferences **/
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		// The preferences file name combines catid with the day, month and year, so ad state is
		// kept per category and starts fresh each day. android.text.format.Time counts months from
		// 0.
		SharedPreferences sp = getSharedPreferences("adSplash_" + catid + "_" + today.monthDay + "_" + today.month + "_"
				+ today.year, MODE_PRIVATE);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated

		// Online, showSplash receives the screen size and the preferences. Offline, the ad is
		// shown from values already stored in the same preferences file.
		if (isOnline(context)) {
			dbHelper.showSplash(catid, 0, width, height, this, this, sp);
		} else {
			dbHelper.getStoredAdPrefValuesAndDisplayAd(0, catid, sp, this);
		}

		LinearLayout llButton = (LinearLayout) findViewById(R.id.LinearLayout02);
		// The button is created in code and appended to LinearLayout02 once per onCreate.
		Button btn = new Button(this);
		btn.setText("Check For Updates");
		btn.setBackgroundResource(R.color.checkforupdatesbtn);
		btn.setTextColor(Color.WHITE);

		btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isOnline(context)) {
					// The dialog is opened here and closed only by callback_dbUpdated or
					// dm_error_callback, once the whole chain finishes or fails.
					pd = ProgressDialog.show(context, "Please Wait", "Connecting to remote webserver.", true);
					pd.setMessage("Getting Updated Articles...");
					String articleFMD = "", articleLMD = "";

					// If the database file does not exist, both date bounds are sent as empty
					// strings.
					if (DataBaseHelper.checkDataBase()) {
						articleLMD = dbHelper.getArticleLMD(catid);
						articleFMD = dbHelper.getArticleFMD(catid);
					}

					// First step of the update chain. Its response returns to dm_callback as
					// "getArticleList".
					dm.getArticleList(articleLMD, articleFMD);
				} else {
					Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		llButton.addView(btn);
	}

	@Override
	protected void onDestroy() {
		// The database helper is closed before the superclass teardown.
		dbHelper.closeDB();
		super.onDestroy();
	}

	/**
	 * Moves the update chain forward one step per response: getArticleList → getCategoryList →
	 * getComponentData → storeData, which requests getTrashList → deleteData → callback_dbUpdated.
	 * Each stage keeps its results in fields for the later stages.
	 */
	@Override
	public void dm_callback(String response, String serviceName) {
		L.al(CLASS_NAME, "dm_callback Starts ");
		try {
			// An exception in this check, including a null response, relaunches this screen for
			// the same catid.
			if (response.contains("<error>")) {
				XmlHelper.getErrorMessage(response);
			}
		} catch (Exception e) {

			Intent i = new Intent(this, ArticleList.class);
			i.putExtra("catid", String.valueOf(catid));
			startActivity(i);
			finish();
			animateOut();
		}

		if (serviceName.equals("getArticleList")) {
			// Stored for the getCategoryList step, which builds the component-data parameters from
			// it.
			articles = XmlHelper.getArticleList(response, null);

			String categoryLMD = "";

			if (DataBaseHelper.checkDataBase()) {
				categoryLMD = dbHelper.getCategoryLMD();
				if (categoryLMD == null) {
					categoryLMD = "";
				}
			}
			// The screen size in pixels is sent with the category request.
			WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = window.getDefaultDisplay();
			int width = display.getWidth(); // deprecated
			int height = display.getHeight(); // deprecated

			dm.getCategoryList(width, height, categoryLMD);

		} else if (serviceName.equals("getCategoryList")) {
			try {
				// If parsing fails, the error is logged and categories keeps its earlier value.
				categories = XmlHelper.getCategoryList(response, null);
			} catch (Exception e) {
				Log.d("ArticleList", "Error " + e.getMessage());
			}

			// Create the Hashmap paramStr
			String paramStr = dbHelper.createComponentDataWSParamString(articles);

			// The message is set again before the next request. pd must exist, because only the
			// update paths reach this branch.
			pd.setMessage("Getting Updated Articles...");
			dm.getComponentData(paramStr);

		} else if (serviceName.equals("getComponentData")) {

			componentFields = XmlHelper.getComponentData(response, null);
			pd.setMessage(ConstantData.updatingSystem);

			// Storing runs on a background thread, which then requests the trash list itself.
			storeData();

		} else if (serviceName.equals("getTrashList")) {
			// Parse the returned trash list
			trashedData = XmlHelper.getTrashData(response, null);
			deleteData();
		}
	}

	/**
	 * Deletes trashed rows off the main thread, then posts to handler to finish. handler was
	 * created with the activity on the main thread, where callback_dbUpdated may touch views and
	 * start an activity.
	 */
	private void deleteData() {
		new Thread() {
			public void run() {
				if (trashedData != null)
					dbHelper.deleteArticleCategory(trashedData);

				handler.post(new Runnable() {

					@Override
					public void run() {
						callback_dbUpdated();
					}
				});
			}
		}.start();
	}

	/**
	 * Inserts categories, articles, article-category links and component fields in that order on a
	 * worker thread. Each compileStatement is issued just before the insert for the same table, so
	 * keep each pair together. The trash-list request is made only after all inserts finish.
	 */
	private void storeData() {

		L.al(CLASS_NAME, "StoreData starts");
		new Thread() {
			public void run() {
				dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateCat(categories, null);

				dbHelper.compileStatement("insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				// insertUpdateArt returns the link rows, which the next pair inserts into artcat.
				artcat = dbHelper.insertUpdateArt(articles, null);

				dbHelper.compileStatement("insert into artcat(article_id, catid, sortorder, last_modified_date, widget, datetimeformat) values (?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateArtCat(artcat, null);

				dbHelper.compileStatement("insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions,ordering ) values (?, ?, ?, ?, ?, ?,?)");
				dbHelper.insertUpdateCom(componentFields, null);

				dm.getTrashList();
			}
		}.start();
	}

	/**
	 * Last step of the chain. It closes the progress dialog and relaunches this screen with
	 * CLEAR_TOP, so the data is read fresh from the updated database. The catid, keyword and (for
	 * a non-empty keyword) mode are carried along so onCreate restores the search.
	 */
	private void callback_dbUpdated() {
		L.al(CLASS_NAME, "callback_dbUpdated starts");
		pd.dismiss();
		Intent i = new Intent(this, ArticleList.class);
		i.putExtra("catid", String.valueOf(catid));
		String keyword = String.valueOf(searchbox.getText());
		if (keyword.equalsIgnoreCase("")) {
			i.putExtra("search", "");
		} else {
			i.putExtra("search", keyword);
			i.putExtra("selectedTab", String.valueOf(search));
		}

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		animateIn();
		finish();

	}

	// ...........................................................................
	// Download Manager Overrides
	@Override
	public void dm_error_callback(Exception e, String serviceName) {
		// Any failed request stops the chain here. The dialog is closed and a toast names the
		// service and the error message.
		pd.dismiss();
		Toast.makeText(this, "Error in service: " + serviceName + " " + "Details: " + e.getMessage(),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Coming from another tab, this reopens the last home history entry. Otherwise it opens Main.
	 * This screen finishes in both cases.
	 */
	public void homeTab(View view) {

		if (ConstantData.homeIntentList.size() != 0 && ConstantData.tab != tabType.home) {
			// Go back in home History
			ConstantData.tab = tabType.home;
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));

		} else {
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = tabType.home;
			// setFlags replaces the flag added just above. The result is still CLEAR_TOP alone.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();

	}

	/**
	 * Same pattern as homeTab. The fresh Search screen is told to hide its back link.
	 */
	public void searchTab(View view) {

		if (ConstantData.searchIntentList.size() != 0 && ConstantData.tab != tabType.search) {
			// Go back in search History
			ConstantData.tab = tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
		} else {
			Intent i = new Intent(this, Search.class);
			i.putExtra("showback", false);
			ConstantData.tab = tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();

	}

	/**
	 * Chooses the meeting tab's destination from the article count of its fixed category. The
	 * previous tab is saved so it can be restored if that category is missing.
	 */
	public void meetingTab(View view) {
		tabType lastTab = ConstantData.tab;
		ConstantData.tab = tabType.meeting;
		// Now add the behaviour according to the article
		// Get the number of articles in the category

		int totalArticles = 0, articleId = 0;
		totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));
		articleId = dbHelper.getArticleId(Integer.parseInt("383"));

		String widget;

		try {
			// An empty result makes get(0) throw. The catch shows a toast, puts the previous tab
			// back and returns without navigating.
			ArrayList<Category> matchedCat = dbHelper.selectCategory(383);

			widget = matchedCat.get(0).getWidget();
		} catch (Exception e) {
			
			Toast.makeText(getApplicationContext(), "No Category Assigned, Please contact Administrator",
						   Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
			
		}
		

		// One article opens its detail directly and several open this list screen. Neither branch
		// finishes this activity, unlike the zero-article branch below.
		if (totalArticles == 1) {
			Intent i = new Intent(this, ArticleDetail.class);
			i.putExtra("article_id", "" + articleId);
			i.putExtra("catid", String.valueOf("383"));
			i.putExtra("catwidget", widget);
			ConstantData.addIntentList(i);
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			animateOut();
		} else if (totalArticles > 1) {
			Intent i = new Intent(this, ArticleList.class);
			i.putExtra("catid", "383");

			i.putExtra("catwidget", widget);
			i.putExtra("showback", false);
			ConstantData.addIntentList(i);
			startActivity(i);
			animateOut();
		} else {

			// With no articles, the meeting history is reused when arriving from another tab.
			// Otherwise CategoryList opens under the fixed parent.
			if (ConstantData.meetingIntentList.size() != 0 && lastTab != tabType.meeting) {
				// Go back in meeting History
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));

			} else {
				Intent i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			finish();
			animateIn();

		}
	}

	/**
	 * Same pattern as homeTab, with the schedule screen's fixed catid as root.
	 */
	public void scheduleTab(View view) {

	if (ConstantData.scheduleIntentList.size() != 0 && ConstantData.tab != tabType.schedule) {
			// Go back in schedule History
			ConstantData.tab = tabType.schedule;
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));

		} else {
			Intent i = new Intent(this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			i.putExtra("showback", false);
			ConstantData.tab = tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();

	}

	/**
	 * Same pattern as homeTab, with More as the root screen.
	 */
	public void moreTab(View view) {

		if (ConstantData.moreIntentList.size() != 0 && ConstantData.tab != tabType.more) {
			// Go back in more History
			ConstantData.tab = tabType.more;
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));

		} else {

			Intent i = new Intent(this, More.class);
			ConstantData.tab = tabType.more;
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
		animateIn();

	}

	/**
	 * overridePendingTransition applies to the transition just requested, so call this right after
	 * startActivity or finish.
	 */
	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in, R.anim.activity_start_push_up_out);
	}

	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Two screen views are sent on every start, one fixed and one with the category label.
		// label must be set in onCreate first.
		mGaTracker.sendView("/Article Detail");
		mGaTracker.sendView("List - " + label);
		// Paired with onEndSession in onStop, so each visible period counts as one session.
		FlurryAgent.onStartSession(ArticleList.this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(ArticleList.this);
		super.onStop();
	}

	/**
	 * Asks whether to update the profile from LinkedIn; if yes, sends the
	 * profile data to the server
	 * 
	 * @param url
	 */
	public void showUpdateAlert(final String url) {
		L.al(CLASS_NAME, "showUpdateAlert Start");
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArticleList.this);
		alertDialogBuilder.setTitle("Update Profile");

		// The app name comes from the resources of the com.easylinkedin library.
		String message = "Update the " + getResources().getString(com.easylinkedin.R.string.app_name)
				+ " APP with your Linkedin profile";
		alertDialogBuilder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						L.al(CLASS_NAME, "showUpdateAlert Call to UpdateFromLinkedIn Aysnc Task");
						new UpdateFromLinkedIn().execute(url);
						dialog.cancel();

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						L.al(CLASS_NAME, "showUpdateAlert Call to UpdateFromLinkedIn Was Not Called  the USer Pressed NO");
						dbHelper.saveUpdatedFromLinkedIn(ArticleList.this, true);
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		L.al(CLASS_NAME, "showUpdateAlert alertDialog.show()");
		alertDialog.show();
		L.al(CLASS_NAME, "Exiting showUpdateAlert ");

	}

	/**
	 * Posts the profile XML to the sync service in the background. On the UI thread it then
	 * records the outcome and runs the same article update chain as the update button, after a
	 * confirmation on success or at once on failure.
	 */
	public class UpdateFromLinkedIn extends AsyncTask<String, Void, Void> {
		/**
		 * Built when the task is created, which happens on the UI thread in the dialog's click
		 * handler.
		 */
		ProgressDialog progress = new ProgressDialog(ArticleList.this);
		/**
		 * Stays false unless the server's reply matches, including when the request throws.
		 */
		boolean success;

		@Override
		protected void onPreExecute() {
			progress.setMessage("Please wait ...");
			progress.setCancelable(false);
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			L.al(CLASS_NAME, "UpdateFromLinkedIn onPostExecute");
			progress.dismiss();
			// The outcome is saved either way. A failure stores false, so the prompt can appear
			// again on a later visit.
			dbHelper.saveUpdatedFromLinkedIn(ArticleList.this, success);
			if (success) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ArticleList.this);
				alertDialogBuilder.setMessage("Your profile has been updated").setCancelable(false)

				.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
					// The update chain starts only after the user acknowledges the success
					// message.
					public void onClick(DialogInterface dialog, int id) {
						pd = ProgressDialog.show(ArticleList.this, "Please Wait", "Connecting to remote webserver.",
								true);
						L.al(CLASS_NAME,
								"UpdateFromLinkedIn :: " + " onPostExecute pd set Message  Getting Updated Articles...");
						pd.setMessage("Getting Updated Articles...");

						String articleFMD = "", articleLMD = "";
						if (DataBaseHelper.checkDataBase()) {
							articleLMD = dbHelper.getArticleLMD(catid);
							articleFMD = dbHelper.getArticleFMD(catid);
						}

						dm.getArticleList(articleLMD, articleFMD);
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				L.al(CLASS_NAME, "UpdateFromLinkedIn UPDATE Unsuccessful success  " + success);

				pd = ProgressDialog.show(ArticleList.this, "Please Wait", "Connecting to remote webserver.", true);
				pd.setMessage("Getting Updated Articles...");
				String articleFMD = "", articleLMD = "";

				if (DataBaseHelper.checkDataBase()) {
					articleLMD = dbHelper.getArticleLMD(catid);
					articleFMD = dbHelper.getArticleFMD(catid);
				}

				dm.getArticleList(articleLMD, articleFMD);
			}

			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			L.al(CLASS_NAME, "UpdateFromLinkedIn doInBackground ");

			try {
				// Base64.DEFAULT output contains '+', '/', '=' and line breaks. URL-encoding it
				// keeps the form value intact in an application/x-www-form-urlencoded body.
				String result = URLEncoder.encode(Base64.encodeToString(params[0].getBytes(), Base64.DEFAULT), "UTF-8");

				String url = 
						"http://sync.example/ws/webservice.php?task=syncProfile";

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				StringEntity body = new StringEntity("data=" + result);
				body.setContentType("application/x-www-form-urlencoded");
				httppost.setEntity(body);

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String xmlResponse = EntityUtils.toString(entity).trim();

				// Only a trimmed reply equal to "success", ignoring case, counts as success. Any
				// other body counts as failure.
				success = xmlResponse.trim().equalsIgnoreCase("success");
			} catch (Exception ex) {
				L.al(CLASS_NAME, "Ex: " + ex.toString());
			}

			return null;
		}

	}

	/**
	 * Adapter for the article list
	 */
	private class ArticleAdapter extends ArrayAdapter<Articles> {

		/**
		 * Context used to build the intents started from row clicks.
		 */
		private Context ctx;
		/**
		 * The same list object as articleList, so changes made through either reference appear
		 * after notifyDataSetChanged.
		 */
		private ArrayList<Articles> items;
		/**
		 * Set from the category's widget code "12" in onCreate. It decides whether rows reserve
		 * space for the badge image.
		 */
		private boolean badgerWidget;

		public ArticleAdapter(Context context, int textViewResourceId, ArrayList<Articles> items, boolean badgerWidget) {
			super(context, textViewResourceId, items);
			this.ctx = context;
			this.items = items;
			this.badgerWidget = badgerWidget;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Reuses convertView when the list supplies one. Each call then sets the date, badge and
		 * title for the row, and installs a new click listener bound to this row's article.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row_new, null);
			}

			final Articles item = items.get(position);

			if (item != null) {
				TextView lblDateFormat = (TextView) v.findViewById(R.id.lblDateFormat);
				String DateFormat = item.datetimeformat;

				if (lblDateFormat != null) {
					// A "?" value leaves the date label's text unchanged.
					if (!DateFormat.equalsIgnoreCase("?"))
						lblDateFormat.setText(DateFormat);
				}

				TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
				final ImageView catimg = (ImageView) v.findViewById(R.id.catimg);

				/**
				 * Red badge for unread articles when the category has widget 12
				 */
				if (badgerWidget) {
					// A visible badge means readState is true. INVISIBLE keeps the image's space
					// so titles stay aligned, while GONE removes the space for categories without
					// the badge widget.
					catimg.setImageResource(R.drawable.red);
					if (item.readState == true) {
						catimg.setVisibility(View.VISIBLE);
					} else {
						catimg.setVisibility(View.INVISIBLE);
					}
				} else {
					catimg.setVisibility(View.GONE);
				}

				if (lblTitle != null) {
					// Line separators in the title become spaces, so it shows as one line of text.
					lblTitle.setText(item.title.replaceAll(System.getProperty("line.separator"), " "));
				}

				v.setOnClickListener(new OnClickListener() {
					final String article_id = item.article_id;
					final String catid = item.catid;
					// These initializers run when the listener is created in getView. The category
					// lookup happens on every bind, not on click.
					ArrayList<Category> categoryList = dbHelper.selectCategory(Integer.parseInt(catid));
					final Category catitem = categoryList.get(0);
					String widget = catitem.widget;

					String artWidget = item.widget;
					// This is a listener field and is never reset, so once a click finds the "3"
					// token it stays true for that listener.
					boolean isAuthWidget = false;

					public void onClick(View v) {
						// A hit is recorded for every click, before any routing or login check.
						dbHelper.insertHitCounts(0, Integer.parseInt(article_id));

						int totalFields = dbHelper.getComponentFieldCount(Integer.parseInt(article_id),
								Integer.parseInt(catid));

						if (totalFields == 0) {
							// Check the category widget for the authentication widget
							String w[] = widget.split(",");
							for (int yy = 0; yy < w.length; yy++) {
								if (w[yy].compareTo("3") == 0) {
									isAuthWidget = true;
								}
							}
							// Check for the Article Widget
							w = artWidget.split(",");
							for (int yy = 0; yy < w.length; yy++) {
								if (w[yy].compareTo("3") == 0) {
									isAuthWidget = true;
								}
							}

							// Whether the article widget string contains the character "0", both
							// outcomes lead to the same login-or-detail routing below.
							if (artWidget.indexOf("0") > -1) {
								if (isAuthWidget) {

									// Login is needed when the token has expired

									if (dbHelper.isTokenExpired()) {
										// With an expired token, Login is opened with the article,
										// category and widget. The badge is not cleared on this
										// path.
										Intent i = new Intent(ctx, Login.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("articleDetail", true);
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									} else {

										// Clearing the badge updates both the view and the
										// in-memory item, so the row stays cleared when it is
										// bound again.
										if (catimg.getVisibility() != View.GONE) {
											catimg.setVisibility(View.INVISIBLE);
											item.readState = false;
										}

										Intent i = new Intent(ctx, ArticleDetail.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									}

								} else {

									if (catimg.getVisibility() != View.GONE) {
										catimg.setVisibility(View.INVISIBLE);
										item.readState = false;
									}

									Intent i = new Intent(ctx, ArticleDetail.class);
									i.putExtra("article_id", article_id);
									i.putExtra("catid", catid);
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}

							}

							else {

								if (isAuthWidget) {

									// Login is needed when the token has expired

									if (dbHelper.isTokenExpired()) {
										Intent i = new Intent(ctx, Login.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("articleDetail", true);
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									} else {

										if (catimg.getVisibility() != View.GONE) {
											catimg.setVisibility(View.INVISIBLE);
											item.readState = false;
										}

										Intent i = new Intent(ctx, ArticleDetail.class);
										i.putExtra("article_id", article_id);
										i.putExtra("catid", catid);
										i.putExtra("catwidget", widget);
										ConstantData.addIntentList(i);
										startActivity(i);
										animateIn();
									}

								} else {

									if (catimg.getVisibility() != View.GONE) {
										catimg.setVisibility(View.INVISIBLE);
										item.readState = false;
									}

									Intent i = new Intent(ctx, ArticleDetail.class);
									i.putExtra("article_id", article_id);
									i.putExtra("catid", catid);
									i.putExtra("catwidget", widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
								}
							}
						} else {
							// Articles that have component fields open ComponentDetail without the
							// widget extra, whatever their widgets are.
							Intent i = new Intent(ctx, ComponentDetail.class);

							if (catimg.getVisibility() != View.GONE) {
								catimg.setVisibility(View.INVISIBLE);
								item.readState = false;
							}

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
}
