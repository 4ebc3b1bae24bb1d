/*
 * Holds a description of the device and app, filled by one of two constructors or by setters, with
 * plain getters and setters over every field. The two constructors fill different fields, and any
 * field a constructor does not set stays null or 0. getAppVersion(Context) reads the installed
 * version separately and does not touch the stored appVersion.
 */
package middleware.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DeviceInfo 
{
	/**
	 * Private fields are reached only through accessors; the package-private fields below can also
	 * be read and written directly by other classes in middleware.media.
	 */
	private String drmType;
	private String deviceGroup;
	private String deviceVersion;
	
	String drm_id;
	String serial_num;
	String mac_addr;
	String os_version;
	String cpu_type;
	String model;
	private String appVersion;
	
	private String protocol;
	
	/**
	 * No constructor sets screen_size; only setScreen_size changes it.
	 */
	int screen_size;
	int screen_width;
	int screen_height;
	int pel_density;
	
	public DeviceInfo()
	{
		
	}
	
	/**
	 * Sets identity, protocol, group, DRM type and device version; cpu_type and the screen fields
	 * stay null or 0. The order here is model then macAddr, the reverse of the other constructor.
	 */
	public DeviceInfo(String deviceDRMId, String seiralNo, String model, String macAddr, String osVersion, 
			          String appVersion, String protocol, String deviceGroup, String drmType, String deviceVersion)
	{
		this.drm_id = deviceDRMId;
		this.serial_num = seiralNo;
		this.model = model;
		this.mac_addr = macAddr;
		this.os_version = osVersion;
		this.appVersion = appVersion;
		this.protocol = protocol;
		
		this.deviceGroup = deviceGroup;
		this.drmType = drmType;
		this.deviceVersion = deviceVersion;
	}
	
	/**
	 * Sets identity, CPU and screen fields; protocol, deviceGroup, drmType and deviceVersion stay
	 * null.
	 */
	public DeviceInfo(String drm_id, String serial_num, String mac_addr, String model,
			          String os_version, String cpu_type, int screen_width, int screen_height,
			          int pel_density, String app_version)
	{
		this.drm_id = drm_id;
		this.serial_num = serial_num;
		this.mac_addr = mac_addr;
		this.model = model;
		this.os_version = os_version;
		this.cpu_type = cpu_type;
		this.screen_width = screen_width;
		this.screen_height = screen_height;
		this.pel_density = pel_density;
		this.appVersion = app_version;
		
	}
	public int getScreen_width() 
	{
		return screen_width;
	}
	public void setScreen_width(int screen_width) 
	{
		this.screen_width = screen_width;
	}
	public int getScreen_height() 
	{
		return screen_height;
	}
	public void setScreen_height(int screen_height) 
	{
		this.screen_height = screen_height;
	}
	public String getDrm_id() 
	{
		return drm_id;
	}
	public void setDrm_id(String drm_id) 
	{
		this.drm_id = drm_id;
	}
	public String getSerial_num() 
	{
		return serial_num;
	}
	public void setSerial_num(String serial_num) 
	{
		this.serial_num = serial_num;
	}
	public String getMac_addr() 
	{
		return mac_addr;
	}
	public void setMac_addr(String mac_addr) 
	{
		this.mac_addr = mac_addr;
	}
	public String getOs_version() 
	{
		return os_version;
	}
	public void setOs_version(String os_version) 
	{
		this.os_version = os_version;
	}
	public String getCpu_type() 
	{
		return cpu_type;
	}
	public void setCpu_type(String cpu_type) 
	{
		this.cpu_type = cpu_type;
	}
	public String getModel() 
	{
		return model;
	}
	public void setModel(String model) 
	{
		this.model = model;
	}
	public int getScreen_size() 
	{
		return screen_size;
	}
	public void setScreen_size(int screen_size) 
	{
		this.screen_size = screen_size;
	}
	public int getPel_density() 
	{
		return pel_density;
	}
	public void setPel_density(int pel_density) 
	{
		this.pel_density = pel_density;
	}
	public String getProtocol() 
	{
		return protocol;
	}
	public void setProtocol(String protocol) 
	{
		this.protocol = protocol;
	}
	public String getDeviceGroup() 
	{
		return deviceGroup;
	}
	public void setDeviceGroup(String deviceGroup) 
	{
		this.deviceGroup = deviceGroup;
	}
	public String getDrmType() 
	{
		return drmType;
	}
	public void setDrmType(String drmType) 
	{
		this.drmType = drmType;
	}
	public String getDeviceVersion() 
	{
		return deviceVersion;
	}
	public void setDeviceVersion(String deviceVersion) 
	{
		this.deviceVersion = deviceVersion;
	}

	public String getAppVersion() 
	{
		return appVersion;
	}
	public void setAppVersion(String appVersion) 
	{
		this.appVersion = appVersion;
	}
	
	/**
	 * Looks up this app's own package with flags 0 and returns its versionName; if the package is
	 * not found, the trace is printed and null is returned.
	 */
	public String getAppVersion(Context context) 
	{
		String version = null;
		try 
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return version;
	}
	
	
}
