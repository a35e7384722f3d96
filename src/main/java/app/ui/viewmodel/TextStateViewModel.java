/*
 * Holds four text values that are observed separately; each starts unset, so observers get nothing
 * until a caller sets it.
 */
package app.ui.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TextStateViewModel extends ViewModel {

	public MutableLiveData<String> title = new MutableLiveData<>();

  public MutableLiveData<String> subtitle = new MutableLiveData<>();

  public MutableLiveData<String> message = new MutableLiveData<>();

  public MutableLiveData<String> label = new MutableLiveData<>();
}
