/*
 * Click handler that opens the app privacy policy page in a browser. A localized string resource
 * decides whether the Japanese page replaces the English default.
 */
package app.ui.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.ToolbarActivity;

public class PrivacyPolicyClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public PrivacyPolicyClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String uri = "http://privacy.example/en/privacy/apps.html";
        // The resource value is compared case-insensitively, so the locale's resources choose the
        // page.
        if (activity.getString(R.string.ld_str_webpage_policy).equalsIgnoreCase(
                "canonprivacypolicy_ja")) {
            uri = "http://privacy.example/ja/privacy/apps.html";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ToolbarActivity toolbarActivity = activity;
        ItemFlags flags = new ItemFlags();
        // Both flags are set to true here, unlike PowerGuideClickListener, which passes a default
        // ItemFlags.
        flags.checked = true;
        flags.expanded = true;
        toolbarActivity.launchIntentWithOptions(intent,
                flags, "LaunchBrowser");
    }
}
