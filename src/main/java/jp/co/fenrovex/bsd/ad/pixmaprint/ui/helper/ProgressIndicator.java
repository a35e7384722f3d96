/*
 * Shows progress as five dots inflated from a layout: dots before the current step are filled, the
 * current one animates, later ones are unfilled, and a done view appears at completion.
 * setProgress maps progress against max to a step index. It restyles the dots only when that step
 * differs from lastStep. animation keeps the current dot's AnimationDrawable so it can be stopped
 * on completion or when the indicator is hidden.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.helper;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.print.mobile.client.core.main.R;
import app.print.image.AnimationStarter;

public class ProgressIndicator extends LinearLayout
{
    /**
     * Progress value treated as complete; the five dots split it into equal bands.
     */
    public int max = 10000;
    public int lastStep = -1; // Last step shown (-1 => none yet)
    public AnimationDrawable animation;
    public ImageView[] indicators;
    public View doneView;

    public int currentPercentage = 0;

    public int getCurrentPercentage() {
        return currentPercentage;
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.progress_indicator, this);
        indicators = new ImageView[5];
        indicators[0] = findViewById(R.id.indicator0);
        indicators[1] = findViewById(R.id.indicator1);
        indicators[2] = findViewById(R.id.indicator2);
        indicators[3] = findViewById(R.id.indicator3);
        indicators[4] = findViewById(R.id.indicator4);
        doneView = findViewById(R.id.indicator_done);
    }

    public void setMax(int max) {

        this.max = max;
    }

    public void setProgress(int progress) {
        boolean progressChanged;

        // Points for animations (dots)
        int modStep = -1;
        int step = -1;

        // Zero or negative progress shows the first dot animating, none filled.
        if (progress <= 0)
        {
            // Not started
            modStep = 0;
            step = 0;
            this.currentPercentage = 0;
        }
        else if (max <= progress)
        {
            // Finished: index equal to number of indicators
            modStep = indicators.length;
            step = indicators.length;
            this.currentPercentage = max;
        }
        else
        {
            // Progress is shifted down by one so that exact band boundaries stay in the lower
            // step. With max 10000 the band is 2000: progress 2000 gives (1999)/2000 = 0, and 2001
            // gives step 1.
            int itemSize = max / indicators.length;
            step = (progress - 1) / itemSize;
            modStep = step;
            this.currentPercentage = progress;
        }

        // Repeated calls within the same band do nothing, so the running animation is not
        // restarted.
        progressChanged = step != lastStep;
        if (progressChanged)
        {
            // Set progress
            if (modStep >= 0 && indicators.length >= modStep)
            {
                // First 1 ~ step -> Full
                for (int i = 0; i<modStep; i++)
                    indicators[i].setBackgroundResource(R.drawable.progress_dot_filled);
                // Last step (modStep == indicators.length) -> no animation, no blank
                if (modStep != indicators.length)
                {
                    // Current step -> Animation
                    indicators[modStep].setBackgroundResource(R.drawable.progress_dot_current);
                    // The background set from progress_dot_current is cast to AnimationDrawable
                    // and kept so it can be stopped later.
                    animation = (AnimationDrawable)indicators[modStep].getBackground();
                    // Starting is handed to AnimationStarter, posted to the dot's message queue
                    // rather than run inline.
                    indicators[modStep].post(new AnimationStarter(this));
                    // Remaining (step + 1 ~ end) -> Blank
                    for (int i = modStep + 1; i<indicators.length; i++)
                        indicators[i].setBackgroundResource(R.drawable.progress_dot_unfilled);

                }
                else
                {
                    if (animation != null && animation.isRunning())
                        animation.stop();
                    // At completion every dot is filled, the animation is halted and the done view
                    // is shown.
                    doneView.setVisibility(View.VISIBLE);
                }
            }
            lastStep = step;
        }
    }

    /**
     * Hiding uses INVISIBLE, so the indicator keeps its layout space, and stops any running dot
     * animation.
     */
    public void setVisibility(boolean isVisible)
    {
        if (isVisible)
            setVisibility(View.VISIBLE);
        else
        {
            setVisibility(View.INVISIBLE);
            if (animation != null && animation.isRunning())
                animation.stop();

        }
    }

}
