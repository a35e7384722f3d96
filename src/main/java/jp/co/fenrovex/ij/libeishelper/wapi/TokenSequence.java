/*
 * Runs one token request on a background thread and blocks the caller until it finishes.
 * getTokenFromServer cancels the previous run, submits a fresh TokenSequenceTask to a new
 * single-thread executor and waits on its future. The task builds header and body through
 * TokenRequest, POSTs them with its own HTTPTask, checks the HTTP outcome and parses the body into
 * a TokenResponse, accepting it only when the result code is "success". Every failure reaches the
 * caller as an EISServerErrorException whose detailed code separates connection trouble, a 4xx/5xx
 * status and a non-success result.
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

/**
 * トークン関連でHTTP通信を行うためのクラス。
 */
public class TokenSequence {


    /**
     * Task from the latest call, kept so cancel can stop its HTTP transfer.
     */
    public TokenSequenceTask tokenSequenceTask;

    /** 実行されるタスク  */
    public Future<TokenResponse> future;

    /**
     * コンストラクタ。
     */
    public TokenSequence() {
        this.tokenSequenceTask = null;
        this.future = null;
    }

    /**
     * 処理のキャンセルを行う。
     */
    private void cancel() {
        // The future and the task are cancelled and cleared in turn; cancel(true) interrupts the
        // worker thread if it is still running.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        if (tokenSequenceTask != null) {
            tokenSequenceTask.cancel();
            tokenSequenceTask = null;
        }
    }

    /**
     * Tokenを取得する。  
     * @param requestParam リクエストパラメータ
     *
     * @return Tokenデータ（Accessトークン、Refreshトークン、URL、結果）
     * @throws EISServerErrorException EISServerErrorException
     *
     */
    public TokenResponse getTokenFromServer(final TokenRequestParam requestParam)
            throws EISServerErrorException {

        //実行しているタスクをすべてキャンセルします。
        this.cancel();

        // A new executor is made for each call; calling shutdown straight after submit still lets
        // the submitted task run, and the thread ends once that task completes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            this.tokenSequenceTask = new TokenSequenceTask(requestParam);
            this.future = executor.submit(this.tokenSequenceTask);
            executor.shutdown();
            // Blocks with no timeout until call() returns or throws.
            return this.future.get();

        } catch (ExecutionException ex) {
            // Only an exact EISServerErrorException is rethrown as is; any other cause, such as
            // the IllegalArgumentException from an unparseable body, becomes a connection error.
            if (ex.getCause().getClass() == EISServerErrorException.class) {
                throw (EISServerErrorException) ex.getCause();
            }

            throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_CONNECTION_ERROR);//ダミーの例外を投げる

        } catch (InterruptedException ex) {
            //実行中にタスクが中断された
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_CONNECTION_ERROR);//ダミーの例外を投げる
        }
    }

    /**
     * token取得を実行するクラス。
     */
    public class TokenSequenceTask implements Callable<TokenResponse> {

        /**
         * Each task owns its HTTPTask, so cancelling one task stops only its own request.
         */
        public final TokenRequestParam requestParam;
        public final HTTPTask httpTask;

        /**
         * コンストラクタ。 実行に必要なパラメータを設定します。
         *
         * @param requestParam リクエストパラメータ
         */
        public TokenSequenceTask(final TokenRequestParam requestParam) {
            this.requestParam = requestParam;
            this.httpTask = new HTTPTask();
        }

        /**
         * 送信結果が適切かをチェックして問題あれば例外を投げる
         * @param response: HTTPResponse
         * @throws EISServerErrorException 送信結果が正常ではない。
         */
        private void checkResultAndThrowException(HTTPTask.HTTPResponse response) throws EISServerErrorException {
            // The checks run in this order, so a missing response, status 0 or empty body wins. A
            // 500 with an empty body reports a connection error, while a 404 with a body reports
            // 4XX5XX; statuses 1 to 399 with a body pass.
            if (response == null || response.code == 0 || CommonUtil.isNullOrEmpty(response.data)) {
                // 送信に失敗した
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_CONNECTION_ERROR);
            } else if (response.code >= 400) {
                //4xx,5xx
                throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_4XX5XX_ERROR);
            }
        }
        /**
         * トークン取得のリクエストを送信する
         * @param requestParam: リクエストパラメータ
         * @param tokenResponse: レスポンスデータを格納するオブジェクト
         * @throws InterruptedException 処理中にタスクの中止が要求された。
         * @throws ExecutionException 計算が例外をスロー。
         * @throws EISServerErrorException 送信結果が正常ではない。
         */

        private void executeRequest(final TokenRequestParam requestParam, TokenResponse tokenResponse)
                throws InterruptedException, ExecutionException, EISServerErrorException {
            TokenRequest tokenRequest = new TokenRequest(requestParam);
            
            HTTPTask.HTTPResponse ret = this.httpTask.sendRequest(requestParam.getRequestUrl(),
                                                                  "POST",
                                                                  tokenRequest.createHeader(),
                                                                  tokenRequest.createBody());
            // 通信結果の評価
            this.checkResultAndThrowException(ret);
            // 成功
            tokenResponse.putResponseRawData(ret.data);
            // The constant is on the left, so a null result code from a missing or duplicated
            // result element simply fails the test and yields OTHER_ERROR, as "failure" does.
            if (TokenResponse.RESULT_SUCCESS.equals(tokenResponse.getResultCode())) {
                // 正常
                return;
            }
            // 異常
            throw new EISServerErrorException(EisHelper.DetailedCode.DC_GET_TOKEN_OTHER_ERROR);
        }
        /**
         * 通信処理のバックグラウンド実行。
         *
         * @return 取得結果。
         * @throws InterruptedException 処理中にタスクの中止が要求された。
         * @throws ExecutionException 計算が例外をスロー。
         * @throws EISServerErrorException EIS関係のエラーが発生した
         */
        @Override
        public TokenResponse call() throws InterruptedException, ExecutionException, EISServerErrorException {
            // A fresh response for each run, so no parsed state is shared between runs.
            TokenResponse tokenResponse = new TokenResponse();

            //リクエストを発行して結果をtokenResponseに登録する。
            executeRequest(this.requestParam, tokenResponse);
            
            return tokenResponse;
        }

        /**
         * 処理のキャンセル。
         */
        public void cancel() {
            // Only the HTTP transfer is cancelled here; the future is handled by the outer cancel.
            this.httpTask.cancel();
        }
    }
}
