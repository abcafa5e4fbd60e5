/*
 * A started, unbound service that runs the same download chain as SuperActivity.SyncApp without
 * needing an activity in front: category list, article list, component data, database inserts,
 * trash list, then deletes. Each request is issued from dm_callback when the previous reply
 * arrives, and dbHelper, dm and the parsed lists are kept in fields between callbacks.
 * onStartCommand must run first because it sets sp, dm and dbHelper. Progress is reported only
 * through "updateBroadcastIntentFilter" broadcasts whose boolean "show" extra is true at the start
 * and false at the end or on error; SuperActivity.DownReceiver reacts to these and stops the
 * service.
 */
package com.pelsaria.aagapp.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelsaria.aagapp.classes.Artcat;
import com.pelsaria.aagapp.classes.Articles;
import com.pelsaria.aagapp.classes.Category;
import com.pelsaria.aagapp.classes.ComponentFields;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.aagapp.util.DownloadManager;
import com.pelsaria.aagapp.util.DownloadManagerCallback;
import com.pelsaria.aagapp.util.XmlHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class SyncService extends Service implements
        DownloadManagerCallback {
    private ArrayList<Category> categories;
    private ArrayList<Artcat> artcat;
    private ArrayList<Articles> articles;
    private ArrayList<ComponentFields> componentFields;
    private Handler handler = new Handler();
    private DataBaseHelper dbHelper;
    private DownloadManager dm;
    String[][] trashedData;
    final String spec = "http://sync.example/ws/webservice.php?task=getArticleList";
    final String spec2 = "http://sync.example/ws/webservice.php?task=getCategoryList";
    Calendar c = Calendar.getInstance();
    private WindowManager window;
    /**
     * Set true in onStartCommand and never cleared in this class, so the guard before the
     * component-data request passes whenever the service has been started.
     */
    private boolean isAppRunning;
    /**
     * This flag is separate from SuperActivity's flag. It is set to 1 when a stored category date
     * selects the update path.
     */
    private static int flag = 0;
    private SharedPreferences sp;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isAppRunning = true;
        // sp must be set here, because the category branch of dm_callback writes the sync time
        // through it.
        sp = getSharedPreferences("Sync_Settings", Context.MODE_PRIVATE);
        scheduleTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    private void scheduleTimer() {
        // When offline, only a Toast is shown. No broadcast is sent, so no dialog appears and
        // DownReceiver does not stop the service.
        if (isOnline(this)) {
            // The show broadcast goes out before the first request, so a visible activity displays
            // its dialog for the whole chain.
            initUpdateDialog();
            dm = new DownloadManager(this);
            dbHelper = new DataBaseHelper(this);
            String categoryLMD = "";
            if (DataBaseHelper.checkDataBase()) {
                categoryLMD = dbHelper.getCategoryLMD();
                // As in SyncApp, a null stored date means a full load and any stored date means
                // the update path.
                if (categoryLMD == null) {
                    categoryLMD = "";
                } else {
                    flag = 1;
                }
            }
            window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = window.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            dm.getCategoryList(width, height, categoryLMD);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database is closed here only after a first load. dbHelper is still null if the
        // service was started while offline.
        if (flag <= 0) {
            if (dbHelper != null) {
                dbHelper.closeDB();
            }
        }
    }

    /**
     * Called when data is returned from a web service call has been asked for
     * using the DownloadManager.
     *
     * @param response    The data returned by the service.
     * @param serviceName The name of the Service.
     * @methodName dm_callback
     */
    @Override
    public void dm_callback(String response, String serviceName) {
        if (serviceName.equals("getCategoryList")) {
            try {
                categories = XmlHelper.getCategoryList(response, null);
            } catch (Exception e) {
                Log.d("SyncService", "Error " + e.getMessage());
                // A reply that fails to parse ends the sync as a failed request does.
                dm_error_callback(e, serviceName);
                return;
            }
            // This timestamp is what SuperActivity compares against sync_time on the next return
            // to the foreground.
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("server_sync_time", System.currentTimeMillis());
            editor.commit();
            System.out.println("flag " + flag);
            if (flag > 0) {
                dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
                dbHelper.insertUpdateCat(categories, null);
                // Constructing the task requests the article list at once, on this thread.
                new DownloadWebPageTask();
            } else {
                String articleFMD = "";
                String articleLMD = "";
                if (DataBaseHelper.checkDataBase()) {
                    articleLMD = dbHelper.getArticleLMD(0);
                    articleFMD = dbHelper.getArticleFMD(0);
                }
                String s = "" + c.getTime();
                dbHelper.compileStatement("insert into categories(category_id, parent_id, title, icon_path, sortorder, favorites_selected, last_modified_date, widget) values (?, ?, ?, ?, ?, ?, ?, ?)");
                dbHelper.insertUpdateCat(categories, null);
                System.out.println("getArticleList => " + articleLMD + " : "
                        + articleFMD);
                dm.getArticleList(articleLMD, articleFMD);
            }
        } else if (serviceName.equals("getArticleList")) {
            articles = XmlHelper.getArticleList(response, null);
            System.out.println("getArticleList => " + articles.size());
            for (int i = 0; i < articles.size(); i++) {
                System.out.println("getArticleList => " + articles.get(i).catid
                        + " >> " + articles.get(i).article_id);
            }
            String paramStr = dbHelper.createComponentDataWSParamString(articles);
            // Always true once started, so the component-data request follows every article reply.
            if (isAppRunning) {
                dm.getComponentData(paramStr);
            }
        } else if (serviceName.equals("getComponentData")) {
            System.out.println("getComponentData => " + response);
            // An error reply becomes an empty field list, so storeData still runs and the trash
            // step is reached.
            if (response.contains("<error>")) {
                componentFields = new ArrayList<ComponentFields>();
            } else {
                componentFields = XmlHelper.getComponentData(response, null);
            }
            String s = "" + c.getTime();

            storeData();
        } else if (serviceName.equals("getTrashList")) {
            String s = "" + c.getTime();
            try {
                // If parsing fails, the exception is swallowed and deleteData runs with whatever
                // trashedData held before, which is null on the first run.
                trashedData = XmlHelper.getTrashData(response, null);
            } catch (Exception e) {

            }
            deleteData();
        }
    }

    /**
     * The deletes run on a worker thread, and finalizeDelete is posted back through handler, which
     * is bound to the thread that built the service.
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

    private void finalizeDelete() {
        // Only the update path (flag 1) reports completion; every sync sends the dismiss
        // broadcast.
        if (flag > 0) {
            Toast.makeText(this, "update complete", Toast.LENGTH_SHORT)
                    .show();
        }
        dismissUpdatePD();
    }

    /**
     * Tells any resumed SuperActivity to show its progress dialog.
     */
    private void initUpdateDialog() {
        Intent i = new Intent("updateBroadcastIntentFilter");
        i.putExtra("show", true);
        sendBroadcast(i);
    }

    /**
     * The hide broadcast makes DownReceiver dismiss its dialog, call refreshUI and stop this
     * service.
     */
    private void dismissUpdatePD() {
        Intent i = new Intent("updateBroadcastIntentFilter");
        i.putExtra("show", false);
        sendBroadcast(i);
    }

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
        // On error, the same hide broadcast ends the sync, so a visible activity still refreshes
        // and stops the service.
        Toast.makeText(
                this,
                "Error in service: " + serviceName + " Details: "
                        + e.getMessage(), Toast.LENGTH_SHORT).show();
        Intent i = new Intent("updateBroadcastIntentFilter");
        i.putExtra("show", false);
        sendBroadcast(i);
    }

    public boolean isOnline(Context context) {
        boolean connectedStatus = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // With no active network, getActiveNetworkInfo returns null; the exception is caught
            // and false is returned.
            if (cm.getActiveNetworkInfo().isConnected()) {
                connectedStatus = true;
            }
        } catch (Exception e) {
        }
        return connectedStatus;
    }

    /**
     * Used only on the update path. It sends the newest and oldest stored article dates, or empty
     * strings if there is no database, to request the article list.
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
            System.out.println("## " + articleLMD + " : " + articleFMD);
            dm.getArticleList(articleLMD, articleFMD);

            return response;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
