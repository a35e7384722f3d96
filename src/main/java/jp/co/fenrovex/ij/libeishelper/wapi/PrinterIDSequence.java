/*
 * Fetches a printer ID by running one HTTP POST on a worker thread while the caller blocks on the
 * result. getPrinterIDFromServer cancels any earlier request, submits a PrinterIDSequenceTask to a
 * single-thread executor and waits on its Future. The task sends a signed PrinterIDRequest through
 * its own HTTPTask, classifies the HTTP result and parses it into a PrinterIDResponse. Every
 * failure reaches the caller as EISServerErrorException, whose detailed code tells apart a
 * connection problem, a 4xx/5xx status and an unusable body.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.fenrovex.ij.libeishelper.EisHelper;
import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISServerErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.HTTPTask;

public class PrinterIDSequence {

    /**
     * These fields are set when a task is submitted and cleared only by cancel. They stay set
     * after a call returns, until the next call clears them.
     */
    public PrinterIDSequenceTask printerIDSequenceTask = null;
    public Future<PrinterIDResponse> future;

    /**
     * コンストラクタ
     */
    public PrinterIDSequence() {
        future = null;
    }

    /**
     * 実行中のタスクをキャンセル.
     */
    private void cancel() {
        // Both handles are stopped: the future with interruption, and the task through its
        // HTTPTask.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        if (printerIDSequenceTask != null) {
            printerIDSequenceTask.cancel();
            printerIDSequenceTask = null;
        }
    }

    /**
     * プリンタIDをサーバーから取得する
     * @param printerIDRequestParam リクエストパラメータ
     * @return プリンタID情報(プリンタIDなど)
     */
    public PrinterIDResponse getPrinterIDFromServer(final PrinterIDRequestParam printerIDRequestParam)
            throws EISServerErrorException {

        // Any request kept from an earlier call is cancelled before the new one starts, so only
        // one task is tracked at a time.
        cancel();
        // スレッドを作成
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
        try {
            // プリンタID取得サーバへアクセスするタスクを作成
            printerIDSequenceTask = new PrinterIDSequenceTask(printerIDRequestParam);
            // 指定されたサブスレッドを実行するExecutorService
            future = threadPool.submit(printerIDSequenceTask);
            // shutdown lets the submitted task finish but accepts no more tasks. The worker thread
            // therefore ends when the task does.
            threadPool.shutdown();
            // ExecutorServiceの実行結果を返す
            return future.get();
        } catch (ExecutionException e) {
            // ExecutionExceptionを投げる場合は、callされたタスクのメソッドから投げられた例外（スローされた例外）をgetCauseで取得する
            // サーバーエラー時はそのまま投げ直し、それ以外は接続エラーとする
            if (e.getCause().getClass() == EISServerErrorException.class) {
                throw (EISServerErrorException) e.getCause();
            }
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR);
        } catch (InterruptedException e) {
            // An interrupt while waiting on the future also gets the connection-error code.
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR);
        }
    }

    /**
     * 指定されたプリンタID取得用サーバーにアクセスし、プリンタIDを取得するthread.
     */
    public class PrinterIDSequenceTask implements Callable<PrinterIDResponse> {

        public final PrinterIDRequestParam requestParam;
        public final HTTPTask httpTask;

        /**
         * コンストラクタ
         */
        public PrinterIDSequenceTask(final PrinterIDRequestParam pParam) {
            requestParam = pParam;
            // Each task owns its own HTTPTask, so cancel stops only this task's request.
            httpTask = new HTTPTask();
        }

        /**
         * APIの実行結果からエラー判定をして、エラーなら例外を投げる.
         * @param httpResult httpResult
         * @throws EISServerErrorException 実行エラー
         */
        private void checkResultAndThrowException(final HTTPTask.HTTPResponse httpResult)
                throws EISServerErrorException {
            // The checks run in order and the first match wins. A 500 with an empty body reports a
            // connection error, not a 4xx/5xx error. A 503 with a body reports the 4xx/5xx code. A
            // 200 with a body passes.
            if ((httpResult == null) || (httpResult.code == 0) || (CommonUtil.isNullOrEmpty(httpResult.data))) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_CONNECTION_ERROR);
            } else if (httpResult.code >= 400) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_4XX5XX_ERROR);
            }
        }

        /**
         * リクエスト実行
         * @param printerIDRequestParam printerIDRequestParam
         * @param printerIDResponse printerIDResponse
         */
        private void executeRequest(final PrinterIDRequestParam printerIDRequestParam,
                                    PrinterIDResponse printerIDResponse)
                throws InterruptedException, ExecutionException, EISServerErrorException {
            PrinterIDRequest request = new PrinterIDRequest(printerIDRequestParam);

            // printer id server access
            HTTPTask.HTTPResponse httpResult =
                    httpTask.sendRequest(printerIDRequestParam.getRequestUrl(), "POST",
                            request.createHeader(), request.createBody());
            // execute result error check
            checkResultAndThrowException(httpResult);
            // set Response
            printerIDResponse.putResponseRawData(httpResult.data);
            // validation check
            if (CommonUtil.isNullOrEmpty(printerIDResponse.getTempPrinterId())) {
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_PRINTER_ID_FROM_SERVER_OTHER_ERROR);
            }
        }

        /**
         * タスクを実行.
         * @return プリンタIDのレスポンス情報
         */
        @Override
        public PrinterIDResponse call() throws InterruptedException, ExecutionException, EISServerErrorException {
            // A fresh response object is made per call and returned only after every check in
            // executeRequest passed.
            PrinterIDResponse printerIDResponse = new PrinterIDResponse();
            executeRequest(requestParam, printerIDResponse);
            return printerIDResponse;
        }

        /**
         * 実行をキャンセル
         */
        public void cancel() {
            // Stops only the HTTP request. The future is cancelled separately by the outer cancel.
            httpTask.cancel();
        }
    }
}
