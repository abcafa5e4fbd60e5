/*
 * Shows one article from the local database in a WebView, with a bottom row of poll, survey, note,
 * schedule and share buttons picked from comma-separated widget codes on the article's category
 * and on the article itself. onCreate reads the ids from the launching intent, loads the article
 * through DataBaseHelper and sets the widget flags. setNavigation then builds the header, ad
 * splash, button row and the link-routing WebViewClient, and setWebViewText rewrites the article
 * HTML and loads it. Tapped links are routed by URL shape to mail, linked articles, file
 * downloads, calendar entries or schedule import. Back and tab navigation reopen the last saved
 * intent per tab from ConstantData's shared lists, and CalendarHandler calls onAdded to re-render
 * after a schedule is added.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.util.CalendarHandler;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.FileDownloader;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.ConstantData.tabType;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressLint("SetJavaScriptEnabled")
public class ArticleDetail extends SuperActivity implements CalendarHandler.CalendarListener {
	/**
	 * Rows returned for this screen; article holds the first one and stays null when the query
	 * returns nothing, which onStart and setNavigation both check.
	 */
	private ArrayList<Articles> articleData;
	private Articles article;
	/**
	 * Parsed from the string extra "article_id"; a missing or non-numeric value leaves 0.
	 */
	private int article_id;
	private int catid;
	String label;
	/**
	 * Reused: after onCreate it holds the article's own codes, because the category split is
	 * overwritten. The poll and survey click handlers read it for the authorization codes. It
	 * stays null on the "mschedule" path.
	 */
	private String[] widgetParts;
	private String[] psParts;
	WebView wv_article;
	/**
	 * Comma-separated codes for the category, from the "catwidget" extra.
	 */
	String catwidget = "";
	/**
	 * The article's own comma-separated codes; stays "" when no article was loaded.
	 */
	String widget = "";
	/**
	 * Category flags (is*Widget) and article flags (isArticle*Widget) use the same codes: 1
	 * schedule, 4 note, 8 share, 5_<id> poll and 6_<id> survey.
	 */
	boolean isScheduleWidget = false;
	boolean isPollWidget = false;
	boolean isSurveyWidget = false;
	boolean isArticleNoteWidget = false;
	boolean isArticleScheduleWidget = false;
	boolean isArticlePollWidget = false;
	boolean isArticleSurveyWidget = false;
	boolean isNoteWidget = false;
	boolean isShareWidget = false;
	boolean isArticleShareWidget = false;
	/**
	 * Ids taken from the part after the underscore in 6_<id> and 5_<id>, kept separately for
	 * category and article; on click the article id is used whenever the article flag is set.
	 */
	private int survey_id = 0;
	private int poll_id = 0;
	private int survey_idArticle = 0;
	private int poll_idArticle = 0;
	/**
	 * Hrefs that setWebViewText found containing ".pdf" or "/uploads/"; "Save all pdfs" downloads
	 * each of them.
	 */
	private ArrayList<String> pdfList = new ArrayList<String>();
	/**
	 * Schedules CalendarHandler reports as already added; setWebViewText uses them to underline
	 * calendar links the user has added.
	 */
	private ArrayList<Articles> addedSchedules = new ArrayList<Articles>();
	/**
	 * From the "showback" extra; false hides the back link but leaves it in the layout.
	 */
	private boolean showBack = true;
	private static String CLASS_NAME="ArticleDetail.java";

	private static final int FILECHOOSER_RESULTCODE = 1;
	private ValueCallback<Uri> mUploadMessage;
	private Tracker mGaTracker;
	private GoogleAnalytics mGaInstance;
	/**
	 * Same object as this, kept so anonymous listeners can start activities without qualifying the
	 * outer class.
	 */
	private Context ctx;

	/**
	 * Top entries are removed from the shared lists before openPreActivity reads the last saved
	 * intent for the current tab, so the screen it reopens depends on what removeTopListItems
	 * drops.
	 */
	@Override
	public void onBackPressed() {
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}
	
	/**
	 * For the current tab, restarts the last intent saved in that tab's list with
	 * CLEAR_TOP|SINGLE_TOP, or that tab's root screen when the list is empty, then finishes this
	 * activity. If the tab matches none of the five values, nothing starts and this activity stays
	 * open.
	 */
	void openPreActivity() {		
		if (ConstantData.tab == tabType.home) {
			if (ConstantData.homeIntentList.size() == 0){
				Intent i = new Intent(ArticleDetail.this, Main.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ConstantData.tab = tabType.home;
				startActivity(i);
			} else if (ConstantData.homeIntentList.size() > 0) {
				ConstantData.tab = tabType.home;
				Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		} else if (ConstantData.tab == tabType.search) {
			if (ConstantData.searchIntentList.size() == 0){
				Intent i = new Intent(ArticleDetail.this, Search.class);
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
		} else if (ConstantData.tab == tabType.meeting) {
			//Go to first meeting screen
			if(ConstantData.meetingIntentList.size() == 0){
				// Inside this branch the tab is already meeting, so this test is false and an
				// empty meeting list goes to homeTab instead of the CategoryList.
				if (ConstantData.tab != tabType.meeting) {
					Intent i = new Intent(ArticleDetail.this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(383));
					i.putExtra("meetingTab", true);
					ConstantData.tab = tabType.meeting;
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				} else {
					homeTab(null);
				}
			} else if (ConstantData.meetingIntentList.size() > 0) {
				ConstantData.tab = tabType.meeting;
				Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				System.out.println(" launching from stack ");
				startActivity(intent);
			}
			finish();
		} else if(ConstantData.tab == tabType.schedule){
			System.out.println("@tab schedule");
			if (ConstantData.scheduleIntentList.size() == 0){
				Intent i = new Intent(ArticleDetail.this, MyScheduleListing.class);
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
		} else if (ConstantData.tab == tabType.more) {
			if (ConstantData.moreIntentList.size() == 0){
				Intent i = new Intent(ArticleDetail.this, More.class);
				ConstantData.tab = tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (ConstantData.moreIntentList.size() > 0) {
				ConstantData.tab = tabType.more;
				Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			finish();
		}
	}

	private DataBaseHelper dbHelper;
	private CalendarHandler calendarEvent;

	/**
	 * Extras are read before any view work because the ids and widget codes decide what
	 * setNavigation builds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e(CLASS_NAME, "OnCreate Starts");

		Utils.checkAndSetOrientation(this);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(ConstantData.TRACKING_ID);
		ctx=this;
		Bundle bundle = this.getIntent().getExtras();
		try {
			// Each parse has its own try so that a missing or bad article_id still lets catid be
			// read, and the reverse.
			System.out.println(bundle.getString("article_id"));
			article_id = Integer.parseInt(bundle.getString("article_id"));
			L.e(CLASS_NAME, "article_id :: "+article_id);
		} catch (Exception e) {
			article_id = 0;
		}
		try {
			catid = Integer.parseInt(bundle.getString("catid"));
		} catch (Exception e) {
			catid = 0;
		}
		try {
			if (bundle.containsKey("showback")) {
				showBack = bundle.getBoolean("showback");
			} else {
				showBack = true;
			}
		} catch (Exception e) {
		}

		catwidget = bundle.getString("catwidget");
		dbHelper = new DataBaseHelper(this);
				
		// Called with the id before the article is loaded; a missing id passes "0".
		dbHelper.updateBadgerState(String.valueOf(article_id));
		
		calendarEvent = new CalendarHandler(this,this);
		// The "mschedule" path takes the first row from getMSchedule as both title and article and
		// never sets widget or any flag, so no action buttons appear on this path.
		if(catwidget.equalsIgnoreCase("mschedule")){
			articleData = dbHelper.getMSchedule("1",String.valueOf(catid));
			System.out.println("---in mschedule- "+ articleData.size());
			if (articleData.size() > 0) {
				label = articleData.get(0).title;
				article = articleData.get(0);
			}
		}
		else{
			//Load the article and its title
			articleData = dbHelper.getAllArticles(catid,article_id,-1);
			label = dbHelper.getArticleName(article_id,catid);
			if (articleData.size() > 0) {
				article = articleData.get(0);
				widget = article.widget;
			}
			
			
			//Condition to check categories for note, edit schedule, poll, and other widgets
			if(catwidget != null){
				// Example: "1,4,5_12" sets isScheduleWidget and isNoteWidget, then splits "5_12"
				// into ["5","12"], setting isPollWidget with poll_id 12. A part such as "5_x"
				// throws NumberFormatException, which nothing here catches.
				widgetParts=catwidget.split(",");
				for (int yy=0;yy<widgetParts.length;yy++){
					if(widgetParts[yy].compareTo("1") == 0){
						isScheduleWidget = true;
					}
					if(widgetParts[yy].compareTo("4") == 0){
						isNoteWidget = true;
					}
					if(widgetParts[yy].compareTo("8") == 0){
						isShareWidget = true;
					}
					if(widgetParts[yy].indexOf("_") > -1) {
						psParts=  widgetParts[yy].split("_");
						if(psParts[0].equalsIgnoreCase("6")){
							isSurveyWidget = true;
							survey_id  = Integer.parseInt(psParts[1]);
						}
						if(psParts[0].equalsIgnoreCase("5")){
							isPollWidget = true;
							poll_id  = Integer.parseInt(psParts[1]);
						}
					}
				}
			}
			
			//Condition to check articles for note, edit schedule, poll, and other widgets
			widgetParts=widget.split(",");
			for (int yy=0;yy<widgetParts.length;yy++){
				if(widgetParts[yy].compareTo("1") == 0){
					isArticleScheduleWidget = true;
				}
				if(widgetParts[yy].compareTo("4") == 0){
					isArticleNoteWidget = true;
				}
				if(widgetParts[yy].compareTo("8") == 0){
					isArticleShareWidget = true;
				}
				if(widgetParts[yy].indexOf("_") > -1) {
					psParts=  widgetParts[yy].split("_");
					if(psParts[0].equalsIgnoreCase("6")){
						isArticleSurveyWidget = true;
						survey_idArticle  = Integer.parseInt(psParts[1]);
					}
					if(psParts[0].equalsIgnoreCase("5")){
						isArticlePollWidget = true;
						poll_idArticle  = Integer.parseInt(psParts[1]);
					}
				}
			}
		}

		// Android requires requestWindowFeature before setContentView, which is why the title is
		// removed first. Both orientations load the same layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int display_mode = this.getResources().getConfiguration().orientation;
		if (display_mode == Configuration.ORIENTATION_LANDSCAPE) {
			this.setContentView(R.layout.article_detail);
		} else {
			this.setContentView(R.layout.article_detail);
		}
		
		// setNavigation depends on the flags and article set above, and it assigns wv_article,
		// which onStart uses next.
		setNavigation();
		Utils.setTabButtonBG(this);
		L.e(CLASS_NAME, "OnCreate Ends");
	}
	
	/**
	 * Reads the stored email and pwd, falling back to fixed defaults. It Base64-encodes their
	 * UTF-8 bytes, URL-encodes the result, and sets each value as a secure, HttpOnly, path=/
	 * cookie on two domains before the WebView loads content.
	 */
	private void setCookies(){
		SharedPreferences sp = getSharedPreferences("leadersPrefsFile", Context.MODE_PRIVATE);
		String userEmail1 = sp.getString("email", "demo_user"); 
		String userpwd1 = sp.getString("pwd", "PASSWORD_PLACEHOLDER"); 
		byte[] userEmailArr = userEmail1.getBytes(Charset.forName("UTF-8"));
		byte[] userPwdArr = userpwd1.getBytes(Charset.forName("UTF-8"));
		// Base64.DEFAULT ends with a newline and may pad with '=', so the URL encoding below turns
		// them into %0A and %3D. Characters such as '+' and '/' are escaped as well.
		String base64U = Base64.encodeToString(userEmailArr, Base64.DEFAULT);
		String base64P = Base64.encodeToString(userPwdArr, Base64.DEFAULT);
		String userEmail = "";
		String userpwd = "";
		try {
			userEmail = URLEncoder.encode(base64U, "UTF-8");
			userpwd = URLEncoder.encode(base64P, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String baseUrl = ".servicehost.example";
		String cookieEmailName = "a4ddf8fca7eacfbb1047d6095543c1e4";
		String cookieEmailValue = userEmail;
		String cookieEmailString = cookieEmailName + "=" + cookieEmailValue + "; path=/; secure; HttpOnly";
		CookieManager.getInstance().setCookie(baseUrl, cookieEmailString);
		String cookiePwdName = "3387a71cba329505bccdf6a046c51fc9";
		String cookiePwdValue = userpwd;
		String cookiePwdString = cookiePwdName + "=" + cookiePwdValue + "; path=/; secure; HttpOnly";
		CookieManager.getInstance().setCookie(baseUrl, cookiePwdString);
		
		String baseUrlabs = ".eventportal.example";
		String cookieEmailNameabs = "ba96d9fd152047fa5e54de0d402d9320";
		String cookieEmailValueabs = userEmail;
		String cookieEmailStringabs = cookieEmailNameabs + "=" + cookieEmailValueabs + "; path=/; secure; HttpOnly";
		CookieManager.getInstance().setCookie(baseUrlabs, cookieEmailStringabs);
		String cookiePwdNameabs = "146e03e260a8a862b7a564c49bfe676b";
		String cookiePwdValueabs = userpwd;
		String cookiePwdStringabs = cookiePwdNameabs + "=" + cookiePwdValueabs + "; path=/; secure; HttpOnly";
		CookieManager.getInstance().setCookie(baseUrlabs, cookiePwdStringabs);
	}
	

	/**
	 * With an article, only a view named by its title is sent to Analytics. Without one, the
	 * WebView shows a fixed error message instead of the article.
	 */
	@Override
	public void onStart() {
		super.onStart();
		L.e(CLASS_NAME, "onStart Starts article "+article);
		if (article != null) {
			mGaTracker.sendView(article.title);
		}else{
			setCookies();
			wv_article.loadDataWithBaseURL("..//", "<strong>Invalid Article Please contact your Administrator</strong>", "text/html", "utf-8", "..//");
		}
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY_PLACEHOLDER");
		L.e(CLASS_NAME, "onStart ends");
	}

	/**
	 * Builds the screen in a fixed order: heading, back link, ad splash, bottom button row,
	 * WebView client, then the content through setWebViewText.
	 */
	private void setNavigation() {

		L.e(CLASS_NAME, "setNavigation OnStarts article "+article);
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		L.e(CLASS_NAME, "setNavigation OnStarts decodedLabel "+label);
		// The stored article title wins. label, from getArticleName, is used only when no article
		// row was found.
		tvHeading.setText(article != null ? article.title : label);
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);

		if (!showBack) {
			backlink.setVisibility(View.INVISIBLE);
		}

		backlink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				finish();
				animateOut();
				onBackPressed();
			}
		});
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();

		// The ad preference file is keyed per category and per day. Time.month counts from 0, so
		// catid 7 on March 5 gives "adSplash_7_5_2_" followed by the year.
		String date = today.monthDay + "_" + today.month + "_" + today.year;
		SharedPreferences sp = getSharedPreferences("adSplash_"+catid+"_"+date, Context.MODE_PRIVATE);
		Display display = getWindowManager().getDefaultDisplay();
		
        int width = display.getWidth();
        int height = display.getHeight();

        // Online, showSplash gets the display size. Offline, an ad is rebuilt from the values
        // stored in that preference file.
        if(isOnline(ctx)){
			dbHelper.showSplash(catid, article_id, width, height,this, ArticleDetail.this, sp);
			
		} else {
			
			dbHelper.getStoredAdPrefValuesAndDisplayAd(article_id,catid,sp,this);

		}
		

		// Bottom tab row
		TableLayout tbllyt = (TableLayout) findViewById(R.id.tbllayout);
		// The row starts with a stretching 48-pixel image and a 50-pixel text cell, then the
		// buttons are appended in this order: poll, survey, note, schedule, share.
		TableRow row = new TableRow(this);

		android.view.ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		row.setLayoutParams(rowParams);
		row.setBackgroundResource(R.color.bottomgrey);
		tbllyt.addView(row);

		ImageView imgView = new ImageView(this);

		 TableRow.LayoutParams paramsHome = new TableRow.LayoutParams(
		 ViewGroup.LayoutParams.MATCH_PARENT,
		 ViewGroup.LayoutParams.MATCH_PARENT, 1f);
		 paramsHome.height=48;
		 imgView.setLayoutParams(paramsHome);
		 row.addView(imgView);
		
		TextView tv = new TextView(this);
		tv.setWidth(50);

		row.addView(tv);
		
		//Now to add links to each individual article layouts' tab items
		if (widget != "" && isArticlePollWidget || isPollWidget) {
			ImageView addPoll = new ImageView(this);
			addPoll.setImageResource(R.drawable.poll);
			ViewGroup.LayoutParams params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			addPoll.setLayoutParams(params);
			addPoll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//Poll click
					System.out.println("## -- going for poll");
					String poll_Id = null;
					boolean isPollAuth = false;
					// Code 18 in the category codes, or else in the article codes, means the poll
					// needs a valid token. An expired token sends the user to Login with isPoll
					// set; otherwise the poll opens in ComponentDetail. The fixed catid 29 is
					// passed either way.
					String[] catWidgets  = catwidget.split(",");
					for(int i = 0 ; i < catWidgets.length ; i ++){
						if(catWidgets[i].equals("18")){
							//Needs authorization
							isPollAuth = true;
							break;
						}
					}
					//Check for components if above wasn't true
					if(!isPollAuth){
						for(int i = 0 ; i < widgetParts.length ; i ++){
							if(widgetParts[i].equals("18")){
								//Need details with authorization
								isPollAuth = true;
								break;
							}
						}						
					}
					// The article's poll id takes precedence over the category's when both are
					// present.
					if(isArticlePollWidget){
						poll_Id = String.valueOf(poll_idArticle);
					}else{
						poll_Id = String.valueOf(poll_id);
					}
					if(isPollAuth && dbHelper.isTokenExpired()){
						Intent i = new Intent(ctx,Login.class);
						i.putExtra("article_id", poll_Id);
						i.putExtra("parent_article_id", String.valueOf(article_id));
						i.putExtra("catid",String.valueOf(29));
						i.putExtra("isPoll",true);
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					}else{
						L.d("ComponentDetails start");
						Intent i = new Intent(ctx,ComponentDetail.class);
						i.putExtra("article_id", poll_Id);
						i.putExtra("parent_article_id", String.valueOf(article_id));
						i.putExtra("catid",String.valueOf(29));
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					}
					
				}
			});
			row.addView(addPoll);
		}

		if (widget != "" && isArticleSurveyWidget || isSurveyWidget) {
			ImageView addSurvey = new ImageView(this);
			addSurvey.setImageResource(R.drawable.survey);
			ViewGroup.LayoutParams params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			addSurvey.setLayoutParams(params);
			addSurvey.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("## -- going for survey");
					String survey_Id = null;
					boolean isSurveyAuth = false;
					// Same flow as the poll button, with code 17 marking authorization, catid 30
					// and isSurvey set on the Login intent.
					String[] catWidgets  = catwidget.split(",");
					for(int i = 0 ; i < catWidgets.length ; i ++){
						if(catWidgets[i].equals("17")){
							//Needs authorization
							isSurveyAuth= true;
							break;
						}
					}
					//Check for components if above wasn't true
					if(!isSurveyAuth){
						for(int i = 0 ; i < widgetParts.length ; i ++){
							if(widgetParts[i].equals("17")){
								//Need details with authorization
								isSurveyAuth = true;
								break;
							}
						}						
					}
					if(isArticleSurveyWidget){
						survey_Id= String.valueOf(survey_idArticle);
					}else{
						survey_Id= String.valueOf(survey_id);
					}
					if(isSurveyAuth && dbHelper.isTokenExpired()){
						Intent i = new Intent(ctx,Login.class);
						i.putExtra("article_id", survey_Id);
						i.putExtra("parent_article_id", String.valueOf(article_id));
						i.putExtra("catid",String.valueOf(30));
						i.putExtra("isSurvey",true);
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					}else{
						Intent i = new Intent(ctx,ComponentDetail.class);
						i.putExtra("article_id", survey_Id);
						i.putExtra("parent_article_id", String.valueOf(article_id));
						i.putExtra("catid",String.valueOf(30));						
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
					}
				}
			});
			row.addView(addSurvey);
		}
				
		
		
		if (widget != "" && isArticleNoteWidget || isNoteWidget) {
			ImageView addNote = new ImageView(this);
			addNote.setImageResource(R.drawable.note);
			ViewGroup.LayoutParams params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			addNote.setLayoutParams(params);
			addNote.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the note editor for this article and category, passing label as the
					// title even when the heading shows the article title.
					Intent i = new Intent(ctx,Note.class);
						
					i.putExtra("article_id", String.valueOf(article_id));
					i.putExtra("catid",String.valueOf(catid));
					i.putExtra("title",String.valueOf(label));						
					startActivity(i);
				}
			});
			row.addView(addNote);
		}

		
		if (widget != "" && isArticleScheduleWidget|| isScheduleWidget) {
			ImageView addSchdle = new ImageView(this);
			addSchdle.setImageResource(R.drawable.add_schedule);
			ViewGroup.LayoutParams params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			addSchdle.setLayoutParams(params);
			addSchdle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					L.e(CLASS_NAME, "addSchdle onClick ");
					L.e(CLASS_NAME, "article "+String.valueOf(article));
					// Passes the loaded article with false. Calendar links call the same method
					// with true.
					calendarEvent.showEventOptionChooser(article,false);
				}
			});
			row.addView(addSchdle);
		}

		if (widget != "" && isArticleShareWidget|| isShareWidget) {
			ImageView addShare = new ImageView(this);
			addShare.setImageResource(R.drawable.share_icon);
			ViewGroup.LayoutParams params = new TableRow.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			addShare.setLayoutParams(params);
			addShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared body is the article HTML with anchors turned into spans, followed
					// by the stored notes. "content" gets it with removeTags applied, and
					// "emailContent" gets it with the HTML kept.
					String noteData = dbHelper.loadNote(article_id, catid);
					Intent i = new Intent(ctx, ShareActivity.class);
					i.putExtra("heading", "Share This Article");
					i.putExtra("title", article.title+" - ");
					String contentStr = article.introtext.replace("<a ", "<span");
					contentStr = contentStr.replace("</a>", "</span>");
					contentStr = contentStr+"<br><br><b>Notes</b><br>"+noteData+"<br>";
					
					i.putExtra("content",removeTags(contentStr));
					i.putExtra("emailContent",contentStr);
					startActivity(i);
				}
			});
			row.addView(addShare);
		}
		wv_article = (WebView) findViewById(R.id.tv_article_detail);

		wv_article.setWebViewClient(new WebViewClient() {
			
			
			// Always returns true, so the WebView never follows a tap by itself; only the last
			// branch loads a page, through view.loadUrl. Branch order matters: an uploads URL on
			// the first host is opened before the .pdf check is reached. Any exception is printed
			// and the tap is dropped.
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				L.e(CLASS_NAME, "shouldOverrideUrlLoading starts url "+url);
				try {

					if (url.startsWith("http://www.eventportal.example/aba/2011/uploads")) {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
						ConstantData.addIntentList(intent);
						startActivity(intent);
						animateIn();
						System.out.println("-- 1 " + url);
					} else if (url.startsWith("mailto:")) {

						String s = url.replaceFirst("mailto:", "").trim();
						String replacedURL = s.replace("?", "QUESTIONMARK");
						String[] urlArr = replacedURL.split("QUESTIONMARK");
						String mailTo = urlArr[0];
						String params = urlArr.length > 1 ? urlArr[1] : "";
						String subject = "";
						String cc = "";
						String bcc = "";
						String body = "";
						String[] replacedURLArr = params.split("&");
						for (int i = 0; i < replacedURLArr.length; i++) {
							if (replacedURLArr[i].contains("subject=")) {
								subject = replacedURLArr[i]
										.replace("subject=", "");
								subject = subject.replace("%20", " ");
							}
							// A "bcc=" part also contains "cc=", so it is excluded here to keep
							// bcc out of the cc field.
							if (replacedURLArr[i].contains("cc=")
									&& !replacedURLArr[i].contains("bcc=")) {
								cc = replacedURLArr[i].replace("cc=", "");
								cc = cc.replace("%20", " ");
							}
							if (replacedURLArr[i].contains("bcc=")) {
								bcc = replacedURLArr[i].replace("bcc=", "");
								bcc = bcc.replace("%20", " ");
							}
							if (replacedURLArr[i].contains("body")) {
								body = replacedURLArr[i].replace("body=", "");
								body = body.replace("%20", " ");
							}
						}
						final Intent i = new Intent(Intent.ACTION_SEND);
						i.putExtra(android.content.Intent.EXTRA_EMAIL,
								new String[] { mailTo });
						i.putExtra(android.content.Intent.EXTRA_TEXT, body);
						i.putExtra(android.content.Intent.EXTRA_SUBJECT,
								subject);
						if (!cc.isEmpty()) {
							i.putExtra(android.content.Intent.EXTRA_CC,
									new String[] { cc });
						}
						if (!bcc.isEmpty()) {
							i.putExtra(android.content.Intent.EXTRA_BCC,
									new String[] { bcc });
						}
						i.setType("message/rfc822");
						
						ctx.startActivity(i);
						animateIn();
						System.out.println("-- 2 " + s);

					}else if (url.contains("m_article")){
						//checks for authorization.....
						L.e(CLASS_NAME, "url  :::  "+url);
						// Everything after "m_article_" is taken as the target id. Example:
						// ".../m_article_42" gives "42", and the target's category and both code
						// lists are then looked up from it. A non-numeric remainder throws in
						// parseInt and the tap is dropped.
						String[] articleURL = url.split("m_article_");
						String artId = articleURL[1];
						L.e(CLASS_NAME, "check article id "+artId);
						//Get category id from article id
						String ccatid =  String.valueOf(dbHelper.getCategoryIdForAtoALinking(Integer.parseInt(artId)));
						//Get widgets of the category
						String widget = dbHelper.getCatWidgetAtoALinking(Integer.parseInt(ccatid));
						//Get widgets of the article
						String artWidget = dbHelper.getArtWidgetAtoALinking(Integer.parseInt(artId));
						L.e(CLASS_NAME, "check ccatid "+ccatid);
						L.e(CLASS_NAME, "check widget "+widget);
						boolean isAuthWidget = false;
						String[] widgetParts=widget.split(",");
						for (int yy=0;yy<widgetParts.length;yy++){
							// Category code 3 marks the target as needing login.
							if(widgetParts[yy].compareTo("3") == 0){
								isAuthWidget = true;
							}					
						}	

						//Then compare widget mobile auth under article to either start login or start next activity
						if(artWidget.indexOf("0") > -1){
					   		if (isAuthWidget) {
				    			if (dbHelper.isTokenExpired() ) {
					    			Intent i = new Intent(ctx,Login.class);
									i.putExtra("article_id", artId);
									i.putExtra("catid", ccatid);
									i.putExtra("catwidget",widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
				    			}
				    			else {
				    				//pull articles data for article id
				    				Intent i = new Intent(ctx, ArticleDetail.class);
			    					i.putExtra("article_id",artId);
									i.putExtra("catid",ccatid);
									i.putExtra("catwidget",widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
				    					    			
				    			}    						       			
				    		} else {
				    			Intent i = new Intent(ctx, ArticleDetail.class);
			    				i.putExtra("article_id",artId);
								i.putExtra("catid",ccatid);
								i.putExtra("catwidget",widget);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
				    		}
						}else{
							if (isAuthWidget) {
				    			if (dbHelper.isTokenExpired() ) {
					    			Intent i = new Intent(ctx,Login.class);
									i.putExtra("article_id", artId);
									i.putExtra("catid", ccatid);
									i.putExtra("catwidget",widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
				    			}
				    			else {
				    				//pull articles data for article id
				    				Intent i = new Intent(ctx, ArticleDetail.class);
			    					i.putExtra("article_id",artId);
									i.putExtra("catid",ccatid);
									i.putExtra("catwidget",widget);
									ConstantData.addIntentList(i);
									startActivity(i);
									animateIn();
				    					    			
				    			}    						       			
				    		} else {
				    			Intent i = new Intent(ctx, ArticleDetail.class);
			    				i.putExtra("article_id",artId);
								i.putExtra("catid",ccatid);
								i.putExtra("catwidget",widget);
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
				    		}
						}
						
						System.out.println("-- 3 " + url);
					} else if (url.indexOf("m_image_cat") > 0) {
						System.out.println("-- 4 " + url);
					} else if (url.indexOf(".pdf") > 0 || url.indexOf("/uploads/") > 0) {

						// The last path segment is the local name under the external Download
						// folder. An existing copy opens directly in a PDF viewer; otherwise the
						// user is asked whether to download. indexOf > 0 ignores a match at
						// position 0.
						final String[] pdffile_name = url.split("/");

						File extStore = Environment.getExternalStorageDirectory();
						final File myFile = new File(extStore.getAbsolutePath()+ "/Download" + "/" + pdffile_name[pdffile_name.length - 1]);

						if (myFile.exists()) {
							Uri path = Uri.fromFile(myFile);
							Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
							pdfIntent.setDataAndType(path, "application/pdf");
							pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {
								startActivity(pdfIntent);
								ShareActivity.InShare = true;
							} catch (ActivityNotFoundException e) {
								Toast.makeText(ArticleDetail.this, "File does not exist",Toast.LENGTH_LONG).show();
							}
						} else {
												
							showPdfOptionsAlert(url, pdffile_name[pdffile_name.length - 1]);

						}

					} else if(url.indexOf(".ppt") > 0 || url.indexOf(".pptx") > 0 || url.indexOf(".doc") > 0 || url.indexOf(".docx") > 0
							|| url.indexOf(".xls") > 0 || url.indexOf(".xlsx") > 0|| url.indexOf(".csv") > 0|| url.indexOf(".mp3") > 0|| url.indexOf(".mp4") > 0){
						
						L.e(CLASS_NAME, "should  unknown");
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						ctx.startActivity(intent);
					
					} 
						else if (url.contains("m_calendar_item_")) {
						// The link is URL-decoded before parsing because the pipe-separated fields
						// arrive encoded. mevent is null when parsing fails.
						String u = URLDecoder.decode(url);
						Articles mevent = parsemCalendarData(u);
						L.e(CLASS_NAME, "mevent "+mevent);
						L.e(CLASS_NAME, "url.contains(\"m_calendar_item_\") ");
							calendarEvent.showEventOptionChooser(mevent,true);

					}
					else {

						String mUrl = url;
						if (url.contains("m_my_schedule_")) {

							mUrl = url.replace("http://", "").replace("/", "");
							String[] s1 = mUrl.split("m_my_schedule_");

							
							final String schedule_id = s1[1];
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ArticleDetail.this);
							builder.setMessage(
									"Do you want to import your full schedule to the mobile app ?")
									.setPositiveButton("Yes",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {

													new GetMyScheduleData()
															.execute(schedule_id);
												}
											})
									.setNegativeButton("No",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int id) {
													// User cancelled the dialog

												}
											});
							// Create the AlertDialog object and show it
							builder.create();
							builder.show();

						}
						System.out.println("-- 6 mUrl " + mUrl);
						
						L.e(CLASS_NAME, "mURL:: "+mUrl);
						final String urlInternalOrExternal =  mUrl;
						view.getSettings().setJavaScriptEnabled(true);
						// Collects the hrefs of all links with target="_blank", separated by ###
						String myJsString = "javascript: var dx ='';var allLinks = document.getElementsByTagName('a'); if (allLinks) {var i;for (i=0; i<allLinks.length; i++) {var link = allLinks[i];var target = link.getAttribute('target'); if (target && target == '_blank') {dx= dx+link.getAttribute('href')+'###';}}dx}";
						view.evaluateJavascript(myJsString, new ValueCallback<String>(){
							@Override
							public void onReceiveValue(String blankLinks) {
								L.e(CLASS_NAME, "NINJA "+blankLinks);
								L.e(CLASS_NAME, "linkLength:: "+blankLinks);
								String urlStr = urlInternalOrExternal;
								String urlStrWithSlash=urlStr;
					    		if(urlStr.endsWith("/")){
					    			urlStr=urlStr.substring(0, urlStr.length()-1);
					    		}
								String test = urlStr.concat("###");
								String test2 = urlStrWithSlash.concat("###");
								if (blankLinks.contains(test)|| blankLinks.contains(test2)) {
						    		Intent i = new Intent(Intent.ACTION_VIEW);
									if(URLUtil.isValidUrl(urlInternalOrExternal)){
							    		i.setData(Uri.parse(urlInternalOrExternal));
						    			startActivity(i);
									}else{
										L.HW(CLASS_NAME, "Invalid url");
									}
							    }
								else {
									if(URLUtil.isValidUrl(urlInternalOrExternal))
									view.loadUrl(urlInternalOrExternal);
									else
										L.HW(CLASS_NAME, "Invalid url");
								}
							}});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			

		});

		// setWebViewText comes last because it loads the page, and the client above must already
		// be set to catch taps.
		wv_article.getSettings().setJavaScriptEnabled(true);
		wv_article.getSettings().setBuiltInZoomControls(true);
		setWebViewText();
		L.e(CLASS_NAME, "setNavigation Ends ");
	}

	
	
		@Override
	public boolean isOnline(Context context) {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    try {
	        return cm.getActiveNetworkInfo().isConnected();
	    } catch (Exception e) {
	    }
	    return false;
	}

	//calls webview for setting data
		public void setWebViewText() {
			L.e(CLASS_NAME, "setWebViewText Starts");
			addedSchedules.clear();
			addedSchedules = calendarEvent.readSchedule();
			String html = "";
			if(article!=null){
				html = article.introtext;
			}
			
			html = html.replaceAll("m_my_schedule_",
					"http://m_my_schedule_");
			html = html
					.replaceAll("m_calendar_item_",
							"http://eventportal.example/m_calendar_item_");

			html = html.replace("m_article_",
					"http://eventportal.example/m_article_");

			// Group 1 captures the opening quote and \1 requires the same closing quote, so group
			// 2 is the href value in either single or double quotes.
			String regex = "<a\\s+[^>]*href=(['\"])(.*?)\\1[^>]*>";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(html);
			this.pdfList.clear();
			L.e(CLASS_NAME, " setWebViewText :: B4 while stmt");
			while (m.find()) {
				String url = m.group(2);
				if (url.indexOf(".pdf") > 0 || url.indexOf("/uploads/") > 0) {
					this.pdfList.add(url);
				} else if (url.contains("m_calendar_item_")) {
					L.e(CLASS_NAME, "setWebViewText :: call to parsemCalendarData()");
					Articles article = parsemCalendarData(url);
					L.e(CLASS_NAME, "setWebViewText  after call to parsemCalendarData() article :: "+(article));
					System.out.println(String.valueOf(addedSchedules.size())+"heeee "+ url);
					if (article != null) {

						// A calendar link whose article is already scheduled gets the "<br
						// />"-separated segment before it underlined. Example: "Session A<br /><a
						// href=...m_calendar_item_...>" turns "Session A" into "<u>Session A</u>".
						// When the link is in the first segment, s[-1] throws, both strings stay
						// "" and html is unchanged.
						for (int i = 0; i < addedSchedules.size(); i++) {
							if (addedSchedules.get(i).article_id
									.equals(article.article_id)) {

								String[] s = html.split("<br />");
								for (int j = 0; j < s.length; j++) {
									if (s[j].contains(url)) {
										int i1 = j - 1;

										String newString = "";
										String oldString = "";
										try {
											oldString = s[i1];
											newString = oldString.replace(
													s[j - 1], "<u>" + s[j - 1]
															+ "</u>");
										} catch (Exception e) {
										}

										// replace changes every occurrence of that segment in the
										// whole page, not only the one before the link.
										html = html.replace(oldString,
												newString);

									}
								}
							}
						}
					}else{
						L.e(CLASS_NAME, "setWebViewText :: Article Null ");
					}
				}
			}
			L.e(CLASS_NAME, " setWebViewText :: After while stmt");

			// The body is wrapped in fixed link colors on a white page. Every % in the article is
			// written as the HTML entity &#37;.
			html = "<html><head><style> a:link { color: #005e86;} a:visited { color: #005e86;}"
					+ " a:hover { color: #005e86; background-color: #E4FF7C; text-decoration: none; }"
					+ " a:active {  color: #0000ff; }</style></head><body bgcolor=white><font color=black>"
					+ html.replace("%", "&#37;") + "</font></body></html>";

			wv_article.setBackgroundColor(Color.TRANSPARENT);
			// Cookies are set before loading so that requests from the page to the two cookie
			// domains carry the stored credentials.
			setCookies();
			wv_article. loadDataWithBaseURL("..//", html, "text/html", "utf-8", "..//");
			L.e(CLASS_NAME, "setWebViewText Ends");
		}
		
		@SuppressLint("SimpleDateFormat")
		private long strToDate(String dateStr) {
			L.e(CLASS_NAME, "strToDate starts");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long time;
			try {
				Date date = format.parse(dateStr);
				time = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				L.e(CLASS_NAME, "strToDate ends");
				return 0;
			}
			return time;
		}

		/**
		 * Lazy match from '<' to the nearest '>'. '.' does not match a line break, so a tag split
		 * across lines is left in place.
		 */
		private static final Pattern REMOVE_TAGS = Pattern.compile("<.+?>");

		/**
		 * Example: "<b>Hi</b>" gives "Hi". A null or empty input is returned as it is.
		 */
		public static String removeTags(final String string) {
			L.e(CLASS_NAME, "removeTags starts");
			if (string == null || string.length() == 0) {
				L.e(CLASS_NAME, "removeTags end 1");
			} else {
				Matcher m = REMOVE_TAGS.matcher(string);
				L.e(CLASS_NAME, "removeTags end 2");
				return m.replaceAll("");
			}
			return string;
		}

		@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			L.e(CLASS_NAME, "onCreateOptionsMenu starts");
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_article_detail, menu);
	    L.e(CLASS_NAME, "onCreateOptionsMenu ends");
	    return true;
	}
		
		@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			L.e(CLASS_NAME, "onCreateOptionsMenu starts");
	    boolean result=true;    
	    switch (item.getItemId()) {
	        case R.id.menu_about:
	        	doOpenAbout();
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}
		
		private void doOpenShare() {
			L.e(CLASS_NAME, "doOpenShare starts");
			// Each tag becomes a space rather than being removed, so words from adjacent elements
			// stay apart.
			String urlToShare = article.introtext.replaceAll("\\<.*?>"," ");
			Intent i = new Intent(this, ShareActivity.class);
			i.putExtra("title", "Share This Article");
			i.putExtra("content", urlToShare);
			startActivity(i);
			animateIn();
			L.e(CLASS_NAME, "doOpenShare ends");
		}
		
		private void doCancelShare(View view) {
			finish();
			animateOut();
		}
		
		/**
		 * Shows a cancelable dialog with fixed text and an image from the about layout.
		 */
		private void doOpenAbout(){
			Dialog dialog = new Dialog(this);	
			dialog.setContentView(R.layout.about);
			dialog.setTitle("This App was developed by");
			dialog.setCancelable(true);
			TextView text = (TextView) dialog.findViewById(R.id.TextView01);
			text.setText("\nExample Software Co.\nAnytown\n\n" +
					"www.vendorsite.example\n555-0100\nv7.2.27");
			ImageView image = (ImageView) dialog.findViewById(R.id.ImageView01);
			image.setImageResource(R.drawable.aag);
			dialog.show();
		}
		
		/**
		 * Starts the home root with CLEAR_TOP when there is no saved home screen or home is
		 * already the current tab. Otherwise it restarts the last saved home intent as it was
		 * stored, without new flags. The other tab methods follow the same pattern.
		 */
		public void homeTab(View view) {
			if(ConstantData.homeIntentList.size() == 0 || ConstantData.tab == tabType.home){
				Intent i = new Intent(ArticleDetail.this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = tabType.home;
				startActivity(i);
			}else {
				ConstantData.tab = tabType.home;
				startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size()-1));
			}
			finish();
			animateIn();
		}		

		public void searchTab(View view) {
			if(ConstantData.searchIntentList.size() == 0 || ConstantData.tab == tabType.search){
				Intent i = new Intent(ArticleDetail.this, Search.class);
				ConstantData.tab = tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				ConstantData.tab = tabType.search;
				startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size()-1));			
			}
			finish();
			animateIn();
		}

		/**
		 * The meeting tab uses fixed category 383. One article opens that article directly without
		 * a back link, several open ArticleList, and none falls back to the meeting CategoryList
		 * or the last saved meeting screen. The first two cases leave this activity running.
		 */
		public void meetingTab(View view) {
			tabType lastTab = ConstantData.tab;
			ConstantData.tab = tabType.meeting;
			int totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));
			String articleId = "" +dbHelper.getArticleId(Integer.parseInt("383"));
			String widget ="0";
			// When category 383 has no row, get(0) throws. The toast is shown and the tab is
			// restored to the previous value before returning.
			try{
				widget  = dbHelper.selectCategory(383).get(0).getWidget();
			}catch(Exception e){
				Toast.makeText(getApplicationContext(), "No Category Assigned, Please contact Administrator",Toast.LENGTH_SHORT).show();	
				ConstantData.tab = lastTab;
				return;
			}
			if(totalArticles == 1){
				Intent i = new Intent(ArticleDetail.this, ArticleDetail.class);
				i.putExtra("article_id", articleId);
				i.putExtra("catid",String.valueOf("383"));
				i.putExtra("catwidget",widget);
				ConstantData.addIntentList(i);
				// These extras are added after addIntentList, on the same Intent object that was
				// passed to it.
				i.putExtra("meetingTab", true);
				i.putExtra("showback", false);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				animateOut();
										
			}
			else if(totalArticles > 1){
				Intent i = new Intent(ArticleDetail.this,ArticleList.class);
				i.putExtra("catid","383");
				i.putExtra("catwidget",widget);
				i.putExtra("showback", false);
				ConstantData.addIntentList(i);
				startActivity(i);
				animateOut();
								
			}
			else{				
				if(ConstantData.meetingIntentList.size() == 0 || lastTab == tabType.meeting){
					Intent i = new Intent(ArticleDetail.this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(383));
					i.putExtra("meetingTab", true);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}
				else {
					ConstantData.tab = tabType.meeting;
					startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size()-1));
				}
				finish();
				animateIn();
			}			
		}

		public void scheduleTab(View view) {
			if(ConstantData.scheduleIntentList.size() == 0 || ConstantData.tab == tabType.schedule){
				Intent i=new Intent(this,MyScheduleListing.class);
				i.putExtra("catid",String.valueOf(52));
				ConstantData.tab = tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				ConstantData.tab = tabType.schedule;
				startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size()-1));
			}
			finish();
			animateIn();
		}

		public void moreTab(View view) {
			if(ConstantData.moreIntentList.size() == 0 || ConstantData.tab == tabType.more){
				Intent i = new Intent(ArticleDetail.this, More.class);
				ConstantData.tab = tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}else {
				ConstantData.tab = tabType.more;
				startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size()-1));
			}		
			finish();
			animateIn();
		}
		
	 @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();

		String date = today.monthDay + "_" + today.month + "_" + today.year;
		SharedPreferences sp = getSharedPreferences("adSplash_"+catid+"_"+date, Context.MODE_PRIVATE);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if(dbHelper!=null){
			if(isOnline(ctx)){
				dbHelper.showSplash(catid, article_id, width, height,this, ArticleDetail.this, sp);
			} else {
				dbHelper.getStoredAdPrefValuesAndDisplayAd(article_id,catid,sp,this);
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		// The database stays open for the activity's whole life because click handlers and
		// onConfigurationChanged query it.
		super.onDestroy();
		dbHelper.closeDB();
	}
		 
	private void animateOut() {
		this.overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	private void animateIn() {
		this.overridePendingTransition(R.anim.activity_start_push_up_in,
				R.anim.activity_start_push_up_out);
	}
		
		@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
		
		
		
	 /**
	  * "Save this pdf only" downloads the tapped URL. "Save all pdfs" downloads every URL in
	  * pdfList. Both open only the tapped file's name when the download finishes.
	  */
	 private void showPdfOptionsAlert(final String url, final String filename) {
		 L.e(CLASS_NAME, " showPdfOptionsAlert  starts");
	    	AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
	    	builderSingle.setTitle("Do you want to save pdf file for offline viewing?");
	    	String[] options = new String[]{"Save this pdf only", "Save all pdfs on this screen"};
	    	builderSingle.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	dialog.dismiss();
		        }
		    });

	    	
		        builderSingle.setItems(options, new DialogInterface.OnClickListener(){
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            	if (which == 0) {
		            		Toast mytoast = Toast.makeText(getApplicationContext(), "File download started, pdf will open as download complete", Toast.LENGTH_LONG);
							mytoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							mytoast.show();
		            		DownloadFile obj = new DownloadFile(filename);
		            		obj.execute(url);
		            	} else if (which == 1){
		            		Toast mytoast = Toast.makeText(getApplicationContext(), "File download started, pdf will open as download complete", Toast.LENGTH_LONG);
							mytoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							mytoast.show();
		            		String[] urls = new String[pdfList.size()]; 
		            		for (int i = 0; i < pdfList.size(); i++) {
		            			urls[i] = pdfList.get(i);
		            		}
		            		
		            		DownloadFile obj = new DownloadFile(filename);
		            		obj.execute(urls);
		            	} else {
		            		dialog.dismiss();
		            	}
		            	
		            	
		            							            	
		            }
		        });
		        builderSingle.show();
		        L.e(CLASS_NAME, " showPdfOptionsAlert  ends");
	    }
	 
	 
	 /**
	  * Strips the host and every '/', then splits on '|', which is escaped because split takes a
	  * regex. At least three fields are needed: field 1 is "<MM-dd-yyyy>_<start>_<end>" and field
	  * 2 is "<catid>_<artid>". Example: field 1 "<date>_09-00-AM_10-30-AM" gives start
	  * "<date>-09-00-AM" and end "<date>-10-30-AM".
	  */
	 private Articles parsemCalendarData(String url) {
	    	L.e(CLASS_NAME, "parsemCalendarData Starts");
	    	L.e(CLASS_NAME, "parsemCalendarData url "+url);
			Articles article = null;
	    	try {
				url = url.replace("http://eventportal.example/", "");
				url = url.replace("/", "");
				String[] data = url.split("\\|");
				if (data.length > 2) {
					String[] dateTime = data[1].split("_");
					String[] catData = data[2].split("_");
					
					int mCatId = Integer.parseInt(catData[0]);
					int mArtId = Integer.parseInt(catData[1]);
					
					L.e(CLASS_NAME, "parsemCalendarData mCatId "+mCatId);
					L.e(CLASS_NAME, "parsemCalendarData mArtId "+mArtId);
					
					// "aaa" reads the AM/PM marker. Times are reformatted into the 24-hour
					// database layout.
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy-hh-mm-aaa");

					SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String startDate = null;
					String endDate = null;
					startDate = dateTime[0] + "-"	+ dateTime[1];
					if (dateTime.length > 2) {
						endDate = dateTime[0] + "-"	+ dateTime[2];
					}
					// Returns a freshly loaded row with its dates overwritten, or null. A parse
					// failure after the lookup still returns the row, keeping its stored dates.
					ArrayList<Articles> articles = dbHelper.getAllArticles(mCatId, mArtId, -1);
					if (articles.size() > 0) {
						article = articles.get(0);
					
						Date startTime = dateFormat.parse(startDate);
						article.startdate = dateFormat2.format(startTime);
							if (endDate != null) {
								Date endTime = dateFormat.parse(endDate);
								article.enddate = dateFormat2.format(endTime);
							} else {
								// Without an end time, the event ends when it starts.
								article.enddate = dateFormat2.format(startTime);
							}
					
					}
				}
		
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	L.e(CLASS_NAME, "parsemCalendarData Ends article "+article);
	    	return article;
	 }

	@Override
	public void onAdded() {
		setWebViewText();
	}

	@Override
	public void refreshUI() {
	}

	

	/**
	 * Downloads one or more URLs into the external Download folder, each named by its last path
	 * segment. It then opens the file named at construction as a PDF. extStore is read when the
	 * task is created.
	 */
	private class DownloadFile extends AsyncTask<String, Void, Void> {
		ProgressDialog progress;

		File extStore = Environment.getExternalStorageDirectory();
		String filenameToOpen ="";
		public DownloadFile(String filename){
			filenameToOpen=filename;
		}

		/**
		 * Runs on the UI thread; the non-cancelable dialog blocks input until onPostExecute
		 * dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress = new ProgressDialog(ArticleDetail.this);
			progress.setMessage("Please wait ...");
			progress.setCancelable(false);
			progress.show();
		}

		@Override
		protected Void doInBackground(String... strings) {
			L.e(CLASS_NAME, " DownloadFile doInBackground starts");
			for (int i = 0; i < strings.length; i++) {
				String fileUrl = strings[i];
				String[] pdffile_name = fileUrl.split("/");
				String fileName = pdffile_name[pdffile_name.length - 1];
				File pdfFile = new File(extStore.getAbsolutePath() + "/Download/", fileName);
			
				try {
					// A failure to create the file is only printed, and FileDownloader is still
					// called for that URL.
					pdfFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileDownloader.downloadFile(fileUrl, pdfFile);
			}
			L.e(CLASS_NAME, " DownloadFile doInBackground ends");
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progress!=null) {
				progress.dismiss();
			}
			
			// Opens the chosen file even if its download failed. If no app can show a PDF, a toast
			// appears instead.
			File pdfFile2 = new File(extStore.getAbsolutePath() + "/Download/", filenameToOpen);
			Uri path = Uri.fromFile(pdfFile2);
			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			pdfIntent.setDataAndType(path, "application/pdf");
			pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(pdfIntent);
				ShareActivity.InShare = true;
			} catch (ActivityNotFoundException e) {
				Toast.makeText(ArticleDetail.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Fetches the user's schedule list for the given id from the schedule web service and hands
	 * the response to XmlHelper for import. It then reports success or failure in a dialog.
	 */
	public class GetMyScheduleData extends AsyncTask<String, Void, Void> {
		/**
		 * Created when the task is constructed, which happens in the dialog's click handler on the
		 * UI thread.
		 */
		ProgressDialog progress = new ProgressDialog(ArticleDetail.this);
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the UI thread.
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
			progress.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ArticleDetail.this);
			builder.setMessage(success ? "Schedule import successful" : "Schedule import failed")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			// Create the AlertDialog object and show it
			builder.create();
			builder.show();
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(String... params) {
			L.e(CLASS_NAME, "doInBackground starts");
			// The id is appended as the ent_id query value of a POST with no body.
			String getMyScheduleUrl = "http://servicehost.example/schedule-ws/webservice.php?task=getScheduleList&ent_id="
					+ params[0];
			String res = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(getMyScheduleUrl);
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				res = EntityUtils.toString(entity);
				httpclient.getConnectionManager().shutdown();
			} catch (Exception e) {
				Log.e("Exception in GetMyScheduleData ", e.toString());
			}
			// success means only that a response body arrived. Any network error leaves res null,
			// so no import runs and the dialog reports failure.
			if (res != null) {
				System.out.println("get schedule list >>>> " + res);
				XmlHelper.getScheduleList(params[0], res, ArticleDetail.this);
				success = true;
			}
			L.e(CLASS_NAME, "doInBackground ends");
			return null;
		}
	}



}
