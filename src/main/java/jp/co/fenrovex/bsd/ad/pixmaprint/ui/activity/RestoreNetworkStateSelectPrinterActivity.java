/*
 * Drives a wizard step that restores network settings and lets the user pick a target printer. On
 * a fresh start it builds a QuestionnaireTaskPresenter for the current printer and attaches itself
 * as the WizardView, and the presenter then calls back into the show, dismiss and launch methods
 * here. Dialog buttons answer the presenter either with presenter.reload() or with a numeric code
 * passed to controller.notifyResult. Each dialog is kept in its own field so the matching dismiss
 * method can close and forget it. A setup screen launched with request 10 returns through
 * onActivityResult, which either builds a new presenter or shows a final result dialog.
 */
package jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;
import app.device.printer.PrinterManager;
import app.gallery.ConverterSession;
import app.printer.dialog.AlertDialogBuilder;
import app.notice.AnalyticsTracker;
import app.notice.ExclusiveFlag;
import app.ui.contract.WizardPresenter;
import app.ui.contract.WizardView;
import app.ui.dialog.CustomDialogs;
import app.ui.dialog.ListenerClickListener;
import app.ui.dialog.MarkerNegativeClickListener;
import app.ui.dialog.RefreshClickListener;
import app.ui.dialog.SelectPrinterClickListener;
import app.ui.dialog.SelectPrinterModeClickListener;
import app.ui.dialog.TextEnableToggle;
import app.printer.setup.QuestionnaireTaskPresenter;
import app.print.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.bsd.ad.pixmaprint.application.MyApplication;

/**
 * ネットワーク情報復元を行い、復元先のプリンタを選択するアクティビティです<br>
 */
public class RestoreNetworkStateSelectPrinterActivity
        extends ToolbarActivity
        implements WizardView {

    /**
     * プリンタ選択ステップ ステートマシン
     */
    public WizardPresenter presenter = null;
    /**
     * ダイアログヘルパー
     */
    public CustomDialogs dialogHelper;
    /**
     * インフォダイアログ
     */
    public Dialog infoDialog;
    /**
     * 確認ダイアログ
     */
    public Dialog confirmDialog;
    /**
     * 再試行ダイアログ
     */
    public Dialog retryDialog;
    /**
     * 待機ダイアログ
     */
    public Dialog waitDialog;
    /**
     * 結果ダイアログ
     */
    public Dialog resultDialog;

    /**
     * チェックボックスダイアログ
     */
    public Dialog checkboxDialog;

    /**
     * リストダイアログ
     */
    public Dialog listDialog;

    /**
     * トーストの遅延表示に使用
     */
    public Handler toastHandler = new Handler();

    /**
     * 表示中のプリンタ名リスト
     */
    public List<String> items = null;

    /**
     * 選択されたチェックボックスのインデックスID
     */
    public List<Integer> selected = null;

    /**
     * 排他制御を保持しているかどうか
     */
    public boolean mIsWifiLockHolding = false;

    /**
     * The presenter is built only when savedInstanceState is null, so after a recreation with
     * saved state the field stays null until onActivityResult, with request 10 and result 1,
     * builds one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトルバーを非表示にします。
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogHelper = new CustomDialogs();

        // 新規起動時のみプレゼンターを生成
        if (null == savedInstanceState) {
            // The extra defaults to false when absent; openPhoneRestore forwards it set to true
            // when it hands over to the phone restore screen.
            boolean isGuideCablelessSetup = getIntent().getBooleanExtra(
                    "parms.isGuideCablelessSetup", false);
            // The current printer from a fresh PrinterManager is cast to PrinterDevice, and the
            // network components inherited from ToolbarActivity are passed along with the flag.
            final QuestionnaireTaskPresenter taskPresenter = new QuestionnaireTaskPresenter(
                    (PrinterDevice) new PrinterManager(this).getCurrentPrinter(), isGuideCablelessSetup, super.networkComponents);
            presenter = taskPresenter;
            // The field is assigned before attachView, so any view callback made while attaching
            // already finds the presenter set.
            taskPresenter.attachView(this);

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        final Window window = getWindow();
        // Runs each time the window is attached, after the superclass has set up the window.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onPause() {
        // When finishing, presenter is null after this block; otherwise it is kept for onResume.
        // A new one is created only on a fresh onCreate
        // (no saved state) or by onActivityResult with request 10 and result 1.
        if (null != presenter) {
            if (isFinishing()) {
                presenter.onPause();
                presenter = null;
            }
        }
        // The steps after super.onPause run on every pause, finishing or not.
        super.onPause();

        // Stops the session started in onResume, so start and stop stay paired across each resume
        // and pause.
        ConverterSession.getInstance(MyApplication.getAppContext()).stop();
        // The flag is released only when onResume actually acquired it, so a failed tryAcquire
        // never leads to a release from this activity.
        if (mIsWifiLockHolding) {
            ExclusiveFlag.release();
            mIsWifiLockHolding = false;
        }
    }

    @Override
    public void onDestroy() {
        // A finishing onPause has already cleared the presenter, so this branch mainly runs when
        // the activity is destroyed without finishing, as on recreation.
        if (null != presenter) {
            final QuestionnaireTaskPresenter taskPresenter = (QuestionnaireTaskPresenter) presenter;
            // The task is cancelled both before and after the controller moves to state 7, and the
            // field is then cleared so later callbacks see no presenter.
            taskPresenter.controller.cancelTask();
            taskPresenter.controller.setState(7);
            taskPresenter.controller.cancelTask();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarted on every resume to match the stop in onPause.
        ConverterSession.getInstance(MyApplication.getAppContext()).start();
        // When another holder has the flag, mIsWifiLockHolding stays false and the only button on
        // the alert finishes this screen, so the wizard does not go on without the flag.
        if (ExclusiveFlag.tryAcquire()) {
            mIsWifiLockHolding = true;
        } else {
            new AlertDialogBuilder(this)
                    .setMessage(2131820866)
                    .setPositiveButton(2131821172,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                finish();
                            }
                        })
                    .create()
                    .show();
        }
    }

    // ---------------------------------------------------
    // 画面操作系メソッド
    // ---------------------------------------------------

    /*
     * 画面を閉じます。
     */
    @Override
    public void closeScreen() {
        // Passing 0 for both animations after finish closes the screen with no transition.
        finish();
        overridePendingTransition(0, 0);
    }

    // ---------------------------------------------------
    // ダイヤログ表示メソッド
    // ---------------------------------------------------
    /* インフォダイアログを表示します。(対話型ダイヤログ)
     */
    @Override
    public void showDetailDialog(final String sub1, final String sub2) {
        // These six strings are fixed resources; the null checks below mostly matter for sub1 and
        // sub2, whose rows are hidden when null.
        String msg1 = getString(2131820781);
        String msg2 = getString(2131820782);
        String msg3 = getString(2131820783);
        String btn1 = getString(2131820810);
        String btn2 = getString(2131820813);
        String btn3 = getString(2131820812);
        // One listener wrapping this activity is shared by all three button click listeners below,
        // together with dialogHelper.
        CustomDialogs.EmptyListener listener = new SelectDialogListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(2131493022, null);
        TextView msg1View = view.findViewById(2131297122);
        if (msg1 == null) {
            msg1View.setVisibility(View.GONE);
        } else {
            msg1View.setText(msg1);
        }
        TextView msg2View = view.findViewById(2131297118);
        if (msg2 == null) {
            msg2View.setVisibility(View.GONE);
        } else {
            msg2View.setText(msg2);
        }
        TextView msg3View = view.findViewById(2131297119);
        if (msg3 == null) {
            msg3View.setVisibility(View.GONE);
        } else {
            msg3View.setText(msg3);
        }
        TextView sub1View = view.findViewById(2131297120);
        if (sub1 == null) {
            sub1View.setVisibility(View.GONE);
        } else {
            sub1View.setText(sub1);
        }
        TextView sub2View = view.findViewById(2131297121);
        if (sub2 == null) {
            sub2View.setVisibility(View.GONE);
        } else {
            sub2View.setText(sub2);
        }
        ((ImageView) view.findViewById(2131296684)).setVisibility(View.GONE);
        // A hidden button is also disabled, so it cannot react even if it were made visible again.
        LinearLayout firstButton = view.findViewById(2131296390);
        if (btn1 == null) {
            firstButton.setVisibility(View.GONE);
            firstButton.setEnabled(false);
        } else {
            ((TextView) view.findViewById(2131296391)).setText(btn1);
            firstButton.setOnClickListener(new SelectPrinterClickListener(dialogHelper, listener));
        }
        LinearLayout secondButton = view.findViewById(2131296387);
        if (btn2 == null) {
            secondButton.setVisibility(View.GONE);
            secondButton.setEnabled(false);
        } else {
            ((TextView) view.findViewById(2131296388)).setText(btn2);
            secondButton.setOnClickListener(new SelectPrinterModeClickListener(dialogHelper, listener));
        }
        TextView cancelButton = view.findViewById(2131296381);
        if (btn3 == null) {
            cancelButton.setVisibility(View.GONE);
            cancelButton.setEnabled(false);
        } else {
            cancelButton.setText(btn3);
            cancelButton.setOnClickListener(new RefreshClickListener(dialogHelper, listener));
        }
        builder.setView(view);
        builder.setTitle(null);
        // The dialog cannot be cancelled, so it closes only through one of its buttons or through
        // dismissInfoDialog.
        builder.setCancelable(false);
        // Kept in infoDialog so that dismissInfoDialog and dismissAllDialogs can close it later.
        infoDialog = builder.create();
        infoDialog.show();
    }

    /*
     * プリンタ一覧ダイヤログを表示します。（リスト型のチェックボックス付き複数項目選択）
     */
    @Override
    public void showPrinterList(final @NonNull List<String> printerList, final String selectedName) {

        // 未作成か表示内容(項目)が異なる場合はリストを作り直し、選択状態をクリアする。
        if ((null == items) || (!items.equals(printerList))) {
            // items holds its own copy of the names, so later changes the caller makes to
            // printerList do not affect the next comparison.
            items = new ArrayList<String>();
            for (String str : printerList) {
                items.add((new String(str)));
            }
            selected = null;
        }
        // The saved selected indices are passed back in, so reshowing the same list restores the
        // boxes checked last time; after a list change it is null.
        listDialog = dialogHelper.createCheckBoxDialog(this,
                getString(2131820788),
                -1, printerList, selected, selectedName,
                getString(2131820615),
                getString(2131820812),
                new CustomDialogs.TwoButtonListener() {

                    @Override
                    public void onNeutral() {
                        // The neutral button closes the list and asks the presenter to reload
                        // rather than reporting a result.
                        dismissListDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onPositive() {
                        // Both the all-checked state and the checked indices are read from
                        // dialogHelper before the dialog is dismissed.
                        boolean isAllCheckedOrHidden = dialogHelper.areAllCheckedOrHidden();

                        // 選択されたインデックスを保存する
                        selected = dialogHelper.getCheckedIndices();
                        dismissListDialog();
                        final QuestionnaireTaskPresenter taskPresenter = ((QuestionnaireTaskPresenter) presenter);

                        // Code 11 is reported when every item is checked or hidden, and code 1
                        // otherwise; for example, two of three boxes checked with none hidden
                        // gives 1.
                        if (isAllCheckedOrHidden) {
                            taskPresenter.controller.notifyResult(11);
                        } else {
                            taskPresenter.controller.notifyResult(1);
                        }
                    }
                });
        listDialog.show();
    }

    /*
     * 待機ダイヤログを表示します。（対話型ダイヤログ）
     */
    @Override
    public void showWaitDialog() {
        waitDialog = dialogHelper.createProgressDialog(this,
                getString(2131820756), getString(2131820812),
                new CustomDialogs.ProgressListener() {

                    // Nothing happens on plain dismissal; only an explicit cancel asks the
                    // presenter to reload.
                    @Override
                    public void onDismiss() {
                    }

                    @Override
                    public void onProgressCancel() {
                        dismissWaitDialog();
                        presenter.reload();
                    }
                });
        waitDialog.show();
    }

    /*
     * 確認ダイヤログを表示します。（対話型ダイヤログ）
     */
    @Override
    public void showConfirmDialog() {
        // Positive reports code 1, negative reports code 2, and neutral closes and reloads instead
        // of reporting.
        confirmDialog = dialogHelper.createActionDialog(this, getString(2131820784), -1,
                getString(2131821149),
                getString(2131821150), getString(2131820812),
                new CustomDialogs.ButtonsListener() {
                    @Override
                    public void onPositive() {
                        dismissConfirmDialog();
                        ((QuestionnaireTaskPresenter) presenter).controller.notifyResult(1);
                    }

                    @Override
                    public void onNeutral() {
                        dismissConfirmDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onNegative() {
                        dismissConfirmDialog();
                        ((QuestionnaireTaskPresenter) presenter).controller.notifyResult(2);
                    }
                });
        confirmDialog.show();
    }

    /*
     * 再試行ダイヤログを表示します。
     */
    @Override
    public void showRetryError(final String sub1, final boolean isFirstDownload) {
        String title;
        // On a first download the title is formatted with an empty string as its argument, and
        // both button labels are null; otherwise a fixed title and both labels are used.
        if (isFirstDownload) {
            title = String.format(getString(2131820664), "");
        } else {
            title = getString(2131820785);
        }
        final String msg = getString(2131820615);
        String rightBtn = isFirstDownload ? null : getString(2131820806);
        String cancelBtn = isFirstDownload ? null : getString(2131820812);
        // Both error dialogs are stored in retryDialog, so dismissRetryDialog closes whichever of
        // them is showing.
        retryDialog = dialogHelper.createOptionDialog(this, title, -1, sub1, msg, rightBtn,
                cancelBtn,
                new CustomDialogs.ThreeButtonListener() {

                    // Positive reports 1, neutral reloads, and negative reports 7, the same
                    // mapping that showRestoreError uses.
                    @Override
                    public void onPositive() {
                        dismissRetryDialog();
                        ((QuestionnaireTaskPresenter) presenter).controller.notifyResult(1);
                    }

                    @Override
                    public void onNeutral() {
                        dismissRetryDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onNegative() {
                        dismissRetryDialog();
                        ((QuestionnaireTaskPresenter) presenter).controller.notifyResult(7);
                    }
                });

        retryDialog.show();
    }

    /*
     * 再試行ダイヤログを表示します。
     */
    @Override
    public void showRestoreError(final String sub1, final boolean isFirstDownload) {
        String title;
        if (isFirstDownload) {
            title = String.format(getString(2131820665), "");
        } else {
            title = getString(2131820787);
        }
        final String msg = getString(2131821149);
        String rightBtn = isFirstDownload ? null : getString(2131820806);
        retryDialog = dialogHelper.createOptionDialog(this, title, -1,
                sub1,
                msg,
                rightBtn,
                getString(2131820812),
                new CustomDialogs.ThreeButtonListener() {

                    @Override
                    public void onPositive() {
                        dismissRetryDialog();
                        ((QuestionnaireTaskPresenter) presenter).controller.notifyResult(1);
                    }

                    @Override
                    public void onNeutral() {
                        dismissRetryDialog();
                        presenter.reload();
                    }

                    @Override
                    public void onNegative() {
                        dismissRetryDialog();
                        ((QuestionnaireTaskPresenter) presenter).controller.notifyResult(7);
                    }
                });

        retryDialog.show();
    }

    /**
     * Passes isRetryOperation as true, so the OK button reports code 1 to the presenter instead of
     * closing the screen.
     */
    @Override
    public void showRestoreResult(final boolean isSuccess, final String sub1, final String sub2) {
        showResultDialog(isSuccess, true, sub1, sub2);
    }

    /**
     * 結果ダイアログを表示します。
     *
     * @param isSuccess
     *                        ネットワーク情報の復元が成功したかどうか
     * @param isRetryOperation
     *                        タスクを再試行させるかどうか
     * @param sub1
     *                        サブテキスト１
     * @param sub2
     *                        サブテキスト２
     */
    public final void showResultDialog(final boolean isSuccess, final boolean isRetryOperation, final String sub1, final String sub2) {
        // This default message stays when the restore failed and both sub1 and sub2 are null,
        // which is the case for every call from onActivityResult.
        String msg = getString(2131820801);
        // -1 is passed when no icon is wanted; only the success branch sets a drawable resource.
        int resId = -1;
        if (isSuccess) {
            // 成功時はアイコンを表示する。
            msg = getString(2131820817);
            // 成功
            resId = 2131231060;
        } else {
            // 失敗
            if (null != sub1) {
                msg = (getString(2131820811)) + "\n" + sub1;
            } else if (null != sub2) {
                msg = (getString(2131820814)) + "\n" + sub2;
            }
        }
        // Only the positive label is given, and the neutral and negative handlers do nothing.
        resultDialog = dialogHelper.createActionDialog(this, msg, resId, getString(2131821172),
                null, null,
                new CustomDialogs.ButtonsListener() {
                    @Override
                    public void onPositive() {
                        dismissResultDialog();
                        // True when called from showRestoreResult, which hands control back to the
                        // presenter; false from onActivityResult, which closes the screen.
                        if (isRetryOperation) {
                            final QuestionnaireTaskPresenter taskPresenter = (QuestionnaireTaskPresenter) presenter;

                            taskPresenter.controller.notifyResult(1);
                        } else {
                            closeScreen();
                        }
                    }

                    @Override
                    public void onNeutral() {
                        // 実装なし
                    }

                    @Override
                    public void onNegative() {
                        // 実装なし
                    }
                });
        resultDialog.show();
    }

    /**
     * Like every dismiss method here, the field is cleared in both branches, so a dialog that was
     * already closed elsewhere is also forgotten and a second call does nothing.
     */
    public void dismissListDialog() {
        if (null != listDialog && listDialog.isShowing()) {
            listDialog.dismiss();
            listDialog = null;
        } else {
            listDialog = null;
        }
    }

    public void dismissConfirmDialog() {
        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        } else {
            confirmDialog = null;
        }
    }

    public void dismissRetryDialog() {
        if (null != retryDialog && retryDialog.isShowing()) {
            retryDialog.dismiss();
            retryDialog = null;
        } else {
            retryDialog = null;
        }
    }

    @Override
    public void dismissAllDialogs() {
        // Closes all seven dialog fields; the single retry dismissal covers both error dialogs
        // because they share retryDialog.
        dismissInfoDialog();
        dismissConfirmDialog();
        dismissRetryDialog();
        dismissCheckboxDialog();
        dismissListDialog();
        dismissWaitDialog();
        // dismissWaitDialog is part of the WizardView contract, so the presenter can close the
        // wait dialog by itself.
        dismissResultDialog();
    }

    @Override
    public void dismissWaitDialog() {
        if (null != waitDialog && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        } else {
            waitDialog = null;
        }
    }

    public void dismissCheckboxDialog() {
        if (null != checkboxDialog && checkboxDialog.isShowing()) {
            checkboxDialog.dismiss();
            checkboxDialog = null;
        } else {
            checkboxDialog = null;
        }
    }

    public void dismissResultDialog() {
        if (null != resultDialog && resultDialog.isShowing()) {
            resultDialog.dismiss();
            resultDialog = null;
        } else {
            resultDialog = null;
        }
    }

    /*
     * 情報ダイアログを閉じます。
     */
    public void dismissInfoDialog() {
        if (null != infoDialog && infoDialog.isShowing()) {
            infoDialog.dismiss();
            infoDialog = null;
        } else {
            infoDialog = null;
        }
    }

    @Override
    public void showWizardStep(final String sub1) {
        // When no settings intent is available the method returns at once, so neither the toast
        // nor the settings screen appears and sub1 is unused.
        final Intent intent = ImageUtil.getWifiSettingsIntent(this);

        if (null == intent) {
            // 取得できない場合は処理を終了
            return;
        }

        // The toast runs only when scoped storage is disabled. The worker thread waits about one
        // second and then posts to toastHandler, which belongs to the thread that built this activity.
        // startActivity below runs at once, so the toast appears after the settings screen opens.
        // An interrupt only shortens the wait.
        if (!ImageUtil.isScopedStorageEnabled()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // DO NOTHING
                    }
                    toastHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The message is the first string formatted with the second as its
                            // argument, then a blank line, four spaces and sub1.
                            ImageUtil.showToastOnMainThread(getApplicationContext(),
                                    String.format(getString(2131820808),
                                            getString(2131820638)) + "\n\n    " + sub1);
                        }
                    });
                }
            }).start();
        }

        // Runs whether or not the toast was scheduled.
        startActivity(intent);
    }

    /*
     * セットアップ用のアクティビティを起動します。
     */
    @Override
    public void launchForResult(final int nextType) {
        // Only type 0 is supported and any other value throws; request code 10 is the one
        // onActivityResult handles.
        if (nextType == 0) {
            startActivityForResult(
                    createSetupIntent(null, true, 0),
                    10);
        } else {
            throw new RuntimeException("unknown cls type.");
        }
    }

    @Override
    public void runWifiCheck() {
        // Result -1 reports code 13 and 0 reports code 12 to the controller, 1 asks the presenter
        // to reload, and any other code is ignored.
        startWifiDirectResolve(
                (PrinterDevice) new PrinterManager(this).getCurrentPrinter(),
                new ToolbarActivity.ConnectionResultListener() {
                    @Override
                    public void onConnectResult(int resultCode) {
                        switch (resultCode) {
                            case -1:
                                ((QuestionnaireTaskPresenter) presenter).controller.notifyResult(13);
                                break;
                            case 0:
                                final QuestionnaireTaskPresenter taskPresenter = (QuestionnaireTaskPresenter) presenter;
                                taskPresenter.controller.notifyResult(12);
                                break;
                            case 1:
                                presenter.reload();
                                break;
                            default:
                                break;
                        }
                    }
                    @Override
                    public void onStart() {
                    }
                },
                false
        );
    }

    @Override
    public void showCheckboxDialog() {
        // Built by hand from a layout like showDetailDialog, with a check box that gates the
        // positive button.
        final String title = getString(2131820799);
        final String checkbox = getString(2131820800);
        final String btn1 = getString(2131821149);
        final String btn2 = getString(2131820812);
        CustomDialogs.MarkerListener listener = new MarkerDialogListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(2131493020, null);
        TextView titleView = view.findViewById(2131297122);
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((ImageView) view.findViewById(2131296684)).setVisibility(View.GONE);
        TextView positiveButton = view.findViewById(2131296390);
        if (btn1 == null) {
            positiveButton.setVisibility(View.GONE);
            positiveButton.setEnabled(false);
        } else {
            // ボタンは初期状態で無効
            positiveButton.setEnabled(false);
            positiveButton.setText(btn1);
            positiveButton.setOnClickListener(new ListenerClickListener(dialogHelper, listener));
        }
        TextView negativeButton = view.findViewById(2131296381);
        if (btn2 == null) {
            negativeButton.setVisibility(View.GONE);
            negativeButton.setEnabled(false);
        } else {
            negativeButton.setText(btn2);
            negativeButton.setOnClickListener(new MarkerNegativeClickListener(dialogHelper, listener));
        }
        // When the check box label is null the box is hidden and nothing is wired to it, so the
        // positive button would stay disabled.
        CheckBox checkBox = view.findViewById(2131296442);
        if (checkbox == null) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setText(checkbox);
            checkBox.setOnCheckedChangeListener(new TextEnableToggle(dialogHelper, positiveButton));
        }
        builder.setView(view);
        builder.setTitle(null);
        // Cannot be cancelled, so the dialog closes only through its buttons or
        // dismissCheckboxDialog.
        builder.setCancelable(false);
        checkboxDialog = builder.create();

        checkboxDialog.show();
    }

    @Override
    public void openPhoneRestore() {

        AnalyticsTracker.trackEvent("NWRestoreRetry");

        // The new intent starts from this screen's own intent parameters, and the guide flag is
        // then forced to true for the phone restore screen.
        final Intent intent = copyIntentParams(getIntent());

        intent.putExtra("parms.isGuideCablelessSetup", true);

        intent.setClass(this, RestoreNetworkStatePhoneActivity.class);

        // The phone screen is started before this one closes, and both transitions are suppressed,
        // so the hand-over shows no animation.
        startActivity(intent);
        overridePendingTransition(0, 0);

        closeScreen();
    }

    // -------------------------------------------------
    // アクティビティライフサイクル メソッド
    // -------------------------------------------------

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 10, the setup screen started by launchForResult, is handled; other request
        // codes are ignored here.
        switch (requestCode) {
            case 10 :
                switch (resultCode) {
                    // With data, a new presenter is built from the current printer and the
                    // connected SSID extra and attached, and it replaces the field; without data
                    // the step counts as a failure.
                    case 1:
                        if (null != data) {

                            final PrinterDevice device = (PrinterDevice)
                                    new PrinterManager(this).getCurrentPrinter();
                            final String ssid = data.getStringExtra(
                                    "pref_printer_connected_ssid");
                            final QuestionnaireTaskPresenter taskPresenter =
                                    new QuestionnaireTaskPresenter(device, ssid, networkComponents);
                            presenter = taskPresenter;
                            taskPresenter.attachView(this);
                        } else {
                            // The failure result dialog closes the screen on OK because
                            // isRetryOperation is false.
                            AnalyticsTracker.trackEvent("NWRestoreFailed");
                            showResultDialog(false, false, null, null);
                        }
                        break;
                    // 0 is Activity.RESULT_CANCELED and, like 2, leads to the same failure path as
                    // result 1 without data.
                    case 0:
                    case 2:
                        AnalyticsTracker.trackEvent("NWRestoreFailed");
                        showResultDialog(false, false, null, null);
                        break;
                    // -1 is Activity.RESULT_OK; the success dialog also closes the screen on OK.
                    case -1:
                        AnalyticsTracker.trackEvent("NWRestoreSuccess");
                        showResultDialog(true, false, null, null);
                        break;
                    default:
                        // Any other result code from the setup screen is treated as a programming
                        // error and throws.
                        throw new RuntimeException("unknown result id.");
                }
                return;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // A null event is reported as not handled instead of being passed to the superclass.
        if (null == event) {
            return false;
        }

        // Back を無視します。
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Listener of the printer detail dialog; its buttons reach this activity through it.
     */
    public static class SelectDialogListener implements CustomDialogs.EmptyListener {
        /**
         * Held for as long as the dialog's click listeners keep this listener, which gives their
         * callbacks a way back to the activity.
         */
        public final RestoreNetworkStateSelectPrinterActivity activity;

        public SelectDialogListener(RestoreNetworkStateSelectPrinterActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * Listener of the check box dialog; its buttons reach this activity through it.
     */
    public static class MarkerDialogListener implements CustomDialogs.MarkerListener {
        /**
         * Given to both button listeners of the check box dialog, which reach the activity through
         * this reference.
         */
        public final RestoreNetworkStateSelectPrinterActivity activity;

        public MarkerDialogListener(RestoreNetworkStateSelectPrinterActivity activity) {
            this.activity = activity;
        }
    }
}
