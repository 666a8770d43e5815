package com.fenvirix.Frostingrecipes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens links in other apps: store pages in the store apps, the browser, and links with a fallback.
 */
public final class LinkUtils {

	/**
	 * Link of an app's page in the alternate store this build is for, to which the app's package is
	 * appended; empty in a Google Play build.
	 */
	static String alternateStoreLink = "";

	/**
	 * Matched without the scheme, which toStoreAppLink strips first.
	 */
	private static final String PLAY_WEB = "play.google.com/store/";

	private static final String AMAZON_WEB = "www.amazon.com/gp/mas/dl/";

	private static final String DETAILS = "details?id=";

	private LinkUtils() {
	}

	/**
	 * Whether the URL is a web link to a store page, which the store's app can open.
	 */
	public static boolean canHandleExternally(final String url) {
		return toStoreAppLink(url) != null;
	}

	/**
	 * Opens a store page's web link in the store's app; false when no app takes it.
	 */
	public static boolean handleExternally(final Activity activity, final String url) {
		try {
			// Expects a url for which canHandleExternally is true.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(toStoreAppLink(url))));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * The store app's link for a web link to a Google Play or Amazon store page, else null.
	 */
	private static String toStoreAppLink(final String url) {
		// Only http and https links count; any other scheme leaves page equal to url, which gives
		// null.
		String page = url.replaceFirst("^https?://", "");
		if (page.equals(url)) {
			return null;
		} else if (page.startsWith(PLAY_WEB + "apps/")) {
			return "market://" + page.substring(PLAY_WEB.length() + 5);
		} else if (page.startsWith(PLAY_WEB)) {
			return "market://" + page.substring(PLAY_WEB.length());
		} else if (page.startsWith(AMAZON_WEB)) {
			return "amzn://apps/" + page.substring(AMAZON_WEB.length());
		}
		return null;
	}

	/**
	 * Opens the URL in the browser; ActivityNotFoundException reaches the caller when there is none.
	 */
	public static void openInBrowser(final Context context, final String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		context.startActivity(intent);
	}

	/**
	 * Opens the link in an app that takes it, else the fallback in the browser.
	 */
	public static void openWithFallback(final Context context, final String link, final String fallback) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			try {
				openInBrowser(context, fallback);
			} catch (ActivityNotFoundException noBrowser) {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static boolean isAmazonDevice() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/**
	 * The Amazon store's id of the app that a details?id=PACKAGE sublink names, else "".
	 */
	public static String toAmazonAppId(final String sublink) {
		String appPackage = toAppPackage(sublink);
		// Example: details?id=com.example gives android?p=com.example; any other sublink gives "".
		return appPackage.length() > 0 ? "android?p=" + appPackage : "";
	}

	public static boolean isAlternateStore() {
		return alternateStoreLink.length() > 0;
	}

	/**
	 * The alternate store's link of the app that the sublink names, else null.
	 */
	public static String getAlternateStoreLink(final Context context, final String sublink) {
		String appPackage = toAppPackage(sublink);
		return appPackage.length() > 0 ? alternateStoreLink + appPackage : null;
	}

	private static String toAppPackage(final String sublink) {
		// Prefix match only; details?id= with nothing after it gives an empty package, which
		// callers treat as no app.
		return sublink.startsWith(DETAILS) ? sublink.substring(DETAILS.length()) : "";
	}
}
