/*
 * Declares the abstract operations of a cloud content service, a lazily created singleton, and the
 * callback, configuration and error types its callers share. Every callback interface combines
 * CodeCallback and ErrorCallback, so each result arrives either as an integer code or as an
 * ErrorInfo.
 */
package app.cms.core;

public abstract class DownloadEngine {

    public static DownloadEngine instance;

    /**
     * The first call creates a CloudService and stores it in instance, and later calls return that
     * stored object. Assigning instance directly replaces what this method returns.
     */
    public static DownloadEngine getInstance() {
        if (instance == null) {
            instance = new CloudService();
        }
        return instance;
    }

    public abstract void fetchServiceList(GetServiceListCallback callback);

    public abstract void authorize(String serviceType, String callbackUrl, AuthorizeCallback callback);

    public abstract void getContent(String service, String entryId, String filePath, GetContentCallback callback);

    public abstract void getContentsList(String service, String entryId, int page, int count, GetContentsListCallback callback);

    public abstract void getUserId(String service, GetUserIdCallback callback);

    public abstract void logout(String service, LogoutCallback callback);

    public interface CodeCallback {
        void onCode(int code);
    }

    /**
     * 异常消息回调
     */
    public interface ErrorCallback {
        /**
         * Error出现错误
         *
         * @param errorInfo 错误
         */
        void onError(ErrorInfo errorInfo);
    }

    /**
     * CcbTokenTask receives this type and passes it to CloudService.notifyError when no access
     * token is obtained.
     */
    public interface CompleteCallback extends CodeCallback, ErrorCallback {
    }

    public interface GetUserIdCallback extends CodeCallback, ErrorCallback {

    }

    public interface LogoutCallback extends CodeCallback, ErrorCallback {

    }

    public interface AuthorizeCallback extends CodeCallback, ErrorCallback {
    }

    public interface GetContentCallback extends CodeCallback, ErrorCallback {
    }

    public interface GetContentsListCallback extends CodeCallback, ErrorCallback {

    }

    public interface GetServiceListCallback extends CodeCallback, ErrorCallback {
    }

    /**
     * registrationServer and tokenServer stay null unless set.
     */
    public static class ServerInfo {
        public String apiUrl;
        public String registrationServer = null;
        public String tokenServer = null;
    }

    public enum LogLevel {
        LogLevelError,
        LogLevelInfo,
        LogLevelDebug,
        LogLevelNone
    }

    /**
     * Timeouts are in milliseconds. DownloadTask reads connectTimeout only when it builds its shared
     * client, so later changes do not reach it.
     */
    public static class DownloadConfig {

        /**
         * The defaults are 3 retries, an interval of 1000 and a 5000 ms connect timeout.
         * DownloadTask sets a fixed 120000 ms read timeout that no field here changes.
         */
        public int retryCount = 3;

        public int retryInterval = 1000;

        public int connectTimeout = 5000;

        public LogLevel logLevel = LogLevel.LogLevelInfo;

        public String proxyHost = null;

        public String logDir = null;
    }

    public static class ErrorInfo {
        public int errorCode;
        public String errorDescription;

        public ErrorInfo(int code, String description) {
            errorCode = code;
            errorDescription = description;
        }

        @Override
        public String toString() {
            // For example, code 1099 with description "Download Failed." renders as
            // ErrorInfo{errorCode=1099, errorDescription='Download Failed.'}.
            return "ErrorInfo{" +
                    "errorCode=" + errorCode +
                    ", errorDescription='" + errorDescription + '\'' +
                    '}';
        }
    }

}
