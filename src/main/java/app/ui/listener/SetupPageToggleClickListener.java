/*
 * On click, calls onModeChanged(true, -1) on the presenter of the hosting SetupActivity. The
 * fragment must be attached to a SetupActivity, or the cast fails.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class SetupPageToggleClickListener implements View.OnClickListener {
    public final SetupActivity.SetupPageFragment fragment;

    public SetupPageToggleClickListener(SetupActivity.SetupPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((SetupActivity)fragment.getActivity()).presenter.onModeChanged(true, -1);
    }
}
