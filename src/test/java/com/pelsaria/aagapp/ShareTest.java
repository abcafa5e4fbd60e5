/*
 * Opens the keynote article, taps its share icon and checks the intent each share button gives:
 * two view intents whose host and query parameter carry the article's title or text, then a send
 * intent whose subject starts with the title. The static InShare flag is still set after those
 * presses, and cancel finishes the share activity.
 */
package com.pelsaria.aagapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.pelsaria.aagapp.core.ShareActivity;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservice.ContentService;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@After
	public void stopService() {
		// Runs after every test; stop() does nothing when no server is running.
		ContentService.stop();
	}

	/**
	 * Returns whatever AppHost.idle() gives after the click, which each caller reads at once as
	 * the intent that button started.
	 */
	private static Intent press(ShareActivity share, int button) {
		share.findViewById(button).performClick();
		return AppHost.idle();
	}

	@Test
	public void articleIsSharedThroughEachButton() throws Exception {
		AppHost.tapIcon(PollSurveyTest.openKeynote(), R.drawable.share_icon);
		ShareActivity share = AppHost.runUntil(ShareActivity.class, 10000);
		String title = "Opening Keynote: Leading Through Change";

		Intent facebook = press(share, R.id.btn_fbk);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("www.facebook.com", facebook.getData().getHost());
		assertTrue(facebook.getData().getQueryParameter("quote").startsWith(title));
		Intent twitter = press(share, R.id.btn_twt);
		assertEquals("twitter.com", twitter.getData().getHost());
		assertTrue(twitter.getData().getQueryParameter("text").contains("Maria Lopez opens the summit"));
		Intent email = press(share, R.id.btn_email);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(title));
		assertTrue(ShareActivity.InShare);

		share.findViewById(R.id.btn_cancel).performClick();
		assertTrue(share.isFinishing());
	}
}
