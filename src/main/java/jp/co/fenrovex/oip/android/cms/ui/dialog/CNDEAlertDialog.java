/*
 * Shows a modal alert with a message and up to two buttons, and tells a listener when it appears
 * and when it closes, passing a result of 0 for none, 1 for positive or 2 for negative.
 * newInstance packs the listener, resource IDs and Back-key flag into the fragment arguments, and
 * onCreateDialog reads them back to build the AlertDialog and attach its click, show and key
 * listeners. Those listeners, onCancel and onDismiss share the handled, result, closeBackDisabled
 * and backPressed fields. The first action that sets handled fixes the result, and onDismiss hands
 * that result to the listener and clears handled for the next showing.
 */
package jp.co.fenrovex.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;

import app.log.Log2;

import jp.co.fenrovex.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * アラートダイアログクラス
 * 
 */
public class CNDEAlertDialog extends CNDEBaseDialog {
    /**
     * ダイアログ状態通知
     */
    public interface AlertListener {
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
    public AlertListener listener = null;

    /**
     * コンストラクタ
     */
    public CNDEAlertDialog() {

    }

    /**
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle )
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 結果: 0=なし, 1=positive, 2=negative
        this.handled = false;
        // Resetting before building means the dialog starts with no result and Back-key closing
        // allowed, until the CloseBack argument is applied further down.
        this.result = 0;
        this.closeBackDisabled = false;
        this.backPressed = false;

        /* 各種パラメータを取得 */
        Object listenerArg = getArguments().getParcelable("Listener");
        // The listener arrives as a Parcelable argument; if it is missing or of another type, the
        // field keeps whatever value it already holds, such as one assigned directly to the public
        // field.
        if (listenerArg instanceof AlertListener) {
            this.listener = (AlertListener) listenerArg;
        }

        // An ID of 0 means not set; when both an ID and a string are present, the ID wins in each
        // if/else chain below.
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

        boolean closeBack = false;
        // getBoolean yields false for an absent key, so Back-key closing stays off unless
        // CloseBack is explicitly true.
        boolean closeBackArg = getArguments().getBoolean("CloseBack");
        if (closeBackArg) {
            // 設定あり
            closeBack = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // メッセージ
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
                            // The handled guard lets only the first action count: once a click or
                            // cancel has recorded a result, later clicks before dismissal cannot
                            // overwrite it.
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

        // The key listener below reads this flag; while it is true a Back press is swallowed, and
        // only a button can close the dialog.
        if (false == closeBack) {
            this.closeBackDisabled = true;
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // Clearing on every show means each showing starts with no result and accepts the
                // next click.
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

                // The flag is copied and then cleared on every key event, so it only records
                // whether the event just before this one was a Back press. Example: Back DOWN sets
                // it true and the matching Back UP sees true; but if another key event arrives in
                // between, the flag is cleared and that Back UP is consumed.
                boolean backPressedFlg = backPressed;

                backPressed = false;

                // MENU: 長押しは無効とする
                if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                        && (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS) {
                    // Returning true consumes the event, so the dialog performs no default action
                    // for it.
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

                    // Recording negative here and then returning false hands the Back UP to the
                    // dialog's default handling, which cancels it; onCancel finds handled still
                    // false and sets 2 again, and onDismiss reports 2.
                    result = 2;
                }
                // Every event not consumed above, Back DOWN included, goes on to the dialog's
                // default handling.
                return false;
            }
        });

        // ダイアログの表示外クリックを無効にする。
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancel that follows a button click is ignored so it cannot replace positive result 1;
        // a cancel with nothing recorded counts as negative.
        if (this.handled) {
            return;
        }

        this.handled = true;
        this.result = 2;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clearing handled first readies the fragment for another showing; with a null listener or
        // a null tag no dismissal callback is sent, since the tag is what identifies this dialog
        // to the listener.
        this.handled = false;
        if (null == this.listener) {
            return;
        }
        if (null == this.getTag()) {
            return;
        }
        this.listener.onDialogDismissed(this.getTag(), this.result);
    }

    /**
     * アラート表示
     * 
     * @param listener
     *            リスナ
     * @param messageID
     *            messageID
     * @param positiveBtnTitleID
     *            positiveボタンタイトルID
     * @param negativeBtnTitleID
     *            negativeボタンタイトルID
     * @param closeBack
     *            Backキーでのダイアログ閉じるを許可するか
     * @return ダイアログ
     */
    public static CNDEAlertDialog newInstance(AlertListener listener,
            int messageID, int positiveBtnTitleID, int negativeBtnTitleID,
            boolean closeBack) {
        CNDEAlertDialog dialog = new CNDEAlertDialog();
        Bundle bundle = new Bundle();
        // The cast requires the listener to also implement Parcelable; a null listener is stored
        // as null, and the dialog then reports nothing.
        bundle.putParcelable("Listener", (Parcelable) listener);
        // Only nonzero IDs are stored, matching the 0 default that onCreateDialog treats as not
        // set; the Message and button-title string keys it also reads are never filled by this
        // factory.
        if (0 != messageID) {
            bundle.putInt("MessageID", messageID);
        }
        if (0 != positiveBtnTitleID) {
            bundle.putInt("PositiveButtonTitleID", positiveBtnTitleID);
        }
        if (0 != negativeBtnTitleID) {
            bundle.putInt("NegativeButtonTitleID", negativeBtnTitleID);
        }
        // CloseBack is always written, so the dialog receives exactly the value given here.
        bundle.putBoolean("CloseBack", closeBack);
        dialog.setArguments(bundle);

        return dialog;
    }
}
