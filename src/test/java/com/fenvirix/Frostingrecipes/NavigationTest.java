/*
 * Checks the interstitial flow of AdManager and InterstitialHelper on the recipe screen. It covers
 * the rate entry opening the store once the ad closes, when the action runs in each
 * InterstitialMode, what happens when the ad fails, and the audio item kept while an ad shows. The
 * ad is read as the latest dialog and closed through its positive button. Each show pauses and
 * resumes the activity first. adMode is static, so it is restored after each test.
 */
package com.fenvirix.Frostingrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private final ActivityController<Html60825> controller = Robolectric.buildActivity(Html60825.class).setup();
	private final Html60825 activity = controller.get();
	private final List<String> runs = new ArrayList<String>();

	@After
	public void shippedMode() {
		InterstitialHelper.adMode = InterstitialMode.RUN_ON_DISMISS_OR_FAIL;
	}

	private static boolean adShowing() {
		Dialog ad = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so only isShowing tells whether the ad is still
		// up.
		return ad != null && ad.isShowing();
	}

	private static void closeAd() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted, so the action has run before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows an interstitial in the given mode around an action that records whether the ad showed when it ran. */
	private void show(int mode) {
		InterstitialHelper.adMode = mode;
		// onResume passes the activity to AdManager.onActivityResumed when isFeatureEnabled is
		// true. That makes it the helper's current activity and starts a load if no interstitial
		// is ready.
		controller.pause().resume();
		AdManager.showInterstitial(activity, () -> runs.add(adShowing() ? "with ad" : "without ad"));
	}

	@Test
	public void menuEntryOpensStoreWhenTheInterstitialCloses() {
		Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
		List<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle());
		}
		assertEquals(List.of("Refresh", "Rate this app"), titles);

		// An entry item's id is its index in getActivityClasses, which onOptionsItemSelected uses
		// to find the class to open.
		menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
		assertTrue(adShowing());
		// In the default mode the store waits for the ad to close, so nothing has started yet.
		assertNull(shadowOf(activity).getNextStartedActivity());
		closeAd();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.fenvirix.Frostingrecipes", store.getDataString());
	}

	@Test
	public void eachModeRunsTheActionOnceAtItsPoint() {
		// RUN_BEFORE_SHOW records "without ad" because the action runs before the dialog appears.
		show(InterstitialMode.RUN_BEFORE_SHOW);
		assertTrue(adShowing());
		closeAd();
		show(InterstitialMode.RUN_AFTER_SHOW);
		closeAd();
		show(InterstitialMode.RUN_ON_DISMISS);
		// RUN_AFTER_SHOW recorded "with ad", and RUN_ON_DISMISS has not run yet while its ad
		// shows.
		assertEquals(List.of("without ad", "with ad"), runs);
		closeAd();
		// After the close, the dismiss-mode action runs with the dialog gone.
		assertEquals(List.of("without ad", "with ad", "without ad"), runs);
	}

	@Test
	public void failedAdRunsTheActionOnlyInTheModeThatSaysSo() {
		// The activity is finished first, so showing the ad fails.
		activity.finish();
		show(InterstitialMode.RUN_ON_DISMISS);
		// After a failed ad, RUN_ON_DISMISS does not run the action.
		assertEquals(List.of(), runs);
		show(InterstitialMode.RUN_ON_DISMISS_OR_FAIL);
		// RUN_ON_DISMISS_OR_FAIL runs it after the failure, with no ad on screen.
		assertEquals(List.of("without ad"), runs);
	}

	/** A paused-state broadcast; its extras' names are hidden in the app, so it answers any name. */
	private static Intent pausedBroadcast(final AudioItem item) {
		return new Intent("") {
			@Override
			public String getStringExtra(String name) {
				// Every string extra reads Paused, so the state extra reports that the audio
				// paused.
				return AudioPlayback.State.Paused.name();
			}

			@Override
			@SuppressWarnings("unchecked")
			public <T extends Parcelable> T getParcelableExtra(String name) {
				return (T) item;
			}
		};
	}

	@Test
	public void pausedStateDuringTheAdKeepsItsItemOnce() {
		// Showing the ad sets awaitingAudioState through the listener's onShown before any
		// broadcast is sent.
		show(InterstitialMode.RUN_ON_DISMISS_OR_FAIL);
		AudioItem duringAd = new AudioItem("https://example.com/a.mp3");
		activity.sendBroadcast(pausedBroadcast(duringAd));
		// Idling delivers the broadcast to the receiver registered on the application context.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(duringAd, InterstitialHelperBase.pendingAudioItem);

		activity.sendBroadcast(pausedBroadcast(new AudioItem("https://example.com/b.mp3")));
		shadowOf(Looper.getMainLooper()).idle();
		// A second paused state leaves the first item in place, so only one item is kept while the
		// ad shows.
		assertSame(duringAd, InterstitialHelperBase.pendingAudioItem);
		closeAd();
	}
}
