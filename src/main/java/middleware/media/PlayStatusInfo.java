package middleware.media;

public class PlayStatusInfo {
	// 总流量
	long  bytesTotal;	
	// 有效视频流流量
	long  bytesPayload;
	// AES解密后流量
	long  bytesValid;	
	// 跳片
	long  segmentsSkipped;		
	// 当前码率
	int cur_bitrate;
	// CDN ip地址
	String cdnDomain;
	
	/**
	 * @return the bytesTotal
	 */
	public long getBytesTotal() {
		return bytesTotal;
	}
	/**
	 * @param bytesTotal the bytesTotal to set
	 */
	public void setBytesTotal(long bytesTotal) {
		this.bytesTotal = bytesTotal;
	}
	/**
	 * @return the bytesPayload
	 */
	public long getBytesPayload() {
		return bytesPayload;
	}
	/**
	 * @param bytesPayload the bytesPayload to set
	 */
	public void setBytesPayload(long bytesPayload) {
		this.bytesPayload = bytesPayload;
	}
	/**
	 * @return the bytesValid
	 */
	public long getBytesValid() {
		return bytesValid;
	}
	/**
	 * @param bytesValid the bytesValid to set
	 */
	public void setBytesValid(long bytesValid) {
		this.bytesValid = bytesValid;
	}
	/**
	 * @return the segmentsSkipped
	 */
	public long getSegmentsSkipped() {
		return segmentsSkipped;
	}
	/**
	 * @param segmentsSkipped the segmentsSkipped to set
	 */
	public void setSegmentsSkipped(long segmentsSkipped) {
		this.segmentsSkipped = segmentsSkipped;
	}
	/**
	 * @return the cur_bitrate
	 */
	public int getCur_bitrate() {
		return cur_bitrate;
	}
	/**
	 * @param cur_bitrate the cur_bitrate to set
	 */
	public void setCur_bitrate(int cur_bitrate) {
		this.cur_bitrate = cur_bitrate;
	}
	/**
	 * @return the cdnDomain
	 */
	public String getCdnDomain() {
		return cdnDomain;
	}
	/**
	 * @param cdnDomain the cdnDomain to set
	 */
	public void setCdnDomain(String cdnDomain) {
		this.cdnDomain = cdnDomain;
	}
	
}
