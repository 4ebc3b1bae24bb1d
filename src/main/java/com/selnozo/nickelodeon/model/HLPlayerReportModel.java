/*
 * Collects playback statistics for the current content and sends them as a GET request to a report
 * endpoint. The player calls reset when it prepares to play, then calls the pause and buffering
 * callbacks as the state changes. It calls report at times paced by getNextReportDur. Each pause
 * or buffering span is timed by storing a start timestamp, then adding the elapsed millis to a
 * running total when the span ends; the private getters also add any span still open. An empty
 * contentId clears the request, so report sends nothing. All state lives in the one instance
 * returned by getInstance.
 */
package com.selnozo.nickelodeon.model;

import android.util.Log;

import entity.HLPlayerReportRequest;

import java.util.Calendar;
import java.util.UUID;

import utils.HttpResponseHandler;
import utils.HttpUtil;

public class HLPlayerReportModel {

	private static String TAG = "HLPlayerReportModel";
	/**
	 * Report schedule in millis, indexed by the number of reports sent: the first report is due at
	 * once, then after 20 s, 40 s, 80 s and 160 s, and every later report after 300 s because the
	 * index is capped at the last entry.
	 */
	protected static final int[] mReportDurList = { 0, 20 * 1000, 40 * 1000,
			80 * 1000, 160 * 1000, 300 * 1000 };
	public static final String NO_NEED_REPORT = "";
	/**
	 * Marks a timestamp that is not set; it also marks mStartLatency as not yet measured, and
	 * getNextReportDur returns it when no content is tracked.
	 */
	public static final int NO_DATE = -1;
	/**
	 * Null while no content is tracked; report returns early and the schedule methods return
	 * NO_DATE.
	 */
	private HLPlayerReportRequest mPlayerReportRequest = null;
	private int mLstUserPauseDate = NO_DATE;
	private int mLstReportDate = NO_DATE;
	/**
	 * A new random UUID is made in initPlayerStat, so each new content or audio language is
	 * reported under its own session id.
	 */
	private String mSession;

	private int mUserPauseTime;
	private int mUserPauses;
	private int mStartTime;
	private int mStartLatency;
	private int mBufferingPauseTime;
	private int mBufferingPauses;
	private int mLstBufferingPauseDate;
	private int mReportCnt;
	/**
	 * Holds a start timestamp in millis after startReqUrlTime and a duration in seconds after
	 * setReqUrlTime; reset copies whichever value it holds at that moment.
	 */
	private long mGetUrlTime;

	/**
	 * Both flags can be true at once: a buffering span that is open during a user pause is frozen
	 * until the user resumes.
	 */
	boolean isUserPause = false;
	boolean isBufferingPause = false;

	static HLPlayerReportModel mInstance = null;

	private HLPlayerReportModel() {
	}

	public static HLPlayerReportModel getInstance() {
		if (mInstance == null) {
			mInstance = new HLPlayerReportModel();
		}
		return mInstance;
	}

	// 设置内容。在准备播放时调用。
	// 注意，如果contentId为空表示这次播放的为广告，所以不需要埋点
	public void reset(String contentId, String accountId, String profileId,
			int audioLang, String appVersion, String macAddr, String resolution) {
		Log.d(TAG, "reset " + contentId + " " + audioLang);
		// 注意，如果contentId为空表示这次播放的为广告，所以不需要埋点
		if ((contentId == null) || (contentId.equalsIgnoreCase(""))) {
			mPlayerReportRequest = null;

			// 重置各数据
			initPlayerStat();
			return;
		}

		// 音频语言参数
		String sAudioLang = "eng";
		// Only 1 maps to "chi"; any other value, including 0, is reported as "eng".
		switch (audioLang) {
		case 1:
			sAudioLang = "chi";
			break;
		default:
			break;
		}

		// 判断是不是同一个内容
		if ((mPlayerReportRequest == null)
				|| !(mPlayerReportRequest.getContentId()
						.equalsIgnoreCase(contentId))
				|| !(mPlayerReportRequest.getAudioLang()
						.equalsIgnoreCase(sAudioLang))) {
			// 不同创建新的mPlayerReportRequest，相同直接
			mPlayerReportRequest = null;
		}

		// The same content id and audio language (compared ignoring case) keep the existing
		// request and its totals across repeated reset calls; otherwise the counters, start time
		// and session are restarted here.
		if (mPlayerReportRequest == null) {
			mPlayerReportRequest = new HLPlayerReportRequest();

			// 重置各数据
			initPlayerStat();

			// 内容号，运营商，用户名
			mPlayerReportRequest.setContentId(contentId);
			mPlayerReportRequest.setAccountId(accountId);
			mPlayerReportRequest.setProfileId(profileId);

			mPlayerReportRequest.setAudioLang(sAudioLang);
		}

		// 每次调用都更新以下字段
		// 程序版本号
		mPlayerReportRequest.setAppVersion(appVersion);
		// 机顶盒id
		mPlayerReportRequest.setMacAddr(macAddr);

		// 分辨率
		mPlayerReportRequest.setResolution(resolution);

		// 获取地址用时
		mPlayerReportRequest.setGetUrlTime(mGetUrlTime);

	}

	public void startReqUrlTime() {
		mGetUrlTime = System.currentTimeMillis();
	}

	/**
	 * Must follow startReqUrlTime: a start at 10,000 ms and a call at 13,500 ms store 3500/1000 =
	 * 3 s, truncated by integer division.
	 */
	public void setReqUrlTime() {
		mGetUrlTime = (System.currentTimeMillis() - mGetUrlTime) / 1000;
	}

	public void setCdn(String cdnUrl) {
		if (cdnUrl.contains("http://")) {
			cdnUrl = cdnUrl.replace("http://", "").trim();
		}
		if (mPlayerReportRequest != null) {
			mPlayerReportRequest.setCdn(cdnUrl);
		}
	}

	// 在播放prepared时调用，把缓冲的时间结束，结束上次缓冲时间被记录
	public void prePared() {
		// 获取开始缓冲用时
		if (mStartLatency == NO_DATE) {
			// Start latency is measured only once per content, at the first prepared or user pause
			// after initPlayerStat, as the time since mStartTime.
			mStartLatency = (int) Calendar.getInstance().getTimeInMillis()
					- this.mStartTime;
		}

		// 结束上次被缓冲暂停状态
		if (isBufferingPause == true) {
			bufferingResumed();
		}

		// Prepared closes any open buffering span and user pause, so a new prepare starts with no
		// span running.
		if (isUserPause == true) {
			// 结束上次用户暂停状态
			userResumed();
		}
	}

	// 用户暂停，开始记录用户暂停
	public void userPaused() {
		// A repeated pause call while already paused neither counts a second pause nor moves the
		// start time.
		if (isUserPause == false) {
			isUserPause = true;

			mUserPauses++;
			mLstUserPauseDate = (int) Calendar.getInstance().getTimeInMillis();
		}
		// 缓冲暂停时，结束暂停
		if (isBufferingPause == true) {
			bufferingResumed();
			isBufferingPause = true;
		}

		// 获取开始缓冲用时
		if (mStartLatency == NO_DATE) {
			mStartLatency = (int) Calendar.getInstance().getTimeInMillis()
					- this.mStartTime;
		}
	}

	// 用户取消暂停，把暂停状态被结束，结束当前记录的时间
	public void userResumed() {
		// Adds the elapsed pause to the total and clears the start time, so a second resume adds
		// nothing.
		if ((mLstUserPauseDate != NO_DATE) && (isUserPause == true)) {
			this.mUserPauseTime += (int) (Calendar.getInstance()
					.getTimeInMillis() - mLstUserPauseDate);
			// 累加之后把记录被清空
			mLstUserPauseDate = NO_DATE;
		}
		isUserPause = false;

		// A buffering span that was frozen by the user pause starts timing again from this moment.
		if (isBufferingPause == true) {
			mLstBufferingPauseDate = (int) Calendar.getInstance()
					.getTimeInMillis();
		}
	}

	// 缓冲区空，视频开始暂停播放，记录当前时间
	public void bufferingPaused() {
		// Only the first call of a buffering span counts a pause and sets the start time.
		if (isBufferingPause == false) {
			mBufferingPauses++;

			mLstBufferingPauseDate = (int) Calendar.getInstance()
					.getTimeInMillis();
			isBufferingPause = true;
		}
	}

	// 缓冲区被充满，视频开始播放，结束暂停方法中的暂停状态，同时累加暂停时间
	public void bufferingResumed() {
		if ((mLstBufferingPauseDate != NO_DATE) && (isBufferingPause == true)) {
			this.mBufferingPauseTime += (int) (Calendar.getInstance()
					.getTimeInMillis() - mLstBufferingPauseDate);

			mLstBufferingPauseDate = NO_DATE;
		}
		isBufferingPause = false;
	}

	public int getReportCnt() {
		return this.mReportCnt;
	}

	// 获取下一次上报时差
	public int getNextReportDur() {
		// Example: after two reports the regular gap is 40,000 ms; if 15,000 ms have passed since
		// the last report the result is 25,000, and if 50,000 ms have passed it is 0, meaning
		// report now.
		int dur = NO_DATE;
		int durRegular;

		if (mPlayerReportRequest != null) {
			// 如果是第一次上报
			if (mLstReportDate == NO_DATE) {
				durRegular = getNextReportRegularDur();
				dur = durRegular;
			} else {
				dur = (int) (Calendar.getInstance().getTimeInMillis() - mLstReportDate);

				durRegular = getNextReportRegularDur();
				if ((durRegular - dur) <= 0) {
					dur = 0;
				} else {
					dur = durRegular - dur;
				}
			}
		}

		return dur;
	}

	// 获取下一次上报时差中的固定时间
	private int getNextReportRegularDur() {
		int retDur = NO_DATE;
		int index = NO_DATE;

		if (mPlayerReportRequest != null) {
			index = mReportCnt;
			// Clamps the index into the array, so a count beyond the table keeps using the last,
			// 300 s gap.
			if (index >= mReportDurList.length) {
				index = mReportDurList.length - 1;
			}

			if (index < 0) {
				index = 0;
			}
			retDur = mReportDurList[index];
		}

		return retDur;
	}

	// 初始化参数
	private void initPlayerStat() {
		// Restarts every counter and flag for a new content, and sets the start time that total
		// time and start latency are measured from.
		this.mUserPauseTime = 0;
		this.mUserPauses = 0;
		this.mLstUserPauseDate = 0;

		this.mStartTime = (int) Calendar.getInstance().getTimeInMillis();
		this.mStartLatency = NO_DATE;

		this.mBufferingPauseTime = 0;
		this.mLstBufferingPauseDate = 0;
		this.mBufferingPauses = 0;

		this.mReportCnt = 0;

		isUserPause = false;
		isBufferingPause = false;

		mSession = UUID.randomUUID().toString();
	}

	// 总时间
	private int getTotalTime() {
		return (int) (Calendar.getInstance().getTimeInMillis() - this.mStartTime);
	}

	// 缓冲用时
	private int getStartLatency() {
		if (mStartLatency != NO_DATE) {
			return mStartLatency;
		}

		return (int) (Calendar.getInstance().getTimeInMillis() - this.mStartTime);
	}

	// 播放时间
	private int getPlayTime() {
		// Play time is what remains of the total after buffering, user pauses and start latency:
		// 100 s total, 10 s buffering, 20 s paused and 5 s latency gives 65 s.
		return getTotalTime() - getBufferingPauseTime() - getUserPauseTime()
				- getStartLatency();
	}

	// 缓冲暂停时间
	private int getBufferingPauseTime() {

		// While the user is paused, any buffering span was already added by userPaused, so only
		// the stored total counts.
		if (isUserPause == true) {
			return this.mBufferingPauseTime;
		} else {
			int tempPauseBufferingTime = 0;
			if ((isBufferingPause == true)
					&& (mLstBufferingPauseDate != NO_DATE)) {
				tempPauseBufferingTime = (int) Calendar.getInstance()
						.getTimeInMillis() - mLstBufferingPauseDate;
			}
			return this.mBufferingPauseTime + tempPauseBufferingTime;
		}
	}

	// 用户暂停时间
	private int getUserPauseTime() {
		int tempUserPauseTime = 0;
		if ((isUserPause == true) && (mLstUserPauseDate != NO_DATE)) {
			tempUserPauseTime = (int) Calendar.getInstance()
					.getTimeInMillis() - mLstUserPauseDate;
		}
		return this.mUserPauseTime + tempUserPauseTime;
	}

	// 上报播放统计数据，同时更新上次上报时间
	public void report() {
		Log.d(TAG, "report " + mPlayerReportRequest);
		if (mPlayerReportRequest == null) {
			return;
		}
		// All times are sent as strings in whole seconds, truncated by integer division.
		mPlayerReportRequest.setSession(mSession);
		mPlayerReportRequest.setTotalTime("" + getTotalTime() / 1000);
		mPlayerReportRequest.setPlayTime("" + getPlayTime() / 1000);
		mPlayerReportRequest.setUserPauses("" + this.mUserPauses);
		mPlayerReportRequest.setUserPauseTime("" + getUserPauseTime() / 1000);
		mPlayerReportRequest.setBufferingPauses("" + this.mBufferingPauses);
		mPlayerReportRequest.setBufferingPauseTime(""
				+ getBufferingPauseTime() / 1000);
		int tStartLatency = getStartLatency() / 1000;
		mPlayerReportRequest.setStartLatency(tStartLatency + "");

		// The count rises before the request is sent, so the next call to getNextReportDur already
		// uses the next slot of the schedule.
		mReportCnt++;
		mLstReportDate = (int) Calendar.getInstance().getTimeInMillis();

		String url = "http://report.example/report" + mPlayerReportRequest.toUrl();
		// Both callbacks are empty, so the result of the request is ignored and a failed report is
		// not sent again.
		HttpUtil.SendGetRequest(url, null, new HttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
			}
			
			@Override
			public void onFailure() {
			}
		});
	}
}
