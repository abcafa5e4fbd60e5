package com.pelsaria.aagapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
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
import com.pelsaria.leaders.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubservice.ContentService;

/**
 * The host's part of running the app under Robolectric, which stands for the device here: it
 * brings up the stand-in content service, gives the device a network, starts the launcher activity
 * named by the manifest and builds each activity the app starts, idling the main looper while the
 * app's background threads post back.
 */
public final class AppHost {

	private static File served;

	private AppHost() {
	}

	/** Starts the stand-in content service on a fresh copy of its shipped data file. */
	public static File startService() throws Exception {
		Path dir = Files.createTempDirectory(Files.createDirectories(Paths.get("target/content-service")), "run");
		File data = dir.resolve("data.xml").toFile();
		Files.copy(Paths.get("stubs/content-service/data.xml"), data.toPath());
		ContentService.start(data);
		served = data;
		return data;
	}

	/** A file the stand-in service wrote to its posted/ folder since the last startService(). */
	public static File posted(String name) {
		return new File(served.getParentFile(), "posted/" + name);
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

	/**
	 * Taps the row of a list whose title (R.id.lblTitle) reads the given text; a row with its own
	 * click listener takes the tap itself, as on a device.
	 */
	public static void tapRow(ListView list, String title) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.lblTitle);
			if (label != null && title.contentEquals(label.getText())) {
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

	/** Runs the main looper until the condition holds (at most ten seconds); started screens stay queued. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Runs the app until an alert dialog whose title or message reads the given text shows. */
	public static AlertDialog awaitAlert(String text) throws InterruptedException {
		await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle()))
					|| text.equals(String.valueOf(shadowOf(d).getMessage())));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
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
}
