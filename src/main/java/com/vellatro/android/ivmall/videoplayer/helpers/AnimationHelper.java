/*
 * Creates nine view animations once, in the constructor, and hands them out through getters. Six
 * translations slide a view in or out at the top, bottom or right edge, and two fade it in or out,
 * all over 500 ms. The ninth spins a view endlessly about its center at one turn per second. Each
 * getter returns the same instance on every call, so a listener or setting a caller changes on one
 * carries over to every later user.
 */
package com.vellatro.android.ivmall.videoplayer.helpers;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationHelper {


    private AlphaAnimation mAlphaInAnimation;
    private AlphaAnimation mAlphaOutAnimation;
    private RotateAnimation mRotateAnimation;
    private TranslateAnimation mSlideInTopAnimation;
    private TranslateAnimation mSlideOutTopAnimation;
    private TranslateAnimation mSlideInBottomAnimation;
    private TranslateAnimation mSlideOutBottomAnimation;
    private TranslateAnimation mSlideInRightAnimation;

    private TranslateAnimation mSlideOutRightAnimation;

    /**
     * Building everything here means no getter ever returns null.
     */
    public AnimationHelper(){
        initAnimation();
    }
    
    

    // init animation before use it
    private void initAnimation() {

        // Arguments are fromX, toX, fromY, toY, each a fraction of the view's own size: Y goes
        // from -1.0 to 0, so a 120 px tall view starts 120 px above its place and ends on it.
        mSlideInTopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mSlideInTopAnimation.setDuration(500);

        mSlideOutTopAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        mSlideOutTopAnimation.setDuration(500);

        mSlideInBottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mSlideInBottomAnimation.setDuration(500);

        // Reverse of the bottom slide-in: Y goes from 0 to 1.0, ending one full view height below
        // the start.
        mSlideOutBottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mSlideOutBottomAnimation.setDuration(500);

        // Only X moves here, from one view width to the right back to 0.
        mSlideInRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mSlideInRightAnimation.setDuration(500);

        mSlideOutRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f);
        mSlideOutRightAnimation.setDuration(500);

        mAlphaOutAnimation = new AlphaAnimation(1.0f, 0.0f);

        mAlphaInAnimation = new AlphaAnimation(0.0f, 1.0f);

        mAlphaOutAnimation.setDuration(500);
        mAlphaInAnimation.setDuration(500);

        LinearInterpolator lin = new LinearInterpolator();

        // Pivots at 0.5 of the view's own width and height, which is its center.
        mRotateAnimation = new RotateAnimation(0.0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        // The INFINITE repeat means this never ends on its own; it runs until the caller cancels
        // or clears it.
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        // Linear timing keeps the speed constant, so there is no slow-down at each wrap from 360
        // back to 0.
        mRotateAnimation.setInterpolator(lin);
    }

    public TranslateAnimation getSlideInTopAnimation() {
        return mSlideInTopAnimation;
    }

    public TranslateAnimation getSlideOutTopAnimation() {
        return mSlideOutTopAnimation;
    }

    public TranslateAnimation getSlideInBottomAnimation() {
        return mSlideInBottomAnimation;
    }

    public TranslateAnimation getSlideOutBottomAnimation() {
        return mSlideOutBottomAnimation;
    }

    public TranslateAnimation getSlideInRightAnimation() {
        return mSlideInRightAnimation;
    }

    public TranslateAnimation getSlideOutRightAnimation() {
        return mSlideOutRightAnimation;
    }

    public AlphaAnimation getAlphaInAnimation() {
        return mAlphaInAnimation;
    }

    public AlphaAnimation getAlphaOutAnimation() {
        return mAlphaOutAnimation;
    }

    public RotateAnimation getRotateAnimation() {
        return mRotateAnimation;
    }
}
