/*
 * Keeps one process-wide set of network details as strings: the CDN domain and lockdown value, the
 * client IP, city, ISP, file type and proxy flag. Callers reach it through getInstance. It is
 * filled in one call from a login or auto-registration response, or field by field through the
 * setters.
 */
package com.selnozo.nickelodeon.model;

import entity.AutoRegResponse;
import entity.LoginResponse;

public class CDNModel {
    static CDNModel mInstance;

    /**
     * The first call creates the instance lazily. Every later call returns that same object, so
     * all callers share its fields.
     */
    public static CDNModel getInstance() {
        if (mInstance == null) {
            mInstance = new CDNModel();
        }
        return mInstance;
    }

    private CDNModel() {

    }

    // cdn list
    String mCDNDomain;
    String mCDNLockDown;

    String mIp;
    String mCity;
    String mISP;
    String mFileType;

    String mProxyEnable;

    public String getCDNDomain() {
        return mCDNDomain;
    }

    public void setCDNDomain(String cDNDomain) {
        mCDNDomain = cDNDomain;
    }

    public String getCDNLockDown() {
        return mCDNLockDown;
    }

    public void setCDNLockDown(String cDNLockDown) {
        mCDNLockDown = cDNLockDown;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getISP() {
        return mISP;
    }

    public void setISP(String iSP) {
        mISP = iSP;
    }

    public String getFileType() {
        return mFileType;
    }

    public void setFileType(String fileType) {
        mFileType = fileType;
    }

    public String getProxyEnable() {
        return mProxyEnable;
    }

    public void setProxyEnable(String mProxyEnable) {
        this.mProxyEnable = mProxyEnable;
    }

    /**
     * Overwrites all seven fields with whatever the response getters return, so a missing value
     * replaces the one stored earlier.
     */
    public void initWithLoginResponse(LoginResponse resp) {
        mCDNDomain = resp.getCDNDomain();
        mCDNLockDown = resp.getCDNLockdown();
        mIp = resp.getIP();
        mCity = resp.getCity();
        mISP = resp.getISP();
        mFileType = resp.getFileType();
        mProxyEnable = resp.getProxyEnable();
    }

    /**
     * Uses the same field mapping as initWithLoginResponse. If a field is added, both methods need
     * it.
     */
    public void initWithAutoRegResponse(AutoRegResponse resp) {
        mCDNDomain = resp.getCDNDomain();
        mCDNLockDown = resp.getCDNLockdown();
        mIp = resp.getIP();
        mCity = resp.getCity();
        mISP = resp.getISP();
        mFileType = resp.getFileType();
        mProxyEnable = resp.getProxyEnable();
    }

}
