/*
 * Handles a tap in the share chooser list. The row position picks the matching resolved activity
 * and action string from the helper, builds an explicit share intent on the helper, then closes
 * the chooser dialog.
 */
package app.print.image;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.print.context.PrinterHelper;

public class ActivityItemClickListener implements AdapterView.OnItemClickListener {

    public final ShareIntentHelper owner;

    public ActivityItemClickListener(ShareIntentHelper helper) {
        owner = helper;
    }


    public void onItemClick(AdapterView<?> parent, View parentView, int position, long row) {
        owner.targetPackage = owner.resolveInfos.get(position).activityInfo.packageName;
        String targetClass = owner.resolveInfos.get(position).activityInfo.name;
        // The action is read from packageNames at the same position, so that list must stay
        // index-aligned with resolveInfos.
        String action = owner.packageNames.get(position);

        owner.shareIntent = new Intent(action);
        owner.shareIntent.setClassName(owner.targetPackage, targetClass);

        PrinterHelper.dismissDialogSafely(owner.chooserDialog);
    }

}
