/*
 * Builds the byte form of HTTP request lines and headers, each ending in CRLF, for callers to
 * write in order: a request or CONNECT line, headers, then crlf() for the blank line. Text is
 * encoded with the platform default charset.
 */
package app.http.transport;

public class HttpRequestBuilder {
    public String httpVersion = null;
    public HttpRequestBuilder(String httpVersion)
    {
        this.httpVersion = httpVersion;
    }

    public byte[] crlf()
    {
        return "\r\n".getBytes();
    }

    public byte[] header(String name, String value)
    {
        return (name + ": " + value + "\r\n" ).getBytes();
    }

    public byte[] hostHeader(String host)
    {
        return ("Host: " + host + "\r\n").getBytes();
    }

    public byte[] connectRequest(String method, String targetHost, int port)
    {
        return (method + " " + targetHost + ":" + port + " " + httpVersion + "\r\n" ).getBytes();
    }

    public byte[] requestLine(String method, String requestPath, String queryString)
    {
        String reqPathAndQuery = requestPath;
        // The query is appended only when non-null and non-empty: ("GET", "/a", "b=1") gives "GET
        // /a?b=1 " followed by the version.
        if (null != queryString && !queryString.isEmpty())
        {
            reqPathAndQuery = reqPathAndQuery + "?" + queryString;
        }
        return ( method + " " + reqPathAndQuery + " " + httpVersion + "\r\n" ).getBytes();
    }
}
