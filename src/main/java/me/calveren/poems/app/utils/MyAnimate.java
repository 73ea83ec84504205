/*
 * Plays a short scale pop on a view by starting one ScaleAnimation on it.
 */
package me.calveren.poems.app.utils;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * The like button's pop.
 */
public class MyAnimate {

    /**
     * Swells the icon to 1.4 times its size around its centre and back, in 300 ms.
     */
    public static void playLikeAnimation(ImageView view) {
        ScaleAnimation pop = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // 150 ms out plus one reversed repeat of 150 ms back leaves the icon at normal size;
        // without REVERSE the repeat would jump back to 1 and grow again.
        pop.setDuration(150);
        pop.setRepeatCount(1);
        pop.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pop);
    }
}
