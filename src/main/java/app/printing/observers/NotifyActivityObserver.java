/*
 * Bridges a valueless LiveData event to the printing activity's static rating-finished callback,
 * passing the activity it was built with; the event carries no data, so the argument is ignored.
 */
package app.printing.observers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;

/**
 * Event observer to initiate activity callback
 */
public class NotifyActivityObserver implements Observer<Void>
{
    @NonNull
    public final IJPrintingActivity activity;

    public NotifyActivityObserver(@NonNull final IJPrintingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Void unused)
    {
        IJPrintingActivity.onRatingFinished(this.activity);
    }
}
