package app.ui.dialog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * integer view model.
 *
 * @see androidx.lifecycle.ViewModel
 */
public class IntegerViewModel extends ViewModel {

    /**
     * 共通計算モデル.
     */
    public MutableLiveData<Integer> counter = new MutableLiveData<>();
}
