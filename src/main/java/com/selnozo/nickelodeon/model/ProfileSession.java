/*
 * Holds what a profile last watched: a flag about ending the episode, the last and next media ids,
 * the last MediaSerie and a viewed duration. It also converts SessionStatus values to and from the
 * lowercase strings the server uses. Instances travel inside Profile parcels through writeToParcel
 * and the private Parcel constructor.
 */
package com.selnozo.nickelodeon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileSession implements Parcelable {

    public enum SessionStatus{
        UNKNOWN,
        OPEN,
        PAUSED,
        NONE
    }

    private boolean mMayEndEpisode;
    private String mLastMediaIdentifier;
    private MediaSerie mLastMediaSerie;
    /**
     * Stored as a long, but getViewedDuration widens it to float.
     */
    private long mViewedDuration;
    private String mNextMediaIdentifier;

    public ProfileSession(){
        mMayEndEpisode = false;
    }

    public boolean mayEndEpisode() {
        return mMayEndEpisode;
    }

    public void setMayEndEpisode(boolean mayEndEpisode) {
        this.mMayEndEpisode = mayEndEpisode;
    }

    public MediaSerie getLastMediaSerie() {
        return mLastMediaSerie;
    }

    public void setLastMediaSerie(MediaSerie lastMediaSerie) {
        this.mLastMediaSerie = lastMediaSerie;
    }

    public String getLastMediaIdentifier() {
        return mLastMediaIdentifier;
    }

    public void setLastMediaIdentifier(String lastMediaIdentifier) {
        this.mLastMediaIdentifier = lastMediaIdentifier;
    }

    public float getViewedDuration() {
        return mViewedDuration;
    }

    public void setViewedDuration(long viewedDuration) {
        this.mViewedDuration = viewedDuration;
    }

    public String getNextMediaIdentifier() {
        return mNextMediaIdentifier;
    }

    public void setNextMediaIdentifier(String nextMediaIdentifier) {
        this.mNextMediaIdentifier = nextMediaIdentifier;
    }

    /**
     * Matches exact lowercase strings only; anything else, such as "Open", gives UNKNOWN. A null
     * status throws NullPointerException from equals.
     */
    public static SessionStatus parseSessionStatus(String status) {
        SessionStatus result;
        if(status.equals("none")){
            result = SessionStatus.NONE;
        }
        else if(status.equals("paused")){
            result = SessionStatus.PAUSED;
        }
        else if(status.equals("open")){
            result = SessionStatus.OPEN;
        }
        else{
            result = SessionStatus.UNKNOWN;
        }
        return result;
    }

    /**
     * Reverse of parseSessionStatus for NONE, PAUSED and OPEN; UNKNOWN has no case and returns
     * null.
     */
    public static String SessionStatusToString(ProfileSession.SessionStatus status) {
        String result = null;
            switch (status) {
            case NONE:
                result = "none";
                break;
            case PAUSED:
                result = "paused";
                break;
            case OPEN:
                result = "open";
                break;
            }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(mMayEndEpisode?1:0);
        dest.writeString(mLastMediaIdentifier);
        // A null series is written as -1, since ordinals start at 0; the Parcel constructor turns
        // any negative value back into null.
        dest.writeInt(mLastMediaSerie == null ? -1 : mLastMediaSerie.ordinal());
        dest.writeLong(mViewedDuration);
        dest.writeString(mNextMediaIdentifier);
    }

    public static final Parcelable.Creator<ProfileSession> CREATOR = new Parcelable.Creator<ProfileSession>() {
        @Override
        public ProfileSession createFromParcel(Parcel in) {
            return new ProfileSession(in);
        }

        @Override
        public ProfileSession[] newArray(int size) {
            return new ProfileSession[size];
        }
    };

    /**
     * Reads fields in the same order writeToParcel writes them, rebuilding the series from its
     * ordinal.
     */
    private ProfileSession(Parcel in){
        mMayEndEpisode = in.readInt()==1?true:false;
        mLastMediaIdentifier = in.readString();
        int serieOrdinal = in.readInt();
        mLastMediaSerie = serieOrdinal < 0 ? null : MediaSerie.values()[serieOrdinal];
        mViewedDuration = in.readLong();
        mNextMediaIdentifier = in.readString();
    }
}
