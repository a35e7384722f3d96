/*
 * Holds one progress state, made of a message plus total, remaining and unit counts, which the
 * constructor sets and equals compares by value.
 */
package jp.co.fenrovex.bsd.ad.sdk.extension.clss.struct.sgs;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

/**
 * スマートはじめクラス
 */
public class CLSSSmartBrariZoProgress {
    /**
     * メンバ変数
     */
    @VisibleForTesting
    public String mMessage;
    @VisibleForTesting
    public int mProcessingTotal;
    @VisibleForTesting
    public int mProcessingRemain;
    @VisibleForTesting
    public int mProcessingUnit;

    /**
     * コンストラクタ
     *
     * @param message
     * @param processingTotal
     * @param processingRemain
     * @param processingUnit
     */
    public CLSSSmartBrariZoProgress(
            @Nullable String message,
            int processingTotal,
            int processingRemain,
            int processingUnit) {
        // No range checks are made: any int, including negatives, is stored, and the remaining
        // count is not held to the total.
        mMessage = message;
        mProcessingTotal = processingTotal;
        mProcessingRemain = processingRemain;
        mProcessingUnit = processingUnit;
    }

    /**
     * インスタンス比較
     * @param target	比較クラス
     * @return true = 同じ内容
     */
    public boolean equals(CLSSSmartBrariZoProgress target) {

        // Like the other content classes, this overloads Object.equals with its own type. A null
        // target gives false, and the same instance gives true at once.
        if (target == null) {
            return false;
        }

        if (this == target) {
            return true;
        }

        // The message is compared null-safely: two nulls match, and a null on one side fails.
        // Remaining, total and unit must then each be equal, so ("a", 10, 3, 1) differs from ("a",
        // 10, 4, 1).
        if (this.getMessage() == null) {
            if (target.getMessage() != null) {
                return false;
            }
        } else {
            if (!this.getMessage().equals(target.getMessage())) {
                return false;
            }
        }
        if (this.getProcessingRemain() != target.getProcessingRemain()) {
            return false;
        }
        if (this.getProcessingTotal() != target.getProcessingTotal()) {
            return false;
        }
        if (this.getProcessingUnit() != target.getProcessingUnit()) {
            return false;
        }

        // All four values matched, so two objects built from equal arguments compare equal.
        return true;
    }

    /**
     * メッセージ取得
     * @return mMessage
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * 総数取得
     * @return mProcessingTotal
     */
    public int getProcessingTotal() {
        return mProcessingTotal;
    }

    /**
     * 残数取得
     * @return mProcessingRemain
     */
    public int getProcessingRemain() {
        return mProcessingRemain;
    }

    /**
     * 処理単位取得
     * @return mProcessingUnit
     */
    public int getProcessingUnit() {
        return mProcessingUnit;
    }
}
