package com.fenvirix.Frostingrecipes;

/**
 * Audio playback, as its state broadcasts name it.
 */
public final class AudioPlayback {

	public enum State {
		/**
		 * Broadcasts carry these by name(), so renaming a constant changes what they match.
		 */
		Playing, Paused
	}

	private AudioPlayback() {
	}
}
