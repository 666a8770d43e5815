/*
 * Drives the recipe screen Html60825 under Robolectric and checks its web view: the start page,
 * title, menu and ad; navigation pages and restored history; the refresh spinner; back-key
 * history; where links and downloads go with and without apps to take them; the location prompt;
 * and the database quota. Each test gets a fresh activity from the fields. The tests call the web
 * view client's callbacks directly, as the page engine would. noAppsButBrowser is also used by the
 * store-link tests.
 */
package com.fenvirix.Frostingrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Html60825Test {

	private static final String PAGES = "file:///android_asset/Html60825/";

	/**
	 * setup() runs create, start, post-create, resume and visible, so the menu and the ad are in
	 * place before a test reads them.
	 */
	private final ActivityController<Html60825> controller = Robolectric.buildActivity(Html60825.class).setup();
	private final Html60825 activity = controller.get();
	private final WebView webView = (WebView) activity.findViewById(R.id.webView1);
	/**
	 * This is the client the activity installed on its web view.
	 */
	private final WebViewClient client = shadowOf(webView).getWebViewClient();

	/** From here on, only a browser takes intents: starting any other throws ActivityNotFoundException. */
	static void noAppsButBrowser() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("test.browser", "test.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		// Only the http scheme is added, so https links and all other schemes still find no
		// activity.
		filter.addDataScheme("http");
		// The component is registered first, since a filter can only be attached to a known
		// activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
	}

	/** Robolectric's web view loads nothing: the pages' history is entered as the engine would. */
	private void visitPages() {
		// The start page goes in first, so the history holds two entries and one step back is
		// possible.
		shadowOf(webView).pushEntryToHistory(PAGES + "index.html");
		client.shouldOverrideUrlLoading(webView, PAGES + "buttercream.html");
		shadowOf(webView).pushEntryToHistory(PAGES + "buttercream.html");
	}

	private Intent nextStarted() {
		// Each call takes the oldest started intent not yet read, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void startShowsFirstPageTitleRefreshAndContentAd() {
		assertEquals(PAGES + "index.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("Frosting Recipes", activity.getSupportActionBar().getTitle());
		Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
		assertEquals("Refresh", bar.getMenu().findItem(R.id.refresh).getTitle());
		LinearLayout ad = (LinearLayout) activity.findViewById(R.id.contentAdLayout);
		assertEquals(1, ad.getChildCount());
		assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText());
	}

	@Test
	public void navigationPageOpensThatPageAndRestartRestoresHistory() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html60825.class)
				.putExtra("com.fenvirix.Frostingrecipes.NAVIGATION_PAGE", "/buttercream.html");
		WebView opened = (WebView) Robolectric.buildActivity(Html60825.class, intent).setup().get().findViewById(R.id.webView1);
		assertEquals(PAGES + "buttercream.html", shadowOf(opened).getLastLoadedUrl());

		visitPages();
		// recreate() destroys the activity and rebuilds it from saved state, so the new web view
		// must get back both the current page and its back history.
		controller.recreate();
		WebView restored = (WebView) controller.get().findViewById(R.id.webView1);
		assertEquals(PAGES + "buttercream.html", restored.getOriginalUrl());
		assertTrue(restored.canGoBack());
	}

	@Test
	public void refreshShowsSpinnerWhileLoadingAndReloads() {
		// While a page loads, the refresh item holds a progress view; when the page finishes, that
		// view is removed.
		client.onPageStarted(webView, PAGES + "index.html", null);
		assertNotNull(activity.refreshItem.getActionView());
		client.onPageFinished(webView, PAGES + "index.html");
		assertNull(activity.refreshItem.getActionView());

		Toolbar bar = (Toolbar) activity.findViewById(R.id.action_bar);
		// performIdentifierAction returns true only when the selection was handled, here by
		// reloading the web view.
		assertTrue(bar.getMenu().performIdentifierAction(R.id.refresh, 0));
		assertEquals(1, shadowOf(webView).getReloadInvocations());
	}

	@Test
	public void backStepsThroughHistoryThenLeaves() {
		visitPages();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		// The count stays at 1: with nothing before the start page, the second press finishes the
		// activity instead of going back.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appLinksGoToApps() {
		// Each true means the client handled the URL itself, so the web view does not load it.
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:cook@example.com"));
		assertEquals("mailto:cook@example.com", nextStarted().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, "vnd.youtube:abc"));
		assertEquals("vnd.youtube:abc", nextStarted().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example"));
		assertEquals("market://details?id=com.example", nextStarted().getDataString());
		// None of these links reached the web view, which still shows the start page.
		assertEquals(PAGES + "index.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void linksWithoutAnAppStayInTheWebView() {
		noAppsButBrowser();
		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
		// The dial intent finds no app, so a toast is shown instead.
		assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
		assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:cook@example.com"));
		// A mailto link that no mail app takes is loaded in the web view.
		assertEquals("mailto:cook@example.com", shadowOf(webView).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://play.google.com/store/apps/details?id=com.example"));
		assertEquals("https://play.google.com/store/apps/details?id=com.example", shadowOf(webView).getLastLoadedUrl());
		assertNull(nextStarted());
	}

	@Test
	public void otherLinksLoadInWebViewAndBlankReloadsTheLast() {
		// Any other link is loaded into the web view explicitly, and the client still returns
		// true.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/cakes"));
		assertEquals("http://example.com/cakes", shadowOf(webView).getLastLoadedUrl());
		// This load bypasses the client, so about:blank must reload the link the client last
		// loaded, not this page.
		webView.loadUrl(PAGES + "index.html");
		assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
		assertEquals("http://example.com/cakes", shadowOf(webView).getLastLoadedUrl());
		assertNull(nextStarted());
	}

	@Test
	public void downloadGoesToAppForItsTypeElseBrowser() {
		shadowOf(webView).getDownloadListener().onDownloadStart("http://example.com/r.pdf", "", "", "application/pdf", 10);
		// The MIME type goes on the view intent, so an app for that type can take the file.
		assertEquals("application/pdf", nextStarted().getType());

		noAppsButBrowser();
		shadowOf(webView).getDownloadListener().onDownloadStart("http://example.com/r.pdf", "", "", "application/pdf", 10);
		Intent browser = nextStarted();
		// The typed intent finds no app, so the plain URL with no type goes to the browser.
		assertNull(browser.getType());
		assertEquals("http://example.com/r.pdf", browser.getDataString());
	}

	@Test
	public void locationPromptIsAnsweredAsTheSettingSays() {
		final List<Boolean> answers = new ArrayList<Boolean>();
		android.webkit.GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
		shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.com", callback);
		// With the location setting off, the prompt is refused at once.
		assertEquals(List.of(false), answers);

		ReflectionHelpers.setField(activity, "geolocationEnabled", true);
		shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.com", callback);
		// With the setting on, the prompt asks for a permission under request code 1, and the
		// answer waits for the result.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(1, answers.size());
		// Granting fine location under request code 1 gives the waiting callback its answer, true.
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(List.of(false, true), answers);
	}

	@Test
	public void databaseQuotaIsTwiceTheEstimate() {
		final long[] quota = new long[1];
		// The arguments are the origin, the database name, a current quota of 0, an estimated size
		// of 1000 and a total of 0; the lambda stores what the updater receives.
		shadowOf(webView).getWebChromeClient().onExceededDatabaseQuota("http://example.com", "db", 0, 1000, 0, q -> quota[0] = q);
		assertEquals(2000, quota[0]);
	}
}
