package com.fenvirix.Frostingrecipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * STAND-IN for the ad service, not the real ad SDK: its content ad is a plain placeholder (a solid
 * bar with the word "Ad") and its interstitial a plain dialog with the word "Ad" and a close button.
 */
public final class AdProvider {

	public interface InterstitialListener {
		void onShown();

		void onDismissed();

		void onFailed();
	}

	private static AdProvider instance;

	private boolean interstitialLoaded = false;

	public static AdProvider get(final Context context) {
		if (instance == null) {
			instance = new AdProvider();
		}
		return instance;
	}

	public View createAdView(final Context context, final AdLayout.Type type) {
		TextView view = new TextView(context);
		view.setText("Ad");
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(0xFFFFC107);
		view.setGravity(Gravity.CENTER);
		view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		return view;
	}

	public void loadInterstitial() {
		interstitialLoaded = true;
	}

	public boolean isInterstitialLoaded() {
		return interstitialLoaded;
	}

	/**
	 * Shows the loaded interstitial, which is used up; false, with nothing done, when none is loaded.
	 * The listener hears that it showed and of its dismissal, or of its failure when the activity is
	 * finishing and cannot show it.
	 */
	public boolean showInterstitial(final Activity activity, final InterstitialListener listener) {
		if (!interstitialLoaded) {
			return false;
		}
		interstitialLoaded = false;
		if (activity.isFinishing()) {
			listener.onFailed();
			return true;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialogInterface) {
				listener.onDismissed();
			}
		});
		dialog.show();
		listener.onShown();
		return true;
	}
}
