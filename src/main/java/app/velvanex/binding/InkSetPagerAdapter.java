/*
 * ViewPager2 adapter with one page per item of the InkSets list. Each new page fragment gets its
 * item through an activity-scoped SmartStartViewModel instead of through fragment arguments.
 */
package app.velvanex.binding;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.domain.velvanex.model.InkSets;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.InkSetPagerFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public class InkSetPagerAdapter extends FragmentStateAdapter {
    public final SmartBrariZoFragment fragment;
    public final InkSets inkSets;

    public InkSetPagerAdapter(SmartBrariZoFragment fragment, @NonNull Fragment parent, InkSets inkSets) {
        super(parent);
        this.fragment = fragment;
        this.inkSets = inkSets;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // pageEvents is written just before the fragment is created, so code reading it from the
        // same activity's ViewModel sees the item for this position. Each later createFragment
        // call overwrites it with that call's item.
        SmartStartViewModel sceneStateModel = new ViewModelProvider(fragment.requireActivity()).get(SmartStartViewModel.class);
        sceneStateModel.pageEvents.setValue(inkSets.items.get(position));

        return new InkSetPagerFragment();
    }

    @Override
    public int getItemCount() {
        return inkSets.items.size();
    }
}
