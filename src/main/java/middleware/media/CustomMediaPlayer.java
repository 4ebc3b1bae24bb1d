/*
 * Extends MediaPlayer with a download-info listener interface; the setter accepts a listener but
 * keeps no reference to it.
 */
package middleware.media;

import android.media.MediaPlayer;

public class CustomMediaPlayer extends MediaPlayer
{
    public static interface OnDownLoadInfoListener
    {
    	void OnDownLoadInfo(CustomMediaPlayer mp, int buffer_point, int speed);
    }

    public CustomMediaPlayer()
	{
    	super();
	}
    
    public void setOnDownLoadInfoListener(OnDownLoadInfoListener onDLInfoListener)
    { /* no-op */ }
}
