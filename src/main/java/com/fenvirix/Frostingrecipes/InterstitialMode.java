package com.fenvirix.Frostingrecipes;

/**
 * When a caller's action runs around an interstitial ad.
 */
public final class InterstitialMode {
	public static final int RUN_BEFORE_SHOW = 0;
	public static final int RUN_AFTER_SHOW = 1;
	public static final int RUN_ON_DISMISS = 2;
	/**
	 * Unlike RUN_ON_DISMISS, this also runs the action when the ad fails to show.
	 */
	public static final int RUN_ON_DISMISS_OR_FAIL = 3;

	private InterstitialMode() {
	}
}
