package com.pelsaria.aagapp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.pelsaria.aagapp.util.Utils;
import com.pelsaria.leaders.ConstantData;
import com.pelsaria.leaders.R;

/**
 * Sync settings screen reached from the More tab. A row stores the sync interval in the
 * "Sync_Settings" preferences that Download and SuperActivity read ("sync_set" names the row,
 * "sync_time" is the interval in milliseconds); "Sync now" runs SyncApp.
 */
public class SyncSettingsActivity extends SuperActivity {

	private SharedPreferences sp;

	@Override
	public void onBackPressed() {
		// Drop this screen's entry from the More tab's history, which More.syncDb added.
		ConstantData.removeTopListItems();
		super.onBackPressed();
		// After super.onBackPressed() has finished the screen, this sets its exit transition.
		animateOut();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.checkAndSetOrientation(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sync_settings);

		// Download and SuperActivity read this same file, so the name must match theirs.
		sp = getSharedPreferences("Sync_Settings", Context.MODE_PRIVATE);
		// Without a stored choice the interval is SuperActivity's and Download's default of one
		// hour.
		showChoice(sp.getString("sync_set", "hourly"));
	}

	public void setHourly(View v) {
		// 3600000 ms is one hour; daily is 86400000 (24 h), five minutes 300000, one minute 60000.
		saveChoice("hourly", 3600000);
	}

	public void setDaily(View v) {
		saveChoice("daily", 86400000);
	}

	public void setFiveMinute(View v) {
		saveChoice("five_minute", 300000);
	}

	public void setOneMinute(View v) {
		saveChoice("one_minute", 60000);
	}

	public void syncNow(View v) {
		SyncApp();
	}

	/**
	 * The name and the interval go in one commit, so they never disagree.
	 */
	private void saveChoice(String syncSet, long syncTime) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("sync_set", syncSet);
		editor.putLong("sync_time", syncTime);
		editor.commit();
		showChoice(syncSet);
	}

	/**
	 * Only the stored row's check shows; an unknown value hides all four.
	 */
	private void showChoice(String syncSet) {
		findViewById(R.id.hourly_img).setVisibility(
				syncSet.equals("hourly") ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.daily_img).setVisibility(
				syncSet.equals("daily") ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.five_minute_img).setVisibility(
				syncSet.equals("five_minute") ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.one_minute_img).setVisibility(
				syncSet.equals("one_minute") ? View.VISIBLE : View.INVISIBLE);
	}

	private void animateOut() {
		overridePendingTransition(R.anim.activity_end_push_up_in,
				R.anim.activity_end_push_up_out);
	}

	@Override
	public void refreshUI() {
	}
}
