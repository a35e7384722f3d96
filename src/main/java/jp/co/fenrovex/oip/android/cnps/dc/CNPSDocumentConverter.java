/*
 * Wraps one DocumentConverter, created in the constructor, and forwards every call to it. For
 * initialize, download and upload, the converter's raw result code is passed to CbioResultType to
 * get the code returned to the caller, and the raw code is logged under the operation name. All
 * other calls pass arguments and results straight through. The only state is the public
 * mDocumentConvertService field, which every method here uses.
 */
package jp.co.fenrovex.oip.android.cnps.dc;

import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.common.DocumentConverter;
import jp.co.fenrovex.oip.android.cnps.dc.listener.DownloadInterface;
import jp.co.fenrovex.oip.android.cnps.dc.listener.UploadInterface;

/**
 * DocumentConverterのラップ
 */
public class CNPSDocumentConverter {
    /**
     * DocumentConverter
     */
    public DocumentConverter mDocumentConvertService;

    /**
     * コンストラクタ
     */
    public CNPSDocumentConverter() {
        // Each wrapper owns its own converter. Because the field is public and not final,
        // assigning it elsewhere redirects every later call made through this wrapper.
        mDocumentConvertService = new DocumentConverter();
    }
    /**
     * DocumentConverterのcancelDownloadのラップ
     *
     * @param downloadTicket downloadTicket
     */
    public void cancelDownload(final int downloadTicket) {
        // The ticket goes to the converter unchanged, with no check or mapping here.
        mDocumentConvertService.cancelDownload(downloadTicket);
    }
    /**
     * DocumentConverterのcancelUploadのラップ
     */
    public void cancelUpload() {
        mDocumentConvertService.cancelUpload();
    }

    /**
     * DocumentConverterのdeleteDocumentのラップ
     */
    public int deleteDocument() {
        // Unlike initialize, download and upload, this result is returned raw, with no
        // CbioResultType translation and no log entry.
        return mDocumentConvertService.deleteDocument();
    }
    /**
     * DocumentConverterのdownloadのラップ
     *
     * @param downloadTicket downloadTicket
     *
     * @return resultCode
     */
    public int download(final int downloadTicket) {
        int resultCode = mDocumentConvertService.download(downloadTicket);
        // The translated code is what the caller receives, but the log call below is given the raw
        // converter code, not this one.
        int cbioResultCode = CbioResultType.getCbioResultCode(resultCode);

        // ResultCodeのログ出力
        CbioResultType.resultLog("download", resultCode);

        // Callers see only the translated code, so the raw converter value appears only in the
        // log.
        return cbioResultCode;
    }

    /**
     * DocumentConverterのgetConnectionTimeoutのラップ
     *
     * @return int 接続Timeout
     */
    public int getConnectionTimeout() {
        return mDocumentConvertService.getConnectionTimeout();
    }

    /**
     * DocumentConverterのgetDownloadDataPathのラップ
     *
     * @return String ダウンロードデータパス
     */
    public String getDownloadDataPath() {
        return mDocumentConvertService.getDownloadDataPath();
    }

    /**
     * DocumentConverterのgetEncryptionKeyのラップ
     *
     * @return String 暗号化キー
     */
    public String getEncryptionKey() {
        // The converter's value is returned as is, with no processing in this wrapper.
        return mDocumentConvertService.getEncryptionKey();
    }

    /**
     * DocumentConverterのgetMaxConnectionCountのラップ
     *
     * @return int 最大接続数
     */
    public int getMaxConnectionCount() {
        return mDocumentConvertService.getMaxConnectionCount();
    }

    /**
     * DocumentConverterのgetReadTimeoutのラップ
     *
     * @return int 読み込みタイムアウト
     */
    public int getReadTimeout() {
        return mDocumentConvertService.getReadTimeout();
    }

    /**
     * DocumentConverterのgetRetryCountのラップ
     *
     * @return int リトライ回数
     */
    public int getRetryCount() {
        return mDocumentConvertService.getRetryCount();
    }

    /**
     * DocumentConverterのgetRetryMaxIntervalのラップ
     *
     * @return int リトライ間隔最大値
     */
    public int getRetryMaxInterval() {
        return mDocumentConvertService.getRetryMaxInterval();
    }

    /**
     * DocumentConverterのgetRetryMinIntervalのラップ
     *
     * @return int リトライ間隔最小値
     */
    public int getRetryMinInterval() {
        return mDocumentConvertService.getRetryMinInterval();
    }

    /**
     * DocumentConverterのinitializeのラップ
     *
     * @param parameters 引数
     *
     * @return resultCode
     */
    public int initialize(final HashMap<String, Object> parameters) {
        // The parameter map is handed over unchanged, so its keys and values are read only by the
        // converter.
        int resultCode = mDocumentConvertService.initialize(parameters);
        int cbioResultCode = CbioResultType.getCbioResultCode(resultCode);

        // ResultCodeのログ出力
        CbioResultType.resultLog("initialize", resultCode);

        // Same pattern as download: the raw code is translated and logged as "initialize", and
        // only the translated code is returned.
        return cbioResultCode;
    }

    /**
     * DocumentConverterのsetAuthorizationTokenのラップ
     *
     * @param authorizationToken 認証トークン
     */
    public void setAuthorizationToken(final String authorizationToken) {
        // The token is forwarded without any check here.
        mDocumentConvertService.setAuthorizationToken(authorizationToken);
    }

    /**
     * DocumentConverterのsetDownloadListenerのラップ
     *
     * @param listener リスナー
     */
    public void setDownloadListener(final DownloadInterface  listener) {
        // The listener is registered directly on the converter. Its callbacks therefore reach the
        // caller without passing through this wrapper or its result translation.
        mDocumentConvertService.setDownloadListener(listener);
    }

    /**
     * DocumentConverterのsetUploadListenerのラップ
     *
     * @param listener リスナー
     */
    public void setUploadListener(final UploadInterface listener) {
        mDocumentConvertService.setUploadListener(listener);
    }

    /**
     * DocumentConverterのterminateのラップ
     */
    public void  terminate() {
        // Forwards straight to the converter and gives the caller no result code.
        mDocumentConvertService.terminate();
    }

    /**
     * DocumentConverterのuploadのラップ
     *
     * @param parameters 引数
     *
     * @return resultCode;
     */
    public int upload(final HashMap<String, Object> parameters) {
        // As with initialize, the parameter map is passed through unchanged.
        int resultCode = mDocumentConvertService.upload(parameters);
        int cbioResultCode = CbioResultType.getCbioResultCode(resultCode);

        // ResultCodeのログ出力
        CbioResultType.resultLog("upload", resultCode);

        // The translated code is returned, while the raw code was logged under "upload".
        return cbioResultCode;
    }
}
