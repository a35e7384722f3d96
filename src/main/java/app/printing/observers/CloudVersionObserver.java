/*
 * Reacts to a valueless LiveData event by recording in the cloud settings preferences that the
 * version was checked. It then copies the stored minimum version code into the
 * checked-version-code slot, reaching the settings through the activity's view model repository.
 */
package app.printing.observers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.velvanex.AppInfoCloudSettings;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.printing.IJPrintingActivity;

/**
 * Event observer to update cloud version
 */
public class CloudVersionObserver implements Observer<Void>
{
    @NonNull
    public final IJPrintingActivity activity;

    public CloudVersionObserver(@NonNull final IJPrintingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onChanged(@Nullable Void unused)
    {
        // The cast throws ClassCastException if the repository's storage is any other type.
        AppInfoCloudSettings settings = (AppInfoCloudSettings) this.activity.printingViewModel.repository.storage;

        settings.preferences.setVersionChecked(true);
        // An absent key yields Integer.MAX_VALUE, so with no stored minimum the checked code
        // becomes the largest int.
        int versionCode = settings.preferences.preferences.getInt("app_info_cloud.min_version_code", Integer.MAX_VALUE);
        settings.preferences.setCheckedVersionCode(versionCode);
    }
};
