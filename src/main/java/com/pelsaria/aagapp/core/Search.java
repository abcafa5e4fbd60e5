/*
 * Searches stored articles by the text in the search box and lists the matches, while also acting
 * as the search tab of a tab bar that switches between screens. doSearch saves the query to
 * ConstantData.searchData, asks DataBaseHelper.searchAllArticles for matches, shows a count or
 * no-match label, and binds the static articleList through ArticleAdapter. Each tab method sets
 * ConstantData.tab, then either restarts the newest Intent saved in that tab's history list or
 * starts the tab's root screen. A row tap records a hit and opens ComponentDetail, Login or
 * ArticleDetail depending on field count, category widgets and token expiry. onCreate must build
 * dbHelper before its first doSearch.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

/**
 * Its own onClick is empty; list rows get their click listeners from ArticleAdapter.getView, and
 * tab and search buttons call the public methods below.
 */
public class Search extends SuperActivity implements OnClickListener {
	private static String CLASS_NAME = "Search.java";
	private final Handler handler = new Handler();

	ListView listView;
	private ProgressDialog pd;
	private EditText searchbox;
	private ArticleAdapter adapter;

	private DataBaseHelper dbHelper;
	private DownloadManager dm;

	private ArrayList<Articles> articles;
	/**
	 * Static and replaced on each doSearch; the adapter reads rows from this same list object.
	 */
	public static ArrayList<Articles> articleList;
	private ArrayList<ComponentFields> componentFields;
	private int catid;
	boolean showBack;
	String label;
	/**
	 * Reset to false at the start of each row click's widget scan, so it only reflects the most
	 * recently tapped row.
	 */
	private boolean isAuthWidget = false;

	@Override
	public void onBackPressed() {

		// The transition is overridden after super so it applies to this screen's exit.
		super.onBackPressed();
		animateOut();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e(CLASS_NAME, "OnCreate Starts");
		Utils.checkAndSetOrientation(this);
		// Each new Search starts with an empty search history, which searchTab checks before
		// restarting a saved Intent.
		ConstantData.searchIntentList = null;
		ConstantData.searchIntentList = new ArrayList<Intent>();

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search);

		Bundle bundle = getIntent().getExtras();
		// With no extras, getExtras returns null, containsKey throws, and the catch defaults
		// showBack to true. With extras but no "showback" key, showBack keeps its default of
		// false.
		try {
			if (bundle.containsKey("showback")) {
				showBack = bundle.getBoolean("showback");
			}
		} catch (Exception e) {
			showBack = true;
		}

		listView = (ListView) findViewById(R.id.list);

		searchbox = (EditText) findViewById(R.id.searchkeyword);
		searchbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action runs a search; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// hide virtual keyboard
					doSearch(null);
					handled = true;
				}
				return handled;
			}
		});

		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		// On the search tab the back link is always hidden; INVISIBLE still keeps its space in the
		// layout.
		if (ConstantData.tab == ConstantData.tabType.search)
			showBack = false;
		if (!showBack)
			backlink.setVisibility(View.INVISIBLE);

		backlink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the saved Intent history before leaving. getCurrentFocus is used for the
				// keyboard token, so a focused view is needed here.
				ConstantData.clearIntent();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
				finish();
				animateOut();
				Search.this.onBackPressed();
			}
		});
		// dbHelper must exist before the doSearch below, which queries it.
		dbHelper = new DataBaseHelper(this);
		dm = new DownloadManager(this);
		Utils.setTabButtonBG(this);
		// Restores the last query and runs it at once, so the screen reopens with the previous
		// results.
		searchbox.setText(ConstantData.searchData);
		doSearch(searchbox);
		L.e(CLASS_NAME, "OnCreate ends");
	}

	@Override
	protected void onPause() {
		L.e(CLASS_NAME, "Onpause Starts");
		// Saved on every pause so the next onCreate can restore the query.
		ConstantData.searchData = searchbox.getText().toString();
		super.onPause();
		L.e(CLASS_NAME, "Onpause ends");
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.e(CLASS_NAME, "onResume Starts");

		// Rebinds the adapter made by the doSearch call in onCreate.
		listView.setAdapter(this.adapter);
		L.e(CLASS_NAME, "onResume ends");
	}

	/**
	 * The view argument is not read; the keyboard listener passes null and onCreate passes the
	 * search box. The query text goes to searchAllArticles as typed, empty text included, and the
	 * result must be non-null for isEmpty below. Example: 4 matches give the label "4 results
	 * found" and hide no_result.
	 */
	public void doSearch(View view) {
		L.e(CLASS_NAME, "doSearch Starts");
		String searchData = String.valueOf(this.searchbox.getText());
		ConstantData.searchData = searchData;
		articleList = this.dbHelper.searchAllArticles(searchData);

		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayoutBlank);

		// With no matches the label shows SEARCH_NO_MATCH_FOUND and the no_result view is made
		// visible.
		if (articleList.isEmpty()) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView rowTextView = new TextView(this);
			rowTextView.setText(ConstantData.SEARCH_NO_MATCH_FOUND);
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			// Clearing first keeps exactly one label in LinearLayoutBlank across repeated
			// searches.
			ll.removeAllViews();
			ll.addView(rowTextView, params);
			findViewById(R.id.no_result).setVisibility(View.VISIBLE);
		} else {
			if (ll.getChildCount() > 0) {
				ll.removeAllViews();
			}
			findViewById(R.id.no_result).setVisibility(View.GONE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView rowTextView = new TextView(this);
			ll.removeAllViews();
			rowTextView.setText(articleList.size() + " results found");
			rowTextView.setTextColor(getResources().getColor(R.color.black));
			rowTextView.setTextSize(15);
			ll.addView(rowTextView, params);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden after every search, using the search box's window token.
		imm.hideSoftInputFromWindow(this.searchbox.getWindowToken(), 0);
		// A new adapter is built over the new list on each search.
		adapter = new ArticleAdapter(this, R.layout.list_row_new, articleList);
		listView.setAdapter(adapter);
		L.e(CLASS_NAME, "doSearch ends");
	}

	/**
	 * With an empty home history, Main is started with CLEAR_TOP; otherwise the last saved Intent
	 * (index size - 1) is restarted. This screen then finishes.
	 */
	public void homeTab(View view) {
		ConstantData.tab = ConstantData.tabType.home;
		if (ConstantData.homeIntentList.size() == 0) {
			Intent intent = new Intent(this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
		}
		finish();
		animateOut();
	}

	public void searchTab(View view) {
		L.e(CLASS_NAME, "searchTab starts");
		// Does nothing only when already on the search tab with an empty search history. Example:
		// from the home tab a new Search starts with showback false; with saved search Intents the
		// newest is restarted.
		if (!(ConstantData.tab == ConstantData.tabType.search && ConstantData.searchIntentList.size() == 0)) {
			ConstantData.tab = ConstantData.tabType.search;
			if (ConstantData.searchIntentList.size() == 0) {
				Intent intent = new Intent(this, Search.class);
				intent.putExtra("showback", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
			}
			finish();
			animateIn();
			L.e(CLASS_NAME, "searchTab ends");
		}
	}

	/**
	 * The article count for category 383 picks the target: exactly 1 opens that article in
	 * ArticleDetail, more than 1 opens ArticleList, and 0 opens CategoryList under parent 383 or
	 * the newest saved meeting Intent. The previous tab is kept so it can be restored if the
	 * category lookup fails.
	 */
	public void meetingTab(View view) {
		ConstantData.tabType lastTab = ConstantData.tab;
		ConstantData.tab = ConstantData.tabType.meeting;
		int total = dbHelper.getArticleCount(Integer.parseInt("383"));
		String id = "" + dbHelper.getArticleId(Integer.parseInt("383"));
		String widget = "";
		try {
			ArrayList<Category> catList = dbHelper.selectCategory(Integer.parseInt("383"));
			// An empty category list makes get(0) throw, which shows the toast, restores the
			// previous tab and returns without navigating.
			Category myCat = catList.get(0);
			widget = myCat.getWidget();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"No Category Assigned, Please contact Administrator",
					Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
		}
		if (total == 1) {
			Intent intent = new Intent(this, ArticleDetail.class);
			intent.putExtra("article_id", id);
			intent.putExtra("catid", String.valueOf("383"));
			intent.putExtra("catwidget", widget);
			ConstantData.addIntentList(intent);
			intent.putExtra("meetingTab", true);
			intent.putExtra("showback", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			animateOut();
		} else if (total > 1) {
			Intent intent = new Intent(this, ArticleList.class);
			intent.putExtra("catid", "383");
			intent.putExtra("catwidget", widget);
			intent.putExtra("showback", false);
			ConstantData.addIntentList(intent);
			startActivity(intent);
			animateOut();
		} else {
			L.e(CLASS_NAME, "meetingTab starts");
			if (ConstantData.meetingIntentList.size() == 0) {
				Intent intent = new Intent(this, CategoryList.class);
				intent.putExtra("parent_id", String.valueOf(383));
				intent.putExtra("meetingTab", true);
				intent.putExtra("showback", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
			}
			// Only this zero-article branch finishes Search; the other two branches leave it on
			// the back stack.
			finish();
			animateOut();
			L.e(CLASS_NAME, "meetingTab ends");
		}
	}

	/**
	 * Same pattern as homeTab, with MyScheduleListing and catid "52" as the root screen.
	 */
	public void scheduleTab(View view) {
		ConstantData.tab = ConstantData.tabType.schedule;
		if (ConstantData.scheduleIntentList.size() == 0) {
			Intent intent = new Intent(this, MyScheduleListing.class);
			intent.putExtra("showback", false);
			intent.putExtra("catid", String.valueOf(52));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
		}
		finish();
		animateOut();
	}

	/**
	 * Same pattern as homeTab, with More as the root screen.
	 */
	public void moreTab(View view) {
		ConstantData.tab = ConstantData.tabType.more;
		if (ConstantData.moreIntentList.size() == 0) {
			Intent intent = new Intent(this, More.class);
			intent.putExtra("showback", false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
		}
		finish();
		animateOut();
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * overridePendingTransition only takes effect right after startActivity or finish, so callers
	 * invoke these helpers immediately after those calls.
	 */
	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	private void animateIn() {
		overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}

	/**
	 * Binds each Articles entry to a list_row_new row and gives the row a listener that decides
	 * which screen opens.
	 */
	@SuppressLint("ResourceAsColor")
	private class ArticleAdapter extends ArrayAdapter<Articles> {

		private ArrayList<Articles> items;
		private Context ctx;

		public ArticleAdapter(Context context, int textViewResourceId,
				ArrayList<Articles> objects) {
			super(context, textViewResourceId, objects);
			ctx = context;
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is; a new one is inflated only when none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) Search.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.list_row_new, null);
			}
			final Articles item = items.get(position);
			// Null entries are returned without binding or a click listener.
			if (item != null) {
				TextView lblDateFormat = (TextView) v
						.findViewById(R.id.lblDateFormat);
				String DateFormat = item.datetimeformat;
				if (lblDateFormat != null) {
					lblDateFormat.setText(DateFormat);
				}

				TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
				Log.e("title  :", "" + item.title);
				if (lblTitle != null) {
					lblTitle.setText(item.title);
				}
				L.e(CLASS_NAME, "getview :: catid " + catid);
				L.e(CLASS_NAME, "getview :: catid " + catid);

				// Copied into finals so the click listener can use them; catid must parse as an
				// int for the category lookup.
				final String article_id = item.article_id;
				final String catid = item.catid;
				final String widgetValue;
				final String artWidgetValue;

				ArrayList<Category> catList = dbHelper.selectCategory(Integer.parseInt(catid));
				// An unknown category leaves both widget values empty, so no "3" is found and the
				// row opens ArticleDetail.
				if (!catList.isEmpty()) {
					Category myCat = catList.get(0);
					widgetValue = myCat.widget;
					artWidgetValue = item.widget;
				} else {
					widgetValue = "";
					artWidgetValue = "";
				}

				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any exception during the click is logged and swallowed, so a failed tap
						// does not navigate.
						try {
							// The hit is recorded before any navigation is chosen.
							dbHelper.insertHitCounts(0,
									Integer.parseInt(article_id));
							v.setBackgroundColor(getResources().getColor(R.color.whitebg));
							int totalFields = 0;
							totalFields = dbHelper.getComponentFieldCount(
									Integer.parseInt(article_id),
									Integer.parseInt(catid));
							// Zero component fields means a plain article path; any fields send
							// the tap to ComponentDetail.
							if (totalFields == 0) {
								// The widget list is comma-separated and needs an exact "3" entry.
								// Example: "1,3" sets isAuthWidget, while "13" or " 3" do not.
								String[] widgetId = widgetValue.split(",");
								isAuthWidget = false;

								for (int i = 0; i < widgetId.length; i++) {
									if (widgetId[i].compareTo("3") == 0) {
										isAuthWidget = true;
									}
								}

								// Both outcomes of this check start the same screens with the same
								// extras: an auth widget with an expired token opens Login, and
								// anything else opens ArticleDetail.
								if (artWidgetValue.indexOf("0") > -1) {
									if (isAuthWidget) {
										boolean isExpired = dbHelper
												.isTokenExpired();
										if (isExpired) {
											Intent intent = new Intent(ArticleAdapter.this.ctx,
													Login.class);
											intent.putExtra("article_id",
													article_id);
											intent.putExtra("catid", catid);
											intent.putExtra("catwidget",
													widgetValue);
											// Each Intent started from a row is also saved in the
											// ConstantData history.
											ConstantData.addIntentList(intent);
											startActivity(intent);
											animateIn();
										} else {
											Intent intent = new Intent(ArticleAdapter.this.ctx,
													ArticleDetail.class);
											intent.putExtra("article_id",
													article_id);
											intent.putExtra("catid", catid);
											intent.putExtra("catwidget",
													widgetValue);
											ConstantData.addIntentList(intent);
											startActivity(intent);
											animateIn();
										}
									} else {
										Intent intent = new Intent(ArticleAdapter.this.ctx,
												ArticleDetail.class);
										intent.putExtra("article_id",
												article_id);
										intent.putExtra("catid", catid);
										intent.putExtra("catwidget",
												widgetValue);
										ConstantData.addIntentList(intent);
										startActivity(intent);
										animateIn();
									}
								} else {
									if (isAuthWidget) {
										boolean isExpired = dbHelper
												.isTokenExpired();
										if (isExpired) {
											Intent intent = new Intent(ArticleAdapter.this.ctx,
													Login.class);
											intent.putExtra("article_id",
													article_id);
											intent.putExtra("catid", catid);
											intent.putExtra("catwidget",
													widgetValue);
											ConstantData.addIntentList(intent);
											startActivity(intent);
											animateIn();
										} else {
											Intent intent = new Intent(ArticleAdapter.this.ctx,
													ArticleDetail.class);
											intent.putExtra("article_id",
													article_id);
											intent.putExtra("catid", catid);
											intent.putExtra("catwidget",
													widgetValue);
											ConstantData.addIntentList(intent);
											startActivity(intent);
											animateIn();
										}
									} else {
										Intent intent = new Intent(ArticleAdapter.this.ctx,
												ArticleDetail.class);
										intent.putExtra("article_id",
												article_id);
										intent.putExtra("catid", catid);
										intent.putExtra("catwidget",
												widgetValue);
										ConstantData.addIntentList(intent);
										startActivity(intent);
										animateIn();
									}
								}
							} else {
								Intent intent = new Intent(ArticleAdapter.this.ctx,
										ComponentDetail.class);
								intent.putExtra("article_id", article_id);
								intent.putExtra("catid", catid);
								ConstantData.addIntentList(intent);
								startActivity(intent);
								animateIn();
							}
						} catch (Exception e) {
							L.e(CLASS_NAME, "onClick :: " + e);
						}
					}
				});
			}
			return v;
		}
	}

	@Override
	public void onStart() {
		// The analytics session opens here and closes in onStop, pairing each start with one end.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * The SuperActivity hook needs no work on this screen.
	 */
	@Override
	public void refreshUI() {

	}
}
