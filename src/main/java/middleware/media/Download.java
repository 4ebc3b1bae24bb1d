/*
 * Static bridge to the native download library, which is loaded when the class is first used.
 * DL_Start derives a per-source cache directory from the URL, hands it to the native side, then
 * starts the download. DL_Callback passes events to the one registered listener, and drops them
 * when none is set.
 */
package middleware.media;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Download
{
	/**
	 * A single listener shared across the process; each DL_setCallbackListener call replaces the
	 * previous one.
	 */
	private static DL_CallbackListener dCallbackListener = null;
	
	static
	{
		System.loadLibrary("download");
	}

    private static native int _DL_Init();

	private static native int _DL_DeInit();

	private static native int _DL_SetCachePath(String ps);

	private static native int _DL_Start(String url);
		
	private static native int _DL_Stop();
	
	private static native int _DL_Pause();
	
	private static native int _DL_Resume();

	private static native int _DL_IsDownloadComplete(String url);
	
	public interface DL_CallbackListener 
	{
		void callback(int arg0, int arg1, int arg2);
	}

	public static void DL_setCallbackListener(DL_CallbackListener dlnaCallbackListener) 
	{
		dCallbackListener = dlnaCallbackListener;
	}

	public static void DL_Callback(int stateType, int values, int arg2) 
	{
		if (dCallbackListener != null) 
		{
			dCallbackListener.callback(stateType, values, arg2);
		}
	}
	
	public static int DL_Init()
	{
		return _DL_Init();
	}
	
	public static int DL_DeInit()
	{
		return _DL_DeInit();
	}
	
	public static void DL_Start(String url)
	{
		String path = DL_GetVideoPath(url);
		// The cache path is set before the start, so the native side has it when the download
		// begins.
		_DL_SetCachePath(path);
		_DL_Start(url);
	}
	
	public static String DL_GetVideoPath(String url)
	{
        // the source id is the path segment following "encodeFile"
        String _urlParser = url.split("encodeFile")[1].split("/")[1];
        Log.i("devuser", "++++++++++++++devuser,parser sourceid=" + _urlParser);
        
        Log.i("devuser", "+++++++++++++devuser,sdcard path=" + getSDPath());
        
		String path = getSDPath() + "/vendorapp/"+_urlParser;

		File file = new File(path);
		if (!file.exists()) 
		{
			try 
			{
				file.mkdirs();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return path;
	}
	
	private static String getSDPath() 
	{
		
		File sdDir = null;
		 boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		 if(sdCardExist) 
		 {                              
			    sdDir = Environment.getExternalStorageDirectory();//open SDcard
			  }   
			 if (sdDir == null)
			 {
				 // not mounted: keep the usual location so the returned path stays well formed
				 sdDir = Environment.getExternalStorageDirectory();
			 }
			 return sdDir.toString(); 
	}
	
	public static int DL_Stop()
	{
		return _DL_Stop();
	}
	
	public static int DL_Pause()
	{
		return _DL_Pause();
	}
	
	public static int DL_Resume()
	{
		return _DL_Resume();
	}
	
	public static int DL_Check(String url)
	{
		return _DL_IsDownloadComplete(url);
	}
	
	
}
