/*
 * Carries an error code, sub-code, message and detail, built either from explicit values or from
 * an AtpException. Only codes 1 and 2 copy the exception's sub-code and detail; any other code
 * keeps sub-code 0 and uses the exception's getMessage text.
 */
package app.net.client;

import app.error.AtpException;
import app.security.crypto.HttpUtils;

/**
 * エラー情報.
 */
public class ErrorInfo {
    /** エラーコード. */
    public int code = 0;
    /** サブエラーコード. */
    public int subCode = 0;
    /** エラーメッセージ. */
    public String message;
    /** 詳細. */
    public String detail;

    /**
     * コンストラクター.
     *
     * @param code エラーコード
     * @param subCode サブエラーコード
     * @param message エラーメッセージ
     */
    public ErrorInfo(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    /**
     * コンストラクター.
     *
     * @param ex Exception
     */
    public ErrorInfo(AtpException ex) {
        // Starting from empty strings means the message is never null on this path, even when the
        // exception's message is null or empty.
        String errorMessage = "";
        String errorDetail = "";
        this.code = ex.errorCode;
        // コード 1, 2 の場合はサブコードと詳細を持つ
        if (this.code == 1
                || this.code == 2) {
            this.subCode = ex.subCode;
            if (!HttpUtils.isNullOrEmpty(ex.errorMessage)) {
                errorMessage = ex.errorMessage;
            }
            // Unlike the message, the detail is copied as is, so it can be null here; on the other
            // branch it stays "".
            errorDetail = ex.errorDetail;
        } else {
            // Example: code 5 with getMessage() returning null gives subCode 0, message "" and
            // detail "".
            String exMessage = ex.getMessage();
            if (!HttpUtils.isNullOrEmpty(exMessage)) {
                errorMessage = exMessage;
            }
        }
        this.message = errorMessage;
        this.detail = errorDetail;
    }
}
