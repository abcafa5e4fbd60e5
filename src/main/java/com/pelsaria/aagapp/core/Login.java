/*
 * Shows a login form and, once the entered credentials are accepted, forwards the user to the
 * screen chosen by the extras of the intent that opened it. onCreate reads those extras into
 * fields and counts the articles in the category. The submit button validates the form. With no
 * connected network it checks the credentials against values stored in shared preferences.
 * Otherwise it posts them to a web service on a background thread, and a Handler returns the reply
 * to the UI thread. Each accepted login ends in the same routing (poll or survey detail, category
 * list, single article or article list), and the tab buttons and back key navigate through the
 * per-tab intent history held in ConstantData.
 */
package com.pelsaria.aagapp.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.RestClient;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class Login extends SuperActivity implements android.view.View.OnClickListener {

	/**
	 * Tag passed to the L logger in onCreate and doLoginOnline.
	 */
	private static String CLASS_NAME = "Login.java";
	private String email;
	private String pwd;
	private DataBaseHelper dbHelper;
	private SharedPreferences settings;
	/**
	 * parent_id starts at 0, so a missing or non-numeric "parent_id" extra keeps the CategoryList
	 * route, which needs parent_id > 0, from being taken; the other ints default to 0 as fields.
	 */
	int category_id, article_id, parent_id = 0,nosubcat;
	private String catwidget;
	/**
	 * Created on the UI thread when the activity is constructed; the auth thread posts both
	 * callbacks through it so they run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Parsed token reply: index 0 is the token, and an empty value there means the login was
	 * refused; indexes 1 and 2 are passed on to updateSetting.
	 */
	private String[] authResponse;
	private String label;
	private EditText txtEmail, txtPwd;
	/**
	 * Article count of category_id, read once in onCreate; a value of exactly 1 routes to
	 * ArticleDetail instead of ArticleList.
	 */
	private int totalArticles;
	Boolean articleDetail;
	boolean isPoll,isSurvey;
	/**
	 * Shown only on the online path, so it stays null until the first online submit.
	 */
	private ProgressDialog pd;
	public ArrayList<Category> categoryList;
	String poolId;

	@Override
	public void onBackPressed() {

		// The history is trimmed before openPreActivity reads the last entry of the current tab's
		// list, so this order decides which intent is reopened.
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	/**
	 * For the current tab, restarts the last intent saved in that tab's list, or a fresh root
	 * screen for that tab when the list is empty, then finishes. For example, with tab home and
	 * three saved intents it starts get(2). If the tab matches none of the five branches, nothing
	 * starts and the activity stays open.
	 */
	void openPreActivity() {
		if (ConstantData.tab == ConstantData.tabType.home) {
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(this, Main.class);
				
				// CLEAR_TOP with SINGLE_TOP brings an existing Main instance on the back stack to
				// the front instead of creating a new one.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				ConstantData.tab=ConstantData.tabType.home;
				this.startActivity(i);
			} else {

				ConstantData.tab = ConstantData.tabType.home;
				this.startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
			}
			
			this.finish();
		} else if (ConstantData.tab == ConstantData.tabType.search) {

			if (ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(this, Search.class);
				ConstantData.tab=ConstantData.tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.search;
				this.startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
			}
			
			this.finish();
		} else if (ConstantData.tab == ConstantData.tabType.meeting) {

			if (ConstantData.meetingIntentList.size() == 0) {
				Intent i = new Intent(this, CategoryList.class);
				// The same parent_id "383" and meetingTab extras that meetingTab uses for its
				// category-list fallback.
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				ConstantData.tab=ConstantData.tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.meeting;
				this.startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
			}
			
			this.finish();
		} else if (ConstantData.tab == ConstantData.tabType.schedule) {

			if (ConstantData.scheduleIntentList.size() == 0) {
				Intent i = new Intent(this, MyScheduleListing.class);
				i.putExtra("catid", String.valueOf(52));
				ConstantData.tab=ConstantData.tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.schedule;
				this.startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
			}

			
			this.finish();
		} else if (ConstantData.tab == ConstantData.tabType.more) {

			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				
				ConstantData.tab=ConstantData.tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				ConstantData.tab = ConstantData.tabType.more;
				this.startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
			}

			
			this.finish();
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e(CLASS_NAME,"OnCreate Starts");
		Utils.checkAndSetOrientation(this);
		// The "catid" extra is required: unlike the other extras it is parsed outside a try, so a
		// missing or non-numeric value makes onCreate throw.
		Bundle bundle = getIntent().getExtras();				
		category_id = Integer.parseInt(bundle.getString("catid"));
		// Each optional numeric extra is parsed inside its own try, so a missing or malformed
		// value leaves that field at its default.
		try {
			article_id = Integer.parseInt(bundle.getString("article_id"));
		} catch (Exception e) {

		}
		try {
			parent_id = Integer.parseInt(bundle.getString("parent_id"));
		} catch (Exception e) {

		}
		// Bundle.getBoolean returns false for an absent key, so these flags are false unless the
		// caller set them.
		try {
			isPoll = bundle.getBoolean("isPoll");
		} catch (Exception e) {
			isPoll = false;
		}
		try { 
			isSurvey = bundle.getBoolean("isSurvey");
		} catch (Exception e) {
			isSurvey = false;
		}
		try {
			articleDetail = bundle.getBoolean("articleDetail");
		} catch (Exception e) {

		}
		try {
			nosubcat = Integer.parseInt(bundle.getString("nosubcat"));
		} catch (Exception e) {
			
		}
		// May be null; it is passed through unchanged to ArticleDetail and ArticleList.
		catwidget = bundle.getString("catwidget");
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			setContentView(R.layout.login_landscape);
		}else{
			setContentView(R.layout.login);
		}
		
		// This same preferences file holds the saved email/pwd pair and the master pair that both
		// login paths compare against.
		settings = getSharedPreferences("leadersPrefsFile",
				Context.MODE_PRIVATE);
		dbHelper = new DataBaseHelper(this);

		label = "Login";
		// get total articles
		totalArticles = dbHelper.getArticleCount(category_id);
		// Looks up views, so it must run after setContentView.
		setNavigation();
		Utils.setTabButtonBG(this);
		L.e(CLASS_NAME,"OnCreate ends");
	}

	/**
	 * Sets the header title, wires the back link, and sends submit and forgot-password clicks to
	 * onClick; it also caches the two input fields.
	 */
	private void setNavigation() {
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText(label);
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the soft keyboard using the focused view's window token, then finishes and
				// runs the same tab navigation as the back key.
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
				finish();
				onBackPressed();
			}
		});
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		Button btnResetpassword = (Button) findViewById(R.id.btnforgetpassword);
		btnResetpassword.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPwd = (EditText) findViewById(R.id.txtPwd);
	}

	public void onClick(View v) {
		
		// Buttons are told apart by comparing against findViewById results. isValidForm must pass
		// first because it fills email and pwd, which both login paths read.
		if (v.equals(findViewById(R.id.btnSubmit))) {
			if (isValidForm()) {
				if (!isOnline(this)) {
					
					doLoginOffline();
				} else {
					
					// An indeterminate dialog shown before the online attempt; doLoginOnline or
					// one of the callbacks dismisses it.
					pd = ProgressDialog.show(Login.this, "Please Wait",
							"Authenticating...", true);
					doLoginOnline();
				}
			}
		}else if(v.equals(findViewById(R.id.btnforgetpassword))){
			
			// Opens the password page in whatever app handles ACTION_VIEW.
			Intent viewIntent = 
					new Intent("android.intent.action.VIEW", 
							Uri.parse("http://app-host.example/leaders/forgotpassword-app"));
					startActivity(viewIntent);
		}
	}

	// Do silent login from local storage
	private void doLoginOffline() {
		
		
		// Accepts the login when the entered pair equals the pair saved after the last successful
		// online login, or the master pair stored in preferences.
		if ((settings.getString("email", "").equals(email) && settings
				.getString("pwd", "").equals(pwd))
				|| (email.equals(settings.getString("master_username", ""))
						&& pwd.equals(settings.getString("master_password", "")))) {
			
			// Records an offline session with the literal token "OFFLINE_TOKEN" and the same
			// trailing values "24" and "2" that the master login stores.
			dbHelper.updateSetting(email, pwd, "OFFLINE_TOKEN", "24", "2");
			// Routes in fixed order: poll, then survey, then category list, then single article or
			// list. When both flags are set, isPoll wins.
			if (isPoll) {

				Intent i = new Intent(this, ComponentDetail.class);
				i.putExtra("article_id", String.valueOf(article_id));
				i.putExtra("parent_article_id", String.valueOf(article_id));
				i.putExtra("catid", "29");

				// Poll and survey routes clear the top of the stack but do not call addIntentList,
				// unlike the three routes below.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ConstantData.removeTopListItems();
				startActivity(i);
				animateIn();
				finish();

			} else if(isSurvey) {
				Intent i = new Intent(this, ComponentDetail.class);
				i.putExtra("article_id", String.valueOf(article_id));
				i.putExtra("parent_article_id", String.valueOf(article_id));
				i.putExtra("catid", String.valueOf(30));
				i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ConstantData.removeTopListItems();
				startActivity(i);
				animateIn();
				finish();
			}else{
				
				// For example, parent_id 12 with nosubcat 0 opens CategoryList with parent_id
				// "12"; nosubcat 1 skips to article routing even when parent_id is above 0.
				if (parent_id > 0 && nosubcat != 1) {
					// no progress dialog is shown when logging in offline
					if (pd != null)
						pd.dismiss();
					Intent i = new Intent(this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(parent_id));
					ConstantData.removeTopListItems();
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
					finish();
				} else {
					// pd is null here unless an earlier online attempt created it.
					if (pd != null)
						pd.dismiss();
					// A count of 1 or a true articleDetail opens article_id in detail; for
					// example, a count of 5 with the flag false opens ArticleList for category_id.
					if (totalArticles == 1 || articleDetail) {
						
						
						System.out.println(article_id+" : "+category_id+" : "+catwidget);
						
						Intent i = new Intent(this, ArticleDetail.class);
						i.putExtra("article_id", String.valueOf(article_id));
						i.putExtra("catid", String.valueOf(category_id));
						i.putExtra("catwidget", catwidget);
						ConstantData.removeTopListItems();
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
						finish();
					} else {
						
						Intent i = new Intent(this, ArticleList.class);
						i.putExtra("catid", String.valueOf(category_id));
						ConstantData.removeTopListItems();
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
						finish();
					}
				}
			}
		} else {
			showPopup("Login Failed", "Invalid username or password!");
		}
	}

	// Process authentication job
	private void doLoginOnline() {
		// The master pair is checked locally first and makes no network call; in that case fixed
		// strings are stored instead of the entered credentials.
		L.e(CLASS_NAME,"doLoginOnline starts");
		// master login, from the "master_username"/"master_password" settings (none by default)
		if (email.equals(settings.getString("master_username", ""))
				&& pwd.equals(settings.getString("master_password", ""))) {

			dbHelper.updateSetting("MASTER_USERNAME", "MASTER_PASSWORD", "LoginMaster", "24", "2");
			if (isPoll) {
				Intent i = new Intent(this, ComponentDetail.class);
				i.putExtra("article_id", String.valueOf(article_id));
				i.putExtra("parent_article_id", String.valueOf(article_id));
				i.putExtra("catid", "29");
				ConstantData.removeTopListItems();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				animateIn();
				finish();

			} else if(isSurvey){
				Intent i = new Intent(this, ComponentDetail.class);
				i.putExtra("article_id", String.valueOf(article_id));
				i.putExtra("parent_article_id", String.valueOf(article_id));
				i.putExtra("catid", String.valueOf(30));
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				ConstantData.removeTopListItems();
				startActivity(i);
				animateIn();
				finish();

			}else{
				
				if (parent_id > 0 && nosubcat != 1) {
					// pd was shown by onClick just before this call, so it is dismissed here
					// before navigating.
					pd.dismiss();
					Intent i = new Intent(this, CategoryList.class);
					i.putExtra("parent_id", String.valueOf(parent_id));
					ConstantData.removeTopListItems();
					ConstantData.addIntentList(i);
					startActivity(i);
					animateIn();
					finish();
				} else {
					pd.dismiss();
					System.out.println(totalArticles+"-----"+articleDetail);
					if (totalArticles == 1 || articleDetail) {
						
						Intent i = new Intent(this, ArticleDetail.class);
						i.putExtra("article_id", String.valueOf(article_id));
						i.putExtra("catid", String.valueOf(category_id));
						i.putExtra("catwidget", catwidget);
						ConstantData.removeTopListItems();
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
						finish();
					} else {
						
						Intent i = new Intent(this, ArticleList.class);
						i.putExtra("catid", String.valueOf(category_id));
						ConstantData.removeTopListItems();
						ConstantData.addIntentList(i);
						startActivity(i);
						animateIn();
						finish();
					}
				}
			}
		} else {
			// The request runs off the UI thread. The reply or exception is posted to handler, so
			// callback works with views and starts activities on the UI thread.
			Thread thread = new Thread() {
				public void run() {

					RestClient client = new RestClient(
							"http://app-host.example/leaders-ws/webservice.php");
					client.AddParam("task", "getAuthToken");
					client.AddParam("username", email);
					client.AddParam("password", pwd);

					try {

						// A POST carrying task, username and password; the reply is captured in a
						// final local so the posted Runnable can read it.
						client.Execute(RestClient.RequestMethod.POST);
						final String response = client.getResponse();
						handler.post(new Runnable() {
							public void run() {

								callback(response, "getAuthToken");
							}
						});
					} catch (final Exception e) {
						handler.post(new Runnable() {
							public void run() {

								callback(e);
							}
						});
					}

				}
			};
			thread.start();

		}

	}

	// Check connectivity
	@Override
	public boolean isOnline(Context context) {
		// getActiveNetworkInfo returns null when no network is active; the resulting exception is
		// caught and the result stays false.
		boolean isOnline = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			if (cm.getActiveNetworkInfo().isConnected()) {
				isOnline = true;
			}
		} catch (Exception ex) {

		}
		return isOnline;
	}

	// Callback when authentication complete
	private void callback(final String response, final String serviceName) {

		// Any reply containing "<error>" counts as a failure: the dialog is dismissed, then the
		// extracted message is logged and shown.
		if (response.contains("<error>")) {
			pd.dismiss();
			String message = XmlHelper.getErrorMessage(response);
			Log.e("ABA:" + serviceName, message);
			showPopup("Login Failed", message);
		} else {

			if (serviceName.equals("getAuthToken")) {
				authResponse = XmlHelper.getAuthResponse(response);

				// The dialog is checked before it is dismissed.
				if (pd.isShowing())
					pd.dismiss();

				// Only a non-empty token saves the credentials, to preferences (later read by the
				// offline check) and to the database together with the other two reply fields.
				if (!"".equals(authResponse[0])) {
					// Remember the credentials locally, once the service has given a token
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("email", email);
					editor.putString("pwd", pwd);
					// commit writes synchronously, so the pair is stored before navigation starts.
					editor.commit();
					dbHelper.updateSetting(email, pwd, authResponse[0],
							authResponse[1], authResponse[2]);
					if (isPoll) {

						Intent i = new Intent(this, ComponentDetail.class);
						i.putExtra("article_id", String.valueOf(article_id));
						i.putExtra("parent_article_id", String.valueOf(article_id));
						i.putExtra("catid", "29");
						ConstantData.removeTopListItems();
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(i);
						animateIn();
						finish();

					} else if(isSurvey) {
						Intent i = new Intent(this, ComponentDetail.class);
						i.putExtra("article_id", String.valueOf(article_id));
						i.putExtra("parent_article_id", String.valueOf(article_id));
						i.putExtra("catid", String.valueOf(30));
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						ConstantData.removeTopListItems();
						startActivity(i);
						animateIn();
						finish();

					}else{
						
						// Same routing as the offline path, except that ArticleList here also
						// receives catwidget.
						if (parent_id > 0 && nosubcat != 1) {

							Intent i = new Intent(this, CategoryList.class);
							i.putExtra("parent_id", String.valueOf(parent_id));
							ConstantData.removeTopListItems();
							ConstantData.addIntentList(i);
							startActivity(i);
							animateIn();
							finish();
						} else {

							if (totalArticles == 1 || articleDetail) {

								Intent i = new Intent(this, ArticleDetail.class);
								i.putExtra("article_id", String.valueOf(article_id));
								i.putExtra("catid", String.valueOf(category_id));
								i.putExtra("catwidget", catwidget);
								ConstantData.removeTopListItems();
								ConstantData.addIntentList(i);

								startActivity(i);
								animateIn();
								finish();
							} else {

								Intent i = new Intent(this, ArticleList.class);
								i.putExtra("catid", String.valueOf(category_id));
								i.putExtra("catwidget", catwidget);
								ConstantData.removeTopListItems();
								ConstantData.addIntentList(i);
								startActivity(i);
								animateIn();
								finish();
							}

							
						}
					}
					
					
					
				} else {

					// An empty token with no error element ends here.
					showPopup("Login Failed", "Invalid username or password!");
				}
			}
		}
	}

	// Callback when error
	private void callback(Exception e) {
		// Concatenating with "" turns a null message into the text "null" before it is logged. The
		// dialog is then dismissed, and the error is passed on with the service name.
		Log.e("Login callback error response", "" + e.getMessage());
		pd.dismiss();
		dm_error_callback(e, "getAuthToken");
	}

	// ************* FORM VALIDATION ******************
	private boolean isValidForm() {
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPwd = (EditText) findViewById(R.id.txtPwd);

		email = txtEmail.getText().toString().trim();
		pwd = txtPwd.getText().toString().trim();

		if (email.equals("") || pwd.equals("")) {
			Toast.makeText(this, "Invalid username or password!",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	

	// **************** TAB HANDLING ********************
	public void homeTab(View v) {

		// Opens a fresh Main when the home history is empty or home is already the current tab, so
		// tapping the current tab returns to its root; otherwise it reopens the last saved home
		// intent.
		if (ConstantData.homeIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.home) {
			
			Intent i = new Intent(this, Main.class);

			// Clears History of Activity
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab=ConstantData.tabType.home;
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.home;
			startActivity(ConstantData.homeIntentList
					.get(ConstantData.homeIntentList.size() - 1));
		}
		this.finish();
		animateIn();

	}

	public void searchTab(View v) {
		// Same pattern as homeTab, with the push-up animation applied directly.
		if (ConstantData.searchIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.search) {
			
			Intent i = new Intent(this, Search.class);
			ConstantData.tab=ConstantData.tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.search;
			startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
		}
		this.finish();
		 overridePendingTransition(R.anim.activity_start_push_up_in,R.anim.activity_start_push_up_out);
	}

	public void meetingTab(View v) {
		// The previous tab is kept so it can be restored if the lookup of category 383 fails. The
		// screen is chosen by that category's article count: 1 opens detail, more than 1 opens the
		// list, and 0 falls back to the category list or saved history.
		ConstantData.tabType lastTab = ConstantData.tab;
		
		ConstantData.tab = ConstantData.tabType.meeting;
		int totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));
		String articleId = "" + dbHelper.getArticleId(Integer.parseInt("383"));
		String widget="";
		try{
			// get(0) throws on an empty result; the catch shows a toast, restores the tab and
			// returns without navigating.
			widget=dbHelper.selectCategory(383).get(0).getWidget();
        }catch (Exception e) {
        	Toast.makeText(getApplicationContext(), "No Category Assigned, Please contact Administrator", Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
		}
		// The two article branches start the new screen without finishing this activity, unlike
		// the zero-count branch.
		if (totalArticles == 1) {

			Intent i = new Intent(this, ArticleDetail.class);
			i.putExtra("article_id", articleId);
			i.putExtra("catid", String.valueOf("383"));
			i.putExtra("catwidget",widget);
			
			
			ConstantData.addIntentList(i);
			
			i.putExtra("meetingTab",true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(i);
			animateOut();
			
		}else if(totalArticles > 1){
			
			Intent i = new Intent(this, ArticleList.class);
			i.putExtra("catid","383");
			i.putExtra("catwidget",widget);
			
			i.putExtra("showback", false);
			
			
			ConstantData.addIntentList(i);
			
			startActivity(i);
			animateOut();
		}else{
			// Compares with lastTab because ConstantData.tab was already set to meeting above, so
			// testing ConstantData.tab here would always be true.
			if (ConstantData.meetingIntentList.size() == 0 || lastTab == ConstantData.tabType.meeting) {

				Intent i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", String.valueOf(383));
				i.putExtra("meetingTab", true);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {

				this.startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
			}
			this.finish();
			animateIn();
		}
	}

	public void scheduleTab(View v) {
		// Same history pattern as the other tabs, but this method does not call finish.
		if (ConstantData.scheduleIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.schedule) {
			
			Intent i = new Intent(this, MyScheduleListing.class);

			// Clears History of Activity
			i.putExtra("catid", String.valueOf(52));
			ConstantData.tab=ConstantData.tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.schedule;
			startActivity(ConstantData.scheduleIntentList
					.get(ConstantData.scheduleIntentList.size() - 1));

		}
		 animateIn();
	}

	public void moreTab(View v) {
		// Same history pattern as homeTab; it finishes this activity and then applies the push-up
		// animation.
		if (ConstantData.moreIntentList.size() == 0 || ConstantData.tab == ConstantData.tabType.more) {
			
			Intent i = new Intent(this, More.class);
			ConstantData.tab=ConstantData.tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(i);
		} else {
			ConstantData.tab = ConstantData.tabType.more;
			startActivity(ConstantData.moreIntentList
					.get(ConstantData.moreIntentList.size() - 1));
		}
		this.finish();
		 animateIn();
	}

	

	@Override
	protected void onDestroy() {
		// Closes the helper opened in onCreate before the superclass teardown.
		dbHelper.closeDB();
		super.onDestroy();
	}

	/**
	 * Left empty; this screen has nothing to refresh.
	 */
	@Override
	public void refreshUI() {

	}

	/**
	 * overridePendingTransition applies to the startActivity or finish call just made, so callers
	 * invoke it right after those calls.
	 */
	private void animateIn() {

		overridePendingTransition(R.anim.activity_start_push_up_in,R.anim.activity_start_push_up_out);
	}

	private void animateOut() {

		overridePendingTransition(R.anim.activity_end_push_up_in, R.anim.activity_end_push_up_out);
	}
	

	@Override
	public void onStart() {
	 // The Flurry session opened here is closed in onStop, so it covers the time the activity is
	 // visible.
	 FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	 super.onStart();
	}
	
	@Override
	protected void onStop() {
	 FlurryAgent.onEndSession(this);
	 super.onStop();
	}
	
	
}
