/*
 * Runs notification sign-up by QR code. The activity is the view of a PsnsRegisterPresenter, and
 * that presenter calls back into the view methods to show dialogs or close the screen. startQrScan
 * launches the scanner. onActivityResult checks the scanned text with NotificationHelper and, if
 * the text is accepted, starts PsnsRegister.RegisterService unless a registration is already
 * running. Each outcome is shown by a nested dialog fragment whose button closes the screen
 * through the presenter's view. The static progressDialog is shared between ProgressDialogFragment
 * and dismissProgress, and registration status is saved as 1, 2 and 3 at creation, scan start and
 * completion.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.print.core.base.lib.logic.common.AppConstants;
import app.notice.AnalyticsTracker;
import app.notice.NotificationHelper;
import app.print.context.PrinterHelper;
import app.print.image.ItemFlags;
import app.print.image.ItemRegistry;
import app.presenter.BasePresenter;
import app.print.core.base.lib.logic.feature.contract.NotificationSignUpPresenter;
import app.print.core.base.lib.logic.feature.contract.NotificationSignUpView;
import app.printer.setup.PsnsRegisterPresenter;
import app.printer.dialog.AlertDialogBuilder;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.notice.SettingsStore;

import java.util.UUID;

import jp.co.fenrovex.bsd.ad.pixmaprint.R;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;
import jp.co.fenrovex.bsd.ad.pixmaprint.application.PsnsRegister;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.fragment.MyDialogFragment;

/**
 * Screen that registers for notifications by scanning a QR code. Its presenter lives in
 * ItemRegistry under presenterKey, so it survives activity recreation and is dropped only when
 * the screen finishes.
 */
public class NotificationSignUpActivity extends ToolbarActivity implements NotificationSignUpView {

    /**
     * Serves two purposes: it is the prefix of each presenter key, and it is the Bundle key under
     * which that presenter key is saved across recreation.
     */
    public static final String KEY_PRESENTER = NotificationSignUpActivity.class.getCanonicalName();

    /**
     * Declared as the contract type, but the code casts it to PsnsRegisterPresenter to reach its
     * view and registerCallback fields.
     */
    public NotificationSignUpPresenter presenter;
    /**
     * Made of the canonical class name followed by a random UUID, so each fresh launch gets its
     * own registry entry even when several instances exist.
     */
    public String presenterKey;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden whenever one is present, so the screen shows no toolbar title.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // インスタンス生成
        if (savedInstanceState == null) {
            // A fresh launch with no saved state always creates a new presenter and registers it
            // under a new unique key.
            this.presenter = new PsnsRegisterPresenter();

            StringBuilder key = new StringBuilder();
            key.append(KEY_PRESENTER);
            key.append(UUID.randomUUID());
            this.presenterKey = key.toString();
            ItemRegistry.instance.items.put(this.presenterKey, this.presenter);
        } else {
            // On recreation the saved key is read back; if the registry holds nothing of the
            // presenter type under it, a new presenter is used instead.
            this.presenterKey = savedInstanceState.getString(KEY_PRESENTER);
            BasePresenter presenter = ItemRegistry.instance.findItem(this.presenterKey);
            if (!(presenter instanceof NotificationSignUpPresenter)) {
                presenter = new PsnsRegisterPresenter();
            }

            this.presenter = (NotificationSignUpPresenter) presenter;
        }

        ((PsnsRegisterPresenter) this.presenter).view = this;

        // Status 1 is saved on every creation, including recreation after a configuration change.
        NotificationHelper.saveRegistrationStatus(this, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {

        ((PsnsRegisterPresenter) this.presenter).view = null;

        // The entry is removed only when the screen is really finishing, so a configuration change
        // keeps the presenter for the next instance to pick up in onCreate.
        if (isFinishing()) {
            ItemRegistry.instance.items.remove(this.presenterKey);
        }

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen("NotificationSignUp");
        // The presenter's onResume runs after the screen is tracked, on every return to the
        // foreground.
        this.presenter.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the registry key so that onCreate can find the same presenter after recreation.
        outState.putString(KEY_PRESENTER, this.presenterKey);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for request codes that do not belong to the scanner, and
        // those results fall through to super at the end.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            PsnsRegisterPresenter signUpPresenter = (PsnsRegisterPresenter) this.presenter;
            String contents = result.getContents();
            // Null contents means the scan ended without a code, so the screen closes with no
            // dialog.
            if (contents == null) {
                signUpPresenter.view.close();
                return;
            }

            // QRコードの内容を解析する
            StringBuffer buffer = new StringBuffer();
            // parseFormatVersion writes the extracted id into buffer. A result of 0 continues, 1
            // shows a version error, -1 sets a flag and shows a format error, and any other value
            // shows a format error.
            int status = NotificationHelper.parseFormatVersion(contents, buffer);
            if (status == -1) {
                // Only the -1 result stores this setting before the format error is shown.
                SettingsStore.getInstance().putInt("LfpNotificationNonSupportedCode", 1);
                signUpPresenter.view.showQrFormatError();
                return;
            }
            if (status == 1) {
                signUpPresenter.view.showQrVersionError();
                return;
            }
            if (status != 0) {
                signUpPresenter.view.showQrFormatError();
                return;
            }

            // 登録サービスを起動する（既に実行中の場合は何もしない）
            Context context = MyApplication.getAppContext();
            // The id written by parseFormatVersion becomes the dcmId extra of the service intent.
            String dcmId = String.valueOf(buffer);
            PsnsRegister.RegisterResultHandler callback = signUpPresenter.registerCallback;
            // The running flag is read under PsnsRegister.lock; if a registration is already in
            // progress, the scan result is dropped silently.
            synchronized (PsnsRegister.lock) {
                if (PsnsRegister.running) {
                    return;
                }
            }
            // The callback and the intent are kept in statics before the service starts, because
            // the cancel button of ProgressDialogFragment acts only when both are non-null.
            PsnsRegister.registerInfo = callback;
            Intent serviceIntent = new Intent(context, PsnsRegister.RegisterService.class);
            PsnsRegister.pendingIntent = serviceIntent;
            serviceIntent.putExtra("dcmId", dcmId);
            // Clears any cancel request left from an earlier run so the new registration is not
            // treated as cancelled.
            PsnsRegister.RegisterTask.cancelled = false;
            context.startService(PsnsRegister.pendingIntent);
            return;
        }

        // Reached only for results that are not from the scanner.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * QRコードを使った登録開始
     */
    @Override
    public void startQrScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        // The prompt is added only when the string lookup returns non-null.
        String prompt = this.getString(2131820831);
        if (prompt != null) {
            integrator.addExtra("PROMPT_MESSAGE", prompt);
        }
        // Beep is turned off and orientation is locked through extras that the scan intent
        // carries.
        integrator.addExtra("BEEP_ENABLED", Boolean.FALSE);
        integrator.addExtra("SCAN_ORIENTATION_LOCKED", Boolean.TRUE);

        // スキャン用インテントを組み立てる
        Intent intent = integrator.createScanIntent();

        // The request code must match one that IntentIntegrator.parseActivityResult accepts, or
        // onActivityResult will pass the result to super instead of handling it.
        startActivityForResult(intent, 49374);
        // Status 2 is saved right after the scanner is launched, not when it returns.
        NotificationHelper.saveRegistrationStatus(this, 2);
    }

    /**
     * ブラウザ起動
     */
    @Override
    public void openBrowser(String url) {
        try {
            // If no app can handle the URL, ActivityNotFoundException is caught and a
            // browser-not-found dialog is shown instead.
            launchIntentWithOptions(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), new ItemFlags(), "LaunchBrowser");
        } catch (ActivityNotFoundException e) {
            new ToolbarActivity.WebBrowserNotFoundDialogFragment().show(this.getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * サインアップダイアログ表示
     */
    @Override
    public void showSignUpDialog() {
        // Uses the normal show, unlike the other dialogs here, which commit allowing state loss.
        new SignUpDialogFragment().show(this.getSupportFragmentManager(), "dialog");
    }

    /**
     * 画面を閉じる
     */
    @Override
    public void close() {
        finish();
    }

    /**
     * ネットワーク無効エラー表示
     */
    @Override
    public void showRequireInternet() {
        // ネットワークが無効な場合
        new RequireInternetDialogFragment().show(this.getSupportFragmentManager(), "dialog");
    }

    /**
     * 通知無効ダイアログを表示
     */
    @Override
    public void showNotificationDisabled() {
        NotificationDisableDialogFragment dialog = new NotificationDisableDialogFragment();
        // The dialog is added with commitAllowingStateLoss, so a presenter callback can still show
        // it after the activity state has been saved; in that case the dialog may not be restored.
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * 完了を表示
     */
    @Override
    public void showCompleteSetting() {
        // 完了を表示する
        CompleteSettingDialogFragment dialog = new CompleteSettingDialogFragment();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"dialog");
        ft.commitAllowingStateLoss();

        // Status 3 is saved along with the completion dialog.
        NotificationHelper.saveRegistrationStatus(this, 3);
    }

    /**
     * QRコードフォーマットエラーを表示
     */
    @Override
    public void showQrFormatError() {
        // QRコードフォーマットエラーを表示する
        QrFormatNgDialogFragment dialog = new QrFormatNgDialogFragment();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * 登録に失敗したことを表示
     */
    @Override
    public void showFailureSetting() {
        // 登録に失敗したことを表示する
        FailureSettingDialogFragment dialog = new FailureSettingDialogFragment();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * QRコードバージョンエラーを表示
     */
    @Override
    public void showQrVersionError() {
        // QRコードバージョンエラーを表示する
        QrVersionNgDialogFragment dialog = new QrVersionNgDialogFragment();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * カメラ権限リクエスト結果通知
     */
    @Override
    public void onPermissionResult(int requestCode, @Nullable String[] permissionList) {
        // Only request code 1 is handled, which is the camera request from SignUpDialogFragment. A
        // null list means nothing is left to grant; otherwise the listed permissions are requested
        // again with the same code.
        switch (requestCode) {
            case 1: {
                if (permissionList == null) {
                    this.presenter.onCameraPermissionGranted();
                } else {
                    requestPermissionsIfNeeded(requestCode, permissionList, true);
                }
                break;
            }
        }
    }

    /**
     * プログレスダイアログを表示する
     */
    @Override
    public void showProgress() {
        // プログレスダイアログを表示する
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
        ft.add(dialog,"dialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * プログレスダイアログを閉じる
     */
    @Override
    public void dismissProgress() {
        // The field is null when no progress dialog exists or after its fragment view was
        // destroyed, so a call without a shown progress dialog does nothing.
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
    }

    /**
     * First dialog of the flow. One view opens the sign-up page, one starts QR setup, and the
     * negative button closes the screen; each handler reaches the activity through getActivity at
     * click time.
     */
    public static class SignUpDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            ToolbarActivity activity = (ToolbarActivity) getActivity();

            LayoutInflater inflater = activity.getLayoutInflater();
            // The root is null, so the inflated view is attached only when it is set as the dialog
            // content below.
            View content = inflater.inflate(2131493030, null);

            // Opens the account sign-up URL through the presenter's view, which is this activity
            // while it is alive.
            content.findViewById(2131296983).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PsnsRegisterPresenter) ((NotificationSignUpActivity) getActivity()).presenter).view
                            .openBrowser(AppConstants.ACCOUNT_SIGN_UP_URL);
                }
            });

            content.findViewById(R.id.setupWithQrCode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first. If requestPermissionsIfNeeded returns false,
                    // nothing needs to be requested and the presenter is told at once; otherwise
                    // the answer arrives through onPermissionResult with code 1.
                    dismissAllowingStateLoss();
                    if (!((NotificationSignUpActivity) getActivity()).requestPermissionsIfNeeded(1, new String[]{"android.permission.CAMERA"}, true)) {
                        ((NotificationSignUpActivity) getActivity()).presenter.onCameraPermissionGranted();
                    }
                }
            });

            // The negative button closes the whole screen, not only the dialog.
            AlertDialog dialog = new AlertDialogBuilder(activity).setNegativeButton(2131821155, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((PsnsRegisterPresenter) ((NotificationSignUpActivity) getActivity()).presenter).view.close();
                }
            }).create();

            // Zero spacing on every side lets the inflated content fill the dialog.
            dialog.setView(content, 0, 0, 0, 0);

            return dialog;
        }
    }

    /**
     * Shown when the network is unavailable; its only button closes the screen and it uses the
     * base class show.
     */
    public static class RequireInternetDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(this.getActivity())
                    .setMessage(2131820835)
                    .setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PsnsRegisterPresenter) ((NotificationSignUpActivity)getActivity()).presenter).view.close();
                        }
                    })
                    .create();
        }
    }

    /**
     * Registration failure message; like the other result dialogs, its button closes the screen.
     */
    public static class FailureSettingDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(this.getActivity())
                    .setMessage(2131820836)
                    .setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PsnsRegisterPresenter) ((NotificationSignUpActivity)getActivity()).presenter).view.close();
                        }
                    })
                    .create();
        }

        /**
         * The override commits allowing state loss, so a show call made after onSaveInstanceState
         * does not throw.
         */
        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Version error dialog for a scan result of 1; its button closes the screen.
     */
    public static class QrVersionNgDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(this.getActivity())
                    .setMessage(2131820834)
                    .setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PsnsRegisterPresenter) ((NotificationSignUpActivity)getActivity()).presenter).view.close();
                        }
                    })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Format error dialog for scan results other than 0 and 1; its button closes the screen.
     */
    public static class QrFormatNgDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(this.getActivity())
                    .setMessage(2131820833)
                    .setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PsnsRegisterPresenter) ((NotificationSignUpActivity)getActivity()).presenter).view.close();
                        }
                    })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Completion dialog; its button closes the screen.
     */
    public static class CompleteSettingDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(this.getActivity())
                    .setMessage(2131820837)
                    .setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PsnsRegisterPresenter) ((NotificationSignUpActivity) getActivity()).presenter).view.close();
                        }
                    })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Notifications-disabled dialog; its button closes the screen.
     */
    public static class NotificationDisableDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialogBuilder(this.getActivity())
                    .setMessage(2131820832)
                    .setPositiveButton(2131821172, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((PsnsRegisterPresenter) ((NotificationSignUpActivity) getActivity()).presenter).view.close();
                        }
                    })
                    .create();
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Each instance stores the dialog it creates in the outer static progressDialog, so
     * dismissProgress can reach it without a fragment reference.
     */
    public static class ProgressDialogFragment extends MyDialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            progressDialog = PrinterHelper.createProgressDialog(this.getContext(), this.getString(2131820968), false);
            // The empty listener is here so the negative button exists; its real click handler is
            // put in place in onResume.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getContext().getString(2131821155), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                }
            });
            return progressDialog;
        }

        @Override
        public void onDestroyView() {
            // The static is cleared only if it still holds this fragment's dialog, so a dialog
            // made by a newer instance is not lost.
            if (progressDialog == this.getDialog()) {
                progressDialog = null;
            }
            super.onDestroyView();
        }

        @Override
        public void onResume() {
            super.onResume();

            // The button exists only once the dialog has been shown, which is why it is wired
            // here; replacing the view click listener also keeps the dialog from closing itself on
            // click.
            AlertDialog cancelDialog = (AlertDialog) this.getDialog();
            if (cancelDialog != null) {
                cancelDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 実行中の登録処理にキャンセルを要求する
                        MyApplication.getAppContext();
                        // Cancel is flagged only when a registration was started in this process,
                        // that is when both statics were set in onActivityResult; the progress
                        // dialog itself stays open.
                        if (PsnsRegister.pendingIntent != null && PsnsRegister.registerInfo != null) {
                            PsnsRegister.RegisterTask.cancelled = true;
                        }
                    }
                });
            }
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shared by every instance, written by ProgressDialogFragment and read by dismissProgress.
     */
    public static ProgressDialog progressDialog = null;
}
