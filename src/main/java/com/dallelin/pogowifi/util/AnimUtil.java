/*
 * Provides a helper that spins a view forever around its centre and hands back the running
 * animation object.
 */
package com.dallelin.pogowifi.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimUtil {

    /**
     * Starts an endless rotation animation on the given view
     */
    public static RotateAnimation setRefresh(View imageView) {
        // Pivots at 0.5 relative to the view's own size put the rotation centre in the middle of
        // the view.
        RotateAnimation rotateAnimation =
                new RotateAnimation(0f, 359f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        // Each 0 to 359 degree turn takes 500 ms, and the linear interpolator keeps the speed
        // constant instead of easing.
        rotateAnimation.setDuration(500);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotateAnimation);
        return rotateAnimation;
    }

}
