/*
 * Factory for two 300 ms entry animations; each call returns a new AnimationSet, so callers can
 * use them independently.
 */
package com.share.mvpsdk.utils;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class MyLayoutAnimationHelper {

    private static final long DURATION = 300;

    /**
     * 从中心放大出现
     */
    public static Animation getAnimationSetScaleBig() {
        AnimationSet set = new AnimationSet(true);
        // Pivots of 0.5 relative to the view scale it from its center, from size 0 to full size on
        // both axes.
        set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(DURATION);
        return set;
    }

    /**
     * 从右侧滑入
     */
    public static Animation getAnimationSetFromRight() {
        AnimationSet set = new AnimationSet(true);
        // X moves from one own width to the right back to 0, while Y stays at 0.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
        set.setDuration(DURATION);
        return set;
    }
}
