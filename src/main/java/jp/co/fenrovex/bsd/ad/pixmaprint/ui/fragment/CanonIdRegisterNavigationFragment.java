/*
 * Displays an overlay layout bound to the activity-scoped ActionSignalsViewModel. The overlay
 * swallows all touches, so the views beneath it cannot be used while it is shown.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.brarizo.databinding.TextImageItemBindingBase;
import app.ui.viewmodel.ActionSignalsViewModel;

public class CanonIdRegisterNavigationFragment extends Fragment {

    public CanonIdRegisterNavigationFragment() {
        // The layout id goes to Fragment's constructor, so the default onCreateView inflates it
        // and no override is needed.
        super(2131493038);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextImageItemBindingBase binding = TextImageItemBindingBase.bindView(view);
        // Using the activity scope gives this binding the same view model instance that the
        // activity and its other fragments use.
        ActionSignalsViewModel actionSignals = new ViewModelProvider(requireActivity()).get(ActionSignalsViewModel.class);
        binding.setViewModel(actionSignals);

        // Consume every touch so it does not pass through to the views behind this one.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks each event as handled.
                return true;
            }
        });
    }
}
