package com.fenvirix.Frostingrecipes;

/**
 * Kinds of ad layouts that the app's screens hold.
 */
public final class AdLayout {

	public enum Type {
		/**
		 * The only type; AdManager.showContentAd hands it to the provider's createAdView.
		 */
		CONTENT
	}

	private AdLayout() {
	}
}
