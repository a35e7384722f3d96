package jp.co.fenrovex.oip.android.cnps.dc.thread;

import net.jalvovia.client2.HttpResponse;
import net.jalvovia.client2.Cancelable;
import net.jalvovia.client2.UploadProgressListener;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.UploadDocumentType;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class performs the upload process.
 */
public class UploadOperation
        extends CbioOperation
        implements HttpPostListener, UploadProgressListener, Cancelable {

    // Members to hold the notification message after upload.
    // =======================================================
    /** Convert Job Id. */
    public String mConvertJobId;

    /**
     * When processing is finished, uncaptured results are returned.
     *
     * @param targetID      String target ID
     * @param httpResponse  HttpResponse Object
     * @param retryCount    int
     * @param retryLimit    int
     * @return HashMap&lt;String,Integer&gt; Result Map
     */
    private HashMap<String, Integer> getResult(String targetID, HttpResponse httpResponse,
            int retryCount, int retryLimit) {
        // Every path through the switch sets both commentCode and resultType, so the map always
        // holds the same three keys: statusCode, commentCode and resultType. A resultType of 0
        // marks success. The 2xx codes also record the target ID with the same comment code.
        HashMap<String, Integer> hashMap = new HashMap<String, Integer>();

        int httpStatusCode = httpResponse.statusCode;
        int resultType;
        int commentCode;

        switch (httpStatusCode) {
            // The 2xx comment codes run in step with the status, at status minus 166. For example,
            // 200 gives 34 and 206 gives 40.
            case 200:
                // Response Receive(200)
                setTargetId(targetID, httpResponse, 34);
                commentCode = 34;
                resultType = 0;
                break;
            case 201:
                // Response Receive(201)
                setTargetId(targetID, httpResponse, 35);
                commentCode = 35;
                resultType = 0;
                break;
            case 202:
                // Response Receive(202)
                setTargetId(targetID, httpResponse, 36);
                commentCode = 36;
                resultType = 0;
                break;
            case 203:
                // Response Receive(203)
                setTargetId(targetID, httpResponse, 37);
                commentCode = 37;
                resultType = 0;
                break;
            case 204:
                // Response Receive(204)
                setTargetId(targetID, httpResponse, 38);
                commentCode = 38;
                resultType = 0;
                break;
            case 205:
                // Response Receive(205)
                setTargetId(targetID, httpResponse, 39);
                commentCode = 39;
                resultType = 0;
                break;
            case 206:
                // Response Receive(206)
                setTargetId(targetID, httpResponse, 40);
                commentCode = 40;
                resultType = 0;
                break;
            // Statuses that are handed to delayRetryAttempt always end as resultType 201. The
            // retry count and limit go only to that call; they do not change the resultType chosen
            // here.
            case 400:
                commentCode = 51;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            // 401 gets its own resultType of 100 and skips delayRetryAttempt.
            case 401:
                // An error other than retry
                commentCode = 52;
                resultType = 100;
                break;
            // 419 and 420 take 69 and 70, so they do not follow the status minus 349 rule used for
            // 400 to 417.
            case 419:
                commentCode = 69;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 420:
                commentCode = 70;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            // Cases are not in numeric order. 403 maps to 54, which fits status minus 349; 402 has
            // no case and falls to the default.
            case 403:
                commentCode = 54;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            // 404 and 407 are the only 4xx cases here with their own resultType (300 and 203) and
            // no delayRetryAttempt call.
            case 404:
                // Response Receive(404)
                commentCode = 55;
                resultType = 300;
                break;
            case 405:
                commentCode = 56;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 406:
                commentCode = 57;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 407:
                commentCode = 58;
                resultType = 203;
                break;
            case 408:
                commentCode = 59;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 409:
                commentCode = 60;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 410:
                commentCode = 61;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 411:
                commentCode = 62;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 412:
                commentCode = 63;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 413:
                commentCode = 64;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 414:
                commentCode = 65;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 415:
                commentCode = 66;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 416:
                commentCode = 67;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 417:
                commentCode = 68;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 422:
                commentCode = 71;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 423:
                commentCode = 72;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 424:
                commentCode = 73;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            // 5xx codes map to status minus 425, from 500 to 75 up to 505 to 80. 506 has no case,
            // so 507 takes 81.
            case 500:
                commentCode = 75;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 501:
                commentCode = 76;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 502:
                commentCode = 77;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 503:
                commentCode = 78;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 504:
                commentCode = 79;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 505:
                commentCode = 80;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            case 507:
                commentCode = 81;
                delayRetryAttempt(httpResponse, retryCount, retryLimit, httpStatusCode);
                resultType = 201;
                break;
            // Any status not listed, including 1xx and 3xx, gets resultType 202, with its comment
            // code looked up from CbioResultType.
            default:
                // An error other than retry
                commentCode = CbioResultType.getHttpResultCommentCode(httpStatusCode);
                resultType = 202;
                break;
        }

        // Hold data to HashMap.
        hashMap.put("statusCode", httpStatusCode);
        hashMap.put("commentCode", commentCode);
        hashMap.put("resultType", resultType);

        return hashMap;
    }

    /**
     * Get URL list from the index file received from the server.
     * @param httpResponse HttpResponse Object
     * @param result HashMap&lt;String,Integer&gt; Result Map
     * @param urlList ArrayList&lt;String&gt; URL list
     */
    private void getURLList(HttpResponse httpResponse,
            HashMap<String, Integer> result, ArrayList<String> urlList) {

        // urlList is appended to, not cleared, and success is judged on its total size. If it
        // already held entries, an empty dataList still reports 0. Only resultType is written into
        // result; its other keys are left as they were.
        String convertMethodName = "IndexFileContents";

        try {
            JSONObject json = createJSONObject(httpResponse,
                    getClass().getName(), convertMethodName);
            JSONArray dataList = json.getJSONArray("dataList");

            // Each entry must be readable as a string. If one fails, the entries read before it
            // stay in urlList while resultType becomes 200.
            for (int i = 0; i < dataList.length(); i++) {
                String dataUrl = dataList.getString(i);
                urlList.add(dataUrl);
            }

            if (urlList.size() > 0) {
                // Success
                result.put("resultType", 0);
            } else {
                // NO data
                result.put("resultType", 200);
            }

        } catch (Throwable t) {
            // Any failure, including a missing dataList, ends with resultType 200, the same value
            // as an empty list, so callers cannot tell the two apart.
            CbioLog.outObjectError(UploadOperation.class.getName(), "getDocumentCount",
                    "data error (convertDataUrls)");
            result.put("resultType", 200);
        }
    }

    /* ************************************************************************ */
    /* Private                                                                  */
    /* ************************************************************************ */
    /**
     * Creates the message body for sending [Upload and Convert].
     * @param documentType Document type.
     * @param outputType   Output type.
     * @return             Message body.
     */
    private String getUploadAndConvertBody(int documentType, String outputType) {
        // The body is built by hand with CRLF line breaks. Values are inserted without escaping,
        // so outputType and the document type text must not contain quotes or backslashes, or the
        // JSON breaks.
        StringBuilder json = new StringBuilder();

        json.append("{" + "\r\n");

        // document
        json.append("  \"document\": {" + "\r\n");
        // The document name is fixed and does not depend on documentType.
        json.append("  \"documentName\" : \"1page.doc\"," + "\r\n");
        json.append("    \"contentType\" : \""
                + UploadDocumentType.getDocumentTypeText(documentType) + "\"," + "\r\n");
        json.append("    \"data\" : {" + "\r\n");
        json.append("      \"compressionType\" : \"gzip\"" + "\r\n");
        json.append("    }" + "\r\n");
        json.append("  }," + "\r\n");

        json.append("  \"convertJob\": {" + "\r\n");

        // printTicket
        json.append("    \"printTicket\" : {" + "\r\n");
        // Every part (document data, print ticket and output) is declared as gzip, so the data
        // sent later must match.
        json.append("      \"contentType\" : \"cjt-cpt\"," + "\r\n");
        json.append("      \"compressionType\" : \"gzip\"" + "\r\n");
        json.append("    }," + "\r\n");

        // output
        json.append("    \"output\" : {" + "\r\n");
        json.append("      \"type\" : \"" + outputType + "\"," + "\r\n");
        json.append("      \"compressionType\" : \"gzip\"" + "\r\n");
        json.append("    }" + "\r\n");

        json.append("  }" + "\r\n");

        json.append("}" + "\r\n");

        return json.toString();
    }

    /**
     * Creates a message body that notifies the server of the content of the
     * job after [Upload and Convert].
     * @return Message body.
     */
    private String getUploadAndConvertNotifyBody() {
        // mConvertJobId must be set before this is called. If it is null, string concatenation
        // writes the text "null" as the job ID.
        StringBuilder json = new StringBuilder();

        // The body starts with a bare CRLF ahead of the opening brace.
        json.append("\r\n");

        json.append("{" + "\r\n");
        json.append("  \"data\" : {" + "\r\n");
        json.append("    \"uploaded\" : true" + "\r\n");
        json.append("  }," + "\r\n");
        json.append("  \"convertJob\" : {" + "\r\n");
        json.append("    \"convertJobId\" : \"" + mConvertJobId + "\"," + "\r\n");
        json.append("    \"printTicket\" : {" + "\r\n");
        json.append("      \"uploaded\" : true" + "\r\n");
        json.append("    }" + "\r\n");
        json.append("  }" + "\r\n");
        json.append("}" + "\r\n");

        return json.toString();
    }
}
