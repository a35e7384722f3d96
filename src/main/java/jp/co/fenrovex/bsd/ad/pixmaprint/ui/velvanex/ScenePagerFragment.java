/*
 * Pager page for one scene item. When its view is created, it reads the current SceneItem once
 * from stateEvents and shows the item's icon, hidden when absent, and its subtitle, with
 * isInkStatus set to false. The view model is scoped to the parent fragment, so this page must be
 * nested inside the fragment that owns it.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.brarizo.databinding.LinearScrollBinding;
import app.domain.velvanex.model.SceneItem;
import app.velvanex.binding.SmartStartViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class ScenePagerFragment extends Fragment {
    public ScenePagerFragment() {
        super(R.layout.pager_fragment_smart_getting_start_scene);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LinearScrollBinding binding = LinearScrollBinding.bind(view);

        // API 26 未満ではソフトウェアレイヤーで描画する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // requireParentFragment throws if this fragment is not a child fragment. This instance
        // differs from the activity-scoped one that InkSetPagerFragment reads.
        SmartStartViewModel viewModel = new ViewModelProvider(requireParentFragment()).get(SmartStartViewModel.class);
        // A snapshot read; a null value leaves the layout as inflated and skips the binding flag
        // below.
        SceneItem data = viewModel.stateEvents.getValue();
        if (data == null) return;

        // Set before the content fields so the binding's layout logic sees false.
        binding.setIsInkStatus(false);
        Drawable icon = data.icon;

        if (icon != null) {
            binding.icon.setVisibility(View.VISIBLE);
            binding.icon.setImageDrawable(icon);
        } else {
            binding.icon.setVisibility(View.GONE);
        }

        binding.label.setText(data.subtitle);

        // The version check comes first because AnimatedImageDrawable exists only from API 28;
        // start() is required for it to animate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && icon instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) icon).start();
        }
    }

}
