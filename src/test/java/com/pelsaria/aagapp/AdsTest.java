/*
 * Starts the app against the ContentService stub and opens the Sponsors list, sometimes on data
 * edited first through startApp(text, replacement). The tests check that the ad appears in the
 * bottom banner or a splash dialog, drawn from a downloaded bitmap. They also check that tapping
 * the ad opens the advertiser's site and how many getAdsList requests the app sends. The service
 * is stopped after each test.
 */
package com.pelsaria.aagapp;

import static com.pelsaria.aagapp.AppHost.*;
import static com.pelsaria.aagapp.BrowseTest.list;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaria.aagapp.core.*;
import com.pelsaria.leaders.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubservice.ContentService;

/** Ads of widget-9 categories and articles, as a banner or a splash dialog. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * The request line for category 7's ads with no article; asked counts requests that begin with
	 * it.
	 */
	private static final String SPONSORS_AD = "GET /ws/webservice.php?task=getAdsList&category_id=7&article_id=0";

	@After
	public void stopService() {
		ContentService.stop();
	}

	private static ImageView banner(Activity screen) throws Exception {
		ViewGroup bottom = (ViewGroup) screen.findViewById(R.id.llBannerB);
		// The app adds the banner only after a background fetch, so the looper is idled until the
		// bottom bar has a child, for up to 10 seconds.
		waitFor(() -> bottom.getChildCount() > 0, 10000);
		return (ImageView) bottom.getChildAt(0);
	}

	private static long asked(String request) {
		// Matches by prefix, so a shorter prefix such as the bare getAdsList task counts every ads
		// request, whatever its ids.
		return ContentService.requests().stream().filter(r -> r.startsWith(request)).count();
	}

	private static void assertOpensVendorSite(Activity screen, ImageView ad) {
		// A resource id of -1 means the drawable was not made from a resource, so the ad shows a
		// loaded bitmap.
		assertEquals(-1, shadowOf(ad.getDrawable()).getCreatedFromResId());
		ad.performClick();
		// The click's intent is taken from the screen's queue of started activities.
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.vendorsite.example/"), browser.getData());
	}

	@Test
	public void sponsorsListShowsTheBannerAd() throws Exception {
		ArticleList sponsors = open(startApp(), "Sponsors", ArticleList.class);
		assertOpensVendorSite(sponsors, banner(sponsors));
		assertEquals(1, asked(SPONSORS_AD));
	}

	@Test
	public void adsFollowTheWidgetsAndTheirFrequency() throws Exception {
		Main main = startApp();
		open(main, "Meeting", ArticleList.class);
		ArticleList sponsors = open(main, "Sponsors", ArticleList.class);
		banner(sponsors);
		tapRow(list(sponsors), "Gold Sponsor: Northwind Consulting");
		banner(runUntil(ArticleDetail.class, 10000));
		assertEquals(1, asked("GET /ws/webservice.php?task=getAdsList&category_id=7&article_id=171"));

		ArticleList again = open(main, "Sponsors", ArticleList.class);
		// The second visit to Sponsors must ask for ads again. Twenty idle rounds of about 20 ms
		// then give a late banner time to appear, yet none may.
		waitFor(() -> asked(SPONSORS_AD) == 2, 10000);
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(20);
		}
		assertEquals(0, ((ViewGroup) again.findViewById(R.id.llBannerB)).getChildCount());
		// Three ads requests in all: the first Sponsors list, article 171's detail and the second
		// list. Opening Meeting sends none.
		assertEquals(3, asked("GET /ws/webservice.php?task=getAdsList"));
	}

	@Test
	public void splashAdShowsADialog() throws Exception {
		// Rewrites the data's banner-bottom ad type to splash, so the ad comes up in a dialog
		// instead of the banner.
		ArticleList sponsors = open(startApp("type=\"banner-bottom\"", "type=\"splash\""), "Sponsors", ArticleList.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.splashscreen) != null, 10000);
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertOpensVendorSite(sponsors, (ImageView) splash.findViewById(R.id.splashscreen));
	}

	@Test
	public void bannerWithoutADisplayTimeIsShown() throws Exception {
		// Empties the ad's display time of 10, and the banner must still show and open the site.
		ArticleList sponsors = open(startApp("displaytime=\"10\"", "displaytime=\"\""), "Sponsors", ArticleList.class);
		assertOpensVendorSite(sponsors, banner(sponsors));
	}
}
