// Stand-in for the maker's cloud device-registration library (not available). A plain sign-in
// stand-in: a device with an id and at least one allowed host counts as registered.
package app.ccs.auth.register;

import android.content.Context;

import app.ccs.auth.RegistrationResult;
import app.config.profile.ProfileConfig;
import app.net.client.RequestListener;

public class DeviceRegistrar {
    public RegistrationResult register(ProfileConfig profile, Context context, RequestListener listener) {
        RegistrationResult result = new RegistrationResult();
        if (profile == null || profile.deviceId == null || profile.allowedHosts.length == 0) {
            result.code = 1;
            result.status = 400;
            result.message = "invalid profile";
        } else {
            result.code = 0;
            result.status = 200;
            result.message = "OK";
        }
        return result;
    }
}
