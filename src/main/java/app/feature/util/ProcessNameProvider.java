package app.feature.util;

import android.app.Application;

/**
 * Name of the process this code runs in.
 */
public final class ProcessNameProvider {
    public static String getProcessName() {
        return Application.getProcessName();
    }
}
