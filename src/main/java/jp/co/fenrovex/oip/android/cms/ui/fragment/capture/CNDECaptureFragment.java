/*
 * Runs a camera capture flow and hands the photo on to a later screen. onActivityCreated checks
 * the camera count and collects IMAGE_CAPTURE activities that belong to other packages. If none
 * are found, it shows a toast and finishes the host. If one is found, it launches it. If several
 * are found, it shows a chooser dialog whose listener launches the row the user picks.
 * startCaptureActivity creates a unique .jpeg path, records it in the capture holder and starts
 * the camera with request code 100. onActivityResult reads that path back, derives a PDF path when
 * the arguments gave none, and passes the pair to the host for the trapezoid revise screen. The
 * inProgress flag, shared with onBackKey and the dialog listener, decides whether the back key is
 * consumed.
 */
package jp.co.fenrovex.oip.android.cms.ui.fragment.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.log.Log2;
import app.file.util.FileUtils;
import app.storage.StorageDirs;
import app.picker.FileHolder;
import app.picker.ResolveInfoAdapter;
import app.context.AppContextHolder;
import app.state.CaptureState;
import drawable.loader.DrawableLoader;
import app.navigation.FragmentNavigator.Screen;
import app.capture.preview.PairParcelable;
import app.parcel.EmptyParcelable;
import ui.toast.ToastHolder;
import app.support.util.AppHelper;
import app.util.EventLogger;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import jp.co.fenrovex.android.cnml.common.CNMLUtil;
import jp.co.fenrovex.oip.android.cms.R;
import jp.co.fenrovex.oip.android.cms.ui.dialog.CNDECustomDialog;
import jp.co.fenrovex.oip.android.cms.ui.fragment.base.CNDEBaseFragment;

/**
 * Capture of camera. <BR>
 */
public class CNDECaptureFragment extends CNDEBaseFragment {

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Holder of capture.
     */
    public FileHolder capture = null;

    /**
     * PDFFile Name.
     */
    public String pdfFileName = null;

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Listener of Picker Dialog.
     */
    public class AppChooserDialogListener extends EmptyParcelable
            implements CNDECustomDialog.CustomListener {

        /**
         * ListView of app.
         */
        public ListView listView = null;

        /**
         * List of ResolveInfo.
         */
        public List<ResolveInfo> resolveInfos;

        /**
         * Constructer.
         *
         * @param resolveInfos Array of ResolveInfo
         */
        public AppChooserDialogListener(List<ResolveInfo> resolveInfos) {
            // The same list backs the adapter and the click handler, so a clicked position selects
            // the ResolveInfo shown in that row.
            this.resolveInfos = resolveInfos;
        }

        /*
         * Called when Dialog shown
         * @param tag        Tag
         * @param dialog     Dialog
         */
        @Override
        public void onDialogShown(String tag, AlertDialog dialog) {
            // Dialogs without a tag are ignored, and so is any tag other than the chooser's.
            if (tag == null) { return; }

            // App selection dialog
            if (tag.equals("CAPTURE_COOPERATION_DIALOG")) {
                // ListView
                ResolveInfoAdapter adapter
                        = new ResolveInfoAdapter(AppContextHolder.context, resolveInfos);
                // findViewById is called on the shown dialog, so resolve_list must be part of its
                // content view. onActivityCreated supplies scn_lis008_dialog as that content.
                listView = dialog.findViewById(R.id.resolve_list);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view, int pos, long id) {
                        // The app is launched before the dialog is dismissed. The dismissal then
                        // reaches onDialogDismissed, where only a result of 2 finishes the host.
                        startCaptureActivity(resolveInfos, pos);
                        dialog.dismiss();
                    }
                });
                adapter.notifyDataSetChanged();
            }
        }

        /*
         * Called when Dialog dismissed
         *
         * @param tag        Tag
         * @param result     Result
         */
        @Override
        public void onDialogDismissed(String tag, int result) {
            // Cleared on every dismissal, before the tag check, so onBackKey can hand control back
            // even for untagged dialogs.
            inProgress = false;

            // inProgress has already been cleared above, so back-key handling resumes even when
            // this early return is taken.
            if (tag == null) { return; }

            if (tag.equals("CAPTURE_COOPERATION_DIALOG")) {
                // A result of 2 is treated as a cancel of the chooser, and the whole host activity
                // is closed.
                if (result == 2) {
                    // Dialog is canceled.
                    finishHost();
                }
            }
        }
    }

    /**
     * start activity of capture application.
     *
     * @param resolveInfos Array of ResolveInfo
     * @param pos          position for array of ResolveInfo
     */
    public final void startCaptureActivity(@Nullable List<ResolveInfo> resolveInfos, int pos) {

        // The size check bounds pos from above: for example, a list of 3 accepts pos values 0 to
        // 2. A null list does nothing.
        if (resolveInfos != null && resolveInfos.size() > pos) {
            // Get information of application. (Based on package name and its class name.)
            String packageName = resolveInfos.get(pos).activityInfo.packageName;
            String className = resolveInfos.get(pos).activityInfo.name;

            // Create file path.
            String fileDirPath = StorageDirs.getPath(8);
            fileDirPath = fileDirPath + File.separator + "CAPTURE";
            // The CAPTURE subdirectory is created before the path is built, so the camera app has
            // somewhere to write the file.
            StorageDirs.ensureDir(fileDirPath);
            String dateStr = CNMLUtil.dateString();
            String fileName = dateStr + ".jpeg";
            String filePath = EventLogger.createPathBuilder(fileDirPath)
                    .append(File.separator)
                    .append(fileName)
                    .toString();
            // The date-based name may collide with an earlier capture, so the helper may return an
            // adjusted path. A null result skips the launch entirely.
            filePath = FileUtils.createUniqueFilePath(filePath);

            if (filePath != null) {
                FileHolder capture = this.capture;
                Log2.logMethod(Log.DEBUG, capture, "startCapture", null);
                if (packageName != null && className != null) {
                    File file = new File(filePath);
                    // The camera is started only when nothing exists yet at the chosen path.
                    if (!file.exists()) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        intent.setClassName(packageName, className);
                        // The file is stored on the holder before the launch because
                        // onActivityResult reads the output path from this holder.
                        capture.file = file;
                        // Pass the output file to the camera app.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String authority = AppContextHolder.context.getPackageName() + ".fileprovider";
                            intent.putExtra("output",
                                    FileProvider.getUriForFile(AppContextHolder.context, authority, capture.file));
                        } else {
                            intent.putExtra("output", Uri.fromFile(file));
                        }
                        PackageManager packageManager = AppContextHolder.context.getPackageManager();
                        // The explicit intent is started only if it still resolves. If it does
                        // not, no activity starts and inProgress stays as it was.
                        if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
                            // The request code 100 is the one onActivityResult checks.
                            startActivityForResult(intent, 100);
                        }
                    }
                }
            }
        }
    }

    /**
     * Host activity terminates.
     */
    public final void finishHost() {
        // getActivity() is null when the fragment is detached, and then nothing is finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }


    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Is called in response of the end of activity .
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass call lets the base class call activityListener.isReady().
        super.onActivityCreated(savedInstanceState);

        // Marks work as running, so onBackKey returns true while the camera flow is under way.
        this.inProgress = true;

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // If the arguments carry a pair, its second element is used as the PDF path. Otherwise
            // onActivityResult derives one later.
            PairParcelable pair = bundle.getParcelable("CNDECaptureToCaptureTrapezeoidReviseBundle");

            if (pair != null) {
                this.pdfFileName = pair.second;
            }
        }

        // The same storage index that startCaptureActivity writes under is emptied before a new
        // capture begins.
        StorageDirs.clearDirectory(8, true);

        boolean noCamera = false;
        // Check whether a camera is available.
        if (getActivity() != null) {
            // The index is computed only while it is -1. For example, a versionCode of 40123 gives
            // 40123 / 10000 = 4. A missing package info gives "", and parsing that throws, so the
            // index stays -1 and is recomputed on the next run.
            if (CaptureState.index == -1) {
                String appVersion;
                PackageManager manager = AppContextHolder.context.getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(AppContextHolder.context.getPackageName(), PackageManager.GET_META_DATA);
                } catch (NameNotFoundException e) {
                    Log2.printTrace(e);
                }
                if (info == null) {
                    appVersion = "";
                } else {
                    appVersion = Integer.toString(info.versionCode);
                }
                try {
                    CaptureState.index = Integer.parseInt(appVersion) / 10000;
                } catch (NumberFormatException e) {
                    CaptureState.index = -1;
                }
            }
            // The loader is created once and kept in CaptureState. A camera count of zero or less
            // marks the device as having no camera.
            if (CaptureState.current == null) {
                CaptureState.current = DrawableLoader.create();
            }
            if (CaptureState.current.getCameraCount() <= 0) {
                noCamera = true;
            }
        }

        // When getActivity() is null, the camera check is skipped, noCamera stays false, and the
        // holder is still created.
        if (!noCamera) {
            // Create Capture.
            this.capture = new FileHolder();
        }

        // Capture
        if (this.capture != null) {
            // Find camera apps, excluding this application.
            Context context = AppContextHolder.context;
            // resolveInfos stays null when there is no context or the query returns null. The
            // emptiness check below handles both cases.
            List<ResolveInfo> resolveInfos = null;
            if (context != null) {
                List<ResolveInfo> foundInfos = context.getPackageManager()
                        .queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE", null), 0);
                if (foundInfos != null) {
                    Iterator<ResolveInfo> iterator = foundInfos.iterator();
                    while (iterator.hasNext()) {
                        ResolveInfo info = iterator.next();
                        // This app's own IMAGE_CAPTURE activities are removed, so they cannot be
                        // launched or offered in the chooser.
                        if (context.getPackageName().equals(info.activityInfo.packageName)) {
                            iterator.remove();
                        }
                    }
                    resolveInfos = foundInfos;
                }
            }
            // A null list and an empty list both take this branch.
            if (AppHelper.isListEmpty(resolveInfos)) {
                String notFoundApp =
                        getString(R.string.capture_to_print_error_install_app);

                // Toast!
                if (ToastHolder.toast != null) {
                    // Any toast already held in the shared holder is cancelled and dropped, so a
                    // new one is built below.
                    ToastHolder.toast.cancel();
                    ToastHolder.toast = null;
                }
                Context toastContext = AppContextHolder.context;
                if (toastContext != null) {
                    if (ToastHolder.toast == null) {
                        ToastHolder.toast = Toast.makeText(
                                toastContext,
                                notFoundApp,
                                Toast.LENGTH_SHORT);

                        // Set position.
                        int yOffset = toastContext
                                .getResources()
                                .getDimensionPixelOffset(R.dimen.toast_margin_top);
                        // The toast is placed at the top of the screen, lowered by the
                        // toast_margin_top dimension.
                        ToastHolder.toast.setGravity(Gravity.TOP, 0, yOffset);
                    } else {
                        ToastHolder.toast.setText(notFoundApp);
                    }
                    ToastHolder.toast.show();
                }
                // The host is finished right after the toast is shown.
                finishHost();
            } else if (resolveInfos.size() == 1) {
                // It needs to have only app. You don't need to select
                startCaptureActivity(resolveInfos, 0);
            } else {
                // It needs to present apps to select.
                if (getActivity() == null
                        || getActivity().getFragmentManager() == null) {
                    // If the activity or its fragment manager is missing, the method returns
                    // without a chooser, and inProgress stays true.
                    return;
                }

                // Display a dialog.
                Fragment existingDialog = getActivity()
                        .getSupportFragmentManager()
                        .findFragmentByTag("CAPTURE_COOPERATION_DIALOG");

                // If a dialog with this tag is already attached, no second chooser is added.
                if (existingDialog == null) {
                    AppChooserDialogListener listener
                            = new AppChooserDialogListener(resolveInfos);

                    // Title
                    String title = getString(
                            R.string.capture_to_print_select_print_method);

                    // Show dialog.
                    CNDECustomDialog dialog = new CNDECustomDialog();
                    Bundle args = new Bundle();
                    // The listener travels as a parcelable argument under "Listener", together
                    // with the title and content layout.
                    args.putParcelable("Listener", listener);
                    if (title != null) {
                        args.putString("Title", title);
                    }
                    args.putInt("ContentView", R.layout.scn_lis008_dialog);
                    args.putBoolean("CloseBack", true);
                    args.putBoolean("CanceledOnTouchOutside", true);
                    dialog.setArguments(args);
                    // Show
                    dialog.show(getActivity().getSupportFragmentManager(),
                            "CAPTURE_COOPERATION_DIALOG");
                }
            }
        } else {
            // No camera available.
            finishHost();
        }
    }

    /**
     * Is called in response of start of activity .
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // inProgress is cleared for every result, so the back key is not blocked after the camera
        // returns.
        super.onActivityResult(requestCode, resultCode, data);

        this.inProgress = false;

        // Only request code 100 is handled. Other result codes for it change nothing besides
        // clearing inProgress.
        if (requestCode == 100
                && resultCode == Activity.RESULT_OK) {

            if (this.capture != null) {
                // inProgress is set again while the capture is forwarded, so the back key is
                // consumed during that step.
                this.inProgress = true;

                File file = this.capture.file;
                String filePath = null;
                if (file != null) {
                    filePath = file.getAbsolutePath();
                }

                if (filePath != null) {

                    // The PDF path is built only when none came from the arguments. It keeps the
                    // base name from a two-part split: for example, photo_1.jpeg becomes
                    // getPath(11) + separator + photo_1.pdf.
                    if(pdfFileName == null){
                        String fileName = new File(filePath).getName();
                        String[] nameParts = FileUtils.splitFileName(fileName);
                        if (nameParts.length == 2 && nameParts[0] != null) {
                            pdfFileName = StorageDirs.getPath(11)
                                    + File.separator
                                    + nameParts[0]
                                    + ".pdf";
                        }
                    }

                    // The image path is first and the PDF path second, matching how
                    // onActivityCreated reads the pair's second element.
                    PairParcelable pair = new PairParcelable(filePath, pdfFileName);

                    // Move to the trapezoid revise setting screen.
                    if (this.activityListener != null) {
                        // Without a host listener, the pair is built but not delivered.
                        this.activityListener.onResult(
                                Screen.SET_CAPTURE_TRAPEZOID_REVISE_SETTING,
                                "CNDECaptureToCaptureTrapezeoidReviseBundle",
                                pair);
                    }
                }
            }
        } else if (requestCode == 100
                && resultCode == Activity.RESULT_CANCELED) {
            // Capture was cancelled.
            finishHost();
        }
    }

    /**
     * To create a View.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scn_capture, container, false);
    }

    /**
     * Destroy Capture.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the holder means a result that arrives after destruction does not forward the
        // pair.
        this.capture = null;
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    /**
     * Is this fragment active?.
     */
    @Override
    public boolean onBackKey() {

        boolean result;
        // While work is under way, the back key is reported as handled.
        if (this.inProgress) {
            result = true;
        } else {
            result = false;

            // Otherwise, the press is left unhandled and inProgress is set, so a second press is
            // consumed. The host is asked to switch to TOP001_TOP.
            this.inProgress = true;

            if (activityListener != null) {
                activityListener.onStateChanged(Screen.TOP001_TOP);
            }
        }

        return result;
    }

}
