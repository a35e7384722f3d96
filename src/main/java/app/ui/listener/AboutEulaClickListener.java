/*
 * Keeps the activity passed at construction and asks it for the same dialog on every click,
 * whichever view was clicked.
 */
package app.ui.listener;

import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;

/**
 * Opens the activity's dialog with id 2 through showDialog.
 */
public class AboutEulaClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        activity.showDialog(2);
    }

    public final AboutActivity activity;
    public AboutEulaClickListener(AboutActivity ctx) {
        super();
        this.activity = ctx;
    }
}
