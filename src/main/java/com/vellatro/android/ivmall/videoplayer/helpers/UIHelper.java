/*
 * Looks up the video player screen's views by ID from an Activity once, in the constructor, and
 * keeps the references for other code to read through getters; it has no behavior of its own. The
 * lookup uses Activity.findViewById, so the Activity's content view must already be set before
 * construction, and an ID missing from that layout leaves its field null. Each result is cast to
 * the field's type, so a view of another class under one of these IDs throws ClassCastException at
 * construction. Most setters are private and used only during the lookup, while some are public
 * and let callers replace a reference afterwards.
 */
package com.vellatro.android.ivmall.videoplayer.helpers;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellatro.android.ivmall.videoplayer.activities.R;
import com.vellatro.android.ivmall.videoplayer.views.VerticalSeekBar;

public class UIHelper {

	// video surfaceview
	private SurfaceView surfaceView;
	// go back to VideoList button
	private ImageButton backBtn;
	// volume button
	private ImageButton volumnBtn;
	// video current playing time text
	private TextView curTime;
	// video total time text
	private TextView totalTime;
	// video title text
	private TextView title;
	// ImageButton btn to show fullscreen/shrankscreen
	private ImageButton fullscreenBtn;
	// video seekbar progressbar
	private SeekBar progressBar;
	// video voice bar
	private VerticalSeekBar volBar;
	/**
	 * Filled from R.id.play_next_btn and can be replaced later through its public setter.
	 */
	private ImageButton mForward;
	/**
	 * Filled from R.id.play_prev_btn; like mForward, it has a public setter.
	 */
	private ImageButton mBackward;
	// root view header
	private RelativeLayout header;
	// root view footer
	private RelativeLayout footer;
	// root view middler
	private RelativeLayout middler;
	// root view program list container
	private RelativeLayout righter;
	// loading indicator
	private ImageView loadingCircle;
	// root framelayout
	private FrameLayout rootContainer;

	// show buffer speed textview
	private TextView loadingSpeed;

	// video show list btn
	private ImageButton videoListBtn;

	// video list view
	private ListView videoList;

	// btn to show project
	private ImageButton projectBtn;
	// btn to show play video
	private ImageButton playBtn;
	/**
	 * Typed as TextView rather than ImageButton, so the view under R.id.quality_btn must be a
	 * TextView or a subclass of it.
	 */
	private TextView qualityBtn;

	/**
	 * Filled from R.id.progress_container; like the fields below it, it has a public setter.
	 */
	private LinearLayout progressContainer;

	/**
	 * Filled from R.id.video_seekbar_view; the next two fields come from
	 * R.id.video_seekbar_time_view and R.id.video_change_time_view.
	 */
	private LinearLayout videoSeekBarView;

	private TextView progressTimeView;

	private TextView progressTimeChangedView;

	/**
	 * Typed as TextView, so the view under R.id.video_kuaijin_image must be a TextView for the
	 * cast to succeed.
	 */
	private TextView videoSpeedImage;

	public ImageButton getmBackward() {
		return mBackward;
	}

	public void setmBackward(ImageButton mBackward) {
		this.mBackward = mBackward;
	}

	public ImageButton getmForward() {
		return mForward;
	}

	public void setmForward(ImageButton mForward) {
		this.mForward = mForward;
	}

	/**
	 * No lookups happen after this, so views added to the layout after construction are never
	 * picked up.
	 */
	public UIHelper(Activity context) {
		this.setupUIComponents(context);
	}

	private void setupUIComponents(Activity context) {
		// Each statement is an independent lookup and assignment, so reordering them changes
		// nothing.
		this.setSurfaceView((SurfaceView) context.findViewById(R.id.video_surfaceview));
		this.setBackBtn((ImageButton) context.findViewById(R.id.go_back_btn));
		this.setTitle((TextView) context.findViewById(R.id.video_title));
		this.setFullscreenBtn((ImageButton) context.findViewById(R.id.go_full_scr_btn));
		this.setmBackward((ImageButton) context.findViewById(R.id.play_prev_btn));
		this.setPlayBtn((ImageButton) context.findViewById(R.id.play_btn));
		this.setmForward((ImageButton) context.findViewById(R.id.play_next_btn));
		this.setVideoListBtn((ImageButton) context.findViewById(R.id.video_list_btn));
		this.setProjectBtn((ImageButton) context.findViewById(R.id.project_btn));
		this.setVolumnBtn((ImageButton) context.findViewById(R.id.vol_btn));
		this.setCurTime((TextView) context.findViewById(R.id.video_cur_time));
		this.setTotalTime((TextView) context.findViewById(R.id.video_total_time));
		// The view under R.id.vol_bar must be the app's VerticalSeekBar class for this cast to
		// succeed.
		this.setVolBar((VerticalSeekBar) context.findViewById(R.id.vol_bar));
		this.setProgressBar((SeekBar) context.findViewById(R.id.video_progress));
		this.setVideoList((ListView) context.findViewById(R.id.video_list_view));
		// Footer and header come from locoplayer_footer and locoplayer_header; middler is
		// loading_view_container and righter is video_list_container.
		this.setFooter((RelativeLayout) context.findViewById(R.id.locoplayer_footer));
		this.setHeader((RelativeLayout) context.findViewById(R.id.locoplayer_header));
		this.setMiddler((RelativeLayout) context.findViewById(R.id.loading_view_container));
		this.setRighter((RelativeLayout) context.findViewById(R.id.video_list_container));
		this.setLoadingCircle((ImageView) context.findViewById(R.id.loading_circle));
		this.setRootContainer((FrameLayout) context.findViewById(R.id.root_container));
		this.setLoadingSpeed((TextView) context.findViewById(R.id.loading_speed));
		// From here on, fields are assigned directly instead of through setters, with the same
		// effect.
		this.progressContainer = (LinearLayout) context.findViewById(R.id.progress_container);
		this.qualityBtn = (TextView) context.findViewById(R.id.quality_btn);
		this.videoSeekBarView = (LinearLayout) context.findViewById(R.id.video_seekbar_view);
		this.progressTimeView = (TextView) context.findViewById(R.id.video_seekbar_time_view);
		this.progressTimeChangedView = (TextView) context.findViewById(R.id.video_change_time_view);
		this.videoSpeedImage = (TextView) context.findViewById(R.id.video_kuaijin_image);
	}

	/**
	 * Getters do no checks or lookups of their own; each call returns the reference stored at
	 * construction.
	 */
	public ImageButton getBackBtn() {
		return backBtn;
	}

	public ImageButton getPlayBtn() {
		return playBtn;
	}

	public ImageButton getFullscreenBtn() {
		return fullscreenBtn;
	}

	public ImageButton getVideoListBtn() {
		return videoListBtn;
	}

	public ImageButton getProjectBtn() {
		return projectBtn;
	}

	public ImageButton getVolumnBtn() {
		return volumnBtn;
	}

	public TextView getCurTime() {
		return curTime;
	}

	public TextView getTotalTime() {
		return totalTime;
	}

	public TextView getTitle() {
		return title;
	}

	public SeekBar getProgressBar() {
		return progressBar;
	}

	public VerticalSeekBar getVolBar() {
		return volBar;
	}

	public RelativeLayout getHeader() {
		return header;
	}

	public RelativeLayout getFooter() {
		return footer;
	}

	public RelativeLayout getMiddler() {
		return middler;
	}

	public ImageView getLoadingCircle() {
		return loadingCircle;
	}

	public FrameLayout getRootContainer() {
		return rootContainer;
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public TextView getLoadingSpeed() {
		return loadingSpeed;
	}

	public RelativeLayout getRighter() {
		return righter;
	}

	public ListView getVideoList() {
		return videoList;
	}

	/**
	 * These private setters are called only from setupUIComponents, so their references cannot
	 * change after construction.
	 */
	private void setBackBtn(ImageButton backBtn) {
		this.backBtn = backBtn;
	}

	private void setPlayBtn(ImageButton playBtn) {
		this.playBtn = playBtn;
	}

	private void setFullscreenBtn(ImageButton fullscreenBtn) {
		this.fullscreenBtn = fullscreenBtn;
	}

	private void setVideoListBtn(ImageButton videoListBtn) {
		this.videoListBtn = videoListBtn;
	}

	private void setProjectBtn(ImageButton projectBtn) {
		this.projectBtn = projectBtn;
	}

	private void setVolumnBtn(ImageButton volumnBtn) {
		this.volumnBtn = volumnBtn;
	}

	private void setCurTime(TextView curTime) {
		this.curTime = curTime;
	}

	private void setTotalTime(TextView totalTime) {
		this.totalTime = totalTime;
	}

	private void setTitle(TextView title) {
		this.title = title;
	}

	private void setProgressBar(SeekBar progressBar) {
		this.progressBar = progressBar;
	}

	private void setVolBar(VerticalSeekBar volBar) {
		this.volBar = volBar;
	}

	private void setHeader(RelativeLayout header) {
		this.header = header;
	}

	private void setFooter(RelativeLayout footer) {
		this.footer = footer;
	}

	private void setMiddler(RelativeLayout middler) {
		this.middler = middler;
	}

	private void setLoadingCircle(ImageView loadingCircle) {
		this.loadingCircle = loadingCircle;
	}

	private void setRootContainer(FrameLayout rootContainer) {
		this.rootContainer = rootContainer;
	}

	private void setSurfaceView(SurfaceView surfaceView) {
		this.surfaceView = surfaceView;
	}

	private void setLoadingSpeed(TextView loadingSpeed) {
		this.loadingSpeed = loadingSpeed;
	}

	private void setRighter(RelativeLayout righter) {
		this.righter = righter;
	}

	private void setVideoList(ListView videoList) {
		this.videoList = videoList;
	}

	public LinearLayout getProgressContainer() {
		return progressContainer;
	}

	/**
	 * Unlike the private setters above, this public one lets a caller swap in another view after
	 * construction, and later getter calls return that view.
	 */
	public void setProgressContainer(LinearLayout progressContainer) {
		this.progressContainer = progressContainer;
	}

	public TextView getQualityBtn() {
		return qualityBtn;
	}

	public void setQualityBtn(TextView qualityBtn) {
		this.qualityBtn = qualityBtn;
	}

	public LinearLayout getVideoSeekBarView() {
		return videoSeekBarView;
	}

	/**
	 * Like the other public setters, nothing checks the argument, so passing null makes the
	 * matching getter return null.
	 */
	public void setVideoSeekBarView(LinearLayout videoSeekBarView) {
		this.videoSeekBarView = videoSeekBarView;
	}

	public TextView getProgressTimeView() {
		return progressTimeView;
	}

	public void setProgressTimeView(TextView progressTimeView) {
		this.progressTimeView = progressTimeView;
	}

	public TextView getProgressTimeChangedView() {
		return progressTimeChangedView;
	}

	public void setProgressTimeChangedView(TextView progressTimeChangedView) {
		this.progressTimeChangedView = progressTimeChangedView;
	}

	public TextView getVideoSpeedImage() {
		return videoSpeedImage;
	}

	public void setVideoSpeedImage(TextView videoSpeedImage) {
		this.videoSpeedImage = videoSpeedImage;
	}

}
