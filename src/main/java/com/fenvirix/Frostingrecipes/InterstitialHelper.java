package com.fenvirix.Frostingrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The app's interstitial helper, over the ad provider's interstitial.
 */
public class InterstitialHelper extends InterstitialHelperBase {

	/**
	 * When the caller's action runs around the ad, one of the InterstitialMode values: a setting of
	 * the app.
	 */
	static int adMode = InterstitialMode.RUN_ON_DISMISS_OR_FAIL;

	private final AdProvider provider;

	private Activity currentActivity;

	InterstitialHelper(final Context context) {
		provider = AdProvider.get(context);
		// Registers only while audioReceiver is null, and on the application context, so the
		// receiver is not tied to this activity.
		if (audioReceiver == null) {
			appContext = context.getApplicationContext();
			audioReceiver = new AudioServiceReceiver();
			IntentFilter filter = new IntentFilter("");
			// RECEIVER_NOT_EXPORTED exists from API 33; with it, other apps cannot send to this
			// receiver.
			if (Build.VERSION.SDK_INT >= 33) {
				appContext.registerReceiver(audioReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				appContext.registerReceiver(audioReceiver, filter);
			}
		}
	}

	@Override
	protected boolean isReady() {
		return provider.isInterstitialLoaded();
	}

	/**
	 * Shows a loaded interstitial on the current activity, else starts loading one.
	 */
	@Override
	protected boolean tryLoad() {
		// Without a resumed activity there is nothing to show on, so only loading starts.
		if (isReady() && currentActivity != null) {
			return tryShow(currentActivity);
		}
		provider.loadInterstitial();
		return false;
	}

	@Override
	protected boolean tryShow(final Activity activity) {
		return provider.showInterstitial(activity, new AdProvider.InterstitialListener() {
			@Override
			public void onShown() {
				// From the moment the ad is on screen, audio state broadcasts are awaited.
				awaitingAudioState = true;
			}

			@Override
			public void onDismissed() {
				onAdDismissed();
			}

			@Override
			public void onFailed() {
				onAdFailed();
			}
		});
	}

	@Override
	protected void onActivityResumed(final Activity activity) {
		currentActivity = activity;
		if (!isReady()) {
			provider.loadInterstitial();
		}
	}

	@Override
	protected int getInterstitialMode() {
		return adMode;
	}
}
