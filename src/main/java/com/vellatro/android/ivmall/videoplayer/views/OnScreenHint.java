/*
 * Builds a white-on-dark TextView and adds it to the window manager, centered, on show; cancel
 * removes it. mShowing makes a second show do nothing rather than add the same view again. A
 * cancel without a show also does nothing. Instances come from makeText with a string resource.
 */
package com.vellatro.android.ivmall.videoplayer.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A message in the middle of the screen, like a toast, that stays until it is cancelled.
 */
public class OnScreenHint {

	private WindowManager mWindowManager;
	private TextView mView;
	private boolean mShowing;

	private OnScreenHint(Context context, CharSequence text) {
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mView = new TextView(context);
		mView.setText(text);
		mView.setTextColor(Color.WHITE);
		// The high byte 0xAA is the alpha, 170 of 255, so the screen shows faintly through.
		mView.setBackgroundColor(0xAA000000);
		// Padding is in pixels, so it looks smaller on denser screens.
		mView.setPadding(24, 16, 24, 16);
	}

	public static OnScreenHint makeText(Context context, int resId) {
		return new OnScreenHint(context, context.getText(resId));
	}

	public void show() {
		if (mShowing)
			return;
		// Not focusable and not touchable, so keys and touches go to the screen beneath while the
		// hint shows.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.CENTER;
		mWindowManager.addView(mView, params);
		// Set only after addView returns, so a failed add leaves the hint marked as not showing.
		mShowing = true;
	}

	public void cancel() {
		if (mShowing) {
			mWindowManager.removeView(mView);
			mShowing = false;
		}
	}
}
