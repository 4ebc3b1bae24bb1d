/*
 * Holds a title and a URL in a Parcelable, written and read back in the same order.
 */
package com.vellatro.android.ivmall.videoplayer.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a playlist handed to IVmallPlayer.startPlay.
 */
public class Video implements Parcelable {

	private String title;
	private String url;

	public Video(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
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
		dest.writeString(title);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
		public Video createFromParcel(Parcel in) {
			// Java evaluates arguments from left to right, so the first read gets the title and
			// the second the URL. This matches the write order, and swapping the two writes would
			// swap the fields.
			return new Video(in.readString(), in.readString());
		}

		public Video[] newArray(int size) {
			return new Video[size];
		}
	};
}
