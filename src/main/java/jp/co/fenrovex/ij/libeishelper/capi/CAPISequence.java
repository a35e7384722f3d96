/*
 * Registers a printer with the server by running three HTTP calls in a fixed order on a worker
 * thread while the caller blocks for the result. Each of the first two GET calls returns the URL
 * for the next step. That URL is written into one shared buffer. A final POST carries a header and
 * body built from the request parameters. Every response is fed into one CAPIResponse. A
 * CAPI_OUT_SERVICE result ends the chain early without an error, and every other failure surfaces
 * as EISServerErrorException. The outer fields track the current run so that it can be stopped
 * before a new one starts.
 */
package jp.co.fenrovex.ij.libeishelper.capi;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.fenrovex.ij.libeishelper.EisHelper;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISServerErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.HTTPTask;

/**
 * CAPI仕様実行クラス
 *
 */
public class CAPISequence {
    /**
     * Task of the most recent run, kept so cancel() can stop its HTTP request; reset to null by
     * cancel().
     */
    public CAPISequenceTask capiSequenceTask = null;
    /**
     * Handle from the executor; cancel(true) on it interrupts the worker thread.
     */
    public Future<CAPIResponse> future = null;

    /**
     * CAPI仕様実行時に呼ばれるクラス
     *
     */
    public class CAPISequenceTask implements Callable<CAPIResponse> {

        final public CAPIRequestParam requestParam;
        final public HTTPTask httpTask;

        public CAPISequenceTask(CAPIRequestParam param) {
            this.requestParam = param;
            // One HTTPTask serves all three requests of this task, so cancelling it stops
            // whichever request is in flight.
            this.httpTask = new HTTPTask();
        }

        @Override
        public CAPIResponse call() throws InterruptedException, ExecutionException, EISServerErrorException {

            boolean isRemain = true;        // 次のAPIに進むかのフラグ
            CAPIResponse cAPIResponse = new CAPIResponse();

            // Mutable buffer shared by the steps: each successful step clears it and writes the
            // next step's URL, so the following step reads that URL.
            StringBuffer apiUrl = new StringBuffer(CAPIRequestURL.create(requestParam));

            // false means the server answered CAPI_OUT_SERVICE; the later steps are skipped and
            // the response is returned as is.
            isRemain = executeRequestAPI0000(apiUrl, cAPIResponse);
            if (isRemain) {
                isRemain = executeRequestAPI0001(apiUrl, cAPIResponse);
            }
            if (isRemain) {
                executeRequestAPI0122(apiUrl, cAPIResponse, requestParam);
            }

            return cAPIResponse;
        }

        public void cancel() {
            this.httpTask.cancel();
        }

        /**
         * レスポンスが正しいか判定し、正しくない場合はExceptionを投げる.
         *
         * @param httpResponse {@link HTTPTask.HTTPResponse}
         * @throws EISServerErrorException {@link EISServerErrorException } レスポンスが正しくない場合に発行する
         */
        private void checkResultAndThrowException(HTTPTask.HTTPResponse httpResponse) throws EISServerErrorException {
            // Checked before the status range, so a 500 with an empty body is reported as a
            // connection error, not as a 4xx/5xx error.
            if (httpResponse == null || httpResponse.code == 0 || CommonUtil.isNullOrEmpty(httpResponse.data)) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_CONNECTION_ERROR);
            } else if (httpResponse.code >= 400) {
                // Any status from 400 up, e.g. 404 or 503.
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_4XX5XX_ERROR);
            }
        }

        /**
         * CAPIのAPI0000を実行する
         *
         * @param apiUrl {@link StringBuffer} CAPISequenceTask#call で生成したURL
         * @param cAPIResponse {@link CAPIResponse} APIの応答
         * @return true：続けて API0001に進む false：処理中止
         * @throws InterruptedException sendRequestの呼び出しで発生
         * @throws ExecutionException sendRequestの呼び出しで発生
         * @throws EISServerErrorException API0000のリクエスト結果応答がおかしい場合に発行される
         */
        private  boolean executeRequestAPI0000(StringBuffer apiUrl, CAPIResponse cAPIResponse) throws InterruptedException, ExecutionException, EISServerErrorException {

            // API 0000
            HTTPTask.HTTPResponse httpResponse = httpTask.sendRequest(apiUrl.toString(), "GET", null, null);
            checkResultAndThrowException(httpResponse);
            // The raw data must be stored before getResultCode() is read below.
            cAPIResponse.putResponseRawData(httpResponse.data);

            switch (cAPIResponse.getResultCode()) {
                case "CAPI_SUCCESS":
                    // Replaces the contents in place rather than reassigning, so call() sees the
                    // NBE URL for the next step.
                    apiUrl.delete(0, apiUrl.length());
                    apiUrl.append(cAPIResponse.getApiURL(CAPIResponse.CAPApiKey.NBE));
                    return true;
                case "CAPI_OUT_SERVICE":
                    // Out of service stops the chain without throwing.
                    return false;
                default:
                    // Any other result code aborts the run; the exception reaches the caller as
                    // the cause of an ExecutionException from future.get().
                    throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_OTHER_ERROR);
            }
        }

        /**
         * CAPIのAPI0001を実行する
         *
         * @param apiUrl {@link StringBuffer} API0000の応答から得たURL
         * @param cAPIResponse {@link CAPIResponse} APIの応答
         * @return true：続けて API0122に進む false：処理中止
         * @throws InterruptedException sendRequestの呼び出しで発生
         * @throws ExecutionException sendRequestの呼び出しで発生
         * @throws EISServerErrorException API0001のリクエスト結果応答がおかしい場合に発行される
         */
        private boolean executeRequestAPI0001(StringBuffer apiUrl, CAPIResponse cAPIResponse) throws InterruptedException, ExecutionException, EISServerErrorException {

            // API 0001
            HTTPTask.HTTPResponse httpResponse = httpTask.sendRequest(apiUrl.toString(), "GET", null, null);
            checkResultAndThrowException(httpResponse);
            cAPIResponse.putResponseRawData(httpResponse.data);

            switch (cAPIResponse.getResultCode()) {
                case "CAPI_SUCCESS":
                    apiUrl.delete(0, apiUrl.length());
                    // The next URL comes from the CAP_API0122 key of this response.
                    apiUrl.append(cAPIResponse.getApiURL(CAPIResponse.CAPApiKey.CAP_API0122));
                    return true;
                case "CAPI_OUT_SERVICE":
                    return false;
                default:
                    throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_OTHER_ERROR);
            }
        }

        /**
         * CAPIのAPI0122を実行する
         *
         * @param apiUrl {@link StringBuffer} API0001の応答から得たURL
         * @param cAPIResponse {@link CAPIResponse} APIの応答
         * @param param {@link CAPIRequestParam}
         * @throws InterruptedException sendRequestの呼び出しで発生
         * @throws ExecutionException sendRequestの呼び出しで発生
         * @throws EISServerErrorException API0122のリクエスト結果応答がおかしい場合に発行される
         */
        private void executeRequestAPI0122(StringBuffer apiUrl, CAPIResponse cAPIResponse, CAPIRequestParam param) throws InterruptedException, ExecutionException, EISServerErrorException {

            // API 0122
            CAPIRequest cAPIRequest = new CAPIRequest(param);

            // Only this step is a POST, and only it sends a header and body, both built from the
            // caller's parameters.
            HTTPTask.HTTPResponse httpResponse = httpTask.sendRequest(apiUrl.toString(),
                    "POST",
                    cAPIRequest.createHeader(),
                    cAPIRequest.createBody());
            checkResultAndThrowException(httpResponse);
            cAPIResponse.putResponseRawData(httpResponse.data);

            switch (cAPIResponse.getResultCode()) {
                case "CAPI_SUCCESS":
                    // ここまで来れば、正常に最後まで処理出来た
                    break;
                // Out of service at the last step ends the run normally, the same as success.
                case "CAPI_OUT_SERVICE":
                    break;
                default:
                    throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_OTHER_ERROR);
            }

            return;
        }
    }

    /**
     * 停止処理
     * <ul> 以下の順で処理を実行する
     * <li>Futureのキャンセル（実行中スレッドへの割り込み）
     * <li>タスクキャンセル（HTTPリクエストの停止）
     * </ul>
     *
     */
    private void cancel() {

        // The future is cancelled first to interrupt the thread, then the HTTP request is stopped;
        // nulling both fields makes a repeated call do nothing.
        if (future != null) {
            future.cancel(true);
            future = null;
        }

        if (capiSequenceTask != null) {
            capiSequenceTask.cancel();
            capiSequenceTask = null;
        }
    }

    /**
     * CAPIシーケンスを開始するメソッド
     *
     * @param param {@link CAPIRequestParam} API起動時の、CAPIへ渡す引数群
     * @return {@link CAPIResponse} API呼び出しの結果情報
     * @throws EISServerErrorException リクエスト結果応答がおかしい場合に発行される
     */
    public CAPIResponse registerPrinterToServer(CAPIRequestParam param) throws EISServerErrorException {

        // Stops any run still tracked by this instance before a new one starts.
        cancel();
        // A new executor per call; shutdown() right after submit() lets its thread end once the
        // task finishes, and the submitted task still runs.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        CAPIResponse capiResponse = null;

        try {
            capiSequenceTask = new CAPISequenceTask(param);

            future = executor.submit(capiSequenceTask);
            executor.shutdown();

            // Blocks the caller until all steps finish or one throws.
            capiResponse = future.get();

        } catch (ExecutionException e) {
            // The class must match exactly; a subclass, or any other cause such as an
            // InterruptedException in the worker, is reported as a connection error.
            if (e.getCause().getClass() == EISServerErrorException.class) {
                throw (EISServerErrorException)e.getCause();
            } else {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_CONNECTION_ERROR);
            }
        } catch (InterruptedException e) {
            // If the waiting thread is interrupted, the worker and its request are stopped, the
            // interrupt flag is restored, and a connection error is thrown.
            cancel();
            Thread.currentThread().interrupt();
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_CAPI_CONNECTION_ERROR);
        }

        return capiResponse;
    }
}
