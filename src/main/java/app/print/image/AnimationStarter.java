/*
 * Starts the frame animation held by a ProgressIndicator when run. Because it is a Runnable, the
 * start can be posted to a handler or a view instead of being called directly.
 */
package app.print.image;

import android.graphics.drawable.AnimationDrawable;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper.ProgressIndicator;

/**
 * Animation starter runnable.
 */
public class AnimationStarter implements Runnable {

    public final ProgressIndicator indicator;

    /**
     * Initialize this animation runer.
     *
     * @param indicator {@link ProgressIndicator}
     */
    public AnimationStarter(ProgressIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        AnimationDrawable animationDrawable = indicator.animation;
        // The indicator may not have an animation yet. In that case running does nothing.
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }
}
