/*
 * Splash activity that decides whether to open Main directly or to sync the local database with
 * the web service first. When online, and either no database exists or the stored sync interval
 * has elapsed, it requests categories, then articles, then component data, then the trash list.
 * Each reply arrives in dm_callback, which stores it and issues the next request. Progress text
 * and bar updates are posted to the UI thread, so any thread can call them. The field flag, set in
 * onCreate, chooses between a full first download and an update that calls callback_dbUpdated
 * right after requesting articles.
 */
package com.pelsaria.aagapp.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.MyNetWorkException;
import com.pelsaria.aagapp.util.RestClient;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;

import java.util.ArrayList;
import java.util.Calendar;

public class Download extends Activity implements View.OnClickListener,
		DownloadManagerCallback {

	private DownloadManager dm;

	private static final String CLASS_NAME = "Download.java";

	private SharedPreferences sp;
	/**
	 * Durations in milliseconds, where 3600000 is one hour. syncTimeNotElapsed overwrites both
	 * from preferences.
	 */
	private long SYNC_TIME = 3600000, LAST_SYNC_TIME = 3600000;
	private DataBaseHelper dbHelper;

	private ArrayList<Articles> articles;
	private ArrayList<Artcat> artcat;
	private ArrayList<Category> categories;
	private ArrayList<ComponentFields> componentFields;

	Calendar c = Calendar.getInstance();

	private ProgressBar progressBar;
	private TextView progressBarLogMsg;
	private Handler handler = new Handler();

	/**
	 * 0 when there is no database or no stored category last-modified date, which selects the full
	 * download; 1 otherwise, which selects the update. It also decides where the database is
	 * closed: in finalizeDelete when 1, in onDestroy when 0.
	 */
	private int flag = 0;
	/**
	 * Filled from the trash list reply and read by deleteData's worker thread.
	 */
	String[][] trashedData;

	final String spec = "http://ws.example/webservice.php"
			+ "?task=getArticleList";

	final String spec2 = "http://ws.example/webservice.php" + "?task=getCategoryList";

	private TextView relaunch;

	@Override
	protected void onStop() {

		dismissPD();

		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		L.e(CLASS_NAME, "onCreate Starts");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.checkAndSetOrientation(this);
		// The path is set before any checkDataBase call below.
		ConstantData.DATABASE_PATH = getDatabasePath(DataBaseHelper.DataBase_NAME).getPath();

		/**
		 * check for internet connection if the needed files not present in the
		 * memory show only Toast message about no Internet rather then
		 * splashscreen.
		 */
		if (!isOnline(this) && !DataBaseHelper.checkDataBase()) {
			Toast.makeText(Download.this, "No Internet Connection",
					Toast.LENGTH_LONG).show();

			// With no network and no database nothing can be shown, so every activity on the
			// shared stack is finished before this one.
			while (!ConstantData.activityStack.isEmpty()) {

				Activity a = ConstantData.activityStack.pop();
				L.DM("Download", "Clearing Activity : "
						+ a.getClass().getSimpleName());
				if (a != null) {
					a.finish();
				}
			}

			Download.this.finish();
			return;
		}

		// Force portrait when started in landscape
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// rest is fixed to "no", so the splash layout is used and setSplash is not called.
		String rest = "no";

		setContentView(rest.equalsIgnoreCase("yes") ? R.layout.main
				: R.layout.splash);

		progressBarLogMsg = (TextView) findViewById(R.id.progressbar_log_msg);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		relaunch = (TextView) findViewById(R.id.error_relaunch);

		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		Log.e("widht", "old widht:" + width);
		String categoryLMD = "";
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Diagonal size by Pythagoras. For example, 1080x1920 px at 400 dpi gives 2.7 and 4.8
		// inches, and sqrt(7.29 + 23.04) is about 5.51. The result is only logged.
		double x = Math.pow(metrics.widthPixels / metrics.xdpi, 2);
		double y = Math.pow(metrics.heightPixels / metrics.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		Log.d("debug", "Screen inches : " + screenInches);

		if (isOnline(this)) {

			// A pending upgrade is applied by dropping the database, but only when online. The
			// static flag is cleared first, so the drop happens once.
			if (DataBaseHelper.isDbUpgraded) {

				DataBaseHelper.isDbUpgraded = false;
				dbHelper = new DataBaseHelper(this);
				dbHelper.dropDb();
			}
		}
		sp = getSharedPreferences("Sync_Settings", MODE_PRIVATE);

		// Opens Main without syncing unless the device is online and either the database is
		// missing or the sync interval has elapsed. Offline with a database, or online within the
		// interval, both skip the download.
		if (!(isOnline(this) && (!DataBaseHelper.checkDataBase() || !syncTimeNotElapsed()))) {

			ConstantData.homeIntentList.clear();
			ConstantData.searchIntentList.clear();
			ConstantData.meetingIntentList.clear();
			ConstantData.scheduleIntentList.clear();
			ConstantData.moreIntentList.clear();
			ConstantData.tab = ConstantData.tabType.home;

			int backStackCount = ConstantData.searchIntentList.size();
			dismissPD();

			Intent i = new Intent(this, Main.class);
			startActivity(i);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			Download.this.finish();

		} else {

			dbHelper = new DataBaseHelper(this);

			if (rest.equalsIgnoreCase("yes"))
				setSplash(width, height);

			dm = new DownloadManager(Download.this);
			// categoryLMD stays empty and flag stays 0 when there is no database. A database
			// without a stored category date is treated the same way.
			if (DataBaseHelper.checkDataBase()) {

				categoryLMD = dbHelper.getCategoryLMD();
				if (categoryLMD == null) {
					categoryLMD = "";
					flag = 0;
				} else {
					flag = 1;
				}
			}

			changeProgresBarStatusMsg("Downloading Categories from Server...");
			dm.getCategoryList(width, height, categoryLMD);

		}

		progressBar.setMax(100);

		// Pushed so that the offline exit and the Connection Lost countdown can finish it along
		// with the others.
		ConstantData.activityStack.push(this);
	}

	private void dismissPD() {
		System.out.println("dismissPD called");

	}

	/**
	 * Returns true while less than sync_time has passed since server_sync_time. A missing
	 * server_sync_time defaults to now, so elapsed is about 0 and the result is true. Example:
	 * with sync_time 86400000 and a last sync 90000000 ms ago, the result is false and a sync
	 * runs.
	 */
	private boolean syncTimeNotElapsed() {
		SYNC_TIME = sp.getLong("sync_time", SYNC_TIME);
		LAST_SYNC_TIME = sp.getLong("server_sync_time",
				System.currentTimeMillis());

		Log.e("sync_time details", SYNC_TIME + " | " + LAST_SYNC_TIME);
		long currentTime = System.currentTimeMillis();

		long elapsed = currentTime - LAST_SYNC_TIME;

		if (elapsed < SYNC_TIME) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks the service for a splash image URL sized to the screen. On any failure imgurl stays
	 * empty.
	 */
	private void setSplash(int width, int height) {

		String imgurl = "";

		RestClient client = new RestClient("http://ws.example/webservice.php");
		client.AddParam("task", "getSplashImage");
		client.AddParam("width", width + "");
		client.AddParam("height", height + "");

		try {
			client.Execute(RestClient.RequestMethod.GET);
			imgurl = client.getResponse();
		} catch (Exception e) {

			Log.e("Error", "Splash URL Not valid");

		}

		WebView wv = (WebView) findViewById(R.id.splashscreen);

		// The image is stretched to fill the page, and all body margins are removed.
		String htmlData = "<html><body body style=\"background:#008b88;margin-top:0px;margin-bottom:0px;margin-left:0px;margin-right:0px\"><img src='"
				+ imgurl
				+ "' width='100%' height='100%' style='position:fixed' ></body></html>";
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.loadDataWithBaseURL("..//", htmlData, "text/html", "utf-8", "..//");

	}

	/**
	 * Receives each web service reply, dispatches it by serviceName and starts the next step of
	 * the chain. Replies with other names are ignored.
	 */
	public void dm_callback(String response, String serviceName) {

		if (serviceName.equals("getCategoryList")) {
			changeProgresBarStatusMsg("Storing  Categories ...");
			setProgresBarProgressStatus(15);
			// On a parse failure, categories keeps its previous value, possibly null, and is still
			// passed to insertUpdateCat.
			try {
				categories = XmlHelper.getCategoryList(response, Download.this);
			} catch (Exception e) {
				Log.d(CLASS_NAME, "Error " + e.getMessage());
			}

			// Update path: store categories, record the sync time, request articles through
			// DownloadWebPageTask, then open Main through callback_dbUpdated.
			if (flag > 0) {

				changeProgresBarStatusMsg("Storing  Categories ...");
				dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");

				setProgresBarProgressStatus(20);
				dbHelper.insertUpdateCat(categories, Download.this);

				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("server_sync_time", System.currentTimeMillis());

				editor.commit();

				// The constructor calls doInBackground directly on this thread, and the task is
				// never executed.
				new DownloadWebPageTask();
				callback_dbUpdated();

			} else {

				// First download path: both article dates are read from the database when it
				// exists; otherwise they stay empty.
				String articleLMD = "";
				String articleFMD = "";

				if (DataBaseHelper.checkDataBase()) {
					articleLMD = dbHelper.getArticleLMD(0);
					articleFMD = dbHelper.getArticleFMD(0);
				}
				String date = c.getTime() + "";
				Log.e("Leaders", "before get article list : " + date);

				// A first download sets the sync interval to daily, and syncTimeNotElapsed reads
				// it on later launches.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("sync_set", "daily");
				editor.putLong("sync_time", 86400000); // milliseconds in a day
				editor.putLong("server_sync_time", System.currentTimeMillis());
				editor.commit();

				changeProgresBarStatusMsg("Storing  Categories ...");
				dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateCat(categories, Download.this);

				changeProgresBarStatusMsg("Downloading  Articles From Server...");
				dm.getArticleList(articleLMD, articleFMD);
			}

		} else if (serviceName.equals("getArticleList")) {
			changeProgresBarStatusMsg("Downloading  Articles From Server...");
			setProgresBarProgressStatus(25);

			articles = XmlHelper.getArticleList(response, Download.this);

			// The parsed articles also stay in the field so that storeData can insert them.
			String getParam = dbHelper.createComponentDataWSParamString(articles);

			String date = c.getTime() + "";
			changeProgresBarStatusMsg("Downloading  Components From Server...");
			setProgresBarProgressStatus(35);
			dm.getComponentData(getParam);

		} else if (serviceName.equals("getComponentData")) {
			changeProgresBarStatusMsg("Downloading  Components From Server...");
			setProgresBarProgressStatus(50);

			try {
				// A response containing an error tag is stored as an empty list. A parse failure
				// leaves componentFields unchanged, which may be null, and storeData skips a null
				// list.
				if (response.contains("<error>")) {
					componentFields = new ArrayList<ComponentFields>();
				} else {
					componentFields = XmlHelper.getComponentData(response,
							Download.this);
				}
			} catch (Exception e) {

			}

			String date = c.getTime() + "";

			storeData();
		} else if (serviceName.equals("getTrashList")) {
			changeProgresBarStatusMsg("Finalizing...");
			String date = c.getTime() + "";

			// trashedData may be null; deleteData then skips deletion but still finalizes.
			trashedData = XmlHelper.getTrashData(response, Download.this);

			deleteData();

			setProgresBarProgressStatus(100);

		}

	}

	/**
	 * Posts to the UI thread, so storeData's worker thread can call it. From Honeycomb on, the bar
	 * animates to i over 500 ms; older versions jump straight to i.
	 */
	private void setProgresBarProgressStatus(final int i) {
		this.runOnUiThread(new Runnable() {
			public void run() {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

					ObjectAnimator animation = ObjectAnimator.ofInt(
							progressBar, "progress", i);
					animation.setDuration(500);
					animation.setInterpolator(new DecelerateInterpolator());
					animation.start();
				} else {

					progressBar.setProgress(i);
				}

			}

		});
	}

	/**
	 * Also posted to the UI thread. The exact text "Connection Lost", sent by dm_error_callback,
	 * also drops the database and starts an exit countdown.
	 */
	public void changeProgresBarStatusMsg(final String s) {
		this.runOnUiThread(new Runnable() {
			public void run() {

				L.DM("Download", "--> " + s);
				progressBarLogMsg.setText(s);

				if (s.equalsIgnoreCase("Connection Lost")) {
					relaunch.setVisibility(View.VISIBLE);
					relaunch.setText("Removing Metadata");

					dbHelper.dropDb();

					// Blink an exit countdown, then close all activities
					Thread t = new Thread() {
						public void run() {
							// When i is 6 the loop only waits a second. For 5 down to 0, each tick
							// toggles the label, and the countdown text is set only on ticks where
							// the label was visible. The label therefore shows 5, 3 and 1, each
							// for one second.
							for (int i = 6; i>= 0; i--) {
								final int j = i;
								if (j == 6) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

								else {
									runOnUiThread(new Runnable() {
										public void run() {
											if (relaunch.getVisibility() == View.VISIBLE) {
												relaunch.setText("Exiting in: "
														+ j + " secs");
												relaunch.setVisibility(View.INVISIBLE);
											} else if (relaunch
													.getVisibility() == View.INVISIBLE) {
												relaunch.setVisibility(View.VISIBLE);
											}
										}
									});

									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}

							runOnUiThread(new Runnable() {
								public void run() {
									relaunch.setVisibility(View.INVISIBLE);
								}
							});

							// After the countdown, every activity on the shared stack is finished,
							// then this one.
							while (!ConstantData.activityStack.isEmpty()) {
								Activity a = ConstantData.activityStack.pop();
								L.DM("Download", "Clearing Activity : "
										+ a.getClass().getSimpleName());
								if (a != null) {
									a.finish();
								}
							}

							finish();
						}
					};
					t.start();
				}

			}

		});
	}

	/**
	 * Deletes the trashed articles and categories off the UI thread. It then runs finalizeDelete
	 * on the main thread through handler, which was created on that thread along with the
	 * activity.
	 */
	private void deleteData() {

		Thread t = new Thread() {
			public void run() {
				if (trashedData != null) {
					dbHelper.deleteArticleCategory(trashedData);
				}

				handler.post(new Runnable() {
					public void run() {
						finalizeDelete();
					}
				});
			}
		};
		t.start();

	}

	/**
	 * The update path closes the database and reports completion; the first download path opens
	 * Main.
	 */
	private void finalizeDelete() {

		if (flag > 0) {
			dbHelper.closeDB();
			Toast.makeText(Download.this, "update complete", Toast.LENGTH_SHORT)
					.show();

		} else {
			callback_dbUpdated();
		}

	}

	/**
	 * Inserts articles, their article-category links and component fields on a worker thread. Each
	 * table's insert statement is compiled right before its insertUpdate call. The links come from
	 * insertUpdateArt's return value, so that order is fixed. The thread ends by requesting the
	 * trash list.
	 */
	private void storeData() {
		changeProgresBarStatusMsg("Storing Data on Device");
		Thread t = new Thread() {
			public void run() {

				changeProgresBarStatusMsg("Storing Articles on Device");
				dbHelper.compileStatement("insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

				artcat = dbHelper.insertUpdateArt(articles, Download.this);

				setProgresBarProgressStatus(60);
				changeProgresBarStatusMsg("Storing  Article & Category Data on Device");
				dbHelper.compileStatement("insert into artcat(article_id, catid, sortorder, last_modified_date, widget, datetimeformat) values (?, ?, ?, ?, ?, ?)");
				dbHelper.insertUpdateArtCat(artcat, Download.this);

				setProgresBarProgressStatus(70);
				changeProgresBarStatusMsg("Storing ComponentFields on Device");
				dbHelper.compileStatement("insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions,ordering ) values (?, ?, ?, ?, ?, ?,?)");
				if (componentFields != null)
					dbHelper.insertUpdateCom(componentFields, Download.this);

				setProgresBarProgressStatus(80);
				changeProgresBarStatusMsg("Finalizing...");
				dm.getTrashList();
				setProgresBarProgressStatus(90);

			}

		};
		t.start();
	}

	/**
	 * Only MyNetWorkException is handled, by showing Connection Lost. Other exceptions and null
	 * are ignored.
	 */
	public void dm_error_callback(Exception e, String serviceName) {

		if (e != null) {
			if (e instanceof MyNetWorkException) {
				changeProgresBarStatusMsg("Connection Lost");
			}
		}
	}

	/**
	 * A non-zero setting means airplane mode is on; 0 is used when the setting is absent.
	 */
	@SuppressWarnings("unused")
	private static boolean isAirplaneModeOn(Context context) {

		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;

	}

	/**
	 * Checks for internet connectivity
	 */

	public boolean isOnline(Context con) {
		// Queries the activity's own connectivity service, and con is not used.
		// getActiveNetworkInfo returns null when there is no active network, and the resulting
		// exception is caught and treated as offline.
		boolean connectedStatus = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			if (cm.getActiveNetworkInfo().isConnected()) {
				connectedStatus = true;
			} else {
				connectedStatus = false;
			}
		} catch (Exception e) {
			connectedStatus = false;
		}
		return connectedStatus;
	}

	/**
	 * Resets the shared per-tab intent lists and selects the home tab before opening Main.
	 * onCreate does the same reset when no sync is needed.
	 */
	private void callback_dbUpdated() {

		String date = c.getTime() + "";

		ConstantData.homeIntentList.clear();
		ConstantData.searchIntentList.clear();
		ConstantData.meetingIntentList.clear();
		ConstantData.scheduleIntentList.clear();
		ConstantData.moreIntentList.clear();
		ConstantData.tab = ConstantData.tabType.home;

		int backStackCount = ConstantData.searchIntentList.size();
		dismissPD();

		Intent i = new Intent(this, Main.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		Download.this.finish();

	}

	/**
	 * Restarts the sync from the category request, using a new DownloadManager and the current
	 * category date. flag is not recomputed here.
	 */
	public void onClick(View view) {

		Display display = getWindowManager().getDefaultDisplay();

		int width = display.getWidth();
		int height = display.getHeight();
		String categoryLMD = "";
		if (DataBaseHelper.checkDataBase()) {

			categoryLMD = dbHelper.getCategoryLMD();

		}
		dm = new DownloadManager(Download.this);
		dm.getCategoryList(width, height, categoryLMD);

	}

	@Override
	protected void onDestroy() {

		// With flag 0 the database is closed here; with flag 1 finalizeDelete closes it.
		if (flag <= 0 && dbHelper != null) {
			dbHelper.closeDB();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		dismissPD();
		super.onPause();
	}

	private class DownloadWebPageTask extends
			AsyncTask<String, Void, String> {

		public DownloadWebPageTask() {
			doInBackground();
		}

		@Override
		protected String doInBackground(String... arg0) {

			String response = "";
			String articleLMD = "";
			String articleFMD = "";

			if (DataBaseHelper.checkDataBase()) {
				articleLMD = dbHelper.getArticleLMD(0);
				articleFMD = dbHelper.getArticleFMD(0);
			}
			String date = c.getTime() + "";

			changeProgresBarStatusMsg("Downloading  Articles From Server...");
			dm.getArticleList(articleLMD, articleFMD);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

}
