/*
 * Reacts to ViewPager2 page selection by reading the ink set item at the selected position and
 * pushing its name into the action bar title. It binds the item's info label and url to the next
 * and previous button texts and toggles the caution button. When the item has a header section,
 * the header is also published through an activity-scoped GuideContentViewModel for any observer
 * of that view model.
 */
package app.velvanex.binding;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import app.domain.velvanex.model.InkSetItem;
import app.domain.velvanex.model.InkSets;
import app.domain.velvanex.model.SectionInfo;
import app.brarizo.databinding.SmartBrariZoBinding;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * Fragment Start Screen Page callback
 */
public class StartPageChangeCallback extends ViewPager2.OnPageChangeCallback
{
    @NonNull
    public final SmartBrariZoFragment fragment;

    @NonNull
    public final InkSets pages;

    @NonNull
    public final SmartBrariZoBinding controls;

    public StartPageChangeCallback(
                @NonNull final SmartBrariZoFragment fragment,
                @NonNull final InkSets pages,
                @NonNull final SmartBrariZoBinding controls)
    {
        this.fragment = fragment;
        this.pages = pages;
        this.controls = controls;
    }

    @Override
    public void onPageSelected(int position)
    {
        super.onPageSelected(position);

        // position indexes pages.items directly, so a position outside the list throws
        // IndexOutOfBoundsException. Both this static helper and setActionBarTitle below receive
        // the same item name.
        SmartBrariZoFragment.updateActionBarTitle(this.fragment, this.pages.items.get(position).name);

        InkSetItem pageItem = this.pages.items.get(position);

        this.fragment.setActionBarTitle(pageItem.name);

        /* Bind the page info */
        this.controls.setNextButtonText(pageItem.info.label);
        this.controls.setPreviousButtonText(pageItem.info.url);

        /* Show the header when the page has one */
        SectionInfo header = pageItem.header;
        if (null != header)
        {
            this.fragment.setCautionButtonVisible(true);

            ViewModelProvider vmProvider =
                        new ViewModelProvider(this.fragment.requireActivity());
            GuideContentViewModel guideHandler =
                        vmProvider.get(GuideContentViewModel.class);
            // setValue must run on the main thread, where ViewPager2 delivers page callbacks.
            guideHandler.contentLiveData.setValue(header);
        }
        else
        {
            /* Hide header */
            this.fragment.setCautionButtonVisible(false);
        }
    }
}
