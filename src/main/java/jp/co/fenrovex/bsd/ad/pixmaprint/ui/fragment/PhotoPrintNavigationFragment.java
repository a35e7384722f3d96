/*
 * Displays an overlay layout bound to the activity-scoped ConfirmSignalsViewModel. The overlay
 * swallows every touch, so the views beneath it stay inactive while it is shown.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.brarizo.databinding.ImageTextItemBindingBase;
import app.ui.viewmodel.ConfirmSignalsViewModel;

public class PhotoPrintNavigationFragment extends Fragment {

    public PhotoPrintNavigationFragment() {
        // Passing the layout id to Fragment's constructor lets the default onCreateView inflate
        // it.
        super(2131493040);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageTextItemBindingBase binding = ImageTextItemBindingBase.bindView(view);
        // Activity scope means the binding shares the view model instance with the activity and
        // its other fragments.
        ConfirmSignalsViewModel confirmSignals = new ViewModelProvider(requireActivity()).get(ConfirmSignalsViewModel.class);
        binding.setViewModel(confirmSignals);

        // Consume every touch so it does not pass through to the views behind this one.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true reports each event as consumed.
                return true;
            }
        });
    }
}
