/*
 * Dialog click handler that opens an app store details page through the activity's launch helper,
 * logged as LaunchEPPE. If no installed app can handle the view intent, an alert saying the app is
 * not installed is shown instead.
 */
package app.ui.listener;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

import app.printer.dialog.AlertDialogBuilder;
import app.print.image.ItemFlags;
import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.MoreSelectActivity;

public class EasyPhotoMarketListener implements OnClickListener {
	public final MoreSelectActivity activity;

	public EasyPhotoMarketListener(MoreSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only ActivityNotFoundException is caught; it means nothing could handle the store URI,
		// so the alert replaces the launch.
		try {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=jp.co.fenrovex.bsd.easyphotoprinteditor"));
			// Default ItemFlags are passed here, while the status page launch sets checked and
			// expanded.
			activity.launchIntentWithOptions(intent, new ItemFlags(), "LaunchEPPE");
		} catch (ActivityNotFoundException e) {
			new AlertDialogBuilder(activity)
					.setMessage(R.string.stMsgNoAppInstalledEPP)
					.setPositiveButton(2131821172, null)
					.show();
		}
	}
}
