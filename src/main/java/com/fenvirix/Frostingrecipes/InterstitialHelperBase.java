/*
 * Holds one pending Runnable per show call and runs it when the mode allows: before the load,
 * right after it, or when a subclass reports dismissal or failure through onAdDismissed or
 * onAdFailed. The action is cleared once run, so it runs at most once. Every path also reports to
 * AdManager.onInterstitialHandled. The static audio fields record the item carried by a Paused
 * broadcast, but only while awaitingAudioState is set.
 */
package com.fenvirix.Frostingrecipes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs a caller's action around an interstitial ad, at a point chosen by the mode from getInterstitialMode.
 */
public abstract class InterstitialHelperBase {
	private Runnable pendingAction;
	boolean canShowAd = true;

	/**
	 * Clearing after the run stops a second trigger, such as a dismissal after an early run, from
	 * repeating the action.
	 */
	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	protected abstract boolean isReady();
	protected abstract boolean tryLoad();
	protected abstract boolean tryShow(Activity activity);

	protected void onActivityResumed(final Activity activity) {}

	/**
	 * Traced by mode: RUN_BEFORE_SHOW runs the action before tryLoad, RUN_AFTER_SHOW runs it right
	 * after, and any mode runs it at once when tryLoad returns false. Otherwise it waits for the
	 * dismiss or fail callbacks. The return value is tryLoad's result.
	 */
	public final boolean show(final Runnable runnable) {
		pendingAction = runnable;
		boolean ready = false;
		int mode = getInterstitialMode();
		if (mode == InterstitialMode.RUN_BEFORE_SHOW) {
			runPendingAction();
			AdManager.onInterstitialHandled();
		}
		ready = tryLoad();
		if (!ready || getInterstitialMode() == InterstitialMode.RUN_AFTER_SHOW) {
			runPendingAction();
			AdManager.onInterstitialHandled();
		}
		return ready;
	}

	protected final void onAdDismissed() {
		int mode = getInterstitialMode();
		// Both dismiss-based modes run the action here; onAdFailed runs it only for
		// RUN_ON_DISMISS_OR_FAIL.
		if (mode == InterstitialMode.RUN_ON_DISMISS || mode == InterstitialMode.RUN_ON_DISMISS_OR_FAIL) {
			runPendingAction();
		}
		AdManager.onInterstitialHandled();
	}

	/**
	 * Handles the ad failure event.
	 */
	protected final void onAdFailed() {
		int mode = getInterstitialMode();
		if (mode == InterstitialMode.RUN_ON_DISMISS_OR_FAIL) {
			runPendingAction();
		}
		AdManager.onInterstitialHandled();
	}

	protected abstract int getInterstitialMode();

	static AudioServiceReceiver audioReceiver;
	static AudioItem pendingAudioItem;
	/**
	 * One-shot switch: the first Paused broadcast after it is set stores its item and turns it
	 * off.
	 */
	static boolean awaitingAudioState;
	static Context appContext;

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null && "".equals(intent.getAction())) {
				String stateName = intent.getStringExtra("");
				AudioPlayback.State playState = AudioPlayback.State.valueOf(stateName);
				switch (playState) {
					case Paused: 
						// Process audio state broadcasts only while awaiting the audio state
						if (awaitingAudioState) {
							pendingAudioItem = intent.getParcelableExtra("");
							awaitingAudioState = false;
						}
						break;
					default:
						break;
				}
			}
		}
	}

}
