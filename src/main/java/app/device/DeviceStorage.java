/*
 * Stores device property maps in the CNMLDevice shared preferences. Each device occupies a slot
 * named by a caller prefix plus a four-digit index, and each property is kept under the slot name
 * plus its key; only keys in enabledKeys are read or written. A slot counts as present while its
 * Address key exists, which is how loadDevices and saveDevices find the end of a list. Until init
 * sets preferences, loads return nothing and saves write nothing.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.EventLogger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceStorage {

    /**
     * Pads slot indexes to four digits, so index 7 with prefix P gives slot P0007; indexes past
     * 9999 just get more digits.
     */
    @NonNull
    public static final DecimalFormat indexFormat = new DecimalFormat("0000");

    /**
     * Built-in property keys, filled by the static block; init copies them into enabledKeys.
     */
    @NonNull
    public static final List<String> deviceKeys = new ArrayList<>();

    /**
     * Keys actually loaded and saved; rebuilt by init, and each load or save iterates over a copy.
     */
    @NonNull
    public static final List<String> enabledKeys = new ArrayList<>();

    /**
     * Opened once by init and null until then.
     */
    @Nullable
    public static SharedPreferences preferences = null;


    /**
     * Reads one slot, keeping each enabled key's stored string when it is non-empty. Returns null
     * when the prefix or preferences are null and also when no enabled key has a non-empty value,
     * so an empty map is never returned.
     */
    @Nullable
    public static HashMap<String, String> loadDevice(@Nullable String prefix) {
        ArrayList<String> keys;
        HashMap<String, String> hashMap = null;
        SharedPreferences sharedPreferences = preferences;
        if (prefix == null) {
            return null;
        }
        if (sharedPreferences == null) {
            return null;
        }
        keys = new ArrayList<>(enabledKeys);
        for (String key : keys) {
            String prefKey = EventLogger.concat(prefix, key);
            if (sharedPreferences.contains(prefKey)) {
                String value = sharedPreferences.getString(prefKey, null);
                if (value != null && value.length() > 0) {
                    if (hashMap == null) {
                        hashMap = new HashMap<>();
                    }
                    hashMap.put(key, value);
                }
            }
        }
        return hashMap;
    }

    @NonNull
    public static List<HashMap<String, String>> loadDevices(@Nullable String prefix) {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences == null) {
            return data;
        }
        int id = 0;
        while (true) {
            StringBuilder builder = EventLogger.newBuilder(prefix);
            builder.append(indexFormat.format(id));
            String slotPrefix = builder.toString();
            StringBuilder addressKey = new StringBuilder();
            addressKey.append(slotPrefix);
            addressKey.append("Address");
            if (!sharedPreferences.contains(addressKey.toString())) {
                return data;
            }
            data.add(loadDevice(slotPrefix));
            id++;
        }
    }

    /**
     * Rebuilds enabledKeys as the built-in keys followed by any extra keys, then opens preferences
     * if needed. A null context changes nothing, and later calls keep the preferences from the
     * first successful one.
     */
    public static void init(@Nullable Context context, @Nullable List<String> extraKeys) {
        if (context == null) {
            return;
        }
        synchronized (enabledKeys) {
            enabledKeys.clear();
            enabledKeys.addAll(deviceKeys);
            if (extraKeys != null && extraKeys.size() > 0) {
                enabledKeys.addAll(extraKeys);
            }
        }
        if (preferences == null) {
            preferences = context.getSharedPreferences("CNMLDevice", Context.MODE_PRIVATE);
        }
    }

    /**
     * Stores the default device position, -1 meaning none, and returns the synchronous commit
     * result, or false when preferences are not open.
     */
    public static boolean saveDefaultIndex(int index) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences == null) {
            return false;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (edit == null) {
            return false;
        }
        edit.putInt("DefaultDeviceIndex", index);
        return edit.commit();
    }

    /**
     * Writes one slot in a single commit: each enabled key takes its value from the map, and a key
     * that is missing or maps to null is removed, so a null or empty map erases the slot, Address
     * marker included.
     */
    public static boolean saveDevice(@NonNull String prefix, @Nullable HashMap<String, String> device) {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences == null) {
            return false;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (edit == null) {
            return false;
        }
        HashMap<String, String> map = device;
        if (device == null) {
            map = new HashMap<String, String>(0);
        }
        for (String key : new ArrayList<String>(enabledKeys)) {
            String prefKey = EventLogger.concat(prefix, key);

            String value = map.get(key);
            if (!map.containsKey(key) || value == null) {
                edit.remove(prefKey);
            } else {
                edit.putString(prefKey, map.get(key));
            }
        }
        return edit.commit();
    }

    /**
     * Writes each device's map to slots 0 to size-1, then erases the following slots while they
     * still hold an Address key. Shrinking a stored list from 5 to 3 devices rewrites slots 0-2
     * and erases 3 and 4, so loadDevices reads back exactly 3. Null devices or unopened
     * preferences write nothing.
     */
    public static void saveDevices(@Nullable String prefix, @Nullable List<DeviceInfo> devices) {
        SharedPreferences sharedPreferences = preferences;
        if (devices == null) {
            return;
        }
        if (sharedPreferences == null) {
            return;
        }
        int size = devices.size();
        int i;
        for (i = 0; i < size; i++) {
            StringBuilder builder = EventLogger.newBuilder(prefix);
            builder.append(indexFormat.format(i));
            saveDevice(builder.toString(), devices.get(i).getMap());
        }
        // clear entries stored beyond the end of the current list
        HashMap<String, String> emptyMap = new HashMap<>(0);
        while (true) {
            StringBuilder builder = EventLogger.newBuilder(prefix);
            builder.append(indexFormat.format(i));
            String slotPrefix = builder.toString();
            StringBuilder addressKey = new StringBuilder();
            addressKey.append(slotPrefix);
            addressKey.append("Address");
            if (sharedPreferences.contains(addressKey.toString())) {
                saveDevice(slotPrefix, emptyMap);
                i++;
            } else {
                return;
            }
        }
    }

    static {
        // This order becomes the order of enabledKeys after init, ahead of any extra keys.
        deviceKeys.add("Address");
        deviceKeys.add("MACAddress");
        deviceKeys.add("ModelName");
        deviceKeys.add("DeviceName");
        deviceKeys.add("IPAddress");
        deviceKeys.add("IPv6Address");
        deviceKeys.add("FunctionType");
        deviceKeys.add("PrintFeedDirection");
        deviceKeys.add("PrintSupportType");
        deviceKeys.add("BDLSupportType");
        deviceKeys.add("BDLImageSupportType");
        deviceKeys.add("BDLJPEGSupportType");
        deviceKeys.add("PDFDirectSupportType");
        deviceKeys.add("UsePDFDirectPrintType");
        deviceKeys.add("IsEFI");
        deviceKeys.add("IsAnyplacePrint");
        deviceKeys.add("IsColor");
        deviceKeys.add("PrintPort");
        deviceKeys.add("MFPStatusCode");
        deviceKeys.add("LocalizationCharacterSet");
        deviceKeys.add("WebDAVScanSupportType");
        deviceKeys.add("WSDScanSupportType");
        deviceKeys.add("LPRQueueName");
        deviceKeys.add("CustomName");
        deviceKeys.add("DocumentFeederSupportType");
        deviceKeys.add("MeapCMSAppletStatusKey");
        deviceKeys.add("MeapAppletType");
        deviceKeys.add("UseByteCountType");
        deviceKeys.add("ScanSupportType");
        deviceKeys.add("Engine");
        deviceKeys.add("FirmMainName");
        deviceKeys.add("FirmMainVersion");
        deviceKeys.add("FirmControllerPlatformName");
        deviceKeys.add("FirmControllerPlatformVersion");
        deviceKeys.add("UserAuthenticationSupportType");
        deviceKeys.add("DeviceType");
        deviceKeys.add("PlatformId");
        deviceKeys.add("PlatformIdVersion");
    }
}
