/*
 * Plain holder pairing a bandwidth with a quality level and, through the three-argument
 * constructor or the setter, a URL. The fields are package-visible, so code in the same package
 * can bypass the setters.
 */
package middleware.media;

/**
* 该类是添加自适应码率的自定义列表的 entity 类
*/
public class VideoQuality {
	int bandwidth;
	int video_quality;
	/**
	 * Stays null after the no-argument or two-argument constructor.
	 */
	String video_url;
	
	public VideoQuality(){
		
	}
	
	public int getBandwidth() {
		return bandwidth;
	}
	public void setBandwidth(int bandwidth) {
		this.bandwidth = bandwidth;
	}
	public int getVideoQuality() {
		return video_quality;
	}
	public void setVideoQuality(int video_quality) {
		this.video_quality = video_quality;
	}
	public String getVideoURL() {
		return video_url;
	}

	public void setVideoURL(String video_url) {
		this.video_url = video_url;
	}
	
	public VideoQuality(int bandwidth, int opq) {
		super();
		this.bandwidth = bandwidth;
		this.video_quality = opq;
	}
	public VideoQuality(int bandwidth, int opq, String url) {
		super();
		this.bandwidth = bandwidth;
		this.video_quality = opq;
		this.video_url = url;
	}

}
