package com.pelsaria.aagapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.Main;
import com.pelsaria.leaders.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubservice.ContentService;

/**
 * The host's part of running the app under Robolectric, which stands for the device here: it
 * brings up the stand-in content service, gives the device a network, starts the launcher activity
 * named by the manifest and builds each activity the app starts, idling the main looper while the
 * app's background threads post back.
 */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the stand-in content service on a fresh copy of its shipped data file. */
	public static File startService() throws Exception {
		Path dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target/content-service")), "run");
		File data = dir.resolve("data.xml").toFile();
		Files.copy(Paths.get("stubs/content-service/data.xml"), data.toPath());
		ContentService.start(data);
		return data;
	}

	/**
	 * Starts the stand-in service and the app as a user would on a ready device, and returns Main
	 * once the first sync has opened it.
	 */
	public static Main startApp() throws Exception {
		startService();
		readyDevice();
		launch();
		return runUntil(Main.class, 120000);
	}

	/** Starts the app as startApp() does, on data in which one text is replaced by another. */
	public static Main startApp(String text, String replacement) throws Exception {
		File data = startService();
		String xml = new String(Files.readAllBytes(data.toPath()), "UTF-8");
		if (!xml.contains(text)) {
			throw new IllegalArgumentException("not in the data: " + text);
		}
		Files.write(data.toPath(), xml.replace(text, replacement).getBytes("UTF-8"));
		readyDevice();
		launch();
		return runUntil(Main.class, 120000);
	}

	/** Taps the row of a list whose title (R.id.lblTitle) reads the given text. */
	public static void tapRow(ListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.lblTitle);
			if (label != null && title.contentEquals(label.getText())) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Readies the device: the app installed with a signature, as on a phone, and a network. */
	public static void readyDevice() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3, 4 }) };
		setOnline(true);
	}

	/** Connects the device to the network, or takes it off. */
	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the activity that the manifest names as the launcher. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Builds and shows the activity that an intent names, as the device does on startActivity. */
	public static Activity build(Intent intent) {
		try {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			System.out.println("Screen: " + screen.getSimpleName());
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper run and returns the next activity the app started, or null. */
	public static Intent idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
				Activity shown = build(next);
				if (screen.isInstance(shown)) {
					return screen.cast(shown);
				}
			}
		}
		throw new AssertionError("no " + screen.getSimpleName() + " within " + timeoutMillis + " ms");
	}

	/** Clicks the row whose title reads the given text, in lists whose rows take their own clicks. */
	public static void clickRow(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (title.contentEquals(((TextView) row.findViewById(R.id.lblTitle)).getText())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The titles (R.id.lblTitle) of a list's rows, in order. */
	public static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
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

	/** Lets the app run until the condition holds; fails after the timeout. */
	public static void waitFor(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within " + timeoutMillis + " ms");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(20);
		}
	}
}
