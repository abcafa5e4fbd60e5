/*
 * Drives the Leaders Lounge login screen against the service and reads the stored token back
 * through DataBaseHelper. Online, a valid account stores the service token and opens the lounge
 * list, and later taps skip the login. A wrong password or the master pair fails, although the
 * master pair is still sent to the service. Offline, a login succeeds only when it matches the
 * credentials kept in shared preferences, and it stores an offline token. The last test shows a
 * protected article opening once the login succeeds.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.pelsaria.aagapp.core.ArticleDetail;
import com.pelsaria.aagapp.core.ArticleList;
import com.pelsaria.aagapp.core.CategoryList;
import com.pelsaria.aagapp.core.Login;
import com.pelsaria.aagapp.core.Main;
import com.pelsaria.aagapp.util.DataBaseHelper;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void stopService() {
		ContentService.stop();
	}

	private static void tapLounge(Main main) {
		AppHost.tapRow((ListView) main.findViewById(R.id.list), "Leaders Lounge");
	}

	/**
	 * Fills both fields before the click, so the submit reads the new values.
	 */
	private static void submit(Login login, String user, String pwd) {
		((EditText) login.findViewById(R.id.txtEmail)).setText(user);
		((EditText) login.findViewById(R.id.txtPwd)).setText(pwd);
		login.findViewById(R.id.btnSubmit).performClick();
	}

	/**
	 * An expired token reads as null; otherwise the token is field 3 of the stored settings.
	 */
	private static String token(Context context) {
		DataBaseHelper db = new DataBaseHelper(context);
		String token = db.isTokenExpired() ? null : db.loadSetting()[3];
		db.closeDB();
		return token;
	}

	private static void assertFailed(String message) throws Exception {
		AlertDialog popup = AppHost.awaitAlert("Login Failed");
		assertEquals(message, String.valueOf(shadowOf(popup).getMessage()));
		// Dismissing the alert lets the next awaitAlert find the next failure and not this one.
		popup.dismiss();
	}

	@Test
	public void onlineLoginStoresTokenAndOpensContent() throws Exception {
		Main main = AppHost.startApp();
		tapLounge(main);
		submit(AppHost.runUntil(Login.class, 10000), "attendee@leaders.example", "summit2014");
		ArticleList lounge = AppHost.runUntil(ArticleList.class, 10000);
		// Category 5 is the lounge the tap asked for.
		assertEquals("5", lounge.getIntent().getStringExtra("catid"));
		assertEquals("3f9c2a7e51d84b06", token(main));
		tapLounge(main);
		assertEquals(ArticleList.class.getName(), AppHost.idle().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordMasterPairForgotPasswordAndOfflineLogin() throws Exception {
		Main main = AppHost.startApp();
		tapLounge(main);
		Login login = AppHost.runUntil(Login.class, 10000);
		submit(login, "attendee@leaders.example", "wrong");
		assertFailed("Invalid username or password");
		submit(login, "MASTER_USERNAME", "MASTER_PASSWORD");
		assertFailed("Invalid username or password");
		// The master pair is still sent to the service, and the service rejects it.
		assertTrue(ContentService.requests().contains("POST /leaders-ws/webservice.php "
				+ "task=getAuthToken&username=MASTER_USERNAME&password=MASTER_PASSWORD"));
		login.findViewById(R.id.btnforgetpassword).performClick();
		Intent browser = AppHost.idle();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app-host.example/leaders/forgotpassword-app", browser.getDataString());

		AppHost.setOnline(false);
		submit(login, "MASTER_USERNAME", "MASTER_PASSWORD");
		// The offline failure message ends with "!", which tells it apart from the online one.
		assertFailed("Invalid username or password!");
		// the credentials an earlier online login on this device keeps
		main.getSharedPreferences("leadersPrefsFile", Context.MODE_PRIVATE).edit()
				.putString("email", "attendee@leaders.example").putString("pwd", "summit2014").commit();
		submit(login, "attendee@leaders.example", "wrong");
		assertFailed("Invalid username or password!");
		// A failed offline login stores no token.
		assertEquals(null, token(main));
		submit(login, "attendee@leaders.example", "summit2014");
		AppHost.runUntil(ArticleList.class, 10000);
		assertEquals("OFFLINE_TOKEN", token(main));
	}

	@Test
	public void anOnlineLoginOpensTheProtectedArticleItWasAskedFor() throws Exception {
		// Changing the Networking Lunch placement widget from 4 to 3 makes that article require a
		// login.
		Main main = AppHost.startApp("<placement catid=\"31\" sortorder=\"3\" widget=\"4\"",
				"<placement catid=\"31\" sortorder=\"3\" widget=\"3\"");
		ArticleList day1 = AppHost.open(AppHost.open(main, "Programme", CategoryList.class),
				"Day 1 - Tuesday, June 10", ArticleList.class);
		AppHost.tapRow((ListView) day1.findViewById(R.id.list), "Networking Lunch");
		submit(AppHost.runUntil(Login.class, 10000), "attendee@leaders.example", "summit2014");
		// After logging in, the app opens the article first asked for instead of a list.
		assertEquals("Networking Lunch", AppHost.text(AppHost.runUntil(ArticleDetail.class, 10000), R.id.heading));
	}
}
