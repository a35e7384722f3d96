/*
 * Uploads a session log to a remote text service over HTTP in up to three service calls made by
 * uploadLog under a class-wide lock: fetchVersionId obtains a session key and checks a stop list,
 * putLogFile posts the form-encoded log with that key as a cookie, and logout ends the session.
 * sendRequest is the single transport; it returns the body as semicolon-joined lines or null, and
 * isSuccessResponse reads a RETURN_CODE field from that text. The connection and stream fields are
 * per-request state set and cleared by sendRequest, and baseUrl is rewritten on redirects.
 */
package app.text.edit;

import androidx.annotation.NonNull;

import app.util.EventLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/*
 * A client that uploads a log to a remote service.
 *
 */
public class ServiceClient
{
    // --------------------------------------------------------------------------------------------

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Set by uploadLog on every call and replaced by sendRequest after a redirect, so later
     * requests in the same upload go to the new host.
     */
    public String baseUrl;
    /**
     * Must parse through DateUtils.parseIsoDate, since uploadLog derives the log timestamp from
     * it; a null parse result means nothing is sent.
     */
    @NonNull public final String sessionId;
    public HttpURLConnection connection = null;
    public OutputStream outputStream = null;
    public InputStream inputStream = null;

    // --------------------------------------------------------------------------------------------

    public ServiceClient (@NonNull String sessionId)
    {
        // A null id is rejected at run time even though the parameter is annotated @NonNull, as
        // the annotation does not enforce anything.
        if (sessionId != null)	this.sessionId = sessionId;
        else					throw new IllegalArgumentException();
    } // ServiceClient()

    // --------------------------------------------------------------------------------------------

    /*
     * The public member function to log statistics to the remote server.
     *
     */
    public boolean uploadLog(String sessionLog)
    {
        String versionKey;
        boolean isSuccess = false;

        // Locking on the class serializes uploads across all instances, which also guards the
        // shared static dateFormat.
        synchronized (ServiceClient.class)
        {
            // The session id doubles as the upload timestamp; a null parse result skips every
            // request and returns false.
            Date date = DateUtils.parseIsoDate(sessionId);
            String sessionDate = null;

            if (date != null) sessionDate = ServiceClient.dateFormat.format(date);

            if (sessionDate != null)
            {
                // The system property, when set, overrides the built-in default base URL;
                // resetting here undoes any redirect host kept from a previous upload.
                baseUrl = System.getProperty("log.upload.url", "https://log-dispatch.example/pesp/");

                versionKey = fetchVersionId();

                if (versionKey != null)
                {
                    isSuccess = putLogFile(sessionLog, sessionDate, versionKey); // Further util errors ignored

                    // Logout runs whether or not the put succeeded, and its own result is ignored.
                    logout(versionKey);
                }
            }
        }

        return isSuccess;
    } // uploadLog()

    // --------------------------------------------------------------------------------------------

    public final boolean putLogFile(String sessionLog, String sessionDate, String versionKey)
    {
        String data = null;
        Map<String, String> requestHeaders = null;
        int contentLength;

        try
        {
            // Both values are URL-encoded as UTF-8; an encoding failure makes the method return
            // false before any request.
            data = "PLI=" + URLEncoder.encode(sessionLog, "UTF-8") + "&TIMESTAMP=" + URLEncoder.encode(sessionDate, "UTF-8");
        }
        catch (UnsupportedEncodingException unsupportedEncodingException)
        {
            data = null;
        }
        catch (IllegalArgumentException illegalArgumentException)
        {
            data = null;
        }
        if (data == null) return false;

        try
        {
            // Counted in UTF-8 bytes; after URL encoding every character is one byte, so this
            // equals the string length.
            contentLength = data.getBytes("UTF-8").length;
            requestHeaders = new HashMap<String, String>();
            requestHeaders.put("Accept", "text/plain");
            requestHeaders.put("Host", "log-dispatch.example");
            requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
            requestHeaders.put("Content-Length", String.valueOf(contentLength));
            requestHeaders.put("X-File", Integer.toString(1));
            requestHeaders.put("X-Service", "PutLogFileSc");
            // The key from fetchVersionId is sent as the session cookie.
            requestHeaders.put("Cookie", "JSESSIONID=" + versionKey);
            requestHeaders.put("User-Agent", "CIJESP");
            requestHeaders.put("Pragma", "no-cache");
        }
        catch (UnsupportedEncodingException unsupportedEncodingException)
        {
            requestHeaders = null;
        }
        if (requestHeaders == null) return false;

        String result = sendRequest(EventLogger.buildServiceUrl(new StringBuilder(), baseUrl, "PutLogFileSc"),
                "POST",
                requestHeaders,
                data);

        if (result == null) return false;

        // A body that came back but lacks RETURN_CODE 0 still counts as failure.
        return isSuccessResponse(result);

    } // putLogFile()

    // --------------------------------------------------------------------------------------------

    public final String fetchVersionId()
    {
        Map<String, String> headers = null;

        headers = new HashMap<String, String>();
        headers.put("Accept", "text/plain");
        headers.put("Host", "log-dispatch.example");
        headers.put("X-Service", "GetProhVerListSc");
        headers.put("Content-Length", "0");
        headers.put("X-File", "0");
        headers.put("User-Agent", "CIJESP");

        // Sent with no body, so sendRequest skips the output step.
        String result = sendRequest(EventLogger.buildServiceUrl(new StringBuilder(), baseUrl, "GetProhVerListSc"),
                "POST",
                headers,
                null);

        if (result == null) return null;

        boolean isValid = isSuccessResponse(result); // Errors ignored

        if (!isValid) return null;
        String[] fields;
        int index;
        String entry = null;
        String versionKey = null;

        // ------------------------------------------------------------------------------------------------------------------
        // Fetch version key

        fields = result.split(";");
        // Stopping one short of the end keeps index + 1 in range; the first field containing ID
        // anywhere wins, so RETURN_CODE;0;ID;abc; yields abc.
        for (index = 0; index < fields.length - 1; ++index)
        {
            if (fields[index].contains("ID"))
            {
                versionKey = fields[index + 1];
                break;
            }
        }
        if (versionKey == null) return null;
        // ------------------------------------------------------------------------------------------------------------------
        fields = result.split(";");
        // The field after the first one containing STOP_VERSION is a comma-separated list, e.g.
        // 1.0,2.0 splits into two entries.
        for (index = 0; index < fields.length - 1; ++index)
        {
            if (fields[index].contains("STOP_VERSION"))
            {
                entry = fields[index + 1];
                break;
            }
        }
        boolean isStopVersion = false;

        if (entry != null)
        {
            fields = entry.split(",");
            for (index = 0; index < fields.length; ++index)
            {
                // Match is exact per entry; a listed match makes the whole method return null, so
                // uploadLog skips the put.
                if (fields[index].equals("3103.0")) // This version is stopped
                {
                    isStopVersion = true;
                    break;
                }
            }
        } // if (entry != null)

        if (isStopVersion) return null;
        // ------------------------------------------------------------------------------------------------------------------

        return versionKey;

    } // fetchVersionId()

    // --------------------------------------------------------------------------------------------

    public final boolean logout(@NonNull String versionKey)
    {
        Map<String, String> headers;
        String result;

        headers = new HashMap<String, String>();
        headers.put("Accept", "text/plain");
        headers.put("Content-Length", "0");
        headers.put("Host", "log-dispatch.example");
        headers.put("X-File", "0");
        headers.put("X-Service", "CancelSc");
        headers.put("Cookie", "JSESSIONID=" + versionKey);
        headers.put("User-Agent", "CIJESP");

        result = sendRequest(EventLogger.buildServiceUrl(new StringBuilder(), baseUrl, "CancelSc"),
                "POST",
                headers,
                null);

        // True only when a body came back with RETURN_CODE 0.
        if ((result == null) || !isSuccessResponse(result)) return false;

        return true;

    } // logout()

    // --------------------------------------------------------------------------------------------

    public final boolean isSuccessResponse(@NonNull String response)
    {
        String[] statusFields = response.split(";");
        int index;
        int status = -1;

        // Each field containing RETURN_CODE is checked in turn; the first one whose next field
        // parses to 0 gives true, so RETURN_CODE;5;RETURN_CODE;0; still succeeds.
        for (index = 0; index < statusFields.length - 1; ++index)
        {
            if (statusFields[index].contains("RETURN_CODE"))
            {
                try
                {
                    // A non-numeric value leaves status as it was, which is never 0 at that point,
                    // so scanning simply continues.
                    status = Integer.parseInt(statusFields[index + 1]);
                }
                catch (NumberFormatException numberFormatException)
                {
                }
                if (status == 0) return true;
            }
        }
        return false;

    } // isSuccessResponse()

    // --------------------------------------------------------------------------------------------

    /*
     * A resource protected member function; follows a redirect to another host once.
     *
     */
    public final String sendRequest(String urlString, String requestMethod, Map<String, String> headers, String content)
    {
        if (urlString == null || headers == null) throw new IllegalArgumentException();

        // The connection field is reset so the finally block only disconnects what this call
        // opened.
        connection = null;

        URL url;
        OutputStreamWriter writer = null;
        try
        {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(requestMethod);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Redirects are handled by hand below so the target host can be checked and kept in
            // baseUrl.
            connection.setInstanceFollowRedirects(false);

            for (Map.Entry<String, String> header : headers.entrySet())
            {
                String key = header.getKey();
                String value = header.getValue();

                connection.setRequestProperty(key, value);
            }

            if (content != null)
            {
                outputStream = connection.getOutputStream();
                writer = new OutputStreamWriter(outputStream, "UTF-8");

                writer.write(content);

                writer.flush();

                // Closing the writer also closes the connection's output stream, which is why the
                // field is cleared next.
                writer.close();

                outputStream = null;
            }

            int responseCode = connection.getResponseCode();
            String response;

            // HttpURLConnection has no named constant for 307, hence the literal.
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == HttpURLConnection.HTTP_SEE_OTHER ||
                    responseCode == 307) // Temporarily moved
            {
                String location = connection.getHeaderField("Location");

                if (location == null) return null;

                url = new URL(location);
                String host = url.getHost(); // Fetch host name in URL

                // A redirect back to the default host is not followed, which stops a loop on that
                // host; the call returns null.
                if (host == null || host.equals("log-dispatch.example")) return null;

                connection.disconnect();
                connection = null;

                // Only the host of Location is kept; the path is rebuilt from the fixed prefix and
                // the X-Service header, so these requests need that header set.
                baseUrl = "https://" + host + "/pesp/";

                // The finally block still runs after this return, but connection is already null,
                // so nothing is disconnected twice.
                return sendRequest(baseUrl + headers.get("X-Service"), requestMethod, headers, content);

            }

            if (responseCode != HttpURLConnection.HTTP_OK) return null;

            inputStream = connection.getInputStream();

            String encoding = "UTF-8";

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, encoding));

            StringBuilder responseBuilder = new StringBuilder();
            String responseLine;

            // Each line gets a trailing semicolon, turning a body of lines into the
            // semicolon-separated fields the parsers split on.
            while((responseLine = reader.readLine()) != null)
            {
                responseBuilder.append(responseLine);
                responseBuilder.append(";");
            }
            response = responseBuilder.toString();

            return response;

        }
        catch (IOException exception)
        {
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException exception)
                {
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException exception)
                {
                }
                inputStream = null;
            }
            // Runs on every path, so the connection is closed even after a successful read.
            if (connection != null) connection.disconnect();
            connection = null;
        }

        // Reached after an IOException, including a malformed URL, which all yield null.
        return null;

    } // sendRequest()

    // --------------------------------------------------------------------------------------------

    public void closeConnections()
    {
        try
        {
            // Closes any stream or connection still referenced by the fields, ignoring close
            // errors; the fields themselves are not cleared.
            if (outputStream != null) outputStream.close();
        }
        catch (IOException exception)
        {
        }
        try
        {
            if (inputStream != null) inputStream.close();
        }
        catch (IOException exception)
        {
        }
        if (connection != null) connection.disconnect();
    }// closeConnections()

    // --------------------------------------------------------------------------------------------

} // public class ServiceClient
