package com.pelsaria.aagapp;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsaria.aagapp.core.Main;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservice.ContentService;

/**
 * Starts the app as a user would on a device, with the stand-in content service up: the launcher
 * syncs and opens Main, whose root categories are printed. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * The content service is stopped after the run, as in every test class here, so no later test
	 * finds it still up.
	 */
	@After
	public void stopService() {
		ContentService.stop();
	}

	@Test
	public void start() throws Exception {
		Main main = AppHost.startApp();
		ListView list = (ListView) main.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		System.out.println("Main lists " + adapter.getCount() + " categories:");
		// Each row is built fresh with a null convertView and only its lblTitle is read;
		// getCount() is read again on every pass.
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.lblTitle);
			System.out.println("  " + title.getText());
		}
	}
}
