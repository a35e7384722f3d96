package printer.wifi.setup;

/**
 * The NccReply class represents a reply from a printer.
 */
public class NccReply {

    /**
     * An identifier corresponds to a request.
     */
    public int code;

    /**
     * Status code for the response.
     */
    public int status;

    public NccReply(int code, int status) {
        this.code = code;
        this.status = status;
    }

    /**
     * Verification method to ensure the status code in this reply matches to a code from a request.
     *
     * @param code An identifier corresponds to a request.
     * @return true if the reply status matches the code, false otherwise.
     */
    public boolean matches(int code) {
        // The reply must carry the request's id. For id 0 the status must be at least 256. For any
        // other id it must be exactly 0.
        if (this.code != code) {
            return false;
        }
        if (code == 0) {
            if (status < 256) {
                return false;
            }
        } else if (status != 0) {
            return false;
        }
        return true;
    }
}
