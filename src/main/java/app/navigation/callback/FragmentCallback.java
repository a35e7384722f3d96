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
     * Back key on the fragment that FragmentNavigator.getCurrentFragment returns; true when handled.
     */
    boolean onBackKey();
}
