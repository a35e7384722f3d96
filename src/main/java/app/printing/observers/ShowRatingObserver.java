/*
 * On a show-rating event, writes ShowRating = 1 to the activity's settings store and calls
 * initStorage. It then creates a rating dialog fragment and shows it through the activity's
 * support fragment manager under the fragment_rating_dialog tag.
 */
package app.printing.observers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating.RatingDialogFragment;

/**
 * Event observer to show rating dialog
 */
public class ShowRatingObserver implements Observer<Void>
{
    @NonNull
    public final IJPrintingActivity activity;

    public ShowRatingObserver(@NonNull final IJPrintingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Void unused)
    {
        this.activity.settingsStore.putInt("ShowRating", 1);
        this.activity.settingsStore.initStorage();

        FragmentManager fm = this.activity.getSupportFragmentManager();
        DialogFragment ratingDialog = new RatingDialogFragment();
        // A fresh fragment is made per event, so two events show two dialogs under the same tag.
        ratingDialog.show(fm, "fragment_rating_dialog");
    }
};
