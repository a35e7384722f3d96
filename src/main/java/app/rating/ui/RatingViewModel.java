/*
 * Holds three valueless MutableLiveData event channels for the rating flow: show rating, rate
 * later and review. Observers react to the arrival of an event, not to any value.
 */
package app.rating.ui;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RatingViewModel extends ViewModel {

    @NonNull
    public MutableLiveData<Void> showRatingEvent =
                new MutableLiveData<Void>();

    @NonNull
    public MutableLiveData<Void> ratingLaterEvent =
                new MutableLiveData<Void>();

    @NonNull
    public MutableLiveData<Void> reviewEvent =
                new MutableLiveData<Void>();
}
