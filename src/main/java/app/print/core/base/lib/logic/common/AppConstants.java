package app.print.core.base.lib.logic.common;

/**
 * Fixed values of the notification sign-up screen.
 */
public final class AppConstants {
    /** Page where a user account for the printer notifications is created. */
    public static final String ACCOUNT_SIGN_UP_URL = "https://account.example/signup";
}
