/*
 * ViewModel holding payload-less start and stop signals. Void values can only be null, so
 * observers react to the set call itself.
 */
package app.ui.dialog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * event view model.
 *
 * @see androidx.lifecycle.ViewModel
 */
public class EventViewModel extends ViewModel {

    /**
     * 共通イベントモデル.
     */
    public MutableLiveData<Void> startEvent = new MutableLiveData<>();

    public MutableLiveData<Void> stopEvent = new MutableLiveData<>();
}
