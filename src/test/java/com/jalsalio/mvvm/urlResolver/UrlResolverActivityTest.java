/*
 * Robolectric tests of the activity that receives a VIEW link and decides where it leads. Links
 * the program knows by path open their screen directly. Other links are sent to GET
 * /reference/resolve, and the resolved type picks StreamObjectActivity or ItemActivity. When no
 * resolution comes back, the link is offered to a browser through a chooser, and in each case
 * checked here the resolver finishes.
 */
package com.jalsalio.mvvm.urlResolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalsalio.TestApi;
import com.jalsalio.activity.Stream;
import com.jalsalio.mvvm.item.ItemActivity;
import com.jalsalio.mvvm.stream.detail.StreamObjectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverActivityTest {

	/**
	 * A shared status link. The resolve request must carry it URL-encoded as the url parameter.
	 */
	private static final String LINK = "https://jalsalio.com/acme/sales/status/5";

	private TestApi api;

	@Before
	public void setUp() throws Exception {
		api = new TestApi();
		api.pointApp();
	}

	@After
	public void tearDown() throws Exception {
		api.close();
	}

	/**
	 * Builds a VIEW intent for the link aimed at the resolver, then sets the activity up and
	 * settles, so the resolve call and the next start have both happened.
	 */
	private Activity open(String link) throws Exception {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName("com.jalsalio", UrlResolverActivity.class.getName());
		Activity activity = Robolectric.buildActivity(UrlResolverActivity.class, intent).setup().get();
		TestApi.settle();
		return activity;
	}

	@Test
	public void sharedStatusLinkOpensStreamObject() throws Exception {
		api.answer("GET /reference/resolve", 200, "{\"type\": \"status\", \"id\": 5, \"title\": \"Hello team\"}");

		Activity activity = open(LINK);

		assertEquals(Arrays.asList("GET /reference/resolve?url=" + Uri.encode(LINK)), api.sent("GET /reference"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StreamObjectActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Starting the intent the resolver produced must make the detail screen ask for status 5,
		// which shows the intent carries both type and id.
		Robolectric.buildActivity(StreamObjectActivity.class, next).setup();
		TestApi.settle();
		assertEquals(Arrays.asList("GET /stream/status/5/v3"), api.sent("GET /stream"));
	}

	@Test
	public void itemLinkCarriesAppId() throws Exception {
		// The ids checked below, 77 and app 12, come from this answer and not from the item number
		// 3 in the link.
		api.answer("GET /reference/resolve", 200, "{\"type\": \"item\", \"id\": 77, \"title\": \"Deal\", \"data\": {\"item_id\": 77, \"app\": {\"app_id\": 12}}}");

		Intent next = shadowOf(open("https://jalsalio.com/acme/sales/apps/deals/items/3")).getNextStartedActivity();

		assertEquals(ItemActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12L, next.getLongExtra("app_id", 0));
		assertEquals(77L, next.getLongExtra("item_id", 0));
	}

	@Test
	public void knownPathOpensWithoutAsking() throws Exception {
		// /stream is matched by its path alone, so no resolve request is sent.
		Intent next = shadowOf(open("https://jalsalio.com/stream")).getNextStartedActivity();

		assertEquals(Stream.class.getName(), next.getComponent().getClassName());
		assertEquals(0, api.sent("GET /reference").size());
	}

	@Test
	public void unknownLinkOffersBrowser() throws Exception {
		// Registers a browser for VIEW of the link, giving the package manager a target to offer.
		// No resolve answer is registered in this test.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), browser);

		Activity activity = open(LINK);

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser wraps the real target: a VIEW of the same link, limited to the browser's
		// package.
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, target.getAction());
		assertEquals(LINK, target.getDataString());
		assertEquals("org.example.browser", target.getPackage());
		assertTrue(activity.isFinishing());
	}
}
