/*
 * A TextView that always reports itself focused, so a marquee set in its layout keeps scrolling
 * while another view holds the focus.
 */
package com.vellatro.android.ivmall.videoplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line title whose marquee keeps running without focus.
 */
public class AlwaysScrollTextView extends TextView {

	public AlwaysScrollTextView(Context context) {
		super(context);
	}

	public AlwaysScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// TextView runs its marquee only while it counts as focused or selected; always answering
		// true keeps it running.
		return true;
	}
}
