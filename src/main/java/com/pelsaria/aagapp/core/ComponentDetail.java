/*
 * Shows a form of questions for one article, built from field rows in the local database, and
 * stores or sends the answers. onCreate loads the article, its fields and any saved responses, and
 * setNavigation builds one label plus an input per field, giving each input an id derived from its
 * field_id. isEmptyResponse, doSaveToDb and doSync later find those inputs again by the same ids.
 * doSave writes the answers to the database unsent and, when a network is connected, doSync turns
 * them into XML for SyncPollSurveyTask to POST in the background. callback_syncPollSurveryTask
 * rewrites them as sent on a "Success" reply. Back and tab buttons choose the next screen from the
 * current tab and the per-tab intent lists kept in ConstantData.
 */
package com.pelsaria.aagapp.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.classes.FieldResponse;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.RestClient;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.ConstantData.tabType;
import com.pelsaria.leaders.R;
import com.flurry.android.FlurryAgent;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * This Class shows the form fields of an article and saves or sends the responses.
 */
public class ComponentDetail extends BaseActivity {
	/**
	 * Tag passed to every L logging call in this class.
	 */
	private static String CLASS_NAME = "ComponentDetail.java";

	/* Intent parameters */
	private int catid;
	/**
	 * Together with catid and parent_article_id, this id selects the field, response and article
	 * rows and is part of the XML element name in writeXml.
	 */
	private int article_id;
	private int parent_article_id;
	/**
	 * Set by doSync just before SyncPollSurveyTask starts, and read on the background thread as
	 * the request body.
	 */
	private String xmlData;
	private ArrayList<Articles> articleData;
	/**
	 * Field order here sets the on-screen order, and index i is matched against index i of
	 * responseData when answers are restored.
	 */
	private ArrayList<ComponentFields> fieldsData;
	private ArrayList<FieldResponse> responseData;
	private Articles article;
	private String label;
	private ComponentFields fields;
	/**
	 * First stored response at first; setNavigation then overwrites it with the response for each
	 * field index as it builds the form.
	 */
	private FieldResponse response;
	private DataBaseHelper dbHelper;
	/**
	 * Created in doSync and dismissed in callback_syncPollSurveryTask, which runs only after
	 * doSync has set it.
	 */
	private ProgressDialog pd;
	/**
	 * 1 when the first stored response was marked sent; setNavigation then relabels the submit
	 * button as "Submit Again".
	 */
	int response_synced = 0;

	@Override
	public void onBackPressed() {
		ConstantData.removeTopListItems();
		openPreActivity();
		animateOut();
	}

	/**
	 * For the current tab, starts that tab's root screen with CLEAR_TOP if the tab's saved-intent
	 * list is empty, or else relaunches the last intent in the list. If ConstantData.tab matches
	 * none of the five tabs, nothing is started and the activity stays open.
	 */
	void openPreActivity() {
		if (ConstantData.tab == tabType.home) {
			if (ConstantData.homeIntentList.size() == 0) {
				Intent i = new Intent(this, Main.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ConstantData.tab = tabType.home;
				this.startActivity(i);
			} else {
				ConstantData.tab = tabType.home;
				// The last element is the most recent screen saved for this tab; onBackPressed has
				// already called removeTopListItems before this runs.
				this.startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList
						.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == tabType.search) {
			if (ConstantData.searchIntentList.size() == 0) {
				Intent i = new Intent(this, Search.class);
				ConstantData.tab = tabType.search;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				ConstantData.tab = tabType.search;
				this.startActivity(ConstantData.searchIntentList
						.get(ConstantData.searchIntentList.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == tabType.meeting) {
			if (ConstantData.meetingIntentList.size() == 0) {
				Intent i = new Intent(this, CategoryList.class);
				i.putExtra("parent_id", 383);
				i.putExtra("meetingTab", true);
				ConstantData.tab = tabType.meeting;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				ConstantData.tab = tabType.meeting;
				this.startActivity(ConstantData.meetingIntentList
						.get(ConstantData.meetingIntentList.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == tabType.schedule) {
			if (ConstantData.scheduleIntentList.size() == 0) {
				Intent i = new Intent(this, MyScheduleListing.class);
				i.putExtra("catid", 52);
				ConstantData.tab = tabType.schedule;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				ConstantData.tab = tabType.schedule;
				this.startActivity(ConstantData.scheduleIntentList
						.get(ConstantData.scheduleIntentList.size() - 1));
			}
			finish();
		} else if (ConstantData.tab == tabType.more) {
			if (ConstantData.moreIntentList.size() == 0) {
				Intent i = new Intent(this, More.class);
				ConstantData.tab = tabType.more;
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i);
			} else {
				ConstantData.tab = tabType.more;
				this.startActivity(ConstantData.moreIntentList
						.get(ConstantData.moreIntentList.size() - 1));
			}
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.e(CLASS_NAME, "OnCreate Starts");

		// Extras arrive as strings and are parsed to ints, so a missing or non-numeric id throws
		// here before any view exists; only parent_article_id may be missing (a form opened from a
		// list rather than from an article), and is then 0.
		Utils.checkAndSetOrientation(this);
		/* retrieve all the intent parameters passed */
		Bundle bundle = getIntent().getExtras();
		article_id = Integer.parseInt(bundle.getString("article_id"));
		parent_article_id = Integer.parseInt(bundle
				.getString("parent_article_id", "0"));
		catid = Integer.parseInt(bundle.getString("catid"));
		dbHelper = new DataBaseHelper(this);

		/* fetch articles data from database */
		System.out.println(catid + " --" + article_id);
		// Only element 0 is used (as article), so an empty result throws at the get(0) below.
		articleData = dbHelper.getAllArticles(catid, article_id, -1);
		fieldsData = dbHelper.getAllFields(article_id, catid);
		responseData = dbHelper.getAllFieldsResponse(article_id, catid,
				parent_article_id);
		// Only the first saved response decides the synced state; a non-numeric response_synced
		// value throws here.
		if (!responseData.isEmpty()){
			response = responseData.get(0);
			response_synced = Integer.parseInt(response.response_synced);
		}
		label = dbHelper.getArticleName(article_id, catid);

		article = articleData.get(0);
		// requestWindowFeature must run before setContentView, because Android throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.field_detail_landscape);
		} else {
			setContentView(R.layout.field_detail);
		}
		setContentView(R.layout.field_detail);
		/* set all the labels, data into the layout */
		setNavigation();
		Utils.setTabButtonBG(this);
		L.e(CLASS_NAME, "OnCreate Ends");
	}

	private void setNavigation() {
		if (response_synced == 1) {
			Button submitbutton = (Button) findViewById(R.id.btn_saveReview);
			submitbutton.setText("Submit Again");
		}
		/* for back link */
		LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
		backlink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				onBackPressed();
			}
		});
		/* for heading - label */
		TextView tvHeading = (TextView) findViewById(R.id.heading);
		tvHeading.setText(label);
		/* for Title - label */
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(label);
		/* for give feedback - Description */
		if (article.introtext.compareTo("?") == 0) {

		}

		/* Dynamic Creation of Form Fields */

		TextView tvDescription = (TextView) findViewById(R.id.description);
		LinearLayout ll = (LinearLayout) findViewById(R.id.field_container);
		int fieldId;
		// Each field adds a label, then an input. A text input or radio group gets the field_id as
		// its view id, and radio button j gets field_id*1000+j; for example, field 7 with options
		// "Yes,No" gives buttons 7000 and 7001.
		for (int i = 0; i < fieldsData.size(); i++) {
			/* create fields for each fieldsData */
			ComponentFields item = fieldsData.get(i);

			// Saved responses are matched to fields by position only; when there are fewer
			// responses than fields, the rds > i checks leave the later inputs blank.
			int rds = responseData.size();
			if (!responseData.isEmpty() && rds > i)
				response = responseData.get(i);
			/* Create a TextView */
			fieldId = Integer.parseInt(item.field_id);
			TextView tv = new TextView(this);
			tv.setText(item.fieldname);
			tv.setTextSize(20);
			tv.setTextColor(getResources().getColor(R.color.black));
			/* Add TextView to LinerLayout */
			ll.addView(tv);
			// Any type that starts with "text" (the match is case-sensitive) gets an EditText, and
			// "radio" is matched ignoring case. Other types get only the label, and the save, sync
			// and empty checks skip them as well.
			if (item.fieldtype.trim().startsWith("text")) {
				EditText et = new EditText(this);
				et.setId(fieldId);

				if (!responseData.isEmpty() && rds > i)
					et.setText(response.response_value);

				/* Add EditText to LinerLayout */
				ll.addView(et);
			} else if (item.fieldtype.trim().equalsIgnoreCase("radio")) {
				RadioGroup rg = new RadioGroup(this);
				rg.setId(fieldId);
				String options = item.fieldoptions;
				// Options are split on commas without trimming, so "Yes, No" yields " No", and a
				// saved answer must match that text exactly apart from letter case.
				String[] optionArr = options.split(",");
				for (int j = 0; j < optionArr.length; j++) {
					RadioButton rb = new RadioButton(this);
					rb.setId((fieldId * 1000) + j);
					rb.setText(optionArr[j]);
					rb.setTextColor(getResources().getColor(R.color.black));
					// Restores the selection by comparing the stored answer text with each option,
					// ignoring case.
					if (!responseData.isEmpty() && rds > i
							&& (response.response_value.compareToIgnoreCase(optionArr[j]) == 0))
						rb.setChecked(true);
					rg.addView(rb);
				}
				/* Add RadioGroup to LinerLayout */
				ll.addView(rg);
			}
		}
	}

	/**
	 * Reads the global airplane-mode setting, treating a missing value as 0 (off) and any nonzero
	 * value as on.
	 */
	private static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Has the public (View) signature that android:onClick handlers require. An empty form only
	 * shows a toast. Offline, the answers are saved with synced flag 0 and the screen closes.
	 * Online, they are saved with flag 0 first, so they survive a failed send, and then sent.
	 */
	public void doSave(View v) {
		L.e(CLASS_NAME, "doSave Starts");
		hideTheKeyBoard();
		if (isEmptyResponse()) {
			Toast.makeText(this, "Please answer at least one question",
					Toast.LENGTH_SHORT).show();
		} else if (!isOnline(this)) {
			doSaveToDb(0);
			Toast.makeText(this, "Response Saved", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			doSaveToDb(0);
			doSync();
		}
		L.e(CLASS_NAME, "doSave Ends");
	}

	/**
	 * getCurrentFocus returns null when no view has focus; the resulting exception is swallowed,
	 * so nothing is hidden in that case.
	 */
	private void hideTheKeyBoard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isOnline(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(CONNECTIVITY_SERVICE);
		try {
			connected = cm.getActiveNetworkInfo().isConnected();
		} catch (Exception e) {

		}
		return connected;
	}

	/**
	 * Produces <articles><article_C_A_P><answers> with one <answer> per entry, where C, A and P
	 * are catid, article_id and parent_article_id (for example catid 5, article 12, parent 0 gives
	 * article_5_12_0). Radio answers go in score_value and text answers in score_comment.
	 */
	private String writeXml(List<FieldResponse> frList) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startTag("", "articles");

			serializer.startTag("", "article_" + catid + "_" + article_id + "_" + parent_article_id);

			serializer.startTag("", "answers");
			for (int i = 0; i < frList.size(); i++) {
				FieldResponse fr = frList.get(i);
				serializer.startTag("", "answer");
				serializer.startTag("", "field_id");
				serializer.text(fr.field_id);
				serializer.endTag("", "field_id");

				serializer.startTag("", "response_id");
				// response_id is the 1-based position in the list, not a stored id.
				serializer.text(String.valueOf(i + 1));
				serializer.endTag("", "response_id");

				if (fr.field_type.equals("radio")) {
					serializer.startTag("", "score_value");
					serializer.text(fr.response_value);
					serializer.endTag("", "score_value");
				} else if (fr.field_type.startsWith("text")) {
					serializer.startTag("", "score_comment");
					serializer.text(fr.response_value);
					serializer.endTag("", "score_comment");
				}

				serializer.endTag("", "answer");
			}
			serializer.endTag("", "answers");

			serializer.endTag("", "article_" + catid + "_" + article_id + "_" + parent_article_id);
			serializer.endTag("", "articles");

			// No startDocument was called, so no XML declaration precedes the articles element.
			serializer.endDocument();

			System.out.println("## - " + writer.toString());
			return writer.toString();
		} catch (Exception e) {
			// Any serializer error is rethrown unchecked, which fails doSync on the UI thread
			// before the dialog or task starts.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads the current value of every input into a new list, tagging each entry "text" or "radio"
	 * for writeXml. It then serializes the list, shows a progress dialog and starts the upload.
	 */
	private void doSync() {
		L.e(CLASS_NAME, "doSync Starts");
		LinearLayout ll = (LinearLayout) findViewById(R.id.field_container);
		ArrayList<FieldResponse> frList = new ArrayList<FieldResponse>();
		FieldResponse fr;
		for (int i = 0; i < fieldsData.size(); i++) {
			/* create fields for each fieldsData */
			ComponentFields item = fieldsData.get(i);
			// A new object per field, because frList keeps a reference to every element.
			fr = new FieldResponse();

			int fieldId = Integer.parseInt(item.field_id);
			fr.field_id = item.field_id;
			fr.article_id = item.article_id;
			fr.category_id = item.category_id;
			fr.parent_article_id = String.valueOf(parent_article_id);

			if (item.fieldtype.trim().startsWith("text")) {
				EditText txt = (EditText) ll.findViewById(fieldId);
				fr.response_value = String.valueOf(txt.getText());
				fr.field_type = "text";
			} else if (item.fieldtype.trim().equalsIgnoreCase("radio")) {
				RadioGroup rg = (RadioGroup) ll.findViewById(fieldId);
				String[] optionArr = item.fieldoptions.split(",");

				int id = rg.getCheckedRadioButtonId();
				// getCheckedRadioButtonId returns -1 when nothing is checked, which gives a
				// negative index and an empty answer; with field 7 and button 7001 checked, the
				// index is 1, giving optionArr[1].
				id = id - (fieldId * 1000);
				if (id >= 0)
					fr.response_value = optionArr[id];
				else
					fr.response_value = "";
				fr.field_type = "radio";
			}

			frList.add(fr);
		}
		xmlData = writeXml(frList);

		// The dialog must exist before the task starts, since the callback dismisses it
		// unconditionally.
		pd = ProgressDialog.show(this, "", "Sending Response...");

		new SyncPollSurveyTask().execute(this);
		L.e(CLASS_NAME, "doSync Ends");
	}

	/**
	 * Deletes the stored rows for this article, category and parent, then inserts one row per
	 * field with the given synced flag. doSave calls it with 0, and a successful send calls it
	 * again with 1, replacing those rows.
	 */
	private void doSaveToDb(int response_sync) {
		dbHelper.deletePollSurveyResponse(article_id, catid, parent_article_id);
		LinearLayout ll = (LinearLayout) findViewById(R.id.field_container);
		FieldResponse fr = new FieldResponse();
		for (int i = 0; i < fieldsData.size(); i++) {
			/* create fields for each fieldsData */
			ComponentFields item = fieldsData.get(i);
			int fieldId = Integer.parseInt(item.field_id);
			fr.field_id = item.field_id;
			fr.article_id = item.article_id;
			fr.category_id = item.category_id;
			fr.parent_article_id = String.valueOf(parent_article_id);
			// The same flag is written to every row, but onCreate reads it back only from the
			// first stored response.
			fr.response_synced = String.valueOf(response_sync);
			if (item.fieldtype.trim().startsWith("text")) {
				EditText txt = (EditText) ll.findViewById(fieldId);
				fr.response_value = String.valueOf(txt.getText());
			} else if (item.fieldtype.trim().equalsIgnoreCase("radio")) {
				RadioGroup rg = (RadioGroup) ll.findViewById(fieldId);
				String[] optionArr = item.fieldoptions.split(",");

				// Same id arithmetic as doSync: the checked button id minus field_id*1000 gives
				// the option index, or a negative number when nothing is checked.
				int id = rg.getCheckedRadioButtonId();
				id = id - (fieldId * 1000);
				if (id >= 0)
					fr.response_value = optionArr[id];
				else
					fr.response_value = "";
			}
			dbHelper.insertFieldResponse(fr);
		}
	}

	/**
	 * Returns true unless at least one text input has content or at least one radio group has a
	 * selection; a form with no fields counts as empty, so doSave never stores it.
	 */
	private boolean isEmptyResponse() {
		boolean empty = true;
		LinearLayout ll = (LinearLayout) findViewById(R.id.field_container);
		for (int i = 0; i < fieldsData.size(); i++) {
			/* create fields for each fieldsData */
			ComponentFields item = fieldsData.get(i);
			int fieldId = Integer.parseInt(item.field_id);
			if (item.fieldtype.trim().startsWith("text")) {
				EditText txt = (EditText) ll.findViewById(fieldId);
				if (!TextUtils.isEmpty(String.valueOf(txt.getText())) && empty)
					empty = false;
			} else if (item.fieldtype.trim().equalsIgnoreCase("radio")) {
				RadioGroup rg = (RadioGroup) ll.findViewById(fieldId);
				int id = rg.getCheckedRadioButtonId();
				id = id - (fieldId * 1000);
				if (id >= 0 && empty)
					empty = false;
			}
		}
		return empty;
	}

	/**
	 * Posts xmlData with task=syncFormResponse in the background, keeping either the reply text or
	 * the exception message in its own fields. It hands both to the activity on the main thread.
	 */
	private class SyncPollSurveyTask extends AsyncTask<Context, Void, Void> {
		private String response;
		private String errorMsg;

		@Override
		protected Void doInBackground(Context... params) {
			String url = "http://service.example/ws/webservice.php";
			System.out.println(url);
			RestClient client = new RestClient(url);
			client.AddParam("task", "syncFormResponse");
			client.AddParam("data", xmlData);
			try {
				L.NR(CLASS_NAME, "xmlData.toString  "+xmlData.toString());
				client.Execute(RestClient.RequestMethod.POST);
				response = client.getResponse();
			} catch (Exception e) {
				// On failure, response stays null, and the callback shows this message instead.
				errorMsg = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so the callback may touch the dialog, toasts
			// and the activity.
			callback_syncPollSurveryTask(response, errorMsg);
		}
	}

	/**
	 * Counts the send as successful only when there is no error message and the trimmed reply
	 * equals "Success", ignoring case. Success rewrites the rows with flag 1, pops the tab's top
	 * list items and closes the screen. Any other outcome shows a popup and keeps the screen open,
	 * and the flag-0 rows written by doSave remain.
	 */
	public void callback_syncPollSurveryTask(String response, String errorMsg) {
		if (pd.isShowing())
			pd.dismiss();

		if (errorMsg == null) {
			L.NR(CLASS_NAME, "Sync Response: " + response);
			if (response.trim().equalsIgnoreCase("Success")) {
				doSaveToDb(1);
				Toast.makeText(this, "Successfully Sent", Toast.LENGTH_SHORT)
						.show();
				ConstantData.removeTopListItems();
				finish();
			} else {
				showPopup("Form submission response", "Error: " + response
						+ " Form not submitted.");
			}
		} else {
			showPopup("Form submission response", "Exception: " + errorMsg
					+ " Form not submitted.");
		}
	}

	/**
	 * Goes to the Main root when no home screen is saved or home is already the current tab;
	 * otherwise it reopens the last saved home intent.
	 */
	public void homeTab(View view) {
		if (ConstantData.homeIntentList.size() == 0
				|| ConstantData.tab == tabType.home) {
			Intent i = new Intent(this, Main.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ConstantData.tab = tabType.home;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		} else {
			ConstantData.tab = tabType.home;
			this.startActivity(ConstantData.homeIntentList
					.get(ConstantData.homeIntentList.size() - 1));
		}
		finish();
	}

	public void searchTab(View view) {
		if (ConstantData.searchIntentList.size() == 0
				|| ConstantData.tab == tabType.search) {
			Intent i = new Intent(this, Search.class);
			ConstantData.tab = tabType.search;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		} else {
			ConstantData.tab = tabType.search;
			this.startActivity(ConstantData.searchIntentList
					.get(ConstantData.searchIntentList.size() - 1));
		}
		finish();
	}

	/**
	 * Sets the tab first but keeps the previous one, so it can be restored if no category is
	 * found. One article opens ArticleDetail and several open ArticleList, and both of these keep
	 * this activity open. With no articles, it opens CategoryList or the last saved meeting intent
	 * and then finishes.
	 */
	public void meetingTab(View view) {
		tabType lastTab = ConstantData.tab;
		ConstantData.tab = tabType.meeting;
		int totalArticles = dbHelper.getArticleCount(Integer
				.parseInt("383"));
		Intent i;
		String articleId = "" + dbHelper.getArticleId(Integer.parseInt("383"));

		String widget;
		try {
			// Any exception here, including get(0) on an empty result, is treated as a missing
			// category.
			widget = dbHelper.selectCategory(383).get(0).getWidget();
		} catch (Exception e) {
			Toast.makeText(this.getApplicationContext(),
					"No Category Assigned, Please contact Administrator",
					Toast.LENGTH_SHORT).show();
			ConstantData.tab = lastTab;
			return;
		}

		if (totalArticles == 1) {
			i = new Intent(this, ArticleDetail.class);
			i.putExtra("article_id", articleId);
			i.putExtra("catid", String.valueOf("383"));
			i.putExtra("catwidget", widget);
			ConstantData.addIntentList(i);
			i.putExtra("meetingTab", true);
			i.putExtra("showback", false);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
			animateOut();
		} else if (totalArticles > 1) {
			i = new Intent(this, ArticleList.class);
			i.putExtra("catid", "383");
			i.putExtra("catwidget", widget);
			i.putExtra("showback", false);
			ConstantData.addIntentList(i);
			startActivity(i);
			animateOut();
		} else {
			// lastTab is checked because ConstantData.tab was already switched to meeting above.
			if (ConstantData.meetingIntentList.size() == 0
					|| lastTab == tabType.meeting) {
				Intent i2 = new Intent(this, CategoryList.class);
				i2.putExtra("parent_id", 383);
				i2.putExtra("meetingTab", true);
				i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(i2);
			} else {
				this.startActivity(ConstantData.meetingIntentList
						.get(ConstantData.meetingIntentList.size() - 1));
			}
			finish();
		}

	}

	/**
	 * Same pattern as homeTab, with MyScheduleListing as the root screen and a catid extra.
	 */
	public void scheduleTab(View view) {
		if (ConstantData.scheduleIntentList.size() == 0
				|| ConstantData.tab == tabType.schedule) {
			Intent i = new Intent(this, MyScheduleListing.class);
			i.putExtra("catid", 52);
			ConstantData.tab = tabType.schedule;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		} else {
			ConstantData.tab = tabType.schedule;
			this.startActivity(ConstantData.scheduleIntentList
					.get(ConstantData.scheduleIntentList.size() - 1));
		}
		finish();
	}

	/**
	 * Same pattern as homeTab, with More as the root screen.
	 */
	public void moreTab(View view) {
		if (ConstantData.moreIntentList.size() == 0
				|| ConstantData.tab == tabType.more) {
			Intent i = new Intent(this, More.class);
			ConstantData.tab = tabType.more;
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(i);
		} else {
			ConstantData.tab = tabType.more;
			this.startActivity(ConstantData.moreIntentList
					.get(ConstantData.moreIntentList.size() - 1));
		}
		finish();
	}

	/**
	 * Closes the database helper when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		dbHelper.closeDB();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		// Opens a Flurry analytics session each time the activity starts; onStop ends it, so each
		// session spans the time the screen is visible.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
}
