/*
 * Click handler that sets the setup controller's lastPosition to 2 before asking it for the next
 * screen, so the advance runs with position 2 recorded. The host activity must be a SetupActivity
 * with a SetupController presenter.
 */
package app.ui.listener;

import android.view.View;


import app.printer.setup.SetupController;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class SetupPageClickListener implements View.OnClickListener {
    private final SetupActivity.SetupPageFragment fragment;

    public SetupPageClickListener(SetupActivity.SetupPageFragment setupPageFragment) {
        this.fragment = setupPageFragment;
    }

    @Override
    public void onClick(View v) {
        SetupController controller = (SetupController) ((SetupActivity) this.fragment.getActivity()).presenter;
        controller.lastPosition = 2;
        controller.showNextScreen();
    }
}
