// Stand-in for the maker's cloud device-registration library (not available): a registration result.
package app.ccs.auth;

public class RegistrationResult {
    public int code;
    public int status;
    public String message;
    public String detail;
}
