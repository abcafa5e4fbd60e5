/*
 * An abstract base activity that uses static flags, shared by every subclass, to notice when the
 * app leaves and returns to the foreground. On return it starts SyncService once the stored sync
 * interval has passed. SyncApp runs the same chain in-process with a blocking dialog, and
 * dm_callback drives each step from the previous reply: category list, then article list, then
 * component data, which are stored on a worker thread, then the trash list, then the deletes.
 * Between onResume and onPause, DownReceiver turns the service's show/hide broadcasts into a
 * dialog and calls the subclass's refreshUI when a sync ends.
 */
package com.pelsaria.aagapp.core;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelsaria.aagapp.Logger.L;
import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.XmlHelper;
import com.pelsaria.leaders.ConstantData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class SuperActivity extends FragmentActivity implements
        DownloadManagerCallback {
    /**
     * The tag is built from BaseActivity's class name, so log lines from every subclass share it.
     */
    protected static final String TAG = BaseActivity.class.getName();
    /**
     * These flags are static, so whichever activity is currently in its lifecycle reads and writes
     * the same values. isAppWentToBg is set in applicationdidenterbackground and cleared in
     * applicationWillEnterForeground.
     */
    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isMenuOpened = false;
    public static boolean isBackPressed = false;
    public static boolean have_to_update = false;
    /**
     * flag becomes 1 once a stored category last-modified date is found, which selects the update
     * path. Nothing in this class sets it back to 0.
     */
    private static int flag = 0;
    public static boolean InShare = false;
    private ArrayList<Category> categories;
    private ArrayList<Artcat> artcat;
    private ArrayList<Articles> articles;
    private ArrayList<ComponentFields> componentFields;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * deleteData relies on it to bring finalizeDelete back to that thread.
     */
    private Handler handler = new Handler();
    private DataBaseHelper dbHelper;
    private ProgressDialog mprogress;
    private DownloadManager dm;
    String[][] trashedData;
    final String spec = "http://sync.example/ws/webservice.php?task=getArticleList";
    final String spec2 = "http://sync.example/ws/webservice.php?task=getCategoryList";
    Calendar c = Calendar.getInstance();
    private WindowManager window;
    private boolean isAppRunning;
    /**
     * This action string must match the one SyncService broadcasts, or the dialog and refreshUI
     * never react.
     */
    DownReceiver receiver = new DownReceiver();
    IntentFilter intentFilter = new IntentFilter(
            "updateBroadcastIntentFilter");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        L.DM(TAG, "onStart isAppWentToBg " + isAppWentToBg);
        ConstantData.activityStack.push(this);
        // The foreground check runs on every start, but it acts only after a stop that marked the
        // app as backgrounded.
        applicationWillEnterForeground();
        super.onStart();
    }

    private void applicationWillEnterForeground() {

        // A plain switch between this app's activities leaves isAppWentToBg false, so no sync is
        // started.
        if (isAppWentToBg) {
            isAppRunning = true;
            SharedPreferences sp = getSharedPreferences("Sync_Settings",
                    Context.MODE_PRIVATE);
            // The flag is cleared before the check so that later onStart calls in the same
            // foreground stretch do not trigger another sync.
            isAppWentToBg = false;
            // With no stored time the default is now, so timeSinceSync is about 0 and no sync
            // starts. With the one-hour default of 3600000 ms and a last sync 5400000 ms ago,
            // 5400000 >= 3600000 and the service is started.
            long LAST_SYNC_TIME = sp.getLong("server_sync_time",
                    System.currentTimeMillis());
            long SYNC_TIME = sp.getLong("sync_time", 3600000);
            long timeSinceSync = System.currentTimeMillis() - LAST_SYNC_TIME;
            System.out.println("-- in favourite" + timeSinceSync
                    + " SYNC_TIME " + SYNC_TIME);
            if (timeSinceSync >= SYNC_TIME) {

                Intent intent = new Intent(this, SyncService.class);
                startService(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering must stay paired with the registration in onResume, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only while the activity is visible, so broadcasts sent while
        // it is paused are missed.
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Starts the in-process sync chain with a non-cancelable dialog. The dialog is closed in
     * finalizeDelete or dm_error_callback, and dm and dbHelper created here are used by every
     * later callback.
     */
    public void SyncApp() {
        isAppRunning = true;
        mprogress = new ProgressDialog(this);
        mprogress.setMessage("Please wait ...");
        mprogress.setCancelable(false);
        mprogress.show();
        dm = new DownloadManager(this);
        dbHelper = new DataBaseHelper(this);
        String categoryLMD = "";
        // If the database exists and holds a category last-modified date, it is sent and flag is
        // set to 1 (update). A null date is sent as an empty string for a full load.
        if (DataBaseHelper.checkDataBase()) {
            categoryLMD = dbHelper.getCategoryLMD();
            Log.e("Leaders", categoryLMD + " test ");
            if (categoryLMD == null) {
                categoryLMD = "";
            } else {
                flag = 1;
            }
        }
        // The screen width and height in pixels are passed along with the category request.
        window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        dm.getCategoryList(width, height, categoryLMD);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop ");
        applicationdidenterbackground();
    }

    /**
     * is called when it should be stopped.
     *
     * @methodName applicationdidenterbackground
     */
    public void applicationdidenterbackground() {
        // While ShareActivity.InShare is set, this stop is treated as part of sharing: the flag is
        // consumed and the app is not marked as backgrounded.
        if (!ShareActivity.InShare) {
            // isWindowFocused is shared, so an activity of this app that has gained focus normally
            // sets it true before the previous activity's onStop. Only a stop with no focused
            // window of the app marks the background.
            if (!isWindowFocused) {

                System.out.println("--------application");
                isAppWentToBg = true;
                isAppRunning = false;

            }
        } else {
            ShareActivity.InShare = false;
        }
    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        Log.d(TAG, "onBackPressed " + isBackPressed + this.getLocalClassName());
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        isWindowFocused = hasFocus;

        // When a back press causes the focus loss, isWindowFocused is forced true so the following
        // onStop does not count as leaving the app. For example, pressing back from B to A keeps
        // the flag true.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Called when data is returned from a web service call has been asked for
     * using the DownloadManager.
     *
     * @param response
     *            The data returned by the service.
     * @param serviceName
     *            The name of the Service.
     * @methodName dm_callback
     */
    @Override
    public void dm_callback(String response, String serviceName) {
        {
            // Replies are handled only if this activity started the sync or the app's task is
            // still on top.
            if (isAppRunning || !isApplicationSentToBackground()) {
                if (serviceName.equals("getCategoryList")) {
                    try {
                        categories = XmlHelper.getCategoryList(response, null);
                    } catch (Exception e) {
                        Log.d("SuperActivity", "Error " + e.getMessage());
                        // A reply that fails to parse ends the run as a failed request does.
                        dm_error_callback(e, serviceName);
                        return;
                    }
                    System.out.println("--------" + categories.size());
                    // server_sync_time is written only after the category reply parses. It is the
                    // value applicationWillEnterForeground measures the interval from.
                    SharedPreferences sp = getSharedPreferences("Sync_Settings",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("server_sync_time",
                            System.currentTimeMillis());
                    editor.commit();
                    // On the update path the categories are stored, and then constructing
                    // DownloadWebPageTask requests the article list at once on this thread.
                    if (flag > 0) {
                        dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
                        dbHelper.insertUpdateCat(categories, null);
                        new DownloadWebPageTask();
                        System.out.println("ggggg--------" + flag);

                    } else {
                        String articleFMD = "";
                        String articleLMD = "";
                        // On a first load the article dates are read only if the database file
                        // exists; otherwise both are sent as empty strings.
                        if (DataBaseHelper.checkDataBase()) {
                            articleLMD = dbHelper.getArticleLMD(0);
                            articleFMD = dbHelper.getArticleFMD(0);
                        }
                        String s = "" + c.getTime();
                        dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
                        dbHelper.insertUpdateCat(categories, null);
                        System.out.println("ggggg2222--------" + flag);

                        // The article request is sent only while the app is both running and in
                        // the foreground, so leaving the app stops the chain here.
                        if (isAppRunning && !isApplicationSentToBackground()) {
                            dm.getArticleList(articleLMD, articleFMD);
                        }
                    }
                } else if (serviceName.equals("getArticleList")) {
                    // The article reply is parsed with no try block. paramStr, built from the
                    // parsed articles, becomes the component-data request.
                    articles = XmlHelper.getArticleList(response, null);
                    String paramStr = dbHelper
                            .createComponentDataWSParamString(articles);

                    System.out.println("calling getComponentData");
                    if (isAppRunning) {
                        dm.getComponentData(paramStr);
                    }
                } else if (serviceName.equals("getComponentData")) {
                    try {
                        // An error reply is treated as an empty field list, so storeData still
                        // runs and the chain goes on to the trash list.
                        if (response.contains("<error>")) {
                            componentFields = new ArrayList<ComponentFields>();
                        } else {
                            componentFields = XmlHelper.getComponentData(
                                    response, null);
                        }
                    } catch (Exception e) {
                        dm_error_callback(e, serviceName);
                        return;
                    }
                    String s = "" + c.getTime();

                    storeData();
                } else if (serviceName.equals("getTrashList")) {
                    String s = "" + c.getTime();
                    trashedData = XmlHelper.getTrashData(response, null);
                    if (isAppRunning && !isApplicationSentToBackground()) {
                        deleteData();
                    }
                }
            }
        }
    }

    /**
     * The deletes run on a worker thread, and finalizeDelete is then posted through handler so the
     * dialog and the Toast are handled on the activity's thread.
     */
    private void deleteData() {
        new Thread() {
            public void run() {
                dbHelper.deleteArticleCategory(trashedData);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finalizeDelete();
                    }
                });
            }
        }.start();
    }

    /**
     * The database is closed only on the update path (flag > 0). After a first load it stays open.
     */
    private void finalizeDelete() {
        if (mprogress != null) {
            mprogress.dismiss();
        }
        if (flag > 0) {
            dbHelper.closeDB();
            Toast.makeText(this, "update complete", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Order matters: each compileStatement comes before the insert that uses it, and
     * insertUpdateArt returns the artcat list that the next insert stores. The trash-list request
     * is issued from this worker thread once all three inserts finish.
     */
    private void storeData() {
        new Thread() {
            public void run() {
                dbHelper.compileStatement("insert into articles(article_id, catid, title, introtext, fulltext, sortorder, last_modified_date, widget, startdate, enddate, datetimeformat, readState) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                artcat = dbHelper.insertUpdateArt(articles, null);
                dbHelper.compileStatement("insert into artcat(article_id, catid, sortorder, last_modified_date, widget, datetimeformat) values (?, ?, ?, ?, ?, ?)");
                dbHelper.insertUpdateArtCat(artcat, null);
                dbHelper.compileStatement("insert into fielddetail(field_id, article_id, category_id, fieldname, fieldtype, fieldoptions,ordering ) values (?, ?, ?, ?, ?, ?,?)");
                dbHelper.insertUpdateCom(componentFields, null);
                dm.getTrashList();
            }
        }.start();
    }

    // handle error callbacks
    @Override
    public void dm_error_callback(Exception e, String serviceName) {
        // Any failed or unparsable step ends the chain here, because no further request is made.
        Toast.makeText(this,
                "Error in service: " + serviceName + " Details: "
                        + e.getMessage(), Toast.LENGTH_SHORT).show();
        // The chain stops here, so the blocking dialog of SyncApp is closed.
        if (mprogress != null) {
            mprogress.dismiss();
        }
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network. The resulting
     * NullPointerException is caught, so the method reports false instead of crashing.
     */
    public boolean isOnline(Context con) {
        boolean connectedStatus = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            if (cm.getActiveNetworkInfo().isConnected()) {
                connectedStatus = true;
            }
        } catch (Exception e) {
        }
        return connectedStatus;
    }

    /**
     * This receiver keeps its own dialog, separate from the outer mprogress. A "show" extra of
     * true displays the dialog. False hides it, calls refreshUI and stops SyncService.
     */
    public class DownReceiver extends BroadcastReceiver {
        ProgressDialog mprogress;

        @Override
        public void onReceive(Context con, Intent inte) {

            // The dialog is created once per receiver, so the hide broadcast dismisses the same
            // dialog that the show broadcast displayed.
            if (mprogress == null) {
                mprogress = new ProgressDialog(con);
            }
            // getExtras() is read without a null check, so every broadcast on this action must
            // carry the "show" extra.
            if (inte.getExtras().getBoolean("show")) {
                mprogress.setMessage("Please wait ...");
                mprogress.setCancelable(false);
                mprogress.show();
            } else {
                mprogress.dismiss();
                refreshUI();
                System.out.println("--------receiver called");
                Intent i = new Intent(SuperActivity.this, SyncService.class);
                con.stopService(i);
            }
        }
    }

    public boolean isApplicationSentToBackground() {
        boolean isInBackground = false;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched. If its top activity belongs to another package, the app
        // counts as backgrounded; an empty list counts as foreground.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(this.getPackageName())) {
                isInBackground = true;
                Log.d("Result", "App is in bg - Doesn't need to sync");
                return isInBackground;
            }
        }
        return isInBackground;
    }

    /**
     * Used only on the update path. It reads the newest and oldest article dates, when the
     * database exists, and requests the article list; the returned string is always empty.
     */
    private class DownloadWebPageTask extends AsyncTask<String, Void, String> {
        // Runs the work synchronously on construction instead of via execute()
        public DownloadWebPageTask() {
            doInBackground(new String[0]);
        }

        @Override
        protected String doInBackground(String... urls) {
            String response = "";
            String articleFMD = "";
            String articleLMD = "";
            if (DataBaseHelper.checkDataBase()) {
                articleLMD = dbHelper.getArticleLMD(0);
                articleFMD = dbHelper.getArticleFMD(0);
            }
            String s = "" + c.getTime();
            dm.getArticleList(articleLMD, articleFMD);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * The OK button does nothing beyond the dialog's own dismissal on click.
     */
    public void showPopup(String title, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(msg).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                            }
                        }).create();
        alertDialog.show();
    }

    /**
     * Subclasses redraw their data here. DownReceiver calls it after the service signals that a
     * sync has ended.
     */
    public abstract void refreshUI();
}
