/*
 * Stores, in the preference file selfSignedCertificateAgreement, whether the self-signed
 * certificate agreement was given; it defaults to false.
 */
package app.notice;

import android.content.Context;

import app.prefs.PrefsStore;

public class SelfSignedCertificatePrefs extends PrefsStore {

    public SelfSignedCertificatePrefs(Context context) {
        super(context, "selfSignedCertificateAgreement");
    }

    public boolean isSelfSignedCertificateAgreement() {
        return this.preferences.getBoolean("keySelfSignedCertificateAgreement", false);
    }

    public void setSelfSignedCertificateAgreement(boolean value) {
        super.putValue("keySelfSignedCertificateAgreement", value);
    }
}
