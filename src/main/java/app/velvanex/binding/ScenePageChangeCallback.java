/*
 * ViewPager2 callback that runs on each page selection. It looks up the matching SceneItem and
 * sends its name and button texts to the fragment and the binding, and its optional header to a
 * shared ViewModel. The page index is used directly as an index into scenes.items, so a page
 * beyond that list throws IndexOutOfBoundsException.
 */
package app.velvanex.binding;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.domain.velvanex.model.Scenes;
import app.domain.velvanex.model.SceneItem;
import app.domain.velvanex.model.SectionInfo;
import app.brarizo.databinding.SmartBrariZoBinding;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public class ScenePageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final SmartBrariZoBinding pageSet;
    public final SmartBrariZoFragment fragment;
    public final Scenes scenes;

    public ScenePageChangeCallback(SmartBrariZoFragment fragment, Scenes scenes, SmartBrariZoBinding pageSet) {
        this.fragment = fragment;
        this.scenes = scenes;
        this.pageSet = pageSet;
    }

    @Override // androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback

    public void onPageSelected(int page) {
        super.onPageSelected(page);
        SceneItem item = scenes.items.get(page);
        SmartBrariZoFragment.updateActionBarTitle(fragment, item.name);
        pageSet.setNextButtonText(item.info.label);
        pageSet.setPreviousButtonText(item.info.url);
        SectionInfo header = item.header;
        // When there is a header, the caution button is shown and the header is published through
        // the activity-scoped GuideContentViewModel, where other fragments of that activity can
        // observe it. Without a header the button is hidden and the LiveData keeps its previous
        // value.
        if (header != null) {
            fragment.setCautionButtonVisible(true);
            ViewModelProvider provider = new ViewModelProvider(fragment.requireActivity());
            GuideContentViewModel viewModel = provider.get(GuideContentViewModel.class);
            viewModel.contentLiveData.setValue(header);
        } else {
            fragment.setCautionButtonVisible(false);
        }
    }
}
