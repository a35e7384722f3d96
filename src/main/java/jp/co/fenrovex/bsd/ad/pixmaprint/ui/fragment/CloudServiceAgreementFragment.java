/*
 * Builds the cloud service agreement dialog with accept and cancel buttons and two rows that link
 * to the terms of use and the privacy policy. It works only inside CloudServiceListActivity: its
 * listeners cast the activity to reach the presenter and the sibling fragments stored in its
 * fields. Accepting saves the agreement through the presenter, records it in shared preferences,
 * and opens the service the user had selected, if any. Each link row swaps this fragment for the
 * matching document dialog in one fragment transaction.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.notice.AnalyticsTracker;
import app.menu.ShareTextInfo;
import app.printer.setup.CloudEulaPresenter;
import app.print.image.ImageUtil;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.CloudServiceListActivity;

public class CloudServiceAgreementFragment extends DialogFragment {
    /**
     * 利用規約、及びプライバシーポリシーの表示。
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Held in a final local so the listeners can use it. The casts inside them throw if the
        // host is a different activity.
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View customView = inflater.inflate(2131493039, null);

        String buttonTitle = activity.getString(2131821086);
        String accept = activity.getString(2131821092);
        String cancel = activity.getString(2131821091);

        // Runs on every dialog creation, including recreation after a configuration change.
        AnalyticsTracker.logScreen("CloudConfirmation");

        TextView echo = customView.findViewById(R.id.cloudServiceView);
        // The format string takes exactly one argument, which is another string resource.
        echo.setText(String.format(getString(2131821195),
                getString(2131821197)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(buttonTitle)
                .setPositiveButton(accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        CloudEulaPresenter presenter = (CloudEulaPresenter) ((CloudServiceListActivity) activity).presenter;
                        presenter.saveEula();
                        // apply writes the flag asynchronously; the in-memory preferences show it
                        // at once.
                        SharedPreferences.Editor editor = presenter.prefs.edit();
                        editor.putBoolean("CloudServiceEulaAccept", true);
                        editor.apply();
                        // A status of -1 means no service was selected, so the dialog only closes.
                        // For example, a status of 2 opens the adapter item at index 2, passing
                        // its body and title.
                        if (presenter.view != null) {
                            int selectedIndex = presenter.status;
                            if (selectedIndex != -1) {
                                ShareTextInfo item = (ShareTextInfo) presenter.adapter.getItem(selectedIndex);
                                presenter.view.openServiceContents(item.body, item.title);
                            }
                        }
                        dismiss();
                    }
                });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        LinearLayout useLinerLayout = customView.findViewById(R.id.useLinerLayout);
        // The row is given an icon and a text resource. Clicking it removes this dialog and adds
        // the terms-of-use fragment with tag "CLOUD_USE_DIALOG".
        ImageUtil.bindListItem(useLinerLayout, -1,
                2131231035, 2131821089, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        CloudServiceListActivity listActivity = (CloudServiceListActivity) activity;
                        // Removing and adding in one transaction means only one of the dialogs is
                        // ever attached. The removed fragment is whatever the activity stores in
                        // agreementFragment.
                        listActivity.getSupportFragmentManager().beginTransaction()
                                .remove(listActivity.agreementFragment)
                                .add(listActivity.useFragment, "CLOUD_USE_DIALOG").commit();
                    }
                });

        LinearLayout privacyLinerLayout = customView.findViewById(R.id.privacyLinerLayout);
        // Works like the terms row, but adds the privacy policy fragment with tag
        // "PRIVACY_POLICY_DIALOG".
        ImageUtil.bindListItem(privacyLinerLayout, -1,
                2131231035, 2131821090, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        CloudServiceListActivity listActivity = (CloudServiceListActivity) activity;
                        listActivity.getSupportFragmentManager().beginTransaction()
                                .remove(listActivity.agreementFragment)
                                .add(listActivity.privacyFragment, "PRIVACY_POLICY_DIALOG").commit();
                    }
                });
        builder.setView(customView);
        return builder.create();
    }
}
