package com.fenvirix.Frostingrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Market135963Test {

	private final Activity activity = Robolectric.buildActivity(Html60825.class).setup().get();

	private String opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The result is null when nothing was started, as when only a toast was shown.
		return intent == null ? null : intent.getDataString();
	}

	@After
	public void playBuild() {
		LinkUtils.alternateStoreLink = "";
	}

	@Test
	public void playStoreLinkFallsBackToItsWebPage() {
		new Market135963().runIntent(activity);
		assertEquals("market://details?id=com.fenvirix.Frostingrecipes", opened());

		Html60825Test.noAppsButBrowser();
		new Market135963().runIntent(activity);
		assertEquals("http://play.google.com/store/apps/details?id=com.fenvirix.Frostingrecipes", opened());
	}

	@Test
	public void amazonDeviceOpensAmazonStoreOrToastsWithoutAnId() {
		// This sets Build.MANUFACTURER, which LinkUtils.isAmazonDevice reads.
		ShadowBuild.setManufacturer("Amazon");
		new Market135963().runIntent(activity);
		assertEquals("amzn://apps/android?p=com.fenvirix.Frostingrecipes", opened());

		final Resources resources = activity.getResources();
		Context developerLink = new ContextWrapper(activity) {
			@Override
			public Context getApplicationContext() {
				// Returning itself keeps the overridden resources in use even when runIntent reads
				// them from the application context.
				return this;
			}

			@Override
			public Resources getResources() {
				return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
					@Override
					public String getString(int id) {
						// A developer page sublink lacks details?id=, so no app can be named; as
						// asserted below, nothing is started and a toast is shown.
						return id == R.string.Market135963_sublink ? "developer?id=Fenvirix" : super.getString(id);
					}
				};
			}
		};
		new Market135963().runIntent(developerLink);
		assertNull(opened());
		assertEquals(activity.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alternateStoreBuildOpensThatStore() {
		LinkUtils.alternateStoreLink = "samsungapps://ProductDetail/";
		new Market135963().runIntent(activity);
		// The app's package is appended directly to the alternate store link.
		assertEquals("samsungapps://ProductDetail/com.fenvirix.Frostingrecipes", opened());
	}
}
