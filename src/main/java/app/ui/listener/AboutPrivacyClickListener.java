/*
 * Keeps the activity passed at construction and, on each click of any view, asks it to show one
 * fixed dialog.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;

/**
 * Opens the activity's dialog with id 3 through showDialog.
 */
public class AboutPrivacyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        activity.showDialog(3);
    }

    public final AboutActivity activity;
    public AboutPrivacyClickListener(AboutActivity ctx) {
        super();
        this.activity = ctx;
    }
}
