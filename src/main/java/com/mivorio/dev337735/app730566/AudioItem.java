/*
 * Lets the playback service parcel an AudioItem; the item carries no fields, so writeToParcel
 * writes nothing and createFromParcel reads nothing back, giving a fresh empty item.
 */
package com.mivorio.dev337735.app730566;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio item that the playback service sends with its state.
 */
public class AudioItem implements Parcelable
{
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem();
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	@Override
	public int describeContents() {
		// Nothing here is a file descriptor or other special object, so the mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
	}
}
