/*
 * Pager page for one ink set item. When its view is created, it reads the current InkSetItem once
 * from the activity-scoped SmartStartViewModel's pageEvents. It shows that item's icon, or hides
 * the icon view when there is none, and its subtitle. Later changes to pageEvents are not
 * observed.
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

import app.brarizo.databinding.ImageTextScrollBinding;
import app.domain.velvanex.model.InkSetItem;
import app.velvanex.binding.SmartStartViewModel;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;

public class InkSetPagerFragment extends Fragment {
    public InkSetPagerFragment() {
        // Passing the layout to the Fragment constructor lets the default onCreateView inflate it,
        // so onViewCreated only binds it.
        super(R.layout.pager_fragment_smart_getting_start_inkset);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageTextScrollBinding binding = ImageTextScrollBinding.bind(view);

        // API 26 未満ではソフトウェアレイヤーで描画する
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            binding.icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        SmartStartViewModel viewModel = new ViewModelProvider(requireActivity()).get(SmartStartViewModel.class);
        // If no value is set yet, the page keeps its layout defaults.
        InkSetItem data = viewModel.pageEvents.getValue();
        if (data == null) return;

        Drawable icon = data.icon;

        if (icon != null) {
            binding.icon.setVisibility(View.VISIBLE);
            binding.icon.setImageDrawable(icon);
        } else {
            binding.icon.setVisibility(View.GONE);
        }

        binding.title.setText(data.subtitle);

        // AnimatedImageDrawable exists only from API 28, so the version is checked before the type
        // test and cast. The drawable doesn't animate until start() is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && icon instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) icon).start();
        }
    }

}
