/*
 * Shows a list dialog, either a plain list or a single-choice radio list, with an optional custom
 * title and up to two buttons, and reports the result code and a selected index to a ListListener.
 * onCreateDialog reads the arguments, builds the AlertDialog, and stores it in the public
 * alertDialog field so the radio click handler can close it. The click handlers, onCancel and
 * onDismiss share handled, result and selectedIndex; the first action wins, and onDismiss passes
 * result and selectedIndex on. No key listener is attached, so the Back-key filtering of the other
 * two dialogs does not apply here.
 */
package jp.co.fenrovex.oip.android.cms.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.co.fenrovex.oip.android.cms.ui.dialog.base.CNDEBaseDialog;

/**
 * リストダイアログクラス
 * 
 */
public class CNDEListDialog extends CNDEBaseDialog {
    /**
     * ダイアログ状態通知
     */
    public interface ListListener {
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
         * @param extra
         *            リスト選択
         */
        public void onDialogDismissed(String tag, int which, int extra);
    }

    /** ダイアログ状態通知 */
    public ListListener listener = null;
    /** リスト選択番号 */
    public int selectedIndex = 0;
    /**
     * Kept so the single-choice handler, created before the dialog exists, can dismiss it; it is
     * null until builder.create() runs.
     */
    public AlertDialog alertDialog = null;

    /**
     * コンストラクタ
     */
    public CNDEListDialog() {

    }

    /**
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle )
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 結果: 0=なし, 1=positive, 2=negative
        this.handled = false;
        // Only handled and result are reset; selectedIndex keeps its previous value, and the plain
        // list and button paths report it unchanged unless an item is tapped.
        this.result = 0;

        /* 各種パラメータを取得 */
        Object listenerArg = getArguments().getParcelable("Listener");
        if (listenerArg instanceof ListListener) {
            this.listener = (ListListener) listenerArg;
        }

        int titleID = getArguments().getInt("TitleID", 0);
        String title = getArguments().getString("Title", null);

        int positiveBtnTitleID = getArguments().getInt("PositiveButtonTitleID",
                0);
        String positiveBtnTitle = getArguments().getString(
                "PositiveButtonTitle", null);

        int negativeBtnTitleID = getArguments().getInt("NegativeButtonTitleID",
                0);
        String negativeBtnTitle = getArguments().getString(
                "NegativeButtonTitle", null);

        String[] listStrings = getArguments().getStringArray("ListStrings");
        // DefaultSelectNum is used only by the radio style.
        int defaultIndex = getArguments().getInt("DefaultSelectNum", 0);
        // リスト形式: 0=通常, 1=ラジオボタン
        int listStyle = getArguments().getInt("ListStyle", 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // タイトル（カスタムタイトルのレイアウトとそのテキスト）
        if (0 != titleID || null != title) {
            // When a title is given, a custom title layout carries it instead of the builder's own
            // title; a nonzero ID takes precedence over the string.
            View customTitleView = LayoutInflater.from(getActivity()).inflate(
                    2131493053, null);
            if (0 != titleID) {
                TextView customTitleTextView = customTitleView
                        .findViewById(2131296542);
                customTitleTextView.setText(titleID);
            } else {
                TextView customTitleTextView = customTitleView
                        .findViewById(2131296542);
                customTitleTextView.setText(title);
            }
            builder.setCustomTitle(customTitleView);
        }

        // positiveボタン
        if (0 != positiveBtnTitleID) {
            builder.setPositiveButton(positiveBtnTitleID,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // First action wins: once a click or cancel has set the result,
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

        // リスト
        if (null != listStrings && 0 < listStrings.length) {
            // A null or empty array, or a ListStyle other than 0 or 1, leaves the dialog without a
            // list.
            if (listStyle == 0) {
                // 通常リスト
                builder.setItems(listStrings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (handled) {
                                    return;
                                }

                                // A tap on a plain item counts as positive and records the tapped
                                // index; a plain list closes by itself after an item click, so
                                // onDismiss reports 1 with that index.
                                handled = true;
                                result = 1;
                                selectedIndex = which;
                            }
                        });
            } else if (listStyle == 1) {
                // 任意選択（ラジオボタン）
                selectedIndex = defaultIndex;

                // Out-of-range defaults fall back to the first item: with 3 items and a default of
                // 5, 3 - 1 < 5, so item 0 is checked.
                if (listStrings.length - 1 < defaultIndex) {
                    selectedIndex = 0;
                }

                builder.setSingleChoiceItems(listStrings, selectedIndex,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (handled) {
                                    return;
                                }

                                // A radio tap counts as positive and closes the dialog explicitly,
                                // because a single-choice list does not dismiss on its own; the
                                // guard keeps a second tap from changing the chosen index.
                                handled = true;
                                result = 1;
                                selectedIndex = which;
                                if (null != alertDialog) {
                                    alertDialog.dismiss();
                                }
                            }
                        });
            }
        }

        alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // Each showing starts with no result, so the next click or tap is accepted.
                handled = false;
                result = 0;

                if (null == listener) {
                    return;
                }
                listener.onDialogShown(getTag(), alertDialog);
            }
        });

        // ダイアログの表示外クリックを無効にする。
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // A cancel after an item or button click keeps result 1 and its index; otherwise it counts
        // as negative.
        if (this.handled) {
            return;
        }

        this.handled = true;
        this.result = 2;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // extra is selectedIndex whatever the result, so with a negative result or a cancel it is
        // simply the last index stored; nothing is sent when the listener or the tag is null.
        this.handled = false;
        if (null == this.listener) {
            return;
        }
        if (null == this.getTag()) {
            return;
        }
        this.listener.onDialogDismissed(this.getTag(), this.result,
                this.selectedIndex);
    }
}
