/*
 * Wraps a single image URL in a Parcelable so it can travel in Intents and Bundles. writeToParcel
 * and CREATOR must read and write the same fields in the same order.
 */
package com.vellatro.android.ivmall.videoplayer.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture handed to IVmallPlayer.playPictures: the address of the image.
 */
public class Picture implements Parcelable {

	private String url;

	public Picture(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
	}

	public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
		public Picture createFromParcel(Parcel in) {
			// Reads back the one string that writeToParcel wrote.
			return new Picture(in.readString());
		}

		public Picture[] newArray(int size) {
			return new Picture[size];
		}
	};
}
