/*
 * Click handler that works like SetupPageClickListener but records lastPosition 3 before
 * showNextScreen. Once the fragment is detached, getActivity returns null, and reading presenter
 * then throws NullPointerException.
 */
package app.ui.listener;

import android.view.View;


import app.printer.setup.SetupController;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class SetupPageDoneClickListener implements View.OnClickListener {
    private final SetupActivity.SetupPageFragment fragment;

    public SetupPageDoneClickListener(SetupActivity.SetupPageFragment setupPageFragment) {
        this.fragment = setupPageFragment;
    }

    @Override
    public void onClick(View v) {
        SetupController controller = (SetupController) ((SetupActivity) this.fragment.getActivity()).presenter;
        controller.lastPosition = 3;
        controller.showNextScreen();
    }
}
