/*
 * Callback contract for a printer search screen, covering state changes, a result with optional
 * screen, device id and parcelable device, and readiness.
 */
package app.print.listener;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.navigation.FragmentNavigator;

public interface PrinterSearchListener
{
    boolean onStateChanged(FragmentNavigator.Screen result);

    boolean onResult(@Nullable FragmentNavigator.Screen result, @Nullable String deviceId, @Nullable Parcelable device);

    boolean isReady();
}
