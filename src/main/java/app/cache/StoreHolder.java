/*
 * Creates one StoreHolder lazily under a class-level lock and exposes static status and
 * pending-command slots that every caller shares directly.
 */
package app.cache;

import app.domain.velvanex.model.ContentInfo;
import app.domain.velvanex.model.StatusInfo;

public class StoreHolder {
    public static StoreHolder instance;

    public static StatusInfo statusInfo;
    public static ContentInfo pendingCommand;

    public static StoreHolder getInstance() {
        synchronized(StoreHolder.class) {
            if (instance == null) {
                instance = new StoreHolder();
            }

            return instance;
        }
    }
}
