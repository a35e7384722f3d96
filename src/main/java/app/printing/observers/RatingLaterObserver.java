/*
 * On a rating-later event, writes RatingLater = 1 to the activity's settings store and calls
 * initStorage on it. Only after that does it notify the activity through its static onRatingLater
 * callback.
 */
package app.printing.observers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;

/**
 * Event observer to invoke rating later
 */
public class RatingLaterObserver implements Observer<Void>
{
    @NonNull
    public final IJPrintingActivity activity;

    public RatingLaterObserver(@NonNull final IJPrintingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Void unused)
    {
        this.activity.settingsStore.putInt("RatingLater", 1);
        this.activity.settingsStore.initStorage();

        IJPrintingActivity.onRatingLater(this.activity);
    }
};
