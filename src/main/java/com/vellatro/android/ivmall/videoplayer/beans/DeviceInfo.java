/*
 * Holds ten device description strings that are fixed at construction, since there are only
 * getters; toString prints every field as name=value pairs inside brackets.
 */
package com.vellatro.android.ivmall.videoplayer.beans;

public class DeviceInfo {

	/**
	 * No setters exist, so these fields keep the constructor's values for the object's lifetime.
	 */
	private String deviceDRMId;
	private String seiralNo;
	private String model;
	private String macAddr;
	private String osVersion;
	private String appVersion;
	private String protocol;
	private String deviceGroup;
	private String drmType;
	private String deviceVersion;
	
	public String getDeviceDRMId() {
		return deviceDRMId;
	}
	public String getSeiralNo() {
		return seiralNo;
	}
	public String getModel() {
		return model;
	}
	public String getMacAddr() {
		return macAddr;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getProtocol() {
		return protocol;
	}
	
	public String getDeviceGroup() {
		return deviceGroup;
	}
	public String getDrmType() {
		return drmType;
	}
	public String getDeviceVersion() {
		return deviceVersion;
	}
	

	/**
	 * All ten parameters are Strings taken by position, so swapping two arguments still compiles
	 * and stores values in the wrong fields; nulls are stored as given.
	 */
	public DeviceInfo(String deviceDRMId, String seiralNo, String model,
			String macAddr, String osVersion, String appVersion,
			String protocol, String deviceGroup, String drmType,
			String deviceVersion) {
		this.deviceDRMId = deviceDRMId;
		this.seiralNo = seiralNo;
		this.model = model;
		this.macAddr = macAddr;
		this.osVersion = osVersion;
		this.appVersion = appVersion;
		this.protocol = protocol;
		this.deviceGroup = deviceGroup;
		this.drmType = drmType;
		this.deviceVersion = deviceVersion;
	}

	@Override
	public String toString() {
		// String concatenation prints a null field as the text null rather than failing.
		return "DeviceInfo [deviceDRMId=" + deviceDRMId + ", seiralNo="
				+ seiralNo + ", model=" + model + ", macAddr=" + macAddr
				+ ", osVersion=" + osVersion + ", appVersion=" + appVersion
				+ ", protocol=" + protocol + ", deviceGroup=" + deviceGroup
				+ ", drmType=" + drmType + ", deviceVersion=" + deviceVersion
				+ "]";
	}
	
	
}
