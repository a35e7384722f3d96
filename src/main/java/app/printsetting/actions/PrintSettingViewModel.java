/*
 * Holds the print-setting screen's live data: a pair of ints for a selection, and two value-less
 * events for start and cancel.
 */
package app.printsetting.actions;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.domain.printsettings.model.IntPair;

public class PrintSettingViewModel extends ViewModel {
    public MutableLiveData<IntPair> selectionData = new MutableLiveData<IntPair>();
    public MutableLiveData<Void> startEvent = new MutableLiveData<Void>();
    public MutableLiveData<Void> cancelEvent = new MutableLiveData<Void>();
}
