// Stand-in for the maker's device-token client (not available): the result of a token request.
package app.net.request;

public class RequestResult {
    public int status;
    public int code;
    public String message;
    public String headers;
    public String url;
    public long elapsed;
    public String detail;
    /** The access token on success. */
    public String data;
}
