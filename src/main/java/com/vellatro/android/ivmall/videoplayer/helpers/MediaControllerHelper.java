package com.vellatro.android.ivmall.videoplayer.helpers;

import java.util.List;

import middleware.media.VideoQuality;

/**
 * Mutable playback state for the controller. There is no validation and no synchronization.
 * Booleans start false, numbers start 0 and strings start null until set.
 */
public class MediaControllerHelper {
    
	// is player in single play mode
    private boolean isSinglePlay;
    // is user drag the seekbar
    private boolean isDragging = false;
    // is seekbar bottom container showing
    private boolean isShowing = false;
    // current playing position
    private long position;
    // video width
    private int videoWidth;
    // video height
    private int videoHeight;
    // video title
    private String videoTitle;
    // video url
    private String videoURL;
    
    //send it to projector
    private String toDongleURL;
    
    //Plug and play data last position
    private long lastPostion;
    
    // last bytes
    private long lastBytes;
    
    //video type
    private String videoType;
    private String drmType;
    private String extUsrId;
    /**
     * Holds the caller's list by reference, not a copy, so later changes by the caller show up
     * here.
     */
    private List<VideoQuality> video_qualityList;
    
    // get is single play mode
	public boolean isSinglePlay() {
		return isSinglePlay;
	}

	// set is single play mode
	public void setSinglePlay(boolean isSinglePlay) {
		this.isSinglePlay = isSinglePlay;
	}

	// get is user drag the seekbar
	public boolean isDragging() {
		return isDragging;
	}

	// set is user drag the seekbar
	public void setDragging(boolean isDragging) {
		this.isDragging = isDragging;
	}

	// get is seekbar bottom container showing
	public boolean isShowing() {
		return isShowing;
	}

	// set is seekbar bottom container showing
	public void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	// get current playing position
	public long getPosition() {
		return position;
	}

	// set current playing position
	public void setPosition(long position) {
		this.position = position;
	}

	// get video width
	public int getVideoWidth() {
		return videoWidth;
	}

	// set video width
	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	// get video height
	public int getVideoHeight() {
		return videoHeight;
	}

	// set video height
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	// get video title
	public String getVideoTitle() {
		return videoTitle;
	}

	// set video title
	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	// get video url
	public String getVideoURL() {
		return videoURL;
	}

	// set video url
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	public long getLastPostion() {
		return lastPostion;
	}

	public void setLastPostion(long lastPostion) {
		this.lastPostion = lastPostion;
	}

	public long getLastBytes() {
		return lastBytes;
	}

	public void setLastBytes(long lastBytes) {
		this.lastBytes = lastBytes;
	}

	public String getVideoType() {
		return videoType;
	}

	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}

	public String getDrmType() {
		return drmType;
	}

	public void setDrmType(String drmType) {
		this.drmType = drmType;
	}

	public String getExtUsrId() {
		return extUsrId;
	}

	public void setExtUsrId(String extUsrId) {
		this.extUsrId = extUsrId;
	}

	public String getToDongleURL() {
		return toDongleURL;
	}

	public void setToDongleURL(String toDongleURL) {
		this.toDongleURL = toDongleURL;
	}
	
	/**
	 * Returns the stored list itself, which may be null if it was never set.
	 */
	public List<VideoQuality> getVideo_qualityList() {
		return video_qualityList;
	}

	/**
	 * Keeps the reference given. Passing null clears the list.
	 */
	public void setVideo_qualityList(List<VideoQuality> video_qualityList) {
		this.video_qualityList = video_qualityList;
	}
	
}
