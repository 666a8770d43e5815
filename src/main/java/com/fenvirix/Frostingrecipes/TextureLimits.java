package com.fenvirix.Frostingrecipes;

/**
 * The largest bitmap a hardware-accelerated canvas takes, as the app's views last recorded it; 0 until then.
 */
public final class TextureLimits {
	/**
	 * Static: each recording overwrites the value for every reader.
	 */
	public static int maxWidth = 0;
	public static int maxHeight = 0;

	private TextureLimits() {
	}
}
