/*
 * Provides a lazily created shared instance, guarded by the class lock, that owns two
 * property-file stores under the app's files directory. Both store fields stay null until
 * initialize is called with an Android Context, so it must run before they are used. reset drops
 * the shared instance, and the next getInstance then builds a new, uninitialized one.
 */
package app.credentials;

import android.content.Context;

import app.platform.sdk.atp.client.core.base.logging.AtpLogger;

public final class CredentialManager {
    public static CredentialManager instance = null;
    public PropertyFileStore credentialStore = null;
    public PropertyFileStore infoStore = null;

    public static void reset() {
        synchronized (CredentialManager.class) {
            instance = null;
        }
    }

    public static CredentialManager getInstance() {
        CredentialManager current;
        synchronized (CredentialManager.class) {
            if (instance == null) {
                CredentialManager.instance = new CredentialManager();
                AtpLogger.log(3, "start");
            }
            current = instance;
        }
        return current;
    }

    public void initialize(Context context) {
        AtpLogger.log(3, "start");
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getPath());
        sb.append('/');
        sb.append("mobileATP/credentials");
        // The credential store lives in the credentials subdirectory, while the info store below
        // sits directly in mobileATP, with its path ending in a slash.
        this.credentialStore = new PropertyFileStore(sb.toString(), "ccsDeviceCredential_1.properties");
        StringBuilder sb2 = new StringBuilder();
        sb2.append(context.getFilesDir().getPath());
        sb2.append('/');
        sb2.append("mobileATP");
        sb2.append('/');
        this.infoStore = new PropertyFileStore(sb2.toString(), "ccsAtpinfo_1.properties");
    }
}
