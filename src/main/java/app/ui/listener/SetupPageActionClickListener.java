package app.ui.listener;

import android.view.View;

import app.printer.setup.SetupController;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class SetupPageActionClickListener implements View.OnClickListener {
    public final SetupActivity.SetupPageFragment fragment;

    public SetupPageActionClickListener(SetupActivity.SetupPageFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Assumes the fragment is attached to a SetupActivity whose presenter is a
     * SetupController; otherwise these casts fail.
     */
    @Override
    public void onClick(View view) {
        ((SetupController)((SetupActivity)fragment.getActivity()).presenter).view.closeSetup();
    }
}
