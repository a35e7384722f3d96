/*
 * ViewPager2 adapter with one page per SceneItem in scenes. Each page fragment gets its scene
 * through SmartStartViewModel.stateEvents, scoped to the ViewModelStoreOwner passed at
 * construction, instead of through arguments.
 */
package app.velvanex.binding;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.domain.velvanex.model.Scenes;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.ScenePagerFragment;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

public class ScenePagerAdapter extends FragmentStateAdapter {
    public final ViewModelStoreOwner viewModelOwner;
    public final Scenes scenes;

    public ScenePagerAdapter(SmartBrariZoFragment fragment, @NonNull Fragment parent, ViewModelStoreOwner viewModelOwner, Scenes scenes) {
        super(parent);
        this.viewModelOwner = viewModelOwner;
        this.scenes = scenes;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // stateEvents is written just before the new ScenePagerFragment is returned, so each call
        // replaces it with the scene at this position. Only code using the same owner's ViewModel
        // sees that value.
        SmartStartViewModel sceneStateModel = new ViewModelProvider(viewModelOwner).get(SmartStartViewModel.class);
        sceneStateModel.stateEvents.setValue(scenes.items.get(position));

        return new ScenePagerFragment();
    }

    @Override
    public int getItemCount() {
        return scenes.items.size();
    }
}
