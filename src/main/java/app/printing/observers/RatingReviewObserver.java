/*
 * On a review event, sets RatingEvaluate = 1 in the activity's settings store and calls
 * initStorage. It then asks the activity to launch a VIEW intent for a market details URI, with a
 * visible, enabled item flag, under the LaunchReview tag. If no activity can handle the intent,
 * the exception is caught and the activity's review-launch-failed callback runs instead.
 */
package app.printing.observers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.print.image.ItemFlags;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;

/**
 * Event observer to invoke rating review
 */
public class RatingReviewObserver implements Observer<Void>
{
    @NonNull
    public final IJPrintingActivity activity;

    public RatingReviewObserver(@NonNull final IJPrintingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Void unused)
    {
        try
        {
            // The flag is stored before the launch, so it stays set even when the launch fails.
            this.activity.settingsStore.putInt("RatingEvaluate", 1);
            this.activity.settingsStore.initStorage();

            // Open Google Play
            Uri marketInfoUrl = Uri.parse("market://details?id=com.example.photoprint");
            Intent intent = new Intent("android.intent.action.VIEW", marketInfoUrl);

            ItemFlags itemFlag = new ItemFlags();
            itemFlag.visible = true;
            itemFlag.enabled = true;
            this.activity.launchIntentWithOptions(intent, itemFlag, "LaunchReview");

        }
        catch (ActivityNotFoundException e)
        {
            IJPrintingActivity.onReviewLaunchFailed(this.activity);
        }
    }
};
