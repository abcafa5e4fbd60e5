/*
 * Lists the child categories of one parent category and routes each tap to the screen that fits
 * the chosen row. The rows come from the DataBaseHelper, and when widget_id is "11" the parent's
 * articles are appended to them as extra rows. A tap is routed by the row's subcategory count,
 * article count and component count, and by the codes in its comma-separated widget string.
 * Depending on those, it opens another CategoryList, an ArticleList, an ArticleDetail, a
 * ComponentDetail, MyScheduleListing, the Login screen or a LinkedIn login dialog. A search box
 * swaps the list adapter for a CategoryArticltesAdapter of mixed category and article results. The
 * text and scope of the search are written into the top Intent of the current tab's stack in
 * ConstantData, so reopening that Intent replays the search. Back and tab navigation read and
 * rewrite ConstantData.tab and the per-tab Intent lists, which are static state shared with the
 * other screens.
 */
package com.pelsaria.aagapp.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.CategoryArticltesAdapter;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.ConstantData.tabType;
import com.pelsaria.leaders.R;
import com.easylinkedin.EasyLinkedIn;
import com.flurry.android.FlurryAgent;
import com.interfaces.DownloadObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the default-locale String.toLowerCase calls in matchFnameLname and
 * the SimpleDateFormat instances built without a Locale in doSearch.
 */
@SuppressLint("DefaultLocale")
public class CategoryList extends SuperActivity {
    /**
     * Opened in onCreate and closed in onDestroy. All category, article, token and hit-count
     * lookups in this activity go through it, so it must not be used after onDestroy.
     */
    private DataBaseHelper dbHelper;
    private SharedPreferences settings;
    private TextView cancel;
    /**
     * The rows behind the category adapter. The click listeners index it by list position, so it
     * has to match what the adapter was last given. onResume and refreshUI replace it with a fresh
     * list and pass that new list to the adapter.
     */
    public ArrayList<Category> categoryList;
    /**
     * Stays null until setNavigation builds it during onCreate. onResume and refreshUI treat a
     * non-null adapter as the sign that setup has finished. The cancel button and finishSearch put
     * it back on the ListView after a search has swapped adapters.
     */
    private CategoryListLazyAdapter adapter;
    /**
     * Taken from the "showback" extra and true when that key is absent. When false, setNavigation
     * hides the back link.
     */
    boolean showBack;
    public static String CLASS_NAME = "CategoryList";
    /**
     * The bar that holds the events/all scope toggles. It is shown when the search box is touched
     * or a stored search is replayed, and hidden again by cancel.
     */
    LinearLayout LinearLayoutSearch_category;
    String label;
    EditText searchbox;
    ListView listView;
    ToggleButton events, all;
    /**
     * The LinearLayoutBlank container. displayNumberOfRecordsFound fills it with the result-count
     * text; it is hidden in onCreate and again on cancel.
     */
    LinearLayout layout;
    /**
     * Set from the "meetingTab" extra, or from "inMeetingTab" when the first is false. When true,
     * onCreate resets the meeting tab's Intent stack to just this screen's Intent.
     */
    boolean meetingTab = false;
    /**
     * Search scope read by doSearch. 1 limits the search to parent_id and the current rows; 0
     * searches all categories. The events/all toggles keep it in step, and addSearchData stores it
     * as "selectedTab" so the scope is restored with the search text.
     */
    int search = 1;
    /**
     * The category whose children are listed. It is 0 when the "parent_id" extra is missing or not
     * numeric. It is also part of the daily splash-ad preference name.
     */
    int parent_id;
    /**
     * When it equals "11", the parent's articles are appended to the category rows as "star" rows
     * in onCreate, onResume and refreshUI.
     */
    String widget_id = "";


    //Listener for the OnItemClick event on the ListView
    OnItemClickListener onlistclicked = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            // Decides the next screen from the row's widget codes and database counts. With
            // subcategories, the row opens a nested CategoryList, or Login when code 3 is present
            // and the token has expired. Rows with icon "star" open ArticleDetail instead. A leaf
            // category with exactly one article opens that article's detail or component screen
            // directly. A leaf with zero or several articles opens ArticleList. Code 13 sends the
            // tap to the LinkedIn login dialog when both logins have expired.
            L.e(CLASS_NAME, "onItemClicked");

            Category item = categoryList.get(pos);
            final String catid = item.category_id;
            final String widget = item.widget;
            boolean isAuthWidget = false;
            // The widget string is a comma-separated code list, and isAuthWidget needs an exact
            // "3" element. For example, "1,3" splits to ["1","3"] and sets it, while "13" splits
            // to ["13"] and does not.
            String widgetValues[] = widget.split(",");
            for (int yy = 0; yy < widgetValues.length; yy++) {
                if (widgetValues[yy].compareTo("3") == 0) {
                    isAuthWidget = true;
                }
            }

            // catid must be numeric, since Integer.parseInt throws otherwise and the exception
            // propagates out of the click handler.
            int totalSubCategories = dbHelper.getSubCategoryCount(Integer.parseInt(catid));
            if (totalSubCategories > 0) {
                L.e(CLASS_NAME, "totalSubCategories > 0");
                if (isAuthWidget) {
                    L.e(CLASS_NAME, "isAuthWidget");
                    // The Login Intent carries the category as both catid and parent_id, with
                    // article_id "0", along with the widget string. This lets the login screen
                    // lead on to this category after a successful login.
                    if (dbHelper.isTokenExpired()) {
                        L.e(CLASS_NAME,"dbHelper.isTokenExpired()");
                        Intent intent = new Intent(CategoryList.this, Login.class);
                        intent.putExtra("article_id", String.valueOf(0));
                        intent.putExtra("catid", catid);
                        intent.putExtra("parent_id", catid);
                        intent.putExtra("catwidget", widget);
                        ConstantData.addIntentList(intent);
                        startActivity(intent);
                        animateIn();
                    } else {
                        L.e(CLASS_NAME, "Launching CategoryList");
                        Intent intent = new Intent(CategoryList.this, CategoryList.class);
                        intent.putExtra("parent_id", catid);
                        ConstantData.addIntentList(intent);
                        startActivity(intent);
                        animateIn();
                    }
                } else {
                    L.e(CLASS_NAME,"isAuthWidget else part");
                    // Rows with icon_path "star" are the article rows appended when widget_id is
                    // "11". For them, parent_id is passed as the article id. This Intent is added
                    // straight to ConstantData.homeIntentList rather than through addIntentList.
                    if (item.icon_path.equalsIgnoreCase("star")) {
                        Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                        intent.putExtra("article_id", item.parent_id);
                        intent.putExtra("catid", catid);
                        intent.putExtra("catwidget", widget);
                        ConstantData.homeIntentList.add(intent);
                        startActivity(intent);
                        animateIn();
                    } else {
                        Intent intent = new Intent(CategoryList.this, CategoryList.class);
                        intent.putExtra("parent_id", catid);
                        ConstantData.addIntentList(intent);
                        startActivity(intent);
                        animateIn();
                    }

                }
            } else {
                // A category with no subcategories is a leaf, and the next screen depends on how
                // many articles it holds.
                int totalArticles = dbHelper.getArticleCount(Integer.parseInt(catid));
                System.out.println("@----else");
                if (totalArticles == 1) {
                    L.e(CLASS_NAME, "totalArticles =  1 ");
                    String articlei = dbHelper.getArticleId(Integer.parseInt(catid)) + "";
                    boolean showLoginDialog = false;
                    // Code 13 is matched case-insensitively and on the whole element, so "13"
                    // qualifies but "113" does not.
                    String[] linkWidget = widget.split(",");
                    for (int i = 0; i < linkWidget.length; i++) {
                        if (linkWidget[i].equalsIgnoreCase("13")) {
                            showLoginDialog = true;
                        }
                    }
                    L.e(CLASS_NAME,"dbHelper.isLinkedLoginExpired(CategoryList.this) ::  "+dbHelper.isLinkedLoginExpired(CategoryList.this));
                    L.e(CLASS_NAME,"dbHelper.isTokenExpired() :: "+dbHelper.isTokenExpired());
                    if (showLoginDialog) {
                        Log.e("errorIN if", "widget:" + widget);
                        // The LinkedIn dialog opens only when both the LinkedIn login and the
                        // token are expired. If either is still valid, the hit is counted and
                        // ArticleList opens directly.
                        if (dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()) {
                            L.e(CLASS_NAME, "showLoginDialog");
                            openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
                        } else {
                            dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                            Intent intent = new Intent(CategoryList.this, ArticleList.class);
                            intent.putExtra("catid", String.valueOf(catid));
                            intent.putExtra("catwidget", widget);
                            intent.putExtra("catwidget", widget);
                            ConstantData.addIntentList(intent);
                            startActivity(intent);
                            animateIn();
                        }
                    } else {
                        // With no component fields, the single article opens in ArticleDetail,
                        // with Login first when code 3 is present and the token has expired.
                        // Otherwise it opens in ComponentDetail, which receives no widget string.
                        int componentCount = dbHelper.getComponentFieldCount(Integer.parseInt(articlei), Integer.parseInt(catid));
                        if (componentCount == 0) {
                            if (isAuthWidget) {
                                if (dbHelper.isTokenExpired() == true) {
                                    Intent intent = new Intent(CategoryList.this, Login.class);
                                    intent.putExtra("article_id", articlei);
                                    intent.putExtra("catid", catid);
                                    intent.putExtra("catwidget", widget);
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                } else {
                                    Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                                    intent.putExtra("article_id", articlei);
                                    intent.putExtra("catid", catid);
                                    intent.putExtra("catwidget", widget);
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                }
                            } else {
                                Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                                intent.putExtra("article_id", articlei);
                                intent.putExtra("catid", catid);
                                intent.putExtra("catwidget", widget);
                                ConstantData.addIntentList(intent);
                                startActivity(intent);
                                animateIn();
                            }
                        } else {
                            Intent intent = new Intent(CategoryList.this, ComponentDetail.class);
                            intent.putExtra("article_id", articlei);
                            intent.putExtra("catid", catid);
                            ConstantData.addIntentList(intent);
                            startActivity(intent);
                            animateIn();
                        }
                    }
                } else {
                    // This branch covers both zero and more than one article, since only exactly
                    // one article takes the direct-detail path above.
                    L.e(CLASS_NAME, "totalArticles = 1 else part ");
                    Log.e("errorIN", "widget:" + widget);
                    boolean showLoginDialog = false;
                    String[] linkWidget = widget.split(",");
                    for (int i = 0; i < linkWidget.length; i++) {
                        if (linkWidget[i].equalsIgnoreCase("13")) {
                            showLoginDialog = true;
                        }
                    }
                    if (showLoginDialog) {
                        L.e(CLASS_NAME, "showLoginDialog:"+showLoginDialog);
                        if (dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()) {
                            L.e(CLASS_NAME,"call to OpenLoginDialog");
                            openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
                        } else {

                            dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                            Intent intent = new Intent(CategoryList.this, ArticleList.class);
                            intent.putExtra("catid", String.valueOf(catid));
                            intent.putExtra("catwidget", widget);
                            intent.putExtra("catwidget", widget);
                            ConstantData.addIntentList(intent);
                            startActivity(intent);
                            animateIn();
                        }
                    } else {
                        if (isAuthWidget) {
                            if (dbHelper.isTokenExpired() == true) {
                                Intent intent = new Intent(CategoryList.this, Login.class);
                                intent.putExtra("article_id", String.valueOf(0));
                                intent.putExtra("catid", catid);
                                intent.putExtra("parent_id", catid);
                                // nosubcat is sent as the string "1" so the login screen can tell
                                // it came from a category that has no subcategories.
                                intent.putExtra("nosubcat", String.valueOf(1));
                                intent.putExtra("catwidget", widget);
                                ConstantData.addIntentList(intent);
                                startActivity(intent);
                                animateIn();
                            } else {
                                dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                                Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                intent.putExtra("catid", catid);
                                ConstantData.addIntentList(intent);
                                startActivity(intent);
                                animateIn();
                            }
                        } else {
                            dbHelper.insertHitCounts(Integer.parseInt(catid), 0);

                            // Category 52 opens MyScheduleListing instead of the generic
                            // ArticleList; scheduleTab and openPreActivity launch that screen with
                            // the same id.
                            if (Integer.parseInt(catid) == 52) {
                                L.e(CLASS_NAME, "Starting MyScheduleListing");
                                Intent intent = new Intent(CategoryList.this, MyScheduleListing.class);
                                intent.putExtra("catid", catid);
                                ConstantData.addIntentList(intent);
                                startActivity(intent);
                                animateIn();
                            } else {
                                Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                intent.putExtra("catid", catid);
                                ConstantData.addIntentList(intent);
                                startActivity(intent);
                                animateIn();
                            }

                        }
                    }
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The top entries are removed from ConstantData's stacks before openPreActivity reads the
        // new top, so the Intent that gets relaunched is the one below this screen.
        ConstantData.removeTopListItems();
        openPreActivity();
        animateOut();
    }

    /**
     * Relaunches the previous screen of the current tab. It takes the last Intent of that tab's
     * ConstantData list, or the tab's root screen when the list is empty, and then finishes this
     * activity. setFlags replaces any flags the stored Intent already carried.
     */
    void openPreActivity() {
        if (ConstantData.tab == ConstantData.tabType.home) {
            System.out.println(ConstantData.homeIntentList.size());
            if (ConstantData.homeIntentList.size() == 0) {
                Intent intent = new Intent(CategoryList.this, Main.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ConstantData.tab = tabType.home;
                startActivity(intent);
            } else {
                if (ConstantData.homeIntentList.size() > 0) {
                    ConstantData.tab = tabType.home;
                    Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1);
                    // If the previous entry is another CategoryList (same class as this one),
                    // CLEAR_TOP would pop back to an existing instance. Marking it as launched
                    // from history makes a new instance open with the earlier parent_id instead.
                    String className = intent.resolveActivity(getPackageManager()).getClassName();
                    if (!this.getClass().getName().equals(className)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else
                        intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    startActivity(intent);
                }
            }
            finish();
        } else if (ConstantData.tab == ConstantData.tabType.search) {
            if (ConstantData.searchIntentList.size() == 0) {
                Intent intent = new Intent(CategoryList.this, Search.class);
                ConstantData.tab = tabType.search;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                if (ConstantData.searchIntentList.size() > 0) {
                    ConstantData.tab = tabType.search;
                    Intent intent = ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
            finish();
        } else if (ConstantData.tab == ConstantData.tabType.meeting) {
            if (ConstantData.meetingIntentList.size() == 0) {
                // This sits inside the meeting branch, so tab already equals meeting and an empty
                // meeting stack leads to homeTab.
                if (ConstantData.tab != tabType.meeting) {
                    Intent intent = new Intent(CategoryList.this, CategoryList.class);
                    intent.putExtra("parent_id", String.valueOf(383));
                    intent.putExtra("meetingTab", true);
                    ConstantData.tab = ConstantData.tabType.meeting;
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    homeTab(null);
                }
            } else {
                if (ConstantData.meetingIntentList.size() > 0) {
                    ConstantData.tab = tabType.meeting;
                    Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
            finish();
        } else if (ConstantData.tab == ConstantData.tabType.schedule) {
            if (ConstantData.scheduleIntentList.size() == 0) {
                Intent intent = new Intent(CategoryList.this, MyScheduleListing.class);
                intent.putExtra("catid", String.valueOf(52));
                ConstantData.tab = tabType.schedule;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                if (ConstantData.scheduleIntentList.size() > 0) {
                    ConstantData.tab = tabType.schedule;
                    Intent intent = ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
            finish();
        } else if (ConstantData.tab == ConstantData.tabType.more) {
            if (ConstantData.moreIntentList.size() == 0) {
                Intent intent = new Intent(CategoryList.this, More.class);
                ConstantData.tab = tabType.more;
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                if (ConstantData.moreIntentList.size() > 0) {
                    ConstantData.tab = tabType.more;
                    Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
            finish();
        }
    }

    /**
     * Reloads the category list when the screen comes back to the front
     */
    @Override
    protected void onResume() {
        // The database may have changed while another screen was in front, so the rows are re-read
        // here. The adapter check skips the first onResume after onCreate until setNavigation has
        // built the adapter.
        super.onResume();
        if (adapter != null) {
            categoryList = dbHelper.selectAllCategory(parent_id);
            try {
                // When the "widget_id" extra is absent, widget_id is null; equals then throws, the
                // empty catch skips the article rows, and only categories are shown.
                if (widget_id.equals("11")) {
                    ArrayList<Articles> articleList = dbHelper.getAllArticles(parent_id, 0, -1);
                    for (int i = 0; i < articleList.size(); i++) {
                        Articles tempArticle = articleList.get(i);
                        Category category = new Category(tempArticle.catid, tempArticle.article_id, tempArticle.title, "star", tempArticle.sortorder, null, tempArticle.last_modified_date, tempArticle.widget);
                        categoryList.add(category);
                    }
                }
            } catch (Exception e) {
            }
            // The adapter gets the new list, but its icon array and map keep the values from
            // setNavigation; only refreshUI rebuilds those.
            adapter.notifyDataChanged(categoryList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is set before any layout is inflated.
        Utils.checkAndSetOrientation(this);
        L.e(CLASS_NAME, "OnCreate Starts");
        // Every extra below is read from this Bundle, so the screen expects to be started with
        // extras.
        Bundle extras = getIntent().getExtras();

        try {
            if (extras.containsKey("showback")) {
                showBack = extras.getBoolean("showback");
            } else {
                showBack = true;
            }
        } catch (Exception ignore) {
        }
        // Get the parent_id from the calling activity
        try {
            // A missing or non-numeric parent_id falls back to 0.
            parent_id = Integer.parseInt(extras.getString("parent_id"));
        } catch (Exception ex) {
            parent_id = 0;
        }
        meetingTab = extras.getBoolean("meetingTab") ? extras.getBoolean("meetingTab") : extras.getBoolean("inMeetingTab");

        // Open the SQLite database to read information
        dbHelper = new DataBaseHelper(this);
        // Opening this screen as the meeting tab starts a fresh meeting stack holding only this
        // Intent, so back navigation in that tab returns here.
        if (meetingTab) {
            ConstantData.meetingIntentList = null;
            ConstantData.meetingIntentList = new ArrayList<Intent>();
            ConstantData.meetingIntentList.add(getIntent());
        }
        // requestWindowFeature must be called before setContentView, which follows in both
        // branches.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Load the layout
            setContentView(R.layout.list);
            layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
            layout.setVisibility(View.GONE);
        } else {
            // Load the layout
            setContentView(R.layout.list);
            layout = (LinearLayout) findViewById(R.id.LinearLayoutBlank);
            layout.setVisibility(View.GONE);
        }
        LinearLayoutSearch_category = (LinearLayout) findViewById(R.id.LinearLayoutSearch_category);
        LinearLayoutSearch_category.setVisibility(View.GONE);
        searchbox = (EditText) findViewById(R.id.searchkeyword);
        cancel = (TextView) findViewById(R.id.cancel);
        events = (ToggleButton) findViewById(R.id.events);
        // This runs before the toggle listeners are attached, so it only sets the initial scope
        // (events, search = 1) and triggers no callbacks.
        events.setChecked(true);
        all = (ToggleButton) findViewById(R.id.all);
        events.setTextColor(Color.WHITE);
        all.setTextColor(Color.BLACK);

        // Get the list for the selected parent
        listView = (ListView) findViewById(R.id.list);
        // The keyboard's search action runs doSearch and consumes the event; other editor actions
        // are left to the default handling.
        searchbox.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(null);
                    handle = true;
                }
                return handle;
            }
        });
        // The two toggles act as a pair: checking one unchecks the other through its listener. For
        // example, checking all sets search to 0 and unchecks events. The events listener then
        // sets search to 0 again and recolours both toggles; its all.setChecked(true) changes
        // nothing, so no callback loop follows. doSearch then runs with scope 0.
        all.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    search = 0;
                    events.setChecked(false);
                }
                else{
                	search = 1;
                	events.setChecked(true);
                }
                doSearch(null);


            }
        });
        // This listener only syncs the scope and colours. When the user checks events, its
        // all.setChecked(false) fires the all listener, and that listener calls doSearch with
        // search = 1.
        events.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    search = 1;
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
        // Returning false lets the touch go on to the EditText, so focus and the keyboard still
        // come up while the scope bar appears.
        searchbox.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LinearLayoutSearch_category.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Leaves search mode. It puts the category adapter back, clears the text and result views,
        // hides the keyboard and clears the stored search from the tab stack. It also installs a
        // click listener in place of the one doSearch set.
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.setAdapter(adapter);
                searchbox.setText("");
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
                findViewById(R.id.no_result).setVisibility(View.GONE);
                LinearLayoutSearch_category.setVisibility(View.GONE);
                try{
                	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                     // getCurrentFocus may return null here, which the empty catch absorbs,
                     // leaving the keyboard as it is.
                     imm.hideSoftInputFromWindow(CategoryList.this.getCurrentFocus().getWindowToken(), 0);
                    }catch(Exception ex){
                }
                // Stores empty search text with scope 1 on the tab's top Intent, so reopening this
                // screen later does not replay the search.
                addSearchData("", 1);
                // This listener replaces onlistclicked after a search is cancelled. It differs
                // from onlistclicked in one place: for categories with subcategories it checks
                // code 13 first. If both logins have expired it opens the LinkedIn dialog;
                // otherwise a code-13 category goes to ArticleList instead of a nested
                // CategoryList.
                listView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long arg3) {
                        Category item = categoryList.get(pos);
                        final String catid = item.category_id;
                        final String widget = item.widget;
                        boolean isAuthWidget = false;
                        String widgetValues[] = widget.split(",");
                        for (int yy = 0; yy < widgetValues.length; yy++) {
                            if (widgetValues[yy].compareTo("3") == 0) {
                                isAuthWidget = true;
                            }
                        }
                        int totalSubCategories = dbHelper.getSubCategoryCount(Integer.parseInt(catid));
                        if (totalSubCategories > 0) {
                            String linkWidget[] = widget.split(",");
                            boolean showLoginDialog = false;
                            for (int i = 0; i < linkWidget.length; i++) {
                                if (linkWidget[i].equalsIgnoreCase("13")) {
                                    showLoginDialog = true;
                                }
                            }
                            if (showLoginDialog) {
                                if (dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()) {
                                    L.e(CLASS_NAME," Call TO openLoginDialog CASE  totalSubCategories >0");
                                    openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
                                } else {
                                    dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                                    Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                    intent.putExtra("catid", String.valueOf(catid));
                                    intent.putExtra("catwidget", widget);
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                }
                            } else {
                                if (isAuthWidget) {
                                    Log.e("errorInside", "insidewidget:" + widget);
                                    if (dbHelper.isTokenExpired() == true) {
                                        Intent intent = new Intent(CategoryList.this, Login.class);
                                        intent.putExtra("article_id", String.valueOf(0));
                                        intent.putExtra("catid", String.valueOf(catid));
                                        intent.putExtra("parent_id", String.valueOf(catid));
                                        intent.putExtra("catwidget", String.valueOf(widget));
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    } else {
                                        Intent intent = new Intent(CategoryList.this, CategoryList.class);
                                        intent.putExtra("parent_id", String.valueOf(catid));
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    }
                                } else {
                                    // As in onlistclicked, star rows carry their article id in
                                    // parent_id and are pushed directly onto homeIntentList.
                                    if (item.icon_path.equalsIgnoreCase("star")) {
                                        Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                                        intent.putExtra("article_id", item.parent_id);
                                        intent.putExtra("catid", catid);
                                        intent.putExtra("catwidget", widget);
                                        ConstantData.homeIntentList.add(intent);
                                        startActivity(intent);
                                        animateIn();
                                    } else {
                                        Intent intent = new Intent(CategoryList.this, CategoryList.class);
                                        intent.putExtra("parent_id", catid);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    }
                                }
                            }
                        } else {
                            // The leaf-category path matches onlistclicked: a single article opens
                            // its detail or component screen directly, and zero or several
                            // articles open ArticleList.
                            int totalArticles = dbHelper.getArticleCount(Integer.parseInt(catid));
                            if (totalArticles == 1) {
                                String articlei = dbHelper.getArticleId(Integer.parseInt(catid)) + "";
                                String linkWidget[] = widget.split(",");
                                boolean showLoginDialog = false;
                                for (int i = 0; i < linkWidget.length; i++) {
                                    if (linkWidget[i].equalsIgnoreCase("13")) {
                                        showLoginDialog = true;
                                    }
                                }
                                if (showLoginDialog) {
                                    if (dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()) {
                                        L.e(CLASS_NAME," Call TO openLoginDialog CASE  totalSubCategories  Not  gt Then 0");
                                        openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
                                    } else {

                                        dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                                        Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                        intent.putExtra("catid", String.valueOf(catid));
                                        intent.putExtra("catwidget", widget);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    }
                                } else {
                                    int componentCount = dbHelper.getComponentFieldCount(Integer.parseInt(articlei), Integer.parseInt(catid));
                                    if (componentCount == 0) {
                                        if (isAuthWidget) {
                                            if (dbHelper.isTokenExpired() == true) {
                                                Intent intent = new Intent(CategoryList.this, Login.class);
                                                intent.putExtra("article_id", articlei);
                                                intent.putExtra("catid", catid);
                                                intent.putExtra("catwidget", widget);
                                                ConstantData.addIntentList(intent);
                                                startActivity(intent);
                                                animateIn();
                                            } else {
                                                Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                                                intent.putExtra("article_id", articlei);
                                                intent.putExtra("catid", catid);
                                                intent.putExtra("catwidget", widget);
                                                ConstantData.addIntentList(intent);
                                                startActivity(intent);
                                                animateIn();
                                            }
                                        } else {
                                            Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                                            intent.putExtra("article_id", articlei);
                                            intent.putExtra("catid", catid);
                                            intent.putExtra("catwidget", widget);
                                            ConstantData.addIntentList(intent);
                                            startActivity(intent);
                                            animateIn();
                                        }
                                    } else {
                                        Intent intent = new Intent(CategoryList.this, ComponentDetail.class);
                                        intent.putExtra("article_id", articlei);
                                        intent.putExtra("catid", catid);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    }

                                }
                            } else {

                                String linkWidget[] = widget.split(",");
                                boolean showLoginDialog = false;
                                for (int i = 0; i < linkWidget.length; i++) {
                                    if (linkWidget[i].equalsIgnoreCase("13")) {
                                        showLoginDialog = true;
                                    }
                                }
                                if (showLoginDialog) {
                                    Log.e("errorIN if", "widget:" + widget);
                                    if (dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()) {
                                        L.e(CLASS_NAME," Call TO openLoginDialog CASE  showLoginDialog ");
                                        openLoginDialog("0", String.valueOf(catid), String.valueOf(catid), "1", widget);
                                    } else {
                                        dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                                        Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                        intent.putExtra("catid", String.valueOf(catid));
                                        intent.putExtra("catwidget", widget);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    }
                                } else {
                                    Log.e("errorIN if", "widget:" + widget);
                                    if (isAuthWidget) {
                                        if (dbHelper.isTokenExpired() == true) {
                                            Intent intent = new Intent(CategoryList.this, Login.class);
                                            intent.putExtra("article_id", 0);
                                            intent.putExtra("catid", catid);
                                            intent.putExtra("parent_id", catid);
                                            // Here nosubcat and article_id are put as int extras,
                                            // whereas onlistclicked puts them as Strings.
                                            intent.putExtra("nosubcat", 1);
                                            intent.putExtra("catwidget", widget);
                                            ConstantData.addIntentList(intent);
                                            startActivity(intent);
                                            animateIn();
                                        } else {
                                            dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                                            Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                            intent.putExtra("catid", catid);
                                            ConstantData.addIntentList(intent);
                                            startActivity(intent);
                                            animateIn();
                                        }
                                    } else {
                                        dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                                        if (Integer.parseInt(catid) == 52) {
                                            Intent intent = new Intent(CategoryList.this, MyScheduleListing.class);
                                            intent.putExtra("catid", catid);
                                            ConstantData.addIntentList(intent);
                                            startActivity(intent);
                                            animateIn();
                                        } else {
                                            Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                            intent.putExtra("catid", catid);
                                            ConstantData.addIntentList(intent);
                                            startActivity(intent);
                                            animateIn();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
        try {
            // get the label for the selected parent
            label = dbHelper.getCategoryName(parent_id, "check");

        } catch (Exception ex) {
        }

        try {
            // getString returns null for a missing key without throwing, so the "" fallback only
            // applies if extras itself is null.
            widget_id = extras.getString("widget_id");
        } catch (Exception ex) {
            widget_id = "";
        }

        // The rows must be loaded before setNavigation, which sizes the icon array from this list
        // and builds the adapter over it.
        categoryList = dbHelper.selectAllCategory(parent_id);

        try {
            if (widget_id.equals("11")) {
                ArrayList<Articles> articleList = dbHelper.getAllArticles(parent_id, 0, -1);
                for (int i = 0; i < articleList.size(); i++) {
                    Articles tempArticle = articleList.get(i);
                    Category category = new Category(tempArticle.catid, tempArticle.article_id, tempArticle.title, "star", tempArticle.sortorder, null, tempArticle.last_modified_date, tempArticle.widget);
                    categoryList.add(category);
                }
            }
        } catch (Exception ex) {
        }


        // setNavigation builds the adapter, which onResume and refreshUI depend on.
        setNavigation(this);
        Utils.setTabButtonBG(this);


        // Replays a search stored by addSearchData when this Intent is relaunched from a tab
        // stack. Any exception here, including a missing extras Bundle, is caught and only logged.
        try {
            String searchText = extras.getString("search");

            if (searchText != null && !searchText.equalsIgnoreCase("")) {
                searchbox.setText(searchText);
                LinearLayoutSearch_category.setVisibility(View.VISIBLE);
                // selectedTab holds the stored scope as a string. "0" checks all, whose listener
                // sets search to 0. Any other value checks events, which is already on, so search
                // stays 1. A null selectedTab makes parseInt throw into the catch below, and the
                // search is not replayed.
                int selectedTab = Integer.parseInt(extras.getString("selectedTab"));
                if (selectedTab == 0) {
                    all.setChecked(true);
                    doSearch(null);
                } else {
                    events.setChecked(true);
                    doSearch(null);
                }
            }
        } catch (Exception e) {
            System.out.println("Exception in getting search key");
        }
        L.e(CLASS_NAME, "OnCreate Ends");
    }

    @Override
    public void refreshUI() {
        // An override of the base class hook; it only acts once onCreate has built the adapter and
        // the rows. Unlike onResume, it also rebuilds the icon array and the category-to-icon map
        // before notifying the adapter.
        if (adapter != null && categoryList != null) {
            categoryList = dbHelper.selectAllCategory(parent_id);

            try {
                if (widget_id.equals("11")) {
                    ArrayList<Articles> articleList = dbHelper.getAllArticles(parent_id, 0, -1);
                    for (int i = 0; i < articleList.size(); i++) {
                        Articles tempArticle = articleList.get(i);
                        Category category = new Category(tempArticle.catid, tempArticle.article_id, tempArticle.title, "star", tempArticle.sortorder, null, tempArticle.last_modified_date, tempArticle.widget);
                        categoryList.add(category);
                    }
                }
            } catch (Exception ex) {
            }
            // imgArray is indexed like categoryList and leaves a null slot where icon_path is
            // null. The map is keyed by category_id, so a repeated id keeps the last icon seen.
            String imgArray[] = new String[categoryList.size()];
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < imgArray.length; i++) {
                Category c = categoryList.get(i);
                if (c.icon_path != null) {
                    imgArray[i] = c.icon_path;
                    map.put(c.category_id, c.icon_path);
                }
            }
            adapter.setmgArrayAndMap(imgArray, map);
            adapter.notifyDataChanged(categoryList);
        }
    }

    /**
     * Takes care of setting up the navigation. It sets up the labels, adds the
     * listeners
     *
     * @param context
     */
    private void setNavigation(Context context) {
        // The toggle's on and off texts are both set to the label, so the events button shows the
        // parent's name in either state.
        TextView tvHeading = (TextView) findViewById(R.id.heading);
        try {
            String title = label;
            tvHeading.setText(title);
            events.setText(title);
            events.setTextOn(title);
            events.setTextOff(title);

        } catch (Exception ex) {

        }

        // Check to hide back button
        LinearLayout backlink = (LinearLayout) findViewById(R.id.backlink);
        // INVISIBLE keeps the back link's space in the layout while hiding it.
        if (showBack == false) {
            backlink.setVisibility(View.INVISIBLE);
        }

        // Set the back link click event
        backlink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getCurrentFocus can return null, in which case the empty catch skips hiding the
                // keyboard and back still runs.
                try {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                            CategoryList.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                }
                onBackPressed();
            }
        });

        // Show the splash advertisement, loaded online or from the stored
        // preferences when offline
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        // One preferences file is used per parent category per day, made from the parent id and
        // Time's monthDay, month and year fields. Time.month counts from 0, so January appears as
        // 0 in the name.
        SharedPreferences sp = getSharedPreferences("adSplash_" + parent_id + "_" + today.monthDay + "_" + today.month + "_" + today.year, Context.MODE_PRIVATE);
        Display display = getWindowManager().getDefaultDisplay();
        int mScreenWidth = display.getWidth();
        int mScreenHeight = display.getHeight();

        // When online, the ad is fetched and shown for the screen size. Otherwise the values
        // stored in the same day's preferences are used to display it.
        if (isOnline(context)) {
            dbHelper.showSplash(parent_id, 0, mScreenWidth,
                    mScreenHeight, this, this, sp);
        } else {
            dbHelper.getStoredAdPrefValuesAndDisplayAd(0, parent_id, sp, this);
        }

        // Set the list items and actions for other elements of UI

        String imgArray[] = new String[categoryList.size()];
        Map<String, String> map = new HashMap<String, String>();
        // The same icon array and map are built here as in refreshUI; the adapter is created from
        // these initial values.
        for (int i = 0; i < imgArray.length; i++) {
            Category c = categoryList.get(i);
            if (c.icon_path != null) {
                imgArray[i] = c.icon_path;
                map.put(c.category_id, c.icon_path);
            }
        }

        // Only parent 50 passes "Yes" for resizeSpeakerIcons to the adapter; every other parent
        // passes "No".
        String resizeSpeakerIcons = "No";
        if (parent_id == 50)
            resizeSpeakerIcons = "Yes";

        adapter = new CategoryListLazyAdapter(this, imgArray,
                categoryList, map, resizeSpeakerIcons);
        listView.setAdapter(adapter);
        // This is the default row handler. The cancel button and doSearch later replace it with
        // their own listeners.
        listView.setOnItemClickListener(onlistclicked);
    }


    /**
     * Opens the home tab. If the home stack is empty, or home is already the current tab, it
     * starts Main with CLEAR_TOP. Otherwise it reopens the last home Intent. This screen then
     * finishes in either case.
     */
    public void homeTab(View v) {
        if (ConstantData.homeIntentList.size() == 0
                || ConstantData.tab == ConstantData.tabType.home) {
            Intent intent = new Intent(this, Main.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ConstantData.tab = tabType.home;
            startActivity(intent);
        } else {
            ConstantData.tab = tabType.home;
            startActivity(ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1));
        }
        finish();
        animateOut();
    }

    /**
     * Same pattern as homeTab for the search tab; a freshly started Search screen gets showback
     * false.
     */
    public void searchTab(View v) {
        if (ConstantData.searchIntentList.size() == 0
                || ConstantData.tab == ConstantData.tabType.search) {
            Intent intent = new Intent(CategoryList.this, Search.class);
            intent.putExtra("showback", false);
            ConstantData.tab = tabType.search;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            ConstantData.tab = tabType.search;
            startActivity(ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1));
        }
        finish();
        animateIn();
    }

    /**
     * Opens the meeting tab for category 383, choosing the screen by that category's article
     * count. The previous tab is saved first so it can be restored if category 383 is missing.
     */
    public void meetingTab(View v) {
        ConstantData.tabType lastTab = ConstantData.tab;
        ConstantData.tab = ConstantData.tabType.meeting;

        int totalArticles = dbHelper.getArticleCount(Integer.parseInt("383"));
        String articlei = dbHelper.getArticleId(Integer.parseInt("383")) + "";
        String widget = "";
        try {
            // get(0) throws when category 383 is not in the database. The toast then shows,
            // ConstantData.tab goes back to the previous tab and nothing is launched.
            ArrayList<Category> categoryList = dbHelper.selectCategory(383);
            Category item = categoryList.get(0);
            widget = item.getWidget();
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "No Category Assigned, Please contact Administrator", Toast.LENGTH_SHORT).show();
            ConstantData.tab = lastTab;
            return;
        }
        // With exactly one article, its detail opens directly; with more than one, the article
        // list opens. Neither of these two branches finishes this activity.
        if (totalArticles == 1) {
            Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
            intent.putExtra("article_id", articlei);
            intent.putExtra("catid", String.valueOf("383"));
            intent.putExtra("catwidget", widget);
            ConstantData.addIntentList(intent);
            intent.putExtra("meetingTab", true);
            intent.putExtra("showback", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            animateOut();
        } else if (totalArticles > 1) {
            Intent intent = new Intent(CategoryList.this, ArticleList.class);
            intent.putExtra("catid", "383");
            intent.putExtra("catwidget", widget);
            intent.putExtra("showback", false);
            ConstantData.addIntentList(intent);
            startActivity(intent);
            animateOut();
        } else if (lastTab != ConstantData.tabType.meeting
                || ConstantData.meetingIntentList.size() != 0) {
            // Reached with no articles, unless the meeting tab is already active and its stack is
            // empty, in which case nothing opens. Coming from the meeting tab starts a fresh
            // CategoryList for 383; coming from another tab reopens the last meeting Intent, or
            // starts a fresh one when the stack is empty.
            if (lastTab == ConstantData.tabType.meeting) {
                Intent intent = new Intent(CategoryList.this, CategoryList.class);
                intent.putExtra("parent_id", String.valueOf(383));
                intent.putExtra("meetingTab", true);
                intent.putExtra("showback", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (ConstantData.meetingIntentList.size() != 0) {
                startActivity(ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1));
            } else {
                Intent intent = new Intent(CategoryList.this, CategoryList.class);
                intent.putExtra("parent_id", String.valueOf(383));
                intent.putExtra("meetingTab", true);
                intent.putExtra("showback", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
            animateIn();
        }
    }

    /**
     * Same pattern as homeTab for the schedule tab, whose root screen is MyScheduleListing for
     * category 52.
     */
    public void scheduleTab(View v) {
        if (ConstantData.scheduleIntentList.size() == 0
                || ConstantData.tab == ConstantData.tabType.schedule) {
            Intent intent = new Intent(CategoryList.this, MyScheduleListing.class);
            intent.putExtra("catid", String.valueOf(52));
            intent.putExtra("showback", false);
            ConstantData.tab = tabType.schedule;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            ConstantData.tab = tabType.schedule;
            startActivity(ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1));
        }
        finish();
        animateIn();
    }

    /**
     * Same pattern as homeTab for the more tab, whose root screen is More.
     */
    public void moreTab(View v) {
        if (ConstantData.moreIntentList.size() == 0
                || ConstantData.tab == ConstantData.tabType.more) {
            Intent intent = new Intent(CategoryList.this, More.class);
            intent.putExtra("showback", false);
            ConstantData.tab = tabType.more;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            ConstantData.tab = tabType.more;
            startActivity(ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1));
        }
        finish();
        animateIn();
    }


    @Override
    protected void onDestroy() {
        // The database is closed before the base teardown; nothing here may use dbHelper after
        // this call.
        dbHelper.closeDB();
        super.onDestroy();
    }

    /**
     * Animates in the new view
     */
    private void animateIn() {
        // overridePendingTransition must follow startActivity or finish directly, which is why
        // every navigation path calls it right after those.
        overridePendingTransition(R.anim.activity_start_push_up_in,
                R.anim.activity_start_push_up_out);
    }

    /**
     * Animates out the current view
     */
    private void animateOut() {
        overridePendingTransition(R.anim.activity_end_push_up_in,
                R.anim.activity_end_push_up_out);
    }

    ///////////// SEARCH FROM HERE/////////////////

    /**
     * To search keyword from both category and Articles...
     *
     * @param v
     */
    public void doSearch(View v) {
        // Rebuilds the list from search results. It stores the query and scope on the tab stack
        // and queries categories and articles. It then flattens both into maps for
        // CategoryArticltesAdapter, shows the count, and installs a click handler that reads those
        // maps.
        L.e(CLASS_NAME, "doSearch Starts");
        // The count label is created fresh on every search and later placed in layout by
        // displayNumberOfRecordsFound.
        TextView tv = new TextView(this);
        String seq = String.valueOf(searchbox.getText());
        if (seq.equalsIgnoreCase("")) {
            addSearchData("", search);
        } else {
            addSearchData(seq, search);
        }
        ArrayList<Category> resultCategoryList = new ArrayList<Category>();
        ArrayList<Articles> articalList = new ArrayList<Articles>();
        L.e(CLASS_NAME, "doSearch :: search " + search);
        // With scope 0, categories are searched from the root id 0 and articles across the matched
        // categories. With scope 1, both are limited to parent_id, and the article search also
        // receives the rows currently listed.
        if (search == 0) {
            resultCategoryList = dbHelper.getAllCategories(seq, 0);
            articalList = dbHelper.getAllArticles(seq, 0, resultCategoryList);
        } else if (search == 1) {
            resultCategoryList = dbHelper.getAllCategories(seq, parent_id);
            articalList = dbHelper.getAllArticlesbyCategory(seq, parent_id, resultCategoryList, categoryList);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchbox.getWindowToken(), 0);
        ArrayList<String> values = new ArrayList<String>();
        ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
        // Category rows come first in listData, so their indices line up with the list positions
        // the click handler receives.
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
        L.e(CLASS_NAME, "doSearch :: listDataSize after adding resultCategoryList " + listData.size());
        // Database timestamps are parsed with the first pattern. The other two format a start such
        // as 09:30 as a full day-and-time text and an end such as 11:00 as "11:00 AM".
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat startdateFormat = new SimpleDateFormat("EEEE, MMMM dd    hh:mm aaa");
        SimpleDateFormat enddateFormat = new SimpleDateFormat("hh:mm a");
        L.e(CLASS_NAME, "articalList.size " + articalList.size());
        for (int i = 0; i < articalList.size(); i++) {
            L.e(CLASS_NAME, "articalList. i " + i);
            try {
                values.add(articalList.get(i).getTitle());
                HashMap<String, String> hMap = new HashMap<String, String>();
                // The type tag "Artical" is matched exactly by the click handler below, so both
                // spellings must stay identical.
                hMap.put("type", "Artical");
                hMap.put("title", articalList.get(i).getTitle());
                hMap.put("img", "");
                hMap.put("article_id", articalList.get(i).getArticle_id());
                hMap.put("catid", articalList.get(i).getCategory_id());
                // FOR WIDGET INFORMATION
                ArrayList<Category> categoryList = dbHelper.selectCategory(Integer.parseInt(articalList.get(i).getCategory_id().split(";")[0]));
                // An article whose first category is not in the database is left out of listData,
                // so the displayed count can be lower than the number of articles found.
                if (categoryList.size() != 0) {
                    String widget = categoryList.get(0).widget;
                    hMap.put("widget", widget);
                    String startdate = articalList.get(i).startdate;
                    String enddate = articalList.get(i).enddate;
                    String datetimeformat = "";
                    Date startTime = null;
                    Date endTime = null;

                    try {
                        startTime = dateFormat.parse(startdate);
                        // An end value of all zeros, or any end containing "00:00:00", is treated
                        // as equal to the start, so only the start is shown. Any other end is
                        // appended after " - " as a time only.
                        if (enddate.equals("0000-00-00 00:00:00") || enddate.contains("00:00:00")) {
                            endTime = startTime;
                        } else {
                            endTime = dateFormat.parse(enddate);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // If either parse failed, datetimeformat stays "" and the row gets an empty
                    // subtitle.
                    if (startTime != null && endTime != null) {
                        if (startTime.equals(endTime)) {
                            datetimeformat = startdateFormat.format(startTime).toString();
                        } else {
                            datetimeformat = startdateFormat.format(startTime).toString() + " - " + enddateFormat.format(endTime).toString();
                        }
                    }
                    // The formatter's AM/PM markers are lowercased, so "09:30 AM" becomes "09:30
                    // am".
                    datetimeformat = datetimeformat.replaceAll("AM", "am");
                    datetimeformat = datetimeformat.replaceAll("PM", "pm");
                    hMap.put("subtitle", datetimeformat);
                    listData.add(hMap);
                }
            } catch (Exception e) {
                L.e(CLASS_NAME, "Ex " + e.getMessage());
            }
        }

        L.e(CLASS_NAME, "listData size " + listData.size());
        // The size of listData is passed in because dropped article rows make it differ from the
        // two raw list sizes.
        displayNumberOfRecordsFound(resultCategoryList, articalList, tv, listData.size());
        CategoryArticltesAdapter CAAdapter = new CategoryArticltesAdapter(CategoryList.this, listData);
        listView.setAdapter(CAAdapter);
        // Handles taps on search results. Article rows open ArticleDetail directly. Category rows
        // check code 13 first, then route by article count. There is no subcategory check, so a
        // category with subcategories still opens its article list.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @SuppressLint("InlinedApi")
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (listData.get(arg2).get("type").equals("Artical")) {
                    Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                    String aid = listData.get(arg2).get("article_id");
                    intent.putExtra("article_id", aid);
                    // Only the first of the ";"-separated category ids is passed on to
                    // ArticleDetail.
                    String catid = listData.get(arg2).get("catid").split(";")[0];
                    intent.putExtra("catid", catid);
                    String widget = listData.get(arg2).get("widget");
                    intent.putExtra("catwidget", widget);
                    ConstantData.addIntentList(intent);
                    startActivity(intent);
                    animateIn();
                } else if (listData.get(arg2).get("type").equals("category")) {
                    int totalArticles = dbHelper.getArticleCount(Integer.parseInt(listData.get(arg2).get("category_id")));

                    String linkWidget[] = listData.get(arg2).get("widget").split(",");
                    boolean showLoginDialog = false;
                    for (int i = 0; i < linkWidget.length; i++) {
                        if (linkWidget[i].equalsIgnoreCase("13")) {
                            showLoginDialog = true;
                        }
                    }
                    if (showLoginDialog) {
                        // As elsewhere, the LinkedIn dialog opens only when both logins have
                        // expired; otherwise the hit is counted and the article list opens.
                        if (dbHelper.isLinkedLoginExpired(CategoryList.this) && dbHelper.isTokenExpired()) {
                            openLoginDialog("0", listData.get(arg2).get("category_id"), listData.get(arg2).get("category_id"), "1", listData.get(arg2).get("widget"));
                        } else {
                            dbHelper.insertHitCounts(Integer.parseInt(listData.get(arg2).get("category_id")), 0);
                            Intent intent = new Intent(CategoryList.this, ArticleList.class);
                            intent.putExtra("catid", listData.get(arg2).get("category_id"));
                            intent.putExtra("catwidget", listData.get(arg2).get("widget"));
                            ConstantData.addIntentList(intent);
                            startActivity(intent);
                            animateIn();
                        }
                    } else {
                        // A category with exactly one article opens that article directly. Its
                        // component count chooses between ComponentDetail and ArticleDetail, with
                        // Login first for code 3 when the token has expired.
                        if (totalArticles == 1) {
                            String articlei = dbHelper.getArticleId(Integer.parseInt(listData.get(arg2).get("category_id"))) + "";
                            int componentCount = dbHelper.getComponentFieldCount(Integer.parseInt(articlei), Integer.parseInt(listData.get(arg2).get("category_id")));
                            String widget = listData.get(arg2).get("widget");
                            boolean isAuthWidget = false;
                            String widgetValues[] = widget.split(",");
                            for (int yy = 0; yy < widgetValues.length; yy++) {
                                if (widgetValues[yy].compareTo("3") == 0) {
                                    isAuthWidget = true;
                                }
                            }
                            if (componentCount == 0) {
                                if (isAuthWidget) {
                                    if (dbHelper.isTokenExpired() == true) {
                                        // This Login Intent carries no catwidget extra.
                                        Intent intent = new Intent(CategoryList.this, Login.class);
                                        intent.putExtra("article_id", articlei);
                                        intent.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    } else {
                                        Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                                        intent.putExtra("article_id", articlei);
                                        intent.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
                                        intent.putExtra("catwidget", widget);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    }
                                } else {
                                    Intent intent = new Intent(CategoryList.this, ArticleDetail.class);
                                    intent.putExtra("article_id", articlei);
                                    intent.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
                                    intent.putExtra("catwidget", widget);
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                }
                            } else {
                                Intent intent = new Intent(CategoryList.this, ComponentDetail.class);
                                intent.putExtra("article_id", articlei);
                                intent.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
                                ConstantData.addIntentList(intent);
                                startActivity(intent);
                                animateIn();
                            }
                        } else {
                            // Zero or several articles lead to ArticleList, to MyScheduleListing
                            // for category 52, or to Login when code 3 is present and the token
                            // has expired.
                            String catid = listData.get(arg2).get("category_id");
                            String widget = listData.get(arg2).get("widget");
                            boolean isAuthWidget = false;
                            String widgetValues[] = widget.split(",");
                            for (int yy = 0; yy < widgetValues.length; yy++) {
                                if (widgetValues[yy].compareTo("3") == 0) {
                                    isAuthWidget = true;
                                }
                            }
                            if (isAuthWidget) {
                                if (dbHelper.isTokenExpired() == true) {
                                    Intent intent = new Intent(CategoryList.this, Login.class);
                                    intent.putExtra("article_id", 0);
                                    intent.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
                                    intent.putExtra("parent_id", String.valueOf(listData.get(arg2).get("category_id")));
                                    intent.putExtra("nosubcat", 1);
                                    intent.putExtra("catwidget", widget);
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                } else {
                                    dbHelper.insertHitCounts(Integer.parseInt(listData.get(arg2).get("category_id")), 0);
                                    Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                    intent.putExtra("catid", String.valueOf(listData.get(arg2).get("category_id")));
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                }
                            } else {
                                dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                                if (Integer.parseInt(catid) == 52) {
                                    Intent intent = new Intent(CategoryList.this, MyScheduleListing.class);
                                    intent.putExtra("catid", String.valueOf(catid));
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                } else {
                                    Intent intent = new Intent(CategoryList.this, ArticleList.class);
                                    intent.putExtra("catid", catid);
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                }

                            }
                        }
                    }

                }
            }
        });
        L.e(CLASS_NAME, "doSearch Ends");
    }

    /**
     * Shows the result count in layout, or " No match found" plus the no_result view when both raw
     * lists are empty. If every article row was dropped and no categories matched, the lists are
     * not both empty, so "0 results found" is shown instead.
     */
    private void displayNumberOfRecordsFound(
            ArrayList<Category> resultCategoryList,
            ArrayList<Articles> articalList, TextView tv, int listDataSize) {
        if (resultCategoryList.isEmpty() && articalList.isEmpty()) {
            L.e(CLASS_NAME, "if(resultCategoryList.isEmpty()&&articalList.isEmpty())");
            layout.setVisibility(View.VISIBLE);
            android.widget.LinearLayout.LayoutParams lparam = new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            tv.setText(" No match found");
            tv.setTextColor(getResources().getColor(R.color.black));
            tv.setTextSize(15);
            findViewById(R.id.no_result).setVisibility(View.VISIBLE);
            // Clearing layout before adding the label keeps only one count line visible across
            // repeated searches.
            layout.removeAllViews();
            layout.addView(tv, lparam);
        } else {
            L.e(CLASS_NAME, "if(resultCategoryList.isEmpty()&&articalList.isEmpty()) Else part");
            if (layout.getChildCount() > 0) {
                layout.removeAllViews();
            }
            layout.setVisibility(View.VISIBLE);
            findViewById(R.id.no_result).setVisibility(View.GONE);
            android.widget.LinearLayout.LayoutParams lparam = new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            L.e(CLASS_NAME, "doSearch :: resultCategoryList.size() " + resultCategoryList.size());
            L.e(CLASS_NAME, "doSearch :: articalList.size() " + articalList.size());
            // The count is the number of rows shown. For example, 2 categories and 3 articles with
            // one article dropped for a missing category give "4 results found".
            tv.setText(listDataSize + " results found");
            tv.setTextColor(getResources().getColor(R.color.black));
            tv.setTextSize(15);
            layout.removeAllViews();
            layout.addView(tv, lparam);
        }
    }

    /**
     * Writes the query as "search" and the scope as a string "selectedTab" onto the last Intent of
     * the current tab's stack. When that Intent is relaunched, onCreate reads both back and
     * replays the search. A null or empty stack, or an unmatched tab, leaves everything unchanged.
     */
    public void addSearchData(String seq, int searchCat) {
        L.e(CLASS_NAME, "addSearchData :: Starts");
        if (ConstantData.tab == ConstantData.tabType.home) {
            if (ConstantData.homeIntentList != null && ConstantData.homeIntentList.size() > 0) {
                Intent intent = ConstantData.homeIntentList.get(ConstantData.homeIntentList.size() - 1);
                intent.putExtra("search", seq);
                intent.putExtra("selectedTab", String.valueOf(searchCat));
            }
        } else if (ConstantData.tab == ConstantData.tabType.search) {
            if (ConstantData.searchIntentList != null && ConstantData.searchIntentList.size() > 0) {
                Intent intent = ConstantData.searchIntentList.get(ConstantData.searchIntentList.size() - 1);
                intent.putExtra("search", seq);
                intent.putExtra("selectedTab", String.valueOf(searchCat));
            }
        } else if (ConstantData.tab == ConstantData.tabType.meeting) {
            if (ConstantData.meetingIntentList != null && ConstantData.meetingIntentList.size() > 0) {
                Intent intent = ConstantData.meetingIntentList.get(ConstantData.meetingIntentList.size() - 1);
                intent.putExtra("search", seq);
                intent.putExtra("selectedTab", String.valueOf(searchCat));
            }
        } else if (ConstantData.tab == ConstantData.tabType.schedule) {
            if (ConstantData.scheduleIntentList != null && ConstantData.scheduleIntentList.size() > 0) {
                Intent intent = ConstantData.scheduleIntentList.get(ConstantData.scheduleIntentList.size() - 1);
                intent.putExtra("search", seq);
                intent.putExtra("selectedTab", String.valueOf(searchCat));
            }
        } else if (ConstantData.tab == ConstantData.tabType.more) {
            if (ConstantData.moreIntentList != null && ConstantData.moreIntentList.size() > 0) {
                Intent intent = ConstantData.moreIntentList.get(ConstantData.moreIntentList.size() - 1);
                intent.putExtra("search", seq);
                intent.putExtra("selectedTab", String.valueOf(searchCat));
            }
        }
        L.e(CLASS_NAME, "addSearchData :: Ends");
    }

    /////////////////////////////////////
    @SuppressLint("ResourceAsColor")
    private class ArticleAdapter extends ArrayAdapter<Articles> {
        /**
         * An article-row adapter over list_row_new. Each row shows the article's date text and
         * title and opens the article's detail, component or login screen on tap. It relies on the
         * outer activity's dbHelper, listView and adapter.
         */
        private ArrayList<Articles> items;
        private Context ctx;

        /**
         * Constructor for the array adapter
         *
         * @param context
         * @param textViewResourceId
         * @param items
         */
        public ArticleAdapter(Context context, int textViewResourceId,
                              ArrayList<Articles> items) {
            // The list is handed to ArrayAdapter as well as kept in items, so getView and the base
            // class share the same data.
            super(context, textViewResourceId, items);
            ctx = context;
            this.items = items;
        }

        /**
         * Draws the items and populates them with actions
         *
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the ListView supplies one and inflates a new row only when
            // it is null.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_row_new, null);
            }
            final Articles item = items.get(position);
            if (item != null) {
                TextView lblDateFormat = (TextView) v.findViewById(R.id.lblDateFormat);
                if (lblDateFormat != null) {
                    lblDateFormat.setText(item.datetimeformat);
                }
                TextView lblTitle = (TextView) v.findViewById(R.id.lblTitle);
                Log.e("title  :", item.title + "");
                if (lblTitle != null) {
                    lblTitle.setText(item.title);
                }
                // The listener's fields are initialised when the listener is created, that is, on
                // every getView call. The category lookup therefore runs per row bind, and get(0)
                // throws there if the article's category is missing.
                v.setOnClickListener(new OnClickListener() {
                    final String article_id = item.article_id;
                    final String catid = item.catid;
                    ArrayList<Category> categoryList = dbHelper.selectCategory(Integer.parseInt(catid));
                    final Category catitem = categoryList.get(0);
                    String widget = catitem.widget;
                    String artWidget = item.widget;
                    // This flag lives on the listener, so once a click sets it, it stays true for
                    // later clicks on the same row.
                    boolean isAuthWidget = false;

                    @Override
                    public void onClick(View v) {
                        // Article hits are recorded with the article id in the second argument and
                        // 0 for the category, the reverse of the category hit calls elsewhere.
                        dbHelper.insertHitCounts(0, Integer.parseInt(article_id));
                        v.setBackgroundColor(R.color.whitebg);
                        // Component fields take priority: any count above zero opens
                        // ComponentDetail whatever the widget codes are.
                        int componentCount = dbHelper.getComponentFieldCount(Integer.parseInt(article_id), Integer.parseInt(catid));
                        if (componentCount == 0) {
                            String widgetValues[] = widget.split(",");
                            for (int yy = 0; yy < widgetValues.length; yy++) {
                                if (widgetValues[yy].compareTo("3") == 0) {
                                    isAuthWidget = true;
                                }
                            }
                            // The first check is whether the article's own widget string contains
                            // "0" anywhere. Both of its branches then use the category's code 3
                            // and the token state to choose between Login and ArticleDetail.
                            if (artWidget.indexOf("0") > -1) {
                                if (isAuthWidget) {
                                    if (dbHelper.isTokenExpired() == true) {
                                        Intent intent = new Intent(ctx, Login.class);
                                        intent.putExtra("article_id", article_id);
                                        intent.putExtra("catid", catid);
                                        intent.putExtra("catwidget", widget);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    } else {
                                        Intent intent = new Intent(ctx, ArticleDetail.class);
                                        intent.putExtra("article_id", article_id);
                                        intent.putExtra("catid", catid);
                                        intent.putExtra("catwidget", widget);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    }
                                } else {
                                    Intent intent = new Intent(ctx, ArticleDetail.class);
                                    intent.putExtra("article_id", article_id);
                                    intent.putExtra("catid", catid);
                                    intent.putExtra("catwidget", widget);
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                }
                            } else {
                                if (isAuthWidget) {
                                    if (dbHelper.isTokenExpired() == true) {
                                        Intent intent = new Intent(ctx, Login.class);
                                        intent.putExtra("article_id", article_id);
                                        intent.putExtra("catid", catid);
                                        intent.putExtra("catwidget", widget);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    } else {
                                        Intent intent = new Intent(ctx, ArticleDetail.class);
                                        intent.putExtra("article_id", article_id);
                                        intent.putExtra("catid", catid);
                                        intent.putExtra("catwidget", widget);
                                        ConstantData.addIntentList(intent);
                                        startActivity(intent);
                                        animateIn();
                                    }
                                } else {
                                    Intent intent = new Intent(ctx, ArticleDetail.class);
                                    intent.putExtra("article_id", article_id);
                                    intent.putExtra("catid", catid);
                                    intent.putExtra("catwidget", widget);
                                    ConstantData.addIntentList(intent);
                                    startActivity(intent);
                                    animateIn();
                                }
                            }
                        } else {
                            Intent intent = new Intent(ctx, ComponentDetail.class);
                            intent.putExtra("article_id", article_id);
                            intent.putExtra("catid", catid);
                            ConstantData.addIntentList(intent);
                            startActivity(intent);
                            animateIn();
                        }
                    }

                });
            }
            return v;
        }


        /**
         * Restores the category adapter on the outer list, leaving search results.
         */
        public void finishSearch() {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        // The analytics session opens before super.onStart and closes in onStop; the two calls
        // must stay paired.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    /**
     * Offers two ways into a code-13 category: the app's own login screen, or LinkedIn sign-in.
     * LinkedIn access counts only if the user's first and last names match an article title in
     * catid. Only catid and widget are used by the dialog's actions.
     */
    public void openLoginDialog(final String article_id, final String catid, final String parent_id, final String nosubcat, final String widget) {
        // Receives the LinkedIn profile request. Its progress dialog is created together with the
        // observer, shown when the download starts and dismissed on completion or failure.
        final DownloadObserver getUserInfoDownloadObserver = new DownloadObserver() {
            ProgressDialog progress = new ProgressDialog(CategoryList.this);

            @Override
            public void onDownloadingStart() {
                L.e(CLASS_NAME, "openLoginDialog ::onDownloadingStart ");
                progress.setMessage("Getting Details ");
                progress.show();

            }

            @Override
            public void onDownloadingComplete(Object data) {
                L.e(CLASS_NAME, "openLoginDialog ::onDownloadingComplete ");
                progress.dismiss();
                // The LinkedIn update flag is saved as false before the profile is parsed, even if
                // parsing then fails.
                dbHelper.saveUpdatedFromLinkedIn(CategoryList.this, false);
                JSONObject jObj;
                try {
                    // The response must be a JSON object with string fields firstName and
                    // lastName. If either is missing, a JSONException leads to the error toast and
                    // no navigation.
                    jObj = new JSONObject(data.toString());
                    String fname = jObj.getString("firstName");
                    String lname = jObj.getString("lastName");
                    matchFnameLname(fname, lname, catid, data.toString(), widget);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CategoryList.this, "Error is in getting information please try again", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onDownloadFailure(Object errorData) {
                L.e(CLASS_NAME, "openLoginDialog ::onDownloadFailure ");
                progress.dismiss();
                Toast.makeText(CategoryList.this, "Error is in getting information please try again", Toast.LENGTH_LONG).show();
            }
        };
        // A dialog that closes when touched outside, built from layout_login_dialog, with no title
        // bar and a slide animation style.
        final Dialog dialog = new Dialog(CategoryList.this, R.style.DialogSlideAnim);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_login_dialog);
        final Button login = (Button) dialog.findViewById(R.id.btn_login);
        final Button login_LinkedIn = (Button) dialog.findViewById(R.id.btn_login_linkedIn);
        final Button cancel = (Button) dialog.findViewById(R.id.btn_login_cancel);
        // The standard login button: with an expired token it opens Login for this category with
        // nosubcat "1". Otherwise it counts a hit and opens ArticleList. The dialog is dismissed
        // after either.
        login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                L.e(CLASS_NAME, "Linkedin login button OnClick");
                if (dbHelper.isTokenExpired() == true) {
                    L.e(CLASS_NAME, "Linkedin login button OnClick :: dbHelper.isTokenExpired()");
                    Intent intent = new Intent(CategoryList.this, Login.class);
                    intent.putExtra("article_id", String.valueOf(0));
                    intent.putExtra("catid", catid);
                    intent.putExtra("parent_id", catid);
                    intent.putExtra("nosubcat", String.valueOf(1));
                    intent.putExtra("catwidget", widget);
                    ConstantData.addIntentList(intent);
                    startActivity(intent);
                    animateIn();
                    dialog.dismiss();

                } else {
                    L.e(CLASS_NAME, "Linkedin login button OnClick :: dbHelper.isTokenExpired() else Part");
                    dbHelper.insertHitCounts(Integer.parseInt(catid), 0);
                    Intent intent = new Intent(CategoryList.this, ArticleList.class);
                    intent.putExtra("catid", catid);
                    ConstantData.addIntentList(intent);
                    startActivity(intent);
                    animateIn();
                    dialog.dismiss();
                }
            }
        });
        login_LinkedIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                L.e(CLASS_NAME, "Linkedin login_LinkedIn OnClick :: dbHelper.isTokenExpired()");
                // Builds the LinkedIn client from the key, secret and redirect values held in
                // ConstantData.
                final EasyLinkedIn easyLinkedIn = EasyLinkedIn.getInstance(CategoryList.this, ConstantData.LINKEDIN_APIKEY, ConstantData.LINKEDIN_SECRETKEY, ConstantData.LINKEDIN_URL,"","");
                easyLinkedIn.authorize(CategoryList.this, new com.easylinkedin.interfaces.Callback() {
                    @Override
                    public void onSucess(Object data) {
                        L.e(CLASS_NAME, "easyLinkedIn.authorize : onSuccess " + data.toString());
                        // Only a result whose text equals "success", ignoring case, goes on to
                        // request the profile fields; any other result does nothing further.
                        if (data.toString().equalsIgnoreCase("success")) {
                            String fields = "summary,id,first-name,last-name,headline,picture-url,email-address,location,positions,industry";
                            easyLinkedIn.getUserInfo(CategoryList.this, getUserInfoDownloadObserver, fields);
                        }
                    }

                    @Override
                    public void onFailure() {
                        L.e(CLASS_NAME, "easyLinkedIn.authorize : onFailure");
                    }
                });
                // The dialog is cancelled right after authorization starts, without waiting for
                // the callback.
                dialog.cancel();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @SuppressLint("DefaultLocale")
    public void matchFnameLname(String fname, String lname, String catId, String data, String widget) {

        L.e(CLASS_NAME, "Inside : matchFnameLname");
        // Loads every article in the category and takes the first whose lowercased title contains
        // both the lowercased first and last names. For example, "Ana" and "Lee" match the title
        // "Dr. Ana Lee".
        ArrayList<Articles> nameList = dbHelper.getAllArticles(Integer.parseInt(catId), 0, -1);
        boolean mathched = false;
        String matchedCatId = "";
        String matchedArtId = "";
        for (int i = 0; i < nameList.size(); i++) {
            if (nameList.get(i).title.toLowerCase().contains(fname.toLowerCase()) && nameList.get(i).title.toLowerCase().contains(lname.toLowerCase())) {
                mathched = true;
                matchedCatId = nameList.get(i).catid;
                matchedArtId = nameList.get(i).article_id;
                break;
            }
        }
        // On a match, the shared login settings and the LinkedIn profile are stored with the
        // matched article's category and id. A hit is then counted for the requested category and
        // its ArticleList opens.
        if (mathched) {
            L.e(CLASS_NAME, "Inside :: matchFnameLname :: mathched");
            setLoginInfoInSharedPrefferences();
            dbHelper.saveLinkedInLogin(data, this, matchedCatId, matchedArtId);
            dbHelper.insertHitCounts(Integer.parseInt(catId), 0);
            Intent intent = new Intent(this, ArticleList.class);
            intent.putExtra("catid", catId);
            intent.putExtra("catwidget",widget);
            ConstantData.addIntentList(intent);
            startActivity(intent);
            animateIn();

        } else {
            L.e(CLASS_NAME, "Inside :: matchFnameLname :: did not match");
            // No title matched both names: a non-cancelable alert is shown and nothing else
            // happens.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CategoryList.this);
            alertDialogBuilder.setMessage("Not an Attendee ! ")
                    .setCancelable(false)
                    .setNegativeButton("Okay",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // if this button is clicked, just close
                                    // the dialog box and do nothing
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Marks the app as logged in through the shared LinkedIn route. It writes the literal
     * "shared_login" as both email and pwd into leadersPrefsFile, and passes the same values with
     * fixed token and setting arguments to updateSetting.
     */
    private void setLoginInfoInSharedPrefferences() {
        L.e(CLASS_NAME, "setLoginInfoInSharedPrefferences starts");
        settings = getSharedPreferences("leadersPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("email", "shared_login");
        editor.putString("pwd", "shared_login");
        // commit writes synchronously, so the preferences are stored before updateSetting runs.
        editor.commit();
        dbHelper.updateSetting("shared_login", "shared_login", "dummyTokken", "24", "2");
        L.e(CLASS_NAME, "setLoginInfoInSharedPrefferences ends");
    }
}
