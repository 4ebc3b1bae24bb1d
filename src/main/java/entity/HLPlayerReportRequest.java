/*
 * Collects one video's playing statistics through setters, then toUrl writes the fields that are
 * set as one encoded query string, in a fixed order, with the same encoder the hardware request
 * uses.
 */
package entity;

/**
 * The playing statistics of one video (HLPlayerReportModel), sent as the query string of
 * http://report.example/report. Times are in seconds.
 */
public class HLPlayerReportRequest {
	private String contentId;
	private String accountId;
	private String profileId;
	private String audioLang;
	private String appVersion;
	private String macAddr;
	private String resolution;
	private String cdn;
	private String session;
	/**
	 * Unlike the String fields, this long is always sent, as "0" when never set.
	 */
	private long getUrlTime;
	private String totalTime;
	private String playTime;
	private String userPauses;
	private String userPauseTime;
	private String bufferingPauses;
	private String bufferingPauseTime;
	private String startLatency;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getAudioLang() {
		return audioLang;
	}

	public void setAudioLang(String audioLang) {
		this.audioLang = audioLang;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setCdn(String cdn) {
		this.cdn = cdn;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setGetUrlTime(long getUrlTime) {
		this.getUrlTime = getUrlTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public void setUserPauses(String userPauses) {
		this.userPauses = userPauses;
	}

	public void setUserPauseTime(String userPauseTime) {
		this.userPauseTime = userPauseTime;
	}

	public void setBufferingPauses(String bufferingPauses) {
		this.bufferingPauses = bufferingPauses;
	}

	public void setBufferingPauseTime(String bufferingPauseTime) {
		this.bufferingPauseTime = bufferingPauseTime;
	}

	public void setStartLatency(String startLatency) {
		this.startLatency = startLatency;
	}

	/** The query string, "?contentId=…&…", of the fields that are set. */
	public String toUrl() {
		// The order of this array fixes the order of the parameters in the query.
		String[][] params = { { "contentId", contentId }, { "accountId", accountId },
				{ "profileId", profileId }, { "audioLang", audioLang }, { "appVersion", appVersion },
				{ "macAddr", macAddr }, { "resolution", resolution }, { "cdn", cdn },
				{ "session", session }, { "getUrlTime", String.valueOf(getUrlTime) },
				{ "totalTime", totalTime }, { "playTime", playTime }, { "userPauses", userPauses },
				{ "userPauseTime", userPauseTime }, { "bufferingPauses", bufferingPauses },
				{ "bufferingPauseTime", bufferingPauseTime }, { "startLatency", startLatency } };
		// The builder starts empty, so the first value that is set gets '?' and the rest get '&';
		// values are URL-encoded, so a '?' inside one cannot disturb that check.
		StringBuilder sb = new StringBuilder();
		for (String[] param : params) {
			// For example, contentId "a b" and session "s" with all else unset give
			// "?contentId=a+b&session=s&getUrlTime=0".
			HLHardwareInfoRequest.appendParam(sb, param[0], param[1]);
		}
		return sb.toString();
	}
}
