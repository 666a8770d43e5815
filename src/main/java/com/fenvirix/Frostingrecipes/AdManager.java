package com.fenvirix.Frostingrecipes;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Puts the ad provider's ads into the app's screens and runs the app's interstitials.
 */
public final class AdManager {

	/**
	 * Created on first use from the first activity that asks, then shared by every screen.
	 */
	private static InterstitialHelper interstitialHelper;

	/**
	 * Set when an interstitial starts and cleared only by onInterstitialHandled; until then every
	 * later action runs at once without an ad.
	 */
	private static boolean interstitialInProgress = false;

	private AdManager() {
	}

	/**
	 * Fills the layout with the provider's ad of the given type, or hides it when there is no provider.
	 */
	public static void showContentAd(final Activity activity, final LinearLayout layout, final AdLayout.Type type) {
		AdProvider provider = AdProvider.get(activity);
		if (provider == null) {
			layout.setVisibility(View.GONE);
			return;
		}
		// Old views are cleared first, so a layout filled again holds one ad, not one per call.
		layout.removeAllViews();
		layout.addView(provider.createAdView(activity, type));
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the action around an interstitial; while another one is in progress, the action runs at once.
	 */
	static void showInterstitial(final Activity activity, final Runnable action) {
		if (interstitialInProgress) {
			action.run();
			return;
		}
		interstitialInProgress = true;
		getInterstitialHelper(activity).show(action);
	}

	static void onActivityResumed(final Activity activity) {
		getInterstitialHelper(activity).onActivityResumed(activity);
	}

	/**
	 * Ends the interstitial in progress, so that the next one may start.
	 */
	public static void onInterstitialHandled() {
		interstitialInProgress = false;
	}

	private static InterstitialHelper getInterstitialHelper(final Activity activity) {
		if (interstitialHelper == null) {
			interstitialHelper = new InterstitialHelper(activity);
		}
		return interstitialHelper;
	}
}
