/*
 * Click listener that calls onWirelessConnectButton(true) on the SetupActivity presenter. The host
 * activity is read from the fragment at click time and must be a SetupActivity.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class SetupPageEnableClickListener implements View.OnClickListener {
    public final SetupActivity.SetupPageFragment fragment;

    public SetupPageEnableClickListener(SetupActivity.SetupPageFragment setupPageFragment) {
        this.fragment = setupPageFragment;
    }

    @Override
    public void onClick(View view) {
        ((SetupActivity) this.fragment.getActivity()).presenter.onWirelessConnectButton(true);
    }
}
