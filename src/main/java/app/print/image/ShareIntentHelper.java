package app.print.image;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

/**
 * Helper class for intent to share files.
 */
public class ShareIntentHelper {

    /**
     * Kept parallel to resolveInfos: entry i holds the action name that found resolveInfos[i].
     */
    public String targetPackage;
    public List<ResolveInfo> resolveInfos = null;
    public ArrayList<String> packageNames = new ArrayList<String>();
    public Intent shareIntent;
    public String mimeType;
    public AlertDialog chooserDialog;

    /**
     * Add the activities handling the given action and type, skipping labels that are already listed.
     *
     * @param pm {@link PackageManager}
     * @param actionName action of the share intent
     * @param typeName share data type
     */
    public final void collectTargets(PackageManager pm, String actionName, String typeName) {
        Intent intent = new Intent(actionName, null);
        intent.setType(typeName);
        // Flags 0: every activity that matches the action and MIME type.
        List<ResolveInfo> newRIList = pm.queryIntentActivities(intent, 0);
        if (null != newRIList) {
            // The first call takes the query result as the list and records the action once per
            // entry.
            if (null == resolveInfos) {
                this.resolveInfos = newRIList;
                packageNames.clear();
                for (int i = 0; i < resolveInfos.size(); i++) {
                    packageNames.add(actionName);
                }
            } else {
                // Later calls append only activities whose label matches no listed label. A null
                // label never matches, so such entries are always added.
                for (ResolveInfo current : newRIList) {

                    int i;
                    for (i = 0; i < resolveInfos.size(); i++) {
                        CharSequence newName = current.loadLabel(pm);
                        CharSequence oldName = resolveInfos.get(i).loadLabel(pm);
                        if (newName != null && oldName != null && newName.equals(oldName)) {
                            break;
                        }
                    }
                    // i reaching size means the inner loop found no equal label.
                    if (i == resolveInfos.size()) {
                        resolveInfos.add(current);
                        packageNames.add(actionName);
                    }
                }
            }
        }
    }

    /**
     * Build the share intent.
     * @param printFileUriList list of print files.
     * @return intent for sharing the data
     */
    public Intent buildShareIntent(ArrayList<Uri> printFileUriList) {

        // targetPackage must be non-null here, because equals is called on it. Returns null until
        // shareIntent, the target list and a non-empty target are set.
        if (null == shareIntent || null == resolveInfos || targetPackage.equals("")) {
            return null;
        }

		/* Put file uri */
        if (null == printFileUriList) {
            // A null or empty list returns null and leaves shareIntent unchanged.
            return null;
        } else if (0 == printFileUriList.size()) {
            return null;
        } else if (1 == printFileUriList.size()) {
            Uri firstUri = toShareableUri(printFileUriList.get(0));
            shareIntent.putExtra(Intent.EXTRA_STREAM, firstUri);
            // With one file, data and type are set as well as the stream extra, except for targets
            // whose name contains this package string.
            if (!targetPackage.contains("com.google.android.gm")) {
                shareIntent.setDataAndType(firstUri, mimeType);
            }
        } else {
            // Converting "file" URIs to their shareable equivalent:
            ArrayList<Uri> shareableUriList = new ArrayList<Uri>();
            // A URI that cannot be converted becomes a null entry in the list.
            for (Uri uri : printFileUriList) {
                shareableUriList.add(toShareableUri(uri));
            }

            // With several files, only the list extra is set; mimeType is not applied here.
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareableUriList);
        }

        // setFlags replaces any earlier flags. The receiver gets read and write access to the
        // content URIs.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return shareIntent;
    }

    /**
     * Convert the URI into the sharable one.
     * @param uri may have "file" scheme
     * @return sharable URI with "content" scheme.
     */
    @Nullable
    public final Uri toShareableUri(@Nullable Uri uri) {
        // A null URI or a URI without a path yields null.
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        // Only "file" URIs are converted; FileProvider throws IllegalArgumentException for a file
        // outside its configured paths. Other schemes pass through unchanged.
        if ("file".equals(uri.getScheme())) {
            // Generate content:// URI with FileProvider.
            return FileProvider.getUriForFile(MyApplication.getAppContext(),
                    "jp.co.fenrovex.bsd.ad.pixmaprint.fileprovider",
                    new File(uri.getPath()));
        }
        return uri;
    }

}
