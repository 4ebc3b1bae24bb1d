package com.selnozo.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the font bundled in the assets, the one MenuButton uses for its titles.
 */
public class SelnozoTextView extends TextView {
	private static final String FONT_PATH = "fonts/GothamRnd-Medium.otf";
	private static Typeface sTypeface;

	public SelnozoTextView(Context context) {
		super(context);
		applyFont(context);
	}

	public SelnozoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public SelnozoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}

	private void applyFont(Context context) {
		// Loaded once and shared by every instance.
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
		}
		setTypeface(sTypeface);
	}
}
