/*
 * Holds the PackageManager taken from the given Context at construction; PackageSource adds no
 * methods to implement.
 */
package provider;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public final class PackageManagerSource implements PackageSource {
    public PackageManager packageManager;

    public PackageManagerSource(@NonNull Context context) {
        packageManager = context.getPackageManager();
    }
}
