package app.navigation.callback;

/**
 * Manage Fragment callback functionalities
 */
public interface FragmentCallback {

    /**
     * Refresh fragment
     */
    void refresh();

    /**
     * Queried on the fragment that FragmentNavigator.getCurrentFragment returns.
     */
    boolean isActive();
}
