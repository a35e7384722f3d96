/*
 * Typed accessors over the PrefsStore named "app_info_cloud", holding a cloud JSON string, show
 * flags, minimum version codes and supported model sets. Scalar keys join the prefix with a dot,
 * while set keys use underscores, and model-set keys get the index appended directly. Getters
 * exist only for the cp and paweb model sets and return null when nothing is stored; every other
 * value is write-only in this class.
 */
package preferences;

import android.content.Context;

import app.prefs.PrefsStore;

import java.util.Set;

public class AppInfoCloudPreferences extends PrefsStore {
    public AppInfoCloudPreferences(Context context) {
        super(context, "app_info_cloud");
    }

    /**
     * Keys are built per index: index = 2 gives "app_info_cloud_cp_support_models_2". Returns null if
     * nothing is stored.
     */
    public Set<String> getCpSupportModels(int index) {
        return super.getStringSet("app_info_cloud_cp_support_models_" + index, null);
    }

    /**
     * Same indexed scheme as getCpSupportModels: index 0 reads
     * "app_info_cloud_paweb_support_models_0", and an absent key gives null.
     */
    public Set<String> getPaWebSupportModels(int index) {
        return super.getStringSet("app_info_cloud_paweb_support_models_" + index, null);
    }

    public void setCloudJson(String json) {
        super.putValue("app_info_cloud.json", json);
    }

    /**
     * The varargs array goes straight to putIntegerSet, so a call with no arguments passes an
     * empty array.
     */
    public void setCpMinVersionCode(Integer... versionCodes) {
        super.putIntegerSet("app_info_cloud_cp_min_version_code", versionCodes);
    }

    /**
     * Each index has its own key, so writing index 1 leaves the set stored under index 0
     * untouched.
     */
    public void setCpSupportModels(int index, String... models) {
        super.putStringSet("app_info_cloud_cp_support_models_" + index, models);
    }

    public void setShow(int show) {
        super.putValue("app_info_cloud.show", show);
    }

    public void setShowApp(boolean show) {
        super.putValue("app_info_cloud.show_app", show);
    }

    public void setMinpMinVersionCode(Integer... versionCodes) {
        super.putIntegerSet("app_info_cloud_minp_min_version_code", versionCodes);
    }

    public void setMinpSupportModels(int index, String... models) {
        super.putStringSet("app_info_cloud_minp_support_models_" + index, models);
    }

    public void setPaWebMinVersionCode(Integer... versionCodes) {
        super.putIntegerSet("app_info_cloud_paweb_min_version_code", versionCodes);
    }

    public void setPaWebSupportModels(int index, String... models) {
        super.putStringSet("app_info_cloud_paweb_support_models_" + index, models);
    }

    public void setSuccessPrint(int successPrint) {
        super.putValue("app_info_cloud.success_print", successPrint);
    }

    /**
     * This single int key is separate from the "_app" variant below and from the set-valued cp,
     * minp and paweb minimum codes.
     */
    public void setMinVersionCode(int versionCode) {
        super.putValue("app_info_cloud.min_version_code", versionCode);
    }

    public void setMinVersionCodeApp(int versionCode) {
        super.putValue("app_info_cloud.min_version_code_app", versionCode);
    }

    /**
     * Whether the user went to the store review for the version in "checked_version_code".
     */
    public void setVersionChecked(boolean checked) {
        super.putValue("app_info_cloud.version_checked", checked);
    }

    public void setCheckedVersionCode(int versionCode) {
        super.putValue("app_info_cloud.checked_version_code", versionCode);
    }
}
