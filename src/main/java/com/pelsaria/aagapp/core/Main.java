/*
 * Home screen activity that lists the child categories of category 1 from the local database and
 * sends each tap to a sublist, article list, article detail, component detail, schedule or login
 * screen. The choice depends on the category's widget codes, its subcategory and article counts,
 * and login state. When online on FROYO or later, it also registers the device for GCM push and
 * shows broadcast messages as toasts. The tab handlers and the list navigation share static state
 * in ConstantData: the current tab and one list of intents per tab, whose last entry is reopened
 * when that tab is revisited. A login dialog offers app login or LinkedIn sign-in, and a LinkedIn
 * profile name must match an article title in the tapped category before that login is saved.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.gcm.AlertDialogManager;
import com.pelsaria.aagapp.gcm.ConnectionDetector;
import com.pelsaria.aagapp.gcm.ServerUtilities;
import com.pelsaria.aagapp.gcm.WakeLocker;
import android.util.Base64;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.easylinkedin.EasyLinkedIn;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMRegistrar;
import com.interfaces.DownloadObserver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends SuperActivity {
	/**
	 * Built in onCreate and asked twice there: once for the offline toast and once to gate the GCM
	 * setup.
	 */
	ConnectionDetector cd;
	/**
	 * Created in onCreate and closed in onDestroy; every click handler and dialog callback below
	 * queries it, so none may run after onDestroy.
	 */
	private DataBaseHelper dbHelper;
	/**
	 * Children of parent_id, read once in onCreate; list view positions index straight into it in
	 * onlistclicked, so row order must match the adapter's.
	 */
	public ArrayList<Category> categoryList;
	private ListView listview;
	private static String CLASS_NAME = "Main.java";
	int requestCode = 1;
	private CategoryListLazyAdapter adapter;
	/**
	 * Static so it outlives the finish and restart in refreshUI, which stores the first visible
	 * row here for the next onCreate to scroll back to.
	 */
	private static int pos = 0;
	/**
	 * Root category whose children are listed; setNavigation also turns on the speaker flag only
	 * when this equals 50.
	 */
	int parent_id = 1;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Static; both values are set in onCreate before the background server registration reads
	 * them.
	 */
	public static String name;
	public static String email;
	/**
	 * Non-null only while the server registration task is pending or running; onPostExecute clears
	 * it and onDestroy cancels it if still set.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	String label;
	TextView lblMessage;
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session that onStop closes with onEndSession, so each visible period
		// is one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until setNavigation has run; on return from another screen the rows
		// are rebound to the current categoryList.
		if(adapter != null){
			adapter.notifyDataChanged(categoryList);
		}
		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e(CLASS_NAME, "OnCreate Starts");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// get signature key on start 
		try {
	        // Each signing certificate's bytes are hashed with SHA and logged in Base64; a lookup
	        // or digest failure is only logged and startup goes on.
	        PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	            }
	    } catch (PackageManager.NameNotFoundException e1) {
	            Log.e("name not found", e1.toString());
	    } catch (NoSuchAlgorithmException e1) {
	            Log.e("no such an algorithm", e1.toString());
	    } 
		
		ConstantData.tab = ConstantData.tabType.home;
		// Entering Main marks the home tab, and the home intent list is replaced with an empty
		// one, so the home tab's stack starts over each time this activity is created.
		cd = new ConnectionDetector(getApplicationContext());
		// Intiate Home Screen List
		ConstantData.homeIntentList = new ArrayList<Intent>();
		if (!cd.isConnectingToInternet()) {
			Toast toast = Toast.makeText(getApplicationContext(),
					"No network connection detected!", Toast.LENGTH_LONG);
			toast.show();
		}
		
		// GCM setup runs only when a connection is present and the OS is FROYO or later; otherwise
		// the receiver is never registered, which is why onDestroy wraps unregisterReceiver in a
		// try.
		if (cd.isConnectingToInternet() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			getIntent();

		   /*
			* Set your name and email id that you want to send to server 
			*/
			
			name = "Sample User"; // your name
			email = "user@mail.example"; // your email
			
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(this);


			// Make sure the manifest is set up properly.
			GCMRegistrar.checkManifest(this);
			
			// Broadcasts with this action are shown as toasts by mHandleMessageReceiver until
			// onDestroy unregisters it.
			registerReceiver(mHandleMessageReceiver, new IntentFilter(
					"com.pelsaria.leaders.DISPLAY_MESSAGE"));
			
			// Get GCM registration id
			final String regId = GCMRegistrar.getRegistrationId(this);

			// Check if regid already presents
			if (regId.equals("")) {
				// Registration is not present, register now with GCM
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			} else {
				// Device is already registered on GCM
				if (GCMRegistrar.isRegisteredOnServer(this)) {
					// Skips registration.
				} else {
					// Try to register again, but not in the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsyncTask instead of a raw thread.
					final Context context = this;
				    // Reached only when the device already has a GCM id but the server has not
				    // recorded it; name, email and id are sent off the UI thread so the UI is not
				    // blocked.
				    mRegisterTask = new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							// Register on our server
							ServerUtilities.register(context, name, email, regId);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// Clearing the field marks the task as finished, so onDestroy does not
							// cancel a completed task.
							mRegisterTask = null;
						}

					};
					mRegisterTask.execute(null, null, null);
				}
			}
		
		}
		
		getIntent().getExtras();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// In landscape, portrait is requested, which can recreate the activity; both branches load
		// the same layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.list_main);
		} else {
			setContentView(R.layout.list_main);
		}

		listview = (ListView) findViewById(R.id.list);
		dbHelper = new DataBaseHelper(this);
		try {
			// A failing name lookup leaves label null and does not stop startup.
			label = dbHelper.getCategoryName(parent_id, "check");

		} catch (Exception e) {

		}
		categoryList = dbHelper.selectAllCategory(parent_id);
		Log.e("total cats", categoryList.size() + "");

		setNavigation();

		Utils.setTabButtonBG(this);
	
		// Restores the saved row when the list is longer than pos; otherwise, for example, with
		// pos 15 and 12 rows it selects 12 - 10 = 2, and with 8 rows it selects 0.
		if (categoryList.size() > pos) {
			listview.setSelection(pos);
		} else if (categoryList.size() > 10) {
			listview.setSelection(categoryList.size() - 10);
		} else {
			listview.setSelection(0);
		}
		L.e(CLASS_NAME, "OnCreate Ends");
	}

	private void setNavigation() {
		// arr is parallel to categoryList by position; a category without icon_path leaves a null
		// slot there and no entry in the map.
		String arr[] = new String[categoryList.size()];
		// Keyed by category_id; if two categories share an id, the later icon path replaces the
		// earlier one.
		Map<String, String> m = new HashMap<String, String>();
		for (int g = 0; g < arr.length; g++) {
			Category c = categoryList.get(g);
			if (c.icon_path != null) {
				arr[g] = c.icon_path;
				m.put(c.category_id, c.icon_path);
			}
		}
		String isSpeaker = "No";
		// The adapter receives "Yes" only for parent 50 and "No" for any other parent.
		if (parent_id == 50) {
			isSpeaker = "Yes";
		}
		adapter = new CategoryListLazyAdapter(this,arr, categoryList, m, isSpeaker);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onlistclicked);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The context menu uses the same three item ids as the options menu and runs the same
		// actions; any other id goes to the superclass.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		switch (item.getItemId()) {
		case R.id.menu_about:
			doOpenAbout();
			return true;
		case R.id.menu_resetdb:
			resetDb();
			return true;
		case R.id.menu_emailnotes:
			emailNotes();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// About, database reset and note export are all reachable from the inflated menu; unknown
		// items fall through to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_about:
			doOpenAbout();
			return true;
		case R.id.menu_resetdb:
			resetDb();
			return true;
		case R.id.menu_emailnotes:
			emailNotes();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Nothing is deleted until Continue is tapped; Cancel only closes the confirmation.
	 */
	private void resetDb() {
		// Confirm that the user really wants to reset the database
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm Reset Database");
		alertDialog
				.setMessage("Tap on 'Continue' to delete all contents and reload this app with new content.\nNote: your app will restart automatically.");
		alertDialog.setIcon((R.drawable.delete));
		alertDialog.setPositiveButton("Continue",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Drop DB and restart the application from the Splash screen
						dbHelper.dropDb();
						// After the drop, the Download screen is started and recorded in the home
						// list, and Main finishes, so content is reloaded from there.
						Intent i = new Intent(Main.this, Download.class);
						ConstantData.homeIntentList.add(i);
						startActivity(i);
						finish();

						// Called after finish so the push-down transition applies to this exit.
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
	}

	public void emailNotes() {
	    // The notes come back as HTML and are converted with Html.fromHtml, so the mail body keeps
	    // its formatting as styled text.
	    String content = this.dbHelper.loadAllNotes();
	    Intent i = new Intent(android.content.Intent.ACTION_SEND);
	    i.setType("text/html");
	    i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Leaders - All Notes");
	    i.putExtra(android.content.Intent.EXTRA_TEXT,
                Html.fromHtml(content));
	    try {
	        // The chooser lets the user pick a sending app; if no app can take the intent, the
	        // exception skips animateIn and a toast is shown instead.
	        startActivity(Intent.createChooser(i, "Send mail..."));
	        animateIn();
	    } catch (ActivityNotFoundException ex) {
	        Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	    }
	}

	private void doOpenFav() {
		// Recorded in the home list so the home tab can reopen this screen, and started for a
		// result under requestCode.
		Intent i = new Intent(this, CategorySelectActivity.class);
		ConstantData.homeIntentList.add(i);
		startActivityForResult(i, requestCode);
		animateIn();
	}

	private void doOpenShare() {
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("title", "Share This App");
		i.putExtra("content", "Check out this great app from Sample Org : http://link.example/app");
		startActivity(i);
		animateIn();
	}

	private void doOpenAbout() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.about);
		dialog.setTitle("This App was developed by");
		dialog.setCancelable(true);
		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		text.setText("\nExample Company, LLC\nSample City\n\n"
				+ "www.company.example\n555-0100\nv"
				+ "7.2.27");
		ImageView image = (ImageView) dialog.findViewById(R.id.ImageView01);
		image.setImageResource(R.drawable.aag);
		dialog.show();
	}

	// button bar
	public void homeTab(View view) {

		// Does nothing when already on home with an empty home list; otherwise restarts Main with
		// CLEAR_TOP or reopens the last recorded home intent, then finishes this instance.
		if (ConstantData.tab != ConstantData.tabType.home
				|| ConstantData.homeIntentList.size() != 0) {
			ConstantData.tab = ConstantData.tabType.home;
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(this, Main.class);
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			} else {
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList
						.size() - 1));
			}
			finish();
			animateOut();
		}
	}

	public void searchTab(View view) {
		// Unlike homeTab, this instance is not finished, so Main stays under the search screen.
		ConstantData.tab = ConstantData.tabType.search;
		if (ConstantData.searchIntentList.size() != 0) {} 
		
		// A new Search is started only when the search list is empty; otherwise its last recorded
		// intent is reopened.
		if (ConstantData.searchIntentList.size() == 0) {
			Intent i = new Intent(this, Search.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			startActivity(ConstantData.searchIntentList
					.get(ConstantData.searchIntentList.size() - 1));
		}
		animateIn();
	}

	public void meetingTab(View view) {
		// Saved so a failed category lookup below can put the tab back to what it was.
		ConstantData.tabType lastTab = ConstantData.tab;
		ConstantData.tab = ConstantData.tabType.meeting;
		String catid = "";
		int total = 0;
		String widget = "";
		int art_id=0;
		catid = "383";
		// The article count of category 383 picks the screen: one article opens its detail,
		// several open the list, and none opens the category list.
		total = dbHelper.getArticleCount(Integer.parseInt(catid));
		art_id = dbHelper.getArticleId(Integer.parseInt(catid));
		// If selectCategory returns an empty list or anything throws, the user sees a toast, the
		// tab is restored and no screen is started.
		try {
			widget = dbHelper.selectCategory(Integer.parseInt(catid)).get(0)
					.getWidget();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"No Category Assigned, Please contact Administrator",
					Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
		}
		
		// With exactly one article, art_id is that article, so the detail screen can open without
		// a list in between.
		if (total == 1) {
			Intent i = new Intent(this, ArticleDetail.class);
			i.putExtra("article_id", String.valueOf(art_id));
			i.putExtra("catid", String.valueOf(catid));
			i.putExtra("catwidget", widget);
			// Intiate article detail page list
			ConstantData.addIntentList(i);
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			animateIn();
		} else if (total > 1) {
			Intent i = new Intent(this, ArticleList.class);
			i.putExtra("catid", catid);
			i.putExtra("catwidget", widget);
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			ConstantData.addIntentList(i);
			startActivity(i);
			animateIn();
		} else {
			// With no articles, a fresh category list of 383 is opened only when the meeting list
			// is empty; otherwise its last intent is reopened.
			if (ConstantData.meetingIntentList.size() == 0) {
				Intent i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				i.putExtra("showback", false);

				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
			} else {
				startActivity(ConstantData.meetingIntentList
						.get(ConstantData.meetingIntentList.size() - 1));
			}
			animateIn();
		}
	}

	public void scheduleTab(View view) {
		// The schedule screen is opened for category 52, or the last recorded schedule intent is
		// reopened.
		ConstantData.tab = ConstantData.tabType.schedule;

		if (ConstantData.scheduleIntentList.size() == 0) {
			Intent i = new Intent(this, MyScheduleListing.class);
			i.putExtra("catid", String.valueOf(52));
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			startActivity(ConstantData.scheduleIntentList
					.get(ConstantData.scheduleIntentList.size() - 1));
		}
		animateIn();
	}

	public void moreTab(View view) {
		// Same pattern as scheduleTab: a fresh More screen when the list is empty, otherwise its
		// last intent.
		ConstantData.tab = ConstantData.tabType.more;
		if (ConstantData.moreIntentList.size() == 0) {
			Intent i = new Intent(this, More.class);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {
			startActivity(ConstantData.moreIntentList
					.get(ConstantData.moreIntentList.size() - 1));
		}
		animateIn();
	}



	/**
	 * The checks run in order: widget code 13 first, then subcategories, then the article count;
	 * the first match decides the screen.
	 */
	private AdapterView.OnItemClickListener onlistclicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			L.e(CLASS_NAME, "Item Clicked pos " + position);// Click
			boolean isAuthWidget =false;
			System.out.println("@----pos" + position);
			String catid = "";
			String widget = "";
			int yy;
			Category item = categoryList.get(position);
			catid = item.category_id;
			widget = item.widget;
			// widget is a comma-separated list of codes that must match exactly; for example
			// "3,13" sets both isAuthWidget and login, while " 3" with a space sets neither.
			String[] warr = widget.split(",");
			for (yy = 0; yy < warr.length; yy++) {
				System.out.println("@----" + warr[yy]);
				// 3=Login
				
				if (warr[yy].compareTo("3") == 0) {
					isAuthWidget=true;
				}
			}
			
			// category_id must parse as an integer here and in every later parseInt; a non-numeric
			// id throws.
			int total = dbHelper.getSubCategoryCount(Integer.parseInt(catid));
			
			// for 13 to open the dialog box at the time of login
			// from widget if response is 13
			boolean login = false;
			String w1[] = widget.split(",");
			for (int i = 0; i < w1.length; i++) {
				if (w1[i].equalsIgnoreCase("13")) {
					login = true;

				}
			}
			if (login)
			{
				Log.e("errorIN if","widget:"+widget);
				// The login dialog appears only when both the LinkedIn login and the app token
				// have expired; if either is still valid, the hit is counted and the article list
				// opens directly.
				if(dbHelper.isLinkedLoginExpired(Main.this)&& dbHelper.isTokenExpired()){
				
					openLoginDialog("0",String.valueOf(catid),
							String.valueOf(catid),"1",widget);
				
				}
				else{
				dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
				Intent i = new Intent(Main.this, ArticleList.class);
				i.putExtra("catid", String.valueOf(catid));
				i.putExtra("catwidget", widget);
				// Intiate Home Screen List
				ConstantData.addIntentList(i);
				startActivity(i);
				animateIn();
				}
			} else if (total > 0) {
				if (isAuthWidget && dbHelper.isTokenExpired()){
					Intent i = new Intent(Main.this, Login.class);
					i.putExtra("catid", catid);
					i.putExtra("parent_id", catid);
					i.putExtra("widget_id", widget);
					ConstantData.homeIntentList.add(i);
					startActivity(i);
					animateIn();
				} else {
					Intent i = new Intent(Main.this, CategoryList.class);
					i.putExtra("parent_id", catid);
					i.putExtra("widget_id", widget);
					System.out.println("@----opening CategoryList" + widget);
					// Intiate Home Screen List
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				}
			} else

			{
				// No subcategories, so the number of articles now decides between the
				// single-article path and the list path.
				total = dbHelper.getArticleCount(Integer.parseInt(catid));
				if (total == 1) {
					String articleId = dbHelper.getArticleId(Integer.parseInt(catid)) + "";
					// Article widgets are comma-separated "x#code" pairs, for example "7#3". An
					// entry without "#" (e.g. "8" of "2#4,8", or an empty widget) is passed over.
					String[] articleWidgets = ("" + dbHelper.getArticleWidget(Integer.parseInt(articleId),
							Integer.parseInt(catid))).split(",");
					// A code 3 on the article's own widget also sets isAuthWidget, even when the
					// category widget lacks it.
					for (yy = 0; yy < articleWidgets.length; yy++) {
						String[] g = articleWidgets[yy].split("#");
						if (g.length > 1 && g[1].compareTo("3") == 0) {
							isAuthWidget = true;
						}
					}

					// Any component fields send the user to ComponentDetail with no login check;
					// with none, the article detail opens, behind Login only if auth is needed and
					// the token has expired.
					int totalcomp_count = dbHelper.getComponentFieldCount(
							Integer.parseInt(articleId), Integer.parseInt(catid));
					if (totalcomp_count == 0) {
						if (isAuthWidget) {
							if (dbHelper.isTokenExpired()) {
								Intent i = new Intent(Main.this, Login.class);
								i.putExtra("article_id", articleId);
								i.putExtra("catid", catid);
								i.putExtra("catwidget", widget);
								ConstantData.homeIntentList.add(i);
								startActivity(i);
								animateIn();
							} else {
								L.e(CLASS_NAME, "Calling ArticleDetail 1");
								Intent i = new Intent(Main.this,
										ArticleDetail.class);
								i.putExtra("article_id", articleId);
								i.putExtra("catid", catid);
								i.putExtra("catwidget", widget);
								ConstantData.homeIntentList.add(i);
								startActivity(i);
								animateIn();
							}
						} else {
							L.e(CLASS_NAME, "Calling ArticleDetail 2");
							Intent i = new Intent(Main.this, ArticleDetail.class);
							i.putExtra("article_id", articleId);
							i.putExtra("catid", catid);
							i.putExtra("catwidget", widget);
							ConstantData.homeIntentList.add(i);
							startActivity(i);
							animateIn();
						}

					} else {

						Intent i = new Intent(Main.this, ComponentDetail.class);
						i.putExtra("article_id", articleId);
						i.putExtra("catid", catid);
						ConstantData.homeIntentList.add(i);
						startActivity(i);
						animateIn();

					}
				} else {
					// This branch also covers zero articles, not only several; the hit is counted
					// before any login check.
					dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
					
					if (isAuthWidget && dbHelper.isTokenExpired()) {
						String articleId = String.valueOf(dbHelper.getArticleId(Integer
								.parseInt(catid)));
						
						Intent i = new Intent(Main.this, Login.class);
						i.putExtra("article_id", articleId);
						i.putExtra("catid", catid);
						i.putExtra("catwidget", widget);
						ConstantData.homeIntentList.add(i);
						startActivity(i);
						animateIn();
					} else {
						// Category 52 opens the schedule listing, the same screen scheduleTab
						// uses, instead of the generic article list.
						if(Integer.parseInt(catid)==52){					
							Intent i = new Intent(Main.this, MyScheduleListing.class);
							i.putExtra("catid", String.valueOf(catid));
							// Intiate Home Screen List
							ConstantData.homeIntentList.add(i);
							startActivity(i);
							animateIn();
						}
						else{
						Intent i = new Intent(Main.this, ArticleList.class);
						i.putExtra("catid", String.valueOf(catid));
						// Intiate Home Screen List
						ConstantData.homeIntentList.add(i);
						startActivity(i);
						animateIn();
						}
					}
				}
			}
		}
	};
	
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the "message" extra; an intent without extras makes getExtras return null and
			// this line throw.
			String newMessage = intent.getExtras().getString("message");
			// The wake lock is held only while the toast is posted and is released right after.
			WakeLocker.acquire(getApplicationContext());
			
			// Showing received message
			Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
			
			// Releasing wake lock
			WakeLocker.release();
		}
	};

	@Override
	protected void onDestroy() {
		// The database is closed first, so no database call may follow in this instance.
		dbHelper.closeDB();
		
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// unregisterReceiver throws when the receiver was never registered, such as after an
		// offline start; that case and any GCMRegistrar failure are only logged.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e("UnRegister Receiver Error", "> " + e.getMessage());
		}
		System.out.println("-- in on Des");
		super.onDestroy();
	}

	private void animateIn() {
		// Must follow startActivity directly to replace the default transition for the screen
		// being opened.
		overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}

	private void animateOut() {
		// Must follow finish or startActivity directly to set the transition used when leaving.
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	@Override
	protected void onStop() {
		// Closes the analytics session opened in onStart before the activity stops.
		FlurryAgent.onEndSession(this);
		super.onStop();
		
	}
	public void openLoginDialog(final String article_id, final String catid,final String parent_id,final String nosubcat, final String widget) {
		// Created before the dialog so the LinkedIn callback can pass it on; its progress dialog
		// is shown on start and dismissed on either completion or failure.
		DownloadObserver getUserInfoDownloadObserver = new DownloadObserver() {
			ProgressDialog progress = new ProgressDialog(Main.this);

			@Override
			public void onDownloadingStart() {
				progress.setMessage("Getting Details ");
				progress.show();
			}

			@Override
			public void onDownloadingComplete(Object data) {
				progress.dismiss();
				// Runs before the JSON is parsed, so it happens even when parsing fails
				// afterwards.
				dbHelper.saveUpdatedFromLinkedIn(Main.this,false);
				JSONObject jObj;
				try {
					jObj = new JSONObject(data.toString());
					String fname = jObj.getString("firstName");
					String lname = jObj.getString("lastName");
					// Throws JSONException, caught below, when firstName or lastName is missing;
					// the user is then told as on a failed download.
					matchFnameLname(fname, lname,catid,data.toString(),widget);
				} catch (JSONException e) {
					e.printStackTrace();
					onDownloadFailure(e);
				}

			}

			@Override
			public void onDownloadFailure(Object errorData) {
				progress.dismiss();
				Toast.makeText(Main.this,
						"Error is in getting information please try again",
						Toast.LENGTH_LONG).show();
			}
		};

		// Touching outside the dialog cancels it, just as the cancel button does.
		final Dialog dialog = new Dialog(this,R.style.DialogSlideAnim);
		dialog.setCanceledOnTouchOutside(true);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_login_dialog);
		Button login = (Button) dialog.findViewById(R.id.btn_login);
		Button login_LinkedIn = (Button) dialog
				.findViewById(R.id.btn_login_linkedIn);
		Button cancel = (Button) dialog.findViewById(R.id.btn_login_cancel);
		
		// The app login button opens Login with article id 0 and nosubcat 1 when the token has
		// expired; otherwise it counts the hit and opens the article list for catid.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the app token is checked here, not the LinkedIn login state.
				if(dbHelper.isTokenExpired()){
				
					Intent i = new Intent(Main.this,
							Login.class);
					i.putExtra("article_id", String.valueOf(0));
					i.putExtra("catid", catid);
					i.putExtra("parent_id", catid);
					i.putExtra("nosubcat", String.valueOf(1));
					i.putExtra("catwidget", widget);
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
				}
				else{
				dbHelper.insertHitCounts(Integer.parseInt(catid),
						0);
				Intent i = new Intent(Main.this,
						ArticleList.class);
				i.putExtra("catid", catid);
				ConstantData.addIntentList(i);
				startActivity(i);
				animateIn();
				}
				
			}
		});
		login_LinkedIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built from the LinkedIn keys in ConstantData; a successful authorize fetches the
				// listed profile fields into the observer, whose completion runs matchFnameLname.
				final EasyLinkedIn easyLinkedIn = EasyLinkedIn.getInstance(
						Main.this, ConstantData.LINKEDIN_APIKEY,
						ConstantData.LINKEDIN_SECRETKEY,
						ConstantData.LINKEDIN_URL, "", "");
				easyLinkedIn.authorize(Main.this,
						new com.easylinkedin.interfaces.Callback() {
							@Override
							public void onSucess(Object data) {
								String fields = "summary,id,first-name,last-name,headline,picture-url,email-address,location,positions,industry";
								easyLinkedIn.getUserInfo(Main.this,
										getUserInfoDownloadObserver, fields);
							}

							@Override
							public void onFailure() {
								Toast.makeText(Main.this,
										"Failed to Login",Toast.LENGTH_LONG).show();

							}

						});

				// The dialog closes as soon as authorization starts, without waiting for its
				// result.
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@SuppressLint("DefaultLocale")
	public void matchFnameLname(String fname, String lname,String catId,String data,String widget) {
		
		// Every article of the tapped category is a candidate, and the first one whose title holds
		// both names as whole words wins.
		ArrayList<Articles> nameList = dbHelper.getAllArticles(Integer.parseInt(catId), 0, -1);
		boolean mathched=false;
		String matchedCatId ="";
		String  matchedArtId="";
		for(int i=0; i<nameList.size();i++){			
			// For example, first name "Ann" and last name "Lee" match "Dr. Ann Lee" but not
			// "Annabel Leeds", since a letter follows each name there.
			if(containsName(nameList.get(i).title, fname) && containsName(nameList.get(i).title, lname))
			{
				mathched=true;
				matchedCatId = nameList.get(i).catid;
				matchedArtId = nameList.get(i).article_id;
				break;
			}
		}
		
		// On a match, the raw profile JSON is saved with the matched article's ids, the hit is
		// counted and the article list opens; otherwise a non-cancelable "Not an Attendee" alert
		// is shown.
		if(mathched){
			dbHelper.saveLinkedInLogin(data,this,matchedCatId,matchedArtId);
			dbHelper.insertHitCounts(Integer.parseInt(catId), 0);
			Intent i = new Intent(Main.this,
					ArticleList.class);
			i.putExtra("catid", catId);
			i.putExtra("catwidget", widget);
			ConstantData.addIntentList(i);
			startActivity(i);
			animateIn();
		}else{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
 
				// set dialog message
				alertDialogBuilder
						.setMessage("Not an Attendee ! ")
						.setCancelable(false)
						.setNegativeButton("Okay",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						  });
 
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
 
					// show it
					alertDialog.show();
 
		}
				
	}

	private static boolean containsName(String title, String name) {
		// Surrounding spaces are trimmed, and a blank name returns false, so an empty first or
		// last name never matches.
		String n = name.trim();
		if (n.length() == 0) {
			return false;
		}
		// Pattern.quote keeps characters such as the apostrophe in "O'Neil" literal; the
		// lookarounds reject any letter or digit on either side, and matching ignores case,
		// including non-ASCII letters.
		Pattern p = Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(n) + "(?![\\p{L}\\p{N}])",
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		return p.matcher(title).find();
	}

	@Override
	public void refreshUI(){
		// Stores the first visible row in static pos, starts a new Main with a fade and finishes
		// this one; the new onCreate scrolls back to that row.
		pos = listview.getFirstVisiblePosition();
		final Intent i = new Intent(this, Main.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in2, R.anim.fade_out2);
		finish();
	}
}
