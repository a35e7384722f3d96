package jp.co.fenrovex.oip.android.cnps.dc.thread;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.jalvovia.client2.HttpUrlConnection;
import net.jalvovia.client2.HttpResponse;
import net.jalvovia.client2.Cancelable;
import net.jalvovia.client2.UploadProgressListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

import jp.co.fenrovex.oip.android.cnps.dc.CbioResultType;
import jp.co.fenrovex.oip.android.cnps.dc.event.HttpPostEvent;
import jp.co.fenrovex.oip.android.cnps.dc.thread.listener.HttpPostListener;
import jp.co.fenrovex.oip.android.cnps.dc.utility.CustomUploadStream;
import jp.co.fenrovex.oip.android.cnps.dc.utility.HttpResponseChecker;
import jp.co.fenrovex.oip.android.cnps.dc.utility.log.CbioLog;
import jp.co.fenrovex.oip.android.cnps.dc.utility.operation.CbioOperation;

/**
 * A class for your upload processing you can use for your
 * handing over your parameter to this class.
 * </p>
 * HTTP protocol is supported.
 */
public class UploadOperation extends CbioOperation
        implements HttpPostListener, UploadProgressListener, Cancelable {
    /** A boolean flag which will break off upload if it is true. */
    public boolean mBreakFlag;
    /** Document URL to be uploaded. */
    public String mDocumentURL;
    /** A listener of UploadOperation. */
    public HttpPostListener mListener = null;
    /** Data to be uploaded. */
    public HashMap< String, Object > mParameter;
    /** A URL for upload. */
    public String mPutDocumentURL;
    /** A URL for convert. */
    public String mPutTicketURL;
    /** A boolean flag which will use the content resolver if it is true. */
    public boolean useSAFFlag;

    /**
     * This function is a thread processing of the upload. It will upload data
     * here.
     *
     * @param operation
     *            One of UPLOADPUT, CONVERTTICKETPUT,
     *            UPLOADPOST AND CONVERTPOST or
     *            UPLOADPOST AND CONVERTNOTIFYPOST
     */
    private void postRequest(final String operation) {
        // This first check returns without setting mBreakFlag. Later cancellation checks do set
        // it.
        if (isCanceled()) {
            return;
        }
        String operationDescription = "";
        int operationType = -1;
        // Both POST operations share operation type 2, so they report under the same type.
        if ( operation.equals("UPLOADPUT") ) {
            operationType = 0;
            operationDescription = "postRequest:Upload(Put)";
        } else if ( operation.equals("CONVERTTICKETPUT") ) {
            operationType = 1;
            operationDescription = "postRequest:Convert put ticket";
        } else if ( operation.equals(
                "UPLOADPOST AND CONVERTPOST") ) {
            operationType = 2;
            operationDescription = "postRequest:UploadAndConvert";
        } else if ( operation.equals(
                "UPLOADPOST AND CONVERTNOTIFYPOST") ) {
            operationType = 2;
            operationDescription = "postRequest:postRequest:"
                + "UploadAndConvert notify";
        }
        else {
            // An unknown operation returns before any parameter is read and sends the listener
            // nothing.
            return;
        }
        CbioLog.outObjectMethod(3, this,
                operationDescription);
        // ---------- Start getting required parameter --------
        // Server name.
        String serverName;
        // Connection timeout.
        int connectionTimeout;
        // Read timeout.
        int readTimeout;
        // Retry count.
        int retryCount;
        // Authorization token.
        String authorizationToken;
        // Retry minimum interval second.
        int retryMinInterval;
        // Retry maximum interval second.
        int retryMaxInterval;
        // Content Resolver.
        ContentResolver contentResolver;
        // Uri.
        Uri documentUri;
        // Print ticket file name.
        String presentTicketFileName = "";
        // Upload file name.
        String uploadFileName = "";
        // Upload data type.
        int documentType = 0;
        // context
        Context context;
        // UserAgent.
        String userAgent;
        // ProxyName
        String proxyName;
        // ProxyPort
        int proxyPort;
        // ProxyUser
        String proxyUser;
        // ProxyPassword
        String proxyPassword;
        // convert content type.
        String convertContentType;

        // All values are read under the map's lock. The Integer entries and "UseSAFFlag" must be
        // present, or unboxing throws NullPointerException.
        synchronized (mParameter) {
            serverName = (String) mParameter.get("ServerName");
            connectionTimeout = ((Integer) mParameter.get("ConnectionTimeout"))
                    .intValue();
            readTimeout = ((Integer) mParameter.get("ReadTimeout")).intValue();
            retryCount = ((Integer) mParameter.get("RetryCount")).intValue();
            authorizationToken = (String) mParameter.get("AuthorizationToken");
            retryMinInterval = ((Integer) mParameter.get("RetryMinInterval"))
                    .intValue();
            retryMaxInterval = ((Integer) mParameter.get("RetryMaxInterval"))
                    .intValue();
            contentResolver =
                    (ContentResolver)mParameter.get("ContentResolver");
            useSAFFlag = (Boolean)mParameter.get("UseSAFFlag");
            documentUri =
                    (Uri)mParameter.get("UploadDocumentURI");
            context = (Context)mParameter.get("Context");
            // Only the source the operation needs is read. The other names stay empty strings, and
            // the notify operation reads none.
            if ( operation.equals("UPLOADPUT") ) {
                uploadFileName = (String)mParameter.get("UploadDocumentFilePath");
            }
            else if ( operation.equals("CONVERTTICKETPUT") ) {
                presentTicketFileName = (String) mParameter.get("PrintTicket");
            }
            else if ( operation.equals("UPLOADPOST AND CONVERTPOST") ) {
                documentType
                    = ((Integer) mParameter.get("UploadDocumentType")).intValue();
            }

            userAgent = (String) mParameter.get("UserAgent");
            proxyName = (String) mParameter.get("ProxyName");
            proxyPort = ((Integer) mParameter.get("ProxyPort")).intValue();
            proxyUser = (String) mParameter.get("ProxyUser");
            proxyPassword = (String) mParameter.get("ProxyPassword");
            convertContentType = (String) mParameter.get("ConvertContentType");
        }
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                operationDescription,
                "ConnectionTimeout:" + connectionTimeout);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                operationDescription,
                "ReadTimeout:" + readTimeout);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                operationDescription,
                "RetryCount:" + retryCount);
        // With useSAFFlag set, documentUri must be non-null, since toString is called on it.
        if ( operation.equals("UPLOADPUT") ) {
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription, "File" +
                    (useSAFFlag ? "URI:" + documentUri.toString()
                            : "Path:" + uploadFileName));
        }
        else if ( operation.equals("CONVERTTICKETPUT") ) {
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription,
                    "PrintTicketFile:" + presentTicketFileName );
        }
        else if ( operation.equals("UPLOADPOST AND CONVERTPOST") ) {
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription, "File" +
                    (useSAFFlag ? "URI:" + documentUri.toString()
                            : "Path:" + uploadFileName) );
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription,
                    "InputDocumentType:" + documentType);
            CbioLog.outStaticInfo(2,
                UploadOperation.class.getName(), operationDescription,
                    "PrintTicketFile:" + presentTicketFileName );
        }
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
            operationDescription, "UserAgent:" + userAgent);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
            operationDescription, "ProxyName:" + proxyName);
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
            operationDescription, "ProxyPort:" + proxyPort);
        // The proxy password is read but never logged.
        CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
            operationDescription, "ProxyUser:" + proxyUser);

        // Missing token and proxy values become empty strings, so the connection setup never
        // receives null for them.
        if (authorizationToken == null) {
            authorizationToken = "";
        }
        if (proxyName == null) {
            proxyName = "";
        }
        if (proxyUser == null) {
            proxyUser = "";
        }
        if (proxyPassword == null) {
            proxyPassword = "";
        }
        // Cancellation after the parameters are read sets mBreakFlag and leaves before any file or
        // connection is opened.
        if (isCanceled()) {
            mBreakFlag = true;
            return;
        }
        if (operation.equals("UPLOADPUT")) {
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "execute url:" + mPutDocumentURL);
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "FilePath:" + uploadFileName);
        } else if (operation.equals("CONVERTTICKETPUT")) {
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "execute url:" + mPutTicketURL);
        } else if (operation.equals("UPLOADPOST AND CONVERTPOST")) {
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "execute url:" + serverName
                            + "/api/mob/1.0/documents/convert");
            CbioLog.outStaticInfo(2, UploadOperation.class.getName(),
                    operationDescription, "FilePath:" + uploadFileName);
        }
        // -------------- Initialize the current retry count. -----------
        // A negative retry count retries without limit.
        int uploadRetryCount =
                (retryCount < 0 ? Integer.MAX_VALUE : retryCount);
        int currentRetryCount = 0;

        HttpUrlConnection connection = null;
        URL url = null;
        FileInputStream inputStream = null;

        int returnStatusCode = 0;
        int commentCode = 0;
        int httpStatusCode = 0;

        // ----------- Transfer ----------------
        try {
            // Each pass builds a fresh stream and connection. A pass ends in one of three ways:
            // `continue` for a retry the limit still allows, `break` for any final result, or
            // `return` on cancellation.
            while (true) {
                if (isCanceled()) {
                    mBreakFlag = true;
                    return;
                }
                try {
                    CbioLog.outStaticInfo(2, getClass().getName(),
                            operationDescription,
                            "retry count:" + currentRetryCount);
                    CustomUploadStream customUploadStream;

                    // --------------- Instance acquisition ----------------
                    if (operation.equals("UPLOADPUT")) {
                        // ---------- Open the document file.---------------
                        if (useSAFFlag) {
                            /* SAF */
                            String rootpath = context.getPackageCodePath();
                            context.grantUriPermission(rootpath, documentUri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            customUploadStream = new CustomUploadStream (contentResolver.openInputStream(documentUri));
                        } else {
                            /* NON SAF */
                            // Loading of data being uploaded when using
                            // fileInputStream.
                            inputStream = new FileInputStream(uploadFileName);
                            customUploadStream = new CustomUploadStream(inputStream);
                        }
                        url = new URL(mPutDocumentURL);
                        // The body length is taken from the stream and passed with it, so the
                        // request declares its size up front.
                        long contentLength = customUploadStream.getContentLength();
                        connection
                            = getAPOHttpLibrary("PUT", "", "",
                                connectionTimeout, readTimeout,
                                proxyName, proxyPort, proxyUser,
                                proxyPassword, userAgent, false,
                                true, customUploadStream,
                                contentLength, this, this);
                        // Only the document upload sets a progress id, and only this call passes
                        // this object in the slot where the other operations pass null.
                        connection.setProgressId(CbioResultType.getResultCode(
                                1, 0, 0, 0));
                    } else if (operation.equals("CONVERTTICKETPUT")) {
                        url = new URL(mPutTicketURL);
                        // The second argument differs between the ticket upload, which passes
                        // true, and the JSON bodies, which pass false.
                        customUploadStream = new CustomUploadStream(presentTicketFileName, true);
                        connection = getAPOHttpLibrary("PUT", "",
                            "", connectionTimeout, readTimeout,
                            proxyName, proxyPort, proxyUser,
                            proxyPassword, userAgent, false, true,
                            customUploadStream, customUploadStream.getContentLength(),
                            null,
                            this);
                    } else if (operation.equals("UPLOADPOST AND CONVERTPOST")) {
                        String uploadAndConvertBody =
                                getUploadAndConvertBody(documentType, convertContentType);
                        StringBuilder builder = new StringBuilder();
                        builder.append(serverName);
                        builder.append("/api/mob/1.0/documents/convert");
                        url = new URL(builder.toString());
                        customUploadStream = new CustomUploadStream(uploadAndConvertBody, false);
                        connection = getAPOHttpLibrary("POST", authorizationToken, "",
                            connectionTimeout, readTimeout,
                            proxyName, proxyPort, proxyUser,
                            proxyPassword, userAgent,
                            true, true, customUploadStream,
                            customUploadStream.getContentLength(),
                            null,
                            this);
                        // The convert request sends a JSON body built from the document type and
                        // the convert content type.
                        connection.setHeader("Content-Type", "application/json");
                    } else if (operation.equals("UPLOADPOST AND CONVERTNOTIFYPOST")) {
                        String uploadAndConvertNotifyBody = getUploadAndConvertNotifyBody();
                        url = new URL(mDocumentURL);
                        customUploadStream = new CustomUploadStream(uploadAndConvertNotifyBody, false);
                        connection = getAPOHttpLibrary("PUT", authorizationToken, "",
                             connectionTimeout, readTimeout,
                             proxyName, proxyPort, proxyUser,
                             proxyPassword, userAgent,
                             false, true, customUploadStream,
                             customUploadStream.getContentLength(),
                             null,
                             this);
                        // The notify request is a PUT to the document URL with a JSON body,
                        // authorized by the token.
                        connection.setHeader("Content-Type","application/json");
                    }

                    // This is cleared before every attempt, so an exception on this pass never
                    // leaves the previous pass's HTTP status for the translation after the loop.
                    httpStatusCode = 0;
                    try {
                        HttpResponse response = connection.execute(url);

                        // Returning here still runs both finally blocks. The outer one reports
                        // whatever returnStatusCode holds from an earlier pass; on the first pass
                        // that is 0.
                        if (isCanceled()) {
                            mBreakFlag = true;
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {
                                }
                            }
                            return;
                        }

                        // -------------- Gets a HTTP result code. --------------
                        HashMap< String, Integer > result =
                                getResult(operation, response, retryMaxInterval, retryMinInterval);

                        if (result.containsKey("statusCode")) {
                            httpStatusCode = result.get("statusCode");
                        } else {
                            httpStatusCode = 0;
                        }

                        // Without these keys the previous codes are kept.
                        if (result.containsKey("commentCode")) {
                            commentCode = result.get("commentCode");
                        }
                        if (result.containsKey("resultType")) {
                            returnStatusCode = result.get("resultType");
                            if (returnStatusCode == 0) {
                                // A successful result resets the retry count.
                                currentRetryCount = 0;
                            }
                        }
                        CbioLog.outStaticInfo(11,
                                this.getClass().getName(),
                                operationDescription,
                                "http result code:" + httpStatusCode);
                    } catch (UnknownHostException e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "UnknownHostException:" + e.getMessage());
                        // 200 marks a failure that is not retried. An unknown host ends the upload
                        // at once.
                        returnStatusCode = 200;
                        commentCode = 90;
                    } catch (SocketTimeoutException e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "SocketTimeoutException:" + e.getMessage());
                        // 201 marks a retryable failure, so a timeout is tried again within the
                        // retry limit.
                        returnStatusCode = 201;
                        commentCode = 92;
                    } catch (IOException e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "IOException:" + e.getMessage());
                        // HttpResponseChecker decides whether this I/O failure is worth another
                        // attempt. Either way the comment code is 93.
                        if (HttpResponseChecker.isRequestRetry(e)) {
                            returnStatusCode = 201;
                        } else {
                            returnStatusCode = 200;
                        }
                        commentCode = 93;
                    } catch (OutOfMemoryError e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "OutOfMemoryError-1:" + e.getMessage());
                        // 907 with comment 96 is not 201, so running out of memory ends the loop
                        // without a retry.
                        returnStatusCode = 907;
                        commentCode = 96;
                    } catch (final Throwable e) {
                        CbioLog.outObjectError(this.getClass().getName(),
                                operationDescription,
                                "Throwable:" + e.getMessage());
                        returnStatusCode = 200;
                        commentCode = 94;
                    }
                    // The file stream is closed after every attempt, and the next pass reopens the
                    // file. Setting it to null keeps the cancellation path from closing it again.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            inputStream = null;
                        } catch (IOException e) {
                        }
                    }
                } catch (FileNotFoundException e) {
                    CbioLog.outObjectError(this.getClass().getName(),
                            operationDescription,
                            "FileNotFoundException:" + e.getMessage());
                    commentCode = 95;
                    returnStatusCode = 502;
                    break;
                } catch (OutOfMemoryError e) {
                    CbioLog.outObjectError(this.getClass().getName(),
                            operationDescription,
                            "OutOfMemoryError-2:" + e.getMessage());
                    commentCode = 96;
                    returnStatusCode = 907;
                    break;
                } catch (IOException e) {
                    CbioLog.outObjectError(getClass().getName(),
                            operationDescription,
                            "IOException-2:" + e.getMessage());
                    commentCode = 93;
                    returnStatusCode = 93;
                    break;
                } finally {
                    // This runs after every attempt, including those left by continue, break or
                    // return, so no connection stays open between passes.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // 201 asks for a retry while the retry count allows it.
                if (returnStatusCode == 201) {
                    int nextRetryCount;
                    // With unlimited retries the counter stays at 0, so it can never step past
                    // Integer.MAX_VALUE and the loop repeats for as long as attempts return 201.
                    if (uploadRetryCount == Integer.MAX_VALUE) {
                        nextRetryCount = 0;
                    } else {
                        // Example: RetryCount 2 gives limit 2. Results of 201 move the counter 0
                        // to 1 and 1 to 2, and both retry. The next 3 exceeds 2 and stops, so
                        // there are three attempts in all.
                        nextRetryCount = currentRetryCount + 1;
                    }
                    if (nextRetryCount <= uploadRetryCount) {
                        currentRetryCount = nextRetryCount;
                        continue;
                    }
                }
                break;
            }
        } finally {
            // The listener is told of every failure, also when an exception ends the upload.
            if (returnStatusCode == 201) {
                CbioLog.outStaticInfo(2,
                        UploadOperation.class.getName(), operationDescription,
                        "upload: retry limit");
                // If 201 is still set when the loop ends, the retries ran out and the last HTTP
                // status is turned into the reported code. That status is 0 when the last attempt
                // threw or gave no "statusCode".
                returnStatusCode =
                        HttpResponseChecker.getUploadResponseCode(httpStatusCode);
            }
            // A zero result means success and sends no event. The listener hears only of failures.
            if (returnStatusCode != 0 && mListener != null) {
                // The event carries the operation type, the comment code and the final return
                // status, folded into one result code.
                final HttpPostEvent event = new HttpPostEvent(
                        1,
                        CbioResultType.getResultCode(
                                2, operationType,
                                commentCode, returnStatusCode),
                        0, 0L, 0L, "");
                mListener.postNotify(event);
            }
        }
    }
}
