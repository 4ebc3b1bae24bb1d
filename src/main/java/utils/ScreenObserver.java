/*
 * Wraps one BroadcastReceiver for the system's screen-on and screen-off broadcasts and passes each
 * one to the current listener. mListener also marks whether the receiver is registered, so
 * requestScreenStateUpdate must come before stopScreenStateUpdate.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener each time the screen goes on or off, from requestScreenStateUpdate until
 * stopScreenStateUpdate.
 */
public class ScreenObserver {

	private Context mContext;
	private ScreenStateListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores any broadcast that is still delivered after the listener has been cleared.
			if (mListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenOff();
			}
		}
	};

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();
	}

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		// Unregisters only while a listener is set. Android throws IllegalArgumentException when a
		// receiver that is not registered is unregistered.
		if (mListener != null) {
			mListener = null;
			mContext.unregisterReceiver(mReceiver);
		}
	}
}
