/*
 * Wraps an audio item's URL as a Parcelable, so an audio state broadcast can carry it as an extra;
 * the parcel holds only that one string.
 */
package com.fenvirix.Frostingrecipes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item, as audio state broadcasts carry it.
 */
public class AudioItem implements Parcelable {

	public final String url;

	public AudioItem(final String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(url);
	}

	public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			// Reads back the single string that writeToParcel wrote, so the two must stay in step.
			return new AudioItem(in.readString());
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}
