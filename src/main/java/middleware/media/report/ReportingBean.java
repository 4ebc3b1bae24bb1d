/*
 * Holds one set of session, device and playback values, every one of them a String, with a getter
 * and setter per field. A bean comes from the empty constructor plus setters, or from one of two
 * long positional constructors that fill different subsets. The 40-argument one skips contentId,
 * accountId, profileId and audioLang. The 36-argument one skips resourceId, serial, deviceGroup,
 * operator, deviceDRMId, drmType, extUserId and cdnDomain. Fields that no path assigns stay null,
 * and toString prints all 44 fields in one bracketed line.
 */
package middleware.media.report;

public class ReportingBean {

    /**
     * No field has an initializer, so each starts null; setters store whatever they are given,
     * null included, and nothing checks format or emptiness.
     */
    private String session;
    /**
     * contentId, accountId, profileId and audioLang are set only by the 36-argument constructor or
     * by their setters, which sit after toString at the end of the class.
     */
    private String contentId;
    private String accountId;
    private String profileId;
    private String audioLang;
    private String model;
    private String osVersion;
    private String appVersion;
    private String resolution;
    private String version;
    /**
     * From totalTime through segmentsSkipped the names describe times, counts and byte totals, yet
     * each is kept as text: no code here parses, sums or range-checks them, so units and number
     * format are whatever the caller supplies, and comparing two values means parsing them first.
     */
    private String totalTime;
    private String playTime;
    private String startLatency;
    private String userPauseTime;
    private String bufferingPauseTime;
    private String seekPauseTime;
    private String seekForward;
    private String seekBackward;
    private String userPauses;
    private String bufferingPauses;
    private String switchingManual;
    private String switchingAuto;
    private String switchingPauseTime;
    private String bitrate;
    private String bytesTotal;
    private String bytesPayload;
    private String bytesValid;
    private String bytesServer;
    private String bytesP2P;
    private String bytesDuplicated;
    private String bytesCache;
    private String segmentsSkipped;
    private String macAddr;
    private String brand;
    private String vendor;
    private String manufacturer;

    /**
     * These eight fields are set only by the 40-argument constructor or by their setters; a bean
     * from the 36-argument constructor leaves them null until a setter runs.
     */
    private String resourceId;
    private String serial;
    private String deviceGroup;
    private String operator;
    private String deviceDRMId;
    /**
     * The accessors for this field are getDRMType and setDRMType; since those names start with two
     * capitals, JavaBeans introspection reports the property as DRMType, not drmType, which
     * matters to any tool that maps beans by property name.
     */
    private String drmType;
    private String extUserId;
    private String cdnDomain;

	/**
	 * Getters return the stored reference as is, so an unset field comes back null rather than an
	 * empty string.
	 */
	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	
	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
	
	public String getDeviceGroup() {
		return deviceGroup;
	}

	public void setDeviceGroup(String deviceGroup) {
		this.deviceGroup = deviceGroup;
	}

	public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
    
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
    
    public String getDeviceDRMId() {
        return deviceDRMId;
    }

    public void setDeviceDRMId(String deviceDRMId) {
        this.deviceDRMId = deviceDRMId;
    }

    public String getDRMType() {
        return drmType;
    }

    /**
     * The parameter is spelled dRMType but is stored in drmType; the matching constructor argument
     * uses the same spelling.
     */
    public void setDRMType(String dRMType) {
        this.drmType = dRMType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public String getStartLatency() {
        return startLatency;
    }

    public void setStartLatency(String startLatency) {
        this.startLatency = startLatency;
    }

    public String getUserPauseTime() {
        return userPauseTime;
    }

    public void setUserPauseTime(String userPauseTime) {
        this.userPauseTime = userPauseTime;
    }

    public String getBufferingPauseTime() {
        return bufferingPauseTime;
    }

    public void setBufferingPauseTime(String bufferingPauseTime) {
        this.bufferingPauseTime = bufferingPauseTime;
    }

    public String getSeekPauseTime() {
        return seekPauseTime;
    }

    public void setSeekPauseTime(String seekPauseTime) {
        this.seekPauseTime = seekPauseTime;
    }

    public String getSeekForward() {
        return seekForward;
    }

    public void setSeekForward(String seekForward) {
        this.seekForward = seekForward;
    }

    public String getSeekBackward() {
        return seekBackward;
    }

    public void setSeekBackward(String seekBackward) {
        this.seekBackward = seekBackward;
    }

    public String getUserPauses() {
        return userPauses;
    }

    public void setUserPauses(String userPauses) {
        this.userPauses = userPauses;
    }

    public String getBufferingPauses() {
        return bufferingPauses;
    }

    public void setBufferingPauses(String bufferingPauses) {
        this.bufferingPauses = bufferingPauses;
    }
    
    public String getSwitchingAuto() {
        return switchingAuto;
    }

    public void setSwitchingAuto(String switchingAuto) {
        this.switchingAuto = switchingAuto;
    }

    public String getSwitchingManual() {
        return switchingManual;
    }

    public void setSwitchingManual(String switchingManual) {
        this.switchingManual = switchingManual;
    }

    public String getSwitchingPauseTime() {
        return switchingPauseTime;
    }

    public void setSwitchingPauseTime(String switchingPauseTime) {
        this.switchingPauseTime = switchingPauseTime;
    }
    
    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * bytesTotal and the byte fields after it are independent strings; nothing here keeps the
     * parts summing to bytesTotal or checks that one is not larger than another.
     */
    public String getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(String bytesTotal) {
        this.bytesTotal = bytesTotal;
    }

    public String getBytesPayload() {
        return bytesPayload;
    }

    public void setBytesPayload(String bytesPayload) {
        this.bytesPayload = bytesPayload;
    }

    public String getBytesValid() {
        return bytesValid;
    }

    public void setBytesValid(String bytesValid) {
        this.bytesValid = bytesValid;
    }
    
    public String getBytesServer() {
        return bytesServer;
    }

    public void setBytesServer(String bytesServer) {
        this.bytesServer = bytesServer;
    }

    public String getBytesP2P() {
        return bytesP2P;
    }

    public void setBytesP2P(String bytesP2P) {
        this.bytesP2P = bytesP2P;
    }

    public String getBytesDuplicated() {
        return bytesDuplicated;
    }

    public void setBytesDuplicated(String bytesDuplicated) {
        this.bytesDuplicated = bytesDuplicated;
    }

    public String getBytesCache() {
        return bytesCache;
    }

    public void setBytesCache(String bytesCache) {
        this.bytesCache = bytesCache;
    }

    public String getSegmentsSkipped() {
        return segmentsSkipped;
    }

    public void setSegmentsSkipped(String segmentsSkipped) {
        this.segmentsSkipped = segmentsSkipped;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
    
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
    
    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    
    public String getExtUserId() {
        return extUserId;
    }

    public void setExtUserId(String extUserId) {
        this.extUserId = extUserId;
    }
    
    public String getCdnDomain() {
        return cdnDomain;
    }

    public void setCdnDomain(String cdnDomain) {
        this.cdnDomain = cdnDomain;
    }
    
    /**
     * Leaves all 44 fields null; use it when values arrive one at a time and are filled in through
     * the setters.
     */
    public ReportingBean(){
    	
    }

	/**
	 * Takes 40 strings by position, in an order that differs from the field declarations:
	 * resourceId, serial and deviceGroup follow session; operator, deviceDRMId and dRMType come
	 * before version; and extUserId and cdnDomain come last. Because every parameter is a String,
	 * swapping two arguments still compiles and stores each value in the wrong field, so check
	 * call sites against this list when changing it.
	 */
	public ReportingBean(String session, String resourceId,
            String serial, String deviceGroup, String model, String osVersion, String appVersion, String resolution,
            String operator, String deviceDRMId, String dRMType, String version, 
            String totalTime, String playTime, String startLatency, String userPauseTime, String bufferingPauseTime, String seekPauseTime,
            String seekForward, String seekBackward, String userPauses, String bufferingPauses, String switchingManual, String switchingAuto, String switchingPauseTime,                             
            String bitrate, String bytesTotal, String bytesPayload, String bytesValid, String bytesServer, String bytesP2P,
            String bytesDuplicated, String bytesCache, String segmentsSkipped, String macAddr, String brand, String vendor,
            String manufacturer, String extUserId, String cdnDomain) {
        // For example, a call whose first two arguments are "s1" and "r7" sets session to s1 and
        // resourceId to r7; contentId, accountId, profileId and audioLang are never assigned here
        // and stay null.
        this.session = session;
        this.resourceId = resourceId;
        this.serial = serial;
        this.deviceGroup = deviceGroup;
		this.model = model;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.resolution = resolution;
        this.operator = operator;
        this.deviceDRMId = deviceDRMId;
        this.drmType = dRMType;
        this.version = version;
        this.totalTime = totalTime;
        this.playTime = playTime;
        this.startLatency = startLatency;
        this.userPauseTime = userPauseTime;
        this.bufferingPauseTime = bufferingPauseTime;
        this.seekPauseTime = seekPauseTime;
        this.seekForward = seekForward;
        this.seekBackward = seekBackward;
        this.userPauses = userPauses;
        this.bufferingPauses = bufferingPauses;
        this.switchingManual = switchingManual;
        this.switchingAuto = switchingAuto;
        this.switchingPauseTime = switchingPauseTime;
        this.bitrate = bitrate;
        this.bytesTotal = bytesTotal;
        this.bytesPayload = bytesPayload;
        this.bytesValid = bytesValid;
        this.bytesServer = bytesServer;
        this.bytesP2P = bytesP2P;
        this.bytesDuplicated = bytesDuplicated;
        this.bytesCache = bytesCache;
        this.segmentsSkipped = segmentsSkipped;
        this.macAddr = macAddr;
        this.brand = brand;
        this.vendor = vendor;
        this.manufacturer = manufacturer;
        this.extUserId = extUserId;
        this.cdnDomain = cdnDomain;
    }

    /**
     * Takes 36 strings in the same order as the first 36 field declarations, from session through
     * manufacturer, and never assigns the eight fields from resourceId through cdnDomain. Both
     * constructors take only Strings, so the argument count alone picks the overload. Both also
     * put session first but diverge at the second argument, so a call written in the other
     * overload's order puts, say, a resource id into contentId.
     */
    public ReportingBean(String session, String contentId, String accountId,
            String profileId, String audioLang, String model, String osVersion, String appVersion, String resolution,
            String version, String totalTime, String playTime, String startLatency, String userPauseTime,
            String bufferingPauseTime, String seekPauseTime, String seekForward, String seekBackward, String userPauses,
            String bufferingPauses, String switchingManual, String switchingAuto, String switchingPauseTime, String bitrate, String bytesTotal, String bytesPayload,
            String bytesValid, String bytesServer, String bytesP2P,
            String bytesDuplicated, String bytesCache, String segmentsSkipped,
            String macAddr, String brand, String vendor, String manufacturer) {
        // Invokes Object's no-argument constructor, which Java would call implicitly anyway;
        // removing it changes nothing.
        super();
        this.session = session;
        this.contentId = contentId;
        this.accountId = accountId;
        this.profileId = profileId;
        this.audioLang = audioLang;
        this.model = model;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.resolution = resolution;
        this.version = version;
        this.totalTime = totalTime;
        this.playTime = playTime;
        this.startLatency = startLatency;
        this.userPauseTime = userPauseTime;
        this.bufferingPauseTime = bufferingPauseTime;
        this.seekPauseTime = seekPauseTime;
        this.seekForward = seekForward;
        this.seekBackward = seekBackward;
        this.userPauses = userPauses;
        this.bufferingPauses = bufferingPauses;
        this.switchingManual = switchingManual;
        this.switchingAuto = switchingAuto;
        this.switchingPauseTime = switchingPauseTime;
        this.bitrate = bitrate;
        this.bytesTotal = bytesTotal;
        this.bytesPayload = bytesPayload;
        this.bytesValid = bytesValid;
        this.bytesServer = bytesServer;
        this.bytesP2P = bytesP2P;
        this.bytesDuplicated = bytesDuplicated;
        this.bytesCache = bytesCache;
        this.segmentsSkipped = segmentsSkipped;
        this.macAddr = macAddr;
        this.brand = brand;
        this.vendor = vendor;
        this.manufacturer = manufacturer;
    }
   
    /**
     * Lists all 44 fields, with nulls printed as the word null, in an order unlike either
     * constructor: session, resourceId, the four content and account fields, serial and
     * deviceGroup, then device, DRM, playback, byte and device-identity values, ending with
     * extUserId and cdnDomain.
     */
    @Override
    public String toString() {
        // Labels are not all field names: drmType prints as DRMType and cdnDomain as cdn.
        // bytesServer, bytesP2P and segmentsSkipped follow a comma with no space, so any code that
        // splits or parses this text must accept both separators.
        return "ReportingBean [session=" + session + ", resourceId="
				+ resourceId + ", contentId=" + contentId + ", accountId="
				+ accountId + ", profileId=" + profileId + ", audioLang="
				+ audioLang + ", serial=" + serial
				+ ", deviceGroup=" + deviceGroup +", model=" + model + ", osVersion=" + osVersion
				+ ", appVersion=" + appVersion + ", resolution=" + resolution
				+ ", operator=" + operator + ", deviceDRMId=" + deviceDRMId
				+ ", DRMType=" + drmType + ", version=" + version
				+ ", totalTime=" + totalTime + ", playTime=" + playTime
				+ ", startLatency=" + startLatency + ", userPauseTime="
				+ userPauseTime + ", bufferingPauseTime=" + bufferingPauseTime
				+ ", seekPauseTime=" + seekPauseTime + ", seekForward="
				+ seekForward + ", seekBackward=" + seekBackward
				+ ", userPauses=" + userPauses + ", bufferingPauses="
				+ bufferingPauses + ", switchingManual=" + switchingManual
				+ ", switchingAuto=" + switchingAuto
				+ ", switchingPauseTime=" + switchingPauseTime + ", bitrate="
				+ bitrate + ", bytesTotal=" + bytesTotal + ", bytesPayload="
				+ bytesPayload + ", bytesValid=" + bytesValid
				+ ",bytesServer=" + bytesServer + ",bytesP2P=" + bytesP2P
				+ ", bytesDuplicated=" + bytesDuplicated + ", bytesCache="
				+ bytesCache + ",segmentsSkipped=" + segmentsSkipped
				+ ", macAddr=" + macAddr + ", brand=" + brand + ", vendor="
				+ vendor + ", manufacturer=" + manufacturer + ", "
						+ "extUserId="+ extUserId + ", cdn=" + cdnDomain+"]";
    }
    
	/**
	 * Accessors for the four fields that only the 36-argument constructor fills; on a bean made by
	 * the 40-argument or empty constructor, these setters are the only way to give those fields
	 * values.
	 */
	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getProfileId() {
		return profileId;
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getAudioLang() {
		return audioLang;
	}

	/**
	 * Setting a field again replaces the earlier value outright, including one a constructor
	 * assigned; nothing records that it changed.
	 */
	public void setAudioLang(String audioLang) {
		this.audioLang = audioLang;
	}
}
