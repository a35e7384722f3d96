/*
 * Click handler on a setup page that stores 1 under the CablelessConnectSelectFAQManual key in the
 * setup controller's settings store, initialises that storage, then has the controller's view open
 * the web browser. The fragment's activity must be a SetupActivity whose presenter is a
 * SetupController, or the casts throw.
 */
package app.ui.listener;

import android.view.View;


import app.notice.SettingsStore;
import app.printer.setup.SetupController;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class SetupFaqClickListener implements View.OnClickListener {
    private final SetupActivity.SetupPageFragment fragment;

    public SetupFaqClickListener(SetupActivity.SetupPageFragment setupPageFragment) {
        this.fragment = setupPageFragment;
    }

    @Override
    public void onClick(View v) {
        SetupController controller = (SetupController) ((SetupActivity) this.fragment.getActivity()).presenter;
        SettingsStore logger = controller.logger;
        logger.putInt("CablelessConnectSelectFAQManual", 1);
        logger.initStorage();
        controller.view.openWebBrowser();
    }
}
