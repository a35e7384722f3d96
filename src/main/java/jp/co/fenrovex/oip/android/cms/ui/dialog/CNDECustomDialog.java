/*
 * Shows a modal dialog built from an optional title, message, up to two buttons and an inflated
 * layout, and reports its showing and closing to a CustomListener with a result of 0, 1 or 2.
 * onCreateDialog reads every setting from the fragment arguments, builds the AlertDialog, and
 * attaches click, show and key listeners that share the handled, result, closeBackDisabled and
 * backPressed fields with onCancel and onDismiss. The first action that sets handled decides the
 * result, and onDismiss passes it to the listener and clears handled. Touches outside the dialog
 * can cancel it when the arguments request that.
 */
package jp.co.fenrovex.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import app.log.Log2;

import jp.co.fenrovex.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * カスタムダイアログクラス
 * 
 */
public class CNDECustomDialog extends CNDEBaseDialog {
    /**
     * ダイアログ状態通知
     */
    public interface CustomListener {
        /**
         * ダイアログ表示完了
         * 
         * @param tag
         *            タグ
         * @param dialog
         *            ダイアログ
         */
        public void onDialogShown(String tag, AlertDialog dialog);

        /**
         * ダイアログ閉じる完了
         * 
         * @param tag
         *            タグ
         * @param which
         *            結果
         */
        public void onDialogDismissed(String tag, int which);
    }

    /** ダイアログ状態通知 */
    public CustomListener listener = null;

    /**
     * コンストラクタ
     */
    public CNDECustomDialog() {

    }

    /**
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle )
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 結果: 0=なし, 1=positive, 2=negative
        this.handled = false;
        // Starting with no result and Back closing allowed; the CloseBack argument read below may
        // then disable Back closing.
        this.result = 0;
        this.closeBackDisabled = false;
        this.backPressed = false;

        /* 各種パラメータを取得 */
        Object listenerArg = getArguments().getParcelable("Listener");
        // Only a listener of the matching type replaces the field; otherwise any value already
        // assigned to the public field stays.
        if (listenerArg instanceof CustomListener) {
            this.listener = (CustomListener) listenerArg;
        }

        // For title, message and both buttons, a nonzero resource ID takes precedence over the
        // string, and 0 or null means the part is left out.
        int titleID = getArguments().getInt("TitleID", 0);
        String title = getArguments().getString("Title", null);

        int messageID = getArguments().getInt("MessageID", 0);
        String message = getArguments().getString("Message", null);

        int positiveBtnTitleID = getArguments().getInt("PositiveButtonTitleID",
                0);
        String positiveBtnTitle = getArguments().getString(
                "PositiveButtonTitle", null);

        int negativeBtnTitleID = getArguments().getInt("NegativeButtonTitleID",
                0);
        String negativeBtnTitle = getArguments().getString(
                "NegativeButtonTitle", null);

        // With no ContentView key getInt returns 0, and no layout is inflated.
        int contentView = getArguments().getInt("ContentView");

        boolean closeBack = false;
        boolean closeBackArg = getArguments().getBoolean("CloseBack");
        if (closeBackArg) {
            // 設定あり
            closeBack = true;
        }

        boolean isCancelOutside = false;
        // An absent key reads as false, so outside touches cancel only when this flag is set; such
        // a cancel reaches onCancel and is recorded as negative result 2.
        boolean cancelOutsideArg = getArguments().getBoolean("CanceledOnTouchOutside");
        if (cancelOutsideArg) {
            // 設定あり
            isCancelOutside = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (0 != titleID) {
            builder.setTitle(titleID);
        } else if (null != title) {
            builder.setTitle(title);
        }

        if (0 != messageID) {
            builder.setMessage(messageID);
        } else if (null != message) {
            builder.setMessage(message);
        }

        // positiveボタン
        if (0 != positiveBtnTitleID) {
            builder.setPositiveButton(positiveBtnTitleID,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // First action wins: after a click or cancel has set the result,
                            // further clicks before dismissal are ignored.
                            if (handled) {
                                return;
                            }

                            handled = true;
                            result = 1;
                        }
                    });
        } else if (null != positiveBtnTitle) {
            builder.setPositiveButton(positiveBtnTitle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (handled) {
                                return;
                            }

                            handled = true;
                            result = 1;
                        }
                    });
        }

        // negativeボタン
        if (0 != negativeBtnTitleID) {
            builder.setNegativeButton(negativeBtnTitleID,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (handled) {
                                return;
                            }

                            handled = true;
                            result = 2;
                        }
                    });
        } else if (null != negativeBtnTitle) {
            builder.setNegativeButton(negativeBtnTitle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (handled) {
                                return;
                            }

                            handled = true;
                            result = 2;
                        }
                    });
        }

        if (0 != contentView) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated without a parent and placed by the builder in the dialog's
            // content area, below any message.
            builder.setView(inflater.inflate(contentView, null));
        }

        // While this is true the key listener swallows Back, leaving the buttons, or an outside
        // touch if enabled, as the only ways to close.
        if (false == closeBack) {
            this.closeBackDisabled = true;
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // Each showing starts with no result, so the handled guard accepts the next click.
                handled = false;
                result = 0;

                if (null == listener) {
                    return;
                }
                listener.onDialogShown(getTag(), alertDialog);
            }
        });

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                Log2.logMethod(Log.DEBUG, this, "onKey", "keyCode=" + keyCode);

                // The flag is read and reset on every key event, so a Back UP is acted on only
                // when the event just before it was a Back DOWN; any other key event in between
                // clears it.
                boolean backPressedFlg = backPressed;

                backPressed = false;

                // MENU: 長押しは無効とする
                if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                        && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                    // Consuming the event suppresses the dialog's default action for it.
                    return true;
                }

                // SEARCH: 無効にする
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }

                // KEYCODE_BACK_DOWN の場合にフラグをセット
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // KEYCODE_BACK_DOWN時
                    backPressed = true;
                }

                // KEYCODE_BACK_UP の場合に リターンを false にする
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    // KEYCODE_BACK_UP時

                    // KEYCODE_BACK_DOWN 時に backPressedFlg = true にしておく。
                    if (false == backPressedFlg) {
                        // backキーが押されていない場合
                        return true;
                    }

                    // ダイアログを閉じる
                    if (closeBackDisabled) {
                        // 望まない閉じるは無効とする
                        return true;
                    }

                    // Returning false after this lets the dialog's default handling cancel it;
                    // onCancel then keeps 2, and onDismiss reports it.
                    result = 2;
                }
                // Unconsumed events, Back DOWN included, fall through to default dialog handling.
                return false;
            }
        });

        // Unlike the other dialogs, outside-touch cancelling follows the argument instead of
        // always being off.
        alertDialog.setCanceledOnTouchOutside(isCancelOutside);

        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancel after a button click leaves result 1 in place; otherwise it is recorded as
        // negative.
        if (this.handled) {
            return;
        }

        this.handled = true;
        this.result = 2;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // handled is cleared before reporting so a later showing accepts clicks; nothing is
        // reported when the listener or the tag is null.
        this.handled = false;
        if (null == this.listener) {
            return;
        }
        if (null == this.getTag()) {
            return;
        }
        this.listener.onDialogDismissed(this.getTag(), this.result);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
