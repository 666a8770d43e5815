package com.fenvirix.Frostingrecipes;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens a store link for the app, choosing the store by device type.
 */
public class Market135963 {
	
	/**
	 * Opens the store link defined by the Market135963_sublink string resource.
	 */
	public void runIntent(final Context context) {
		String linkStr;
		String sublink = context.getApplicationContext().getResources().getString(R.string.Market135963_sublink);
		if (LinkUtils.isAmazonDevice()) {
			// Use the Amazon app store
			String amazonId = LinkUtils.toAmazonAppId(sublink);
			// With no Amazon id, no link is opened and only a message is shown.
			if (amazonId.length() > 0) {
				// Open the Amazon app store link, falling back to the web page
				LinkUtils.openWithFallback(context, "amzn://apps/" + amazonId, "http://www.amazon.com/gp/mas/dl/" + amazonId);
			} else {
				// No Amazon app id available, show error message
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (LinkUtils.isAlternateStore()) {
			linkStr = LinkUtils.getAlternateStoreLink(context, sublink);
			// When the alternate link is null or empty, nothing happens and no message is shown.
			if (linkStr != null && !linkStr.equals("")) {
				LinkUtils.openWithFallback(context, linkStr, linkStr);
			}
		} else {
			// Open Google Play, falling back to the web page
			linkStr = "market://" + sublink;
			String linkStrHttp;
			if (sublink.startsWith("details?") || sublink.startsWith("developer?")) {
				linkStrHttp = "http://play.google.com/store/apps/" + sublink;
			} else {
				linkStrHttp = "http://play.google.com/store/" + sublink;
			}
			LinkUtils.openWithFallback(context, linkStr, linkStrHttp);
		}
	}

}
