/*
 * Click handler that opens a fixed web page with a view intent through the activity's launch
 * helper, under the log name LaunchBrowser.
 */
package app.ui.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.AboutActivity;

public class OpenStatusPageListener implements OnClickListener {
	public final AboutActivity activity;

	public OpenStatusPageListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://service.example/info/"));
		ItemFlags flags = new ItemFlags();
		// Both flags are set for this launch, unlike the default ItemFlags used for the store page
		// launch.
		flags.checked = true;
		flags.expanded = true;
		activity.launchIntentWithOptions(intent, flags, "LaunchBrowser");
	}
}
