/*
 * Custom menu button built as a RelativeLayout with an icon on the left and a text label to its
 * right, both created from the MenuButton styleable attributes when the view is inflated with
 * attributes. Clicks are routed through an internal listener: a caller's listener, stored by the
 * overridden setOnClickListener, runs first, then the application's sound player plays a click.
 * The label's left margin depends on the screen size class and the smallest screen width in
 * pixels. setIcon and setButtonTitle rely on child views that only the attribute-taking
 * constructors create.
 */
package com.selnozo.nickelodeon.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnozo.nickelodeon.MNJApplication;
import com.selnozo.nickelodeon.R;

import utils.DebugLog;

public class MenuButton extends RelativeLayout {
    /**
     * Caller's handler; the listener registered in setListener forwards clicks to it.
     */
    private View.OnClickListener mCustomClickListener;
    private ImageView mIcon;
    private TextView mText;
    private Float mTextSize;

    public MenuButton(Context context) {
        super(context);
        setListener();
    }

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListener();
        setButton(context, attrs);

    }

    public MenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setListener();
        setButton(context, attrs);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Only stores the listener, so the internal one stays installed and the click sound is
        // kept.
        mCustomClickListener = l;
    }

    private void setListener() {
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomClickListener != null) {
                    mCustomClickListener.onClick(v);
                }
                // Plays after the caller's handler, and also when no handler was set.
                MNJApplication.getSoundPlayer().playClick();
            }
        };
        // super is required because this class's override only stores the listener and would not
        // register it.
        super.setOnClickListener(listener);
    }

    private void setButton(Context context, AttributeSet attrs) {
        setBackgroundDrawable(getResources().getDrawable(
                R.drawable.menu_button_tab_1));

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.MenuButton);

        // The null checks stop the children from being added twice if setButton runs again.
        if (null == mIcon) {
            mIcon = new ImageView(context);
            mIcon.setId(R.id.imageView1);
            // Index 0 of the MenuButton styleable supplies the icon; a missing attribute yields
            // null and an empty image.
            Drawable buttonIcon = typedArray.getDrawable(0);
            // Width 60 is in raw pixels, not dp.
            LayoutParams layoutParams = new LayoutParams(60,LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            setIcon(buttonIcon);
            addView(mIcon , layoutParams);
            mIcon.setFocusable(false);
        }
        if (null == mText) {
            mText = new TextView(context);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/GothamRnd-Medium.otf");
            mText.setTypeface(tf);
            mText.setTextColor(getResources().getColor(android.R.color.white));
            String buttonTitle = typedArray.getString(1);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            Configuration conf= MNJApplication.getContext().getResources().getConfiguration();
            int dpmargin=15;

            // Anything larger than a normal-sized screen
            int screenSize=conf.screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK;
            boolean isLargeScreen=(screenSize!=Configuration.SCREENLAYOUT_SIZE_SMALL&&screenSize!=Configuration.SCREENLAYOUT_SIZE_NORMAL);
           int smallestDp=conf.smallestScreenWidthDp;
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) MNJApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            float densityDpi = dm.densityDpi;
            if(isLargeScreen)
            {
                // Converts the smallest width from dp to pixels, e.g. 600dp at 320dpi gives
                // 1200px, which reaches 800, so the margin is 20.
                if(smallestDp*densityDpi/160>=800)
                    dpmargin=20;
                else
                    dpmargin=15;
            }
            else
            {

                // Both thresholds give 16, so small or normal screens of at least 540px get 16,
                // e.g. 360dp at 240dpi is exactly 540.
                if((smallestDp*densityDpi/160)>=720){
                    dpmargin=16;
                }
                else if ((smallestDp*densityDpi/160)>=540){
                    dpmargin=16;
                }
                else {
                    dpmargin=15;
                }
            }

            float testsp= getResources().getDimension(R.dimen.MenuButton_TextSize);
            // The cast drops the fraction of the pixel size, e.g. 31.5 becomes 31.0.
            float width_1 =(int)(testsp);
            DebugLog.e("testsp", String.valueOf(width_1));

            // setTextSize takes sp, so pixels are divided by density; with a font scale of 1, 48px
            // at density 2 gives 24.
            mText.setTextSize(width_1/getResources().getDisplayMetrics().density);

            // The margin value is applied as pixels.
            layoutParams.leftMargin=dpmargin;
            // Anchors the label to the icon through the id given to the icon above.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, mIcon.getId());
            setButtonTitle(buttonTitle);
            addView(mText, layoutParams);
            mText.setFocusable(false);
        }

        // Recycled only after both children have read their attributes.
        typedArray.recycle();
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setButtonTitle(String title) {
        mText.setText(title);
    }
}
