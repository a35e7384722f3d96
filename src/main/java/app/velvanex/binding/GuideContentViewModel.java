/*
 * ViewModel whose only state is a SectionInfo LiveData. The scene page callback writes a selected
 * page's header into it.
 */
package app.velvanex.binding;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.domain.velvanex.model.SectionInfo;

public class GuideContentViewModel extends ViewModel {
    public MutableLiveData<SectionInfo> contentLiveData = new MutableLiveData<>();
}
