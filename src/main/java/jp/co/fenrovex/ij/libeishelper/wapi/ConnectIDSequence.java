/*
 * Fetches a connect ID by running one HTTP POST on a worker thread while the calling thread blocks
 * on the result. getConnectIDFromServer cancels any earlier request, creates a
 * ConnectIDSequenceTask, submits it to a single-thread executor and waits on its Future. The task
 * builds a ConnectIDRequest, sends it through its own HTTPTask, checks the HTTP result and parses
 * it into a ConnectIDResponse. The future and task fields keep the last request so the next call
 * can cancel it. Failures reach the caller as EISServerErrorException or
 * EISConnectionErrorException.
 */
package jp.co.fenrovex.ij.libeishelper.wapi;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.fenrovex.ij.libeishelper.tools.CommonUtil;
import jp.co.fenrovex.ij.libeishelper.tools.EISConnectionErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.EISServerErrorException;
import jp.co.fenrovex.ij.libeishelper.tools.HTTPTask;

public class ConnectIDSequence {

    /**
     * These fields are set when a task is submitted and cleared only by cancel. They therefore
     * remain set after a call returns, until the next call clears them.
     */
    public ConnectIDSequenceTask connectIDSequenceTask = null;
    public Future<ConnectIDResponse> future = null;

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
        if (connectIDSequenceTask != null) {
            connectIDSequenceTask.cancel();
            connectIDSequenceTask = null;
        }
    }

    /**
     * コネクトIDをサーバーから取得する
     * @param connectIDRequestParam リクエストパラメータ
     * @return コネクトID情報(コネクトIDなど)
     */
    public ConnectIDResponse getConnectIDFromServer(final ConnectIDRequestParam connectIDRequestParam)
            throws EISConnectionErrorException, EISServerErrorException {

        // Any request kept from an earlier call is cancelled before a new one starts, so only one
        // task is tracked at a time.
        cancel();
        // スレッドを作成
        ExecutorService threadPool = Executors.newSingleThreadExecutor();
        try {
            // コネクトID取得サーバへアクセスするタスクを作成
            connectIDSequenceTask = new ConnectIDSequenceTask(connectIDRequestParam);
            // 指定されたサブスレッドを実行するExecutorService
            future = threadPool.submit(connectIDSequenceTask);
            // shutdown lets the already submitted task run to completion but accepts no new tasks.
            // The worker thread therefore ends once the task finishes.
            threadPool.shutdown();
            // ExecutorServiceの実行結果を返す
            return future.get();
        } catch (ExecutionException e) {
            // ExecutionExceptionを投げる場合は、callされたタスクのメソッドから投げられた例外（スローされた例外）をgetCauseで取得する
            // サーバーエラー時と「それ以外」の2パターンで分ける
            if (e.getCause().getClass() == EISServerErrorException.class) {
                throw new EISServerErrorException("getConnectIDFromServer fail");
            } else {
                throw new EISConnectionErrorException(e.getMessage());
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting on the future is reported as a connection error.
            throw new EISConnectionErrorException(e.getMessage());
        }
    }

    /**
     * 指定されたコネクトID取得用サーバーにアクセスし、コネクトIDを取得するthread.
     */
    public class ConnectIDSequenceTask implements Callable<ConnectIDResponse> {

        public final ConnectIDRequestParam requestParam;
        public final HTTPTask httpTask;

        /**
         * コンストラクタ
         */
        public ConnectIDSequenceTask(final ConnectIDRequestParam pParam) {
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
            if (httpResult == null) {
                throw new EISServerErrorException("");
            }

            // A status of 400 or above, or a status of 0, throws. For example, 404 throws, while
            // 200 passes on to the body check. All three checks throw the same exception with an
            // empty message.
            if ((httpResult.code >= 400) || (httpResult.code == 0)) {
                throw new EISServerErrorException("");
            }
            // A success status with an empty body also counts as a server error, because there is
            // nothing to parse.
            if (CommonUtil.isNullOrEmpty(httpResult.data)) {
                throw new EISServerErrorException("");
            }
        }

        /**
         * リクエスト実行
         * @param connectIDRequestParam connectIDRequestParam
         * @param connectIDResponse connectIDResponse
         */
        private void executeRequest(final ConnectIDRequestParam connectIDRequestParam,
                                    ConnectIDResponse connectIDResponse)
                throws InterruptedException, ExecutionException, EISServerErrorException {
            // The header is built before the body, since Java evaluates arguments left to right.
            // Each send gets its own random Data value.
            ConnectIDRequest request = new ConnectIDRequest(connectIDRequestParam);

            // connect id server access
            HTTPTask.HTTPResponse httpResult =
                    httpTask.sendRequest(connectIDRequestParam.getRequestUrl(), "POST", request.createHeader(),
                            request.createBody());
            // execute result error check
            checkResultAndThrowException(httpResult);
            // set Response
            connectIDResponse.putResponseRawData(httpResult.data);
            // validation check
            if (CommonUtil.isNullOrEmpty(connectIDResponse.getConnectId())) {
                // A parsed body with a missing or empty connectId is rejected even when the HTTP
                // status was fine.
                throw new EISServerErrorException("executeRequest fail");
            }
        }

        /**
         * タスクを実行.
         * @return コネクトIDのレスポンス情報
         */
        @Override
        public ConnectIDResponse call() throws InterruptedException, ExecutionException, EISServerErrorException {
            // A fresh response object is made per call. It is filled by executeRequest and
            // returned only if every check passed.
            ConnectIDResponse connectIDResponse = new ConnectIDResponse();
            executeRequest(requestParam, connectIDResponse);
            return connectIDResponse;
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
