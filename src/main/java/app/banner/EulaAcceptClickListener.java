/*
 * Click handler for accepting the EULA. It records acceptance in the private "eula" preferences
 * and then continues the main flow.
 */
package app.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import jp.co.fenrovex.bsd.ad.pixmaprint.EulaActivity;

public class EulaAcceptClickListener implements View.OnClickListener {

    public final EulaActivity activity;

    public EulaAcceptClickListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final SharedPreferences sp = activity.getSharedPreferences("eula", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the click does not block.
        sp.edit().putBoolean("eula.accepted.2020.1", true).apply();
        EulaActivity.runMainFlow(activity);
    }
}
