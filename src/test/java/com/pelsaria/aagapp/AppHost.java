package com.pelsaria.aagapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.Main;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubservice.ContentService;

/**
 * The host's part of running the app under Robolectric, which stands for the device here: it
 * brings up the stand-in content service, gives the device a network, starts the launcher activity
 * named by the manifest and builds each activity the app starts, idling the main looper while the
 * app's background threads post back.
 */
public final class AppHost {

	private static File dataFile;
	/**
	 * Keyed by screen; controller() gives null for a screen that build() did not show.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

	private AppHost() {
	}

	/** The data file that the stand-in service last started on serves (edit it to change the data). */
	public static File dataFile() {
		return dataFile;
	}

	/** Replaces text in the served data file; the service re-reads the file on its next request. */
	public static void editData(String from, String to) throws IOException {
		String data = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		// Fails when the text is absent, so a test never runs on data it failed to change.
		if (!data.contains(from)) {
			throw new AssertionError("no " + from + " in the data");
		}
		// Replaces every occurrence, not only the first.
		Files.write(dataFile.toPath(), data.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** Gives an article of the served data a new title and a new last-modified date (now). */
	public static void retitleArticle(String id, String title) throws IOException {
		String data = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
		// Matches only when id and lmd are the tag's first attributes and title is its first
		// child.
		Matcher m = Pattern.compile("<article id=\"" + id + "\" lmd=\"[^\"]*\"[^>]*>\\s*<title>[^<]*</title>")
				.matcher(data);
		if (!m.find()) {
			throw new AssertionError("no article " + id + " in the data");
		}
		// The same pattern as the lmd values, in the host's local time zone.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		editData(m.group(), m.group().replaceFirst("lmd=\"[^\"]*\"", "lmd=\"" + now + "\"")
				.replaceFirst("<title>[^<]*</title>", "<title>" + title + "</title>"));
	}

	/** Moves the app's last sync with the service back past any sync interval. */
	public static void syncIntervalPassed() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Sync_Settings", Context.MODE_PRIVATE).edit()
				.putLong("server_sync_time", System.currentTimeMillis() - 7L * 86400000).commit();
	}

	/** The first column of the first row that a query on the app's database gives, or null. */
	public static String query(String sql, String... args) {
		// Opened read-only so a test cannot change the app's data; try-with-resources closes
		// cursor and database.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ConstantData.DATABASE_PATH, null,
				SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** The controller that drives the lifecycle of a screen that build() showed. */
	public static ActivityController<?> controller(Activity screen) {
		return controllers.get(screen);
	}

	/** Starts the stand-in content service on a fresh copy of its shipped data file. */
	public static File startService() throws Exception {
		// A new directory per run, so edited data and posted files never carry over between runs.
		Path dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target/content-service")), "run");
		File data = dir.resolve("data.xml").toFile();
		// A copy, so edits never reach the shipped file.
		Files.copy(Paths.get("stubs/content-service/data.xml"), data.toPath());
		ContentService.start(data);
		dataFile = data;
		return data;
	}

	/** A file the stand-in service wrote to its posted/ folder since the last startService(). */
	public static File posted(String name) {
		return new File(dataFile.getParentFile(), "posted/" + name);
	}

	/**
	 * Starts the stand-in service and the app as a user would on a ready device, and returns Main
	 * once the first sync has opened it.
	 */
	public static Main startApp() throws Exception {
		startService();
		readyDevice();
		launch();
		// The first sync downloads everything, hence the long timeout.
		return runUntil(Main.class, 120000);
	}

	/** Starts the app as startApp() does, on data in which one text is replaced by another. */
	public static Main startApp(String text, String replacement) throws Exception {
		startService();
		// Edited before launch so the first sync already sees the change.
		editData(text, replacement);
		readyDevice();
		launch();
		return runUntil(Main.class, 120000);
	}

	/** The titles (R.id.lblTitle) of a list's rows, in order. */
	public static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// A list with no adapter gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblTitle))
					.getText().toString());
		}
		return titles;
	}

	/** The text of a screen's TextView. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the row of a list whose title (R.id.lblTitle) reads the given text; a row with its own
	 * click listener takes the tap itself, as on a device.
	 */
	public static void tapRow(ListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView builds a fresh row, not the one on screen.
			View row = adapter.getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.lblTitle);
			if (label != null && title.contentEquals(label.getText())) {
				// On a device a row's own listener takes the tap before the list's item listener.
				if (row.hasOnClickListeners()) {
					row.performClick();
				} else {
					list.performItemClick(row, i, adapter.getItemId(i));
				}
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Taps a row of the screen's list (R.id.list) and runs the app until the given screen shows. */
	public static <T extends Activity> T open(Activity screen, String row, Class<T> next) throws InterruptedException {
		tapRow((ListView) screen.findViewById(R.id.list), row);
		return runUntil(next, 10000);
	}

	/** Clicks the image of a screen that shows the given drawable (icon buttons made in code have no id). */
	public static void tapIcon(Activity screen, int drawable) {
		// Only resource-made drawables match; downloaded images report -1.
		tap(screen, "icon " + drawable, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable);
	}

	/** Clicks the view of a screen that reads the given text and takes clicks (buttons without id). */
	public static void tapText(Activity screen, String text) {
		tap(screen, "button " + text, v -> v instanceof TextView && v.hasOnClickListeners()
				&& text.contentEquals(((TextView) v).getText()));
	}

	private static void tap(Activity screen, String what, Predicate<View> wanted) {
		View view = find(screen.getWindow().getDecorView(), wanted);
		if (view == null) {
			throw new AssertionError("no " + what);
		}
		view.performClick();
	}

	/**
	 * Depth first, parent before children; the first match wins.
	 */
	private static View find(View view, Predicate<View> wanted) {
		if (wanted.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), wanted);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the app until an alert dialog whose title or message reads the given text shows. */
	public static AlertDialog awaitAlert(String text) throws InterruptedException {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a missing title or message into "null", so the text never
			// matches it.
			return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
					|| text.equals(String.valueOf(shadowOf(d).getMessage())));
		}, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Readies the device: the app installed with a signature, as on a phone, a calendar and a
	 * network.
	 */
	public static void readyDevice() {
		Context app = RuntimeEnvironment.getApplication();
		// Registers a calendar provider under the system calendar authority.
		Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
		setOnline(true);
	}

	/** Connects the device to the network, or takes it off. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what ConnectionDetector reads as offline.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the activity that the manifest names as the launcher. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is the manifest's MAIN/LAUNCHER activity.
		return build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Builds and shows the activity that an intent names, as the device does on startActivity. */
	public static Activity build(Intent intent) {
		try {
			// Needs an explicit intent; runUntil passes over those without a component.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			System.out.println("Screen: " + screen.getSimpleName());
			// setup() takes the screen through create, start and resume to visible.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
			controllers.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper run and returns the next activity the app started, or null. */
	public static Intent idle() {
		// Ten ms of main-looper time lets posts from background threads run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		// Takes the intent off the queue; each started activity is returned once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the service that the app started last, as the device does; null when it started none. */
	public static Service runStartedService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			// Created and given one start command (flags 0, start id 1); it is never destroyed
			// here.
			return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper run until the condition holds, leaving started activities queued. */
	public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// A wall-clock timeout, since the app's background threads run in real time.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMillis + " ms");
			}
			// Unlike idle(), this leaves started activities queued.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the app until it shows a screen of the given class, building each screen it starts on
	 * the way; intents for other apps are printed and passed over.
	 */
	public static <T extends Activity> T runUntil(Class<T> screen, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			Intent next = idle();
			if (next == null) {
				Thread.sleep(20);
			} else if (next.getComponent() == null) {
				System.out.println("Intent: " + next);
			} else {
				// Screens of other classes are built and left running.
				Activity shown = build(next);
				if (screen.isInstance(shown)) {
					return screen.cast(shown);
				}
			}
		}
		throw new AssertionError("no " + screen.getSimpleName() + " within " + timeoutMillis + " ms");
	}
}
