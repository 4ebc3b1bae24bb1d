package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF, given in the layout as android:src (a raw resource), between
 * setStart() and setStop(). A GIF the platform cannot decode leaves the view empty.
 */
public class TypegifView extends View {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private Movie mMovie;
	private long mStartTime;
	private boolean mRunning;

	public TypegifView(Context context) {
		super(context);
	}

	public TypegifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TypegifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int resId = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
		if (resId != 0) {
			InputStream is = context.getResources().openRawResource(resId);
			mMovie = Movie.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Starts the animation from its first frame.
	 */
	public void setStart() {
		mRunning = true;
		mStartTime = SystemClock.uptimeMillis();
		invalidate();
	}

	/**
	 * Freezes the animation on the frame shown.
	 */
	public void setStop() {
		mRunning = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null) {
			return;
		}
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		if (mRunning) {
			mMovie.setTime((int) ((SystemClock.uptimeMillis() - mStartTime) % duration));
		}
		float scale = Math.min((float) getWidth() / Math.max(1, mMovie.width()),
				(float) getHeight() / Math.max(1, mMovie.height()));
		canvas.save();
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (mRunning) {
			invalidate();
		}
	}
}
