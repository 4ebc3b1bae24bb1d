/*
 * Given a resource id, takes that resource's entry name, appends "_tab_1" and returns the id of
 * the matching resource of the same type and package. For example "logo" becomes "logo_tab_1".
 * getIdentifier returns 0 when no such resource exists.
 */
package com.selnozo.nickelodeon.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selnozo.nickelodeon.MNJApplication;

public class ResourceConverter
{
	public static int convertResource11(int resid) 
	{
		Resources res = MNJApplication.getContext().getResources();
		String resID = res.getResourceEntryName(resid);
		String pkgName = res.getResourcePackageName(resid);
		String resType = res.getResourceTypeName(resid);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)MNJApplication.getContext().getSystemService(Context.WINDOW_SERVICE);  
		wm.getDefaultDisplay().getMetrics(dm);   
		resID=resID+"_tab_1";  
		int resIDInt = res.getIdentifier(resID, resType, pkgName);
		return resIDInt;
	}

}
