/*
 * Handles a tap on a setup page by logging an event, closing the SetupActivity's current dialog
 * and showing a fresh setup-type selection dialog under the tag "dialog".
 */
package app.ui.listener;

import android.view.View;

import app.util.EventLogger;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;

public class CablelessSelectManualListener implements View.OnClickListener {
    public final SetupActivity.SetupPageFragment fragment;

    public CablelessSelectManualListener(SetupActivity.SetupPageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EventLogger.logEvent("CablelessSelectManual", 1);
        // The fragment must be attached to a SetupActivity when clicked; the cast and the calls
        // below rely on that.
        SetupActivity setupActivity = (SetupActivity) fragment.getActivity();
        // An IllegalStateException from dismissing or showing is swallowed, so the click then ends
        // without a new dialog.
        try {
            setupActivity.dismissCurrentDialog();
            new SetupActivity.SetupTypeSelectionDialog().show(
                setupActivity.getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException ignored) {
        }
    }
}
