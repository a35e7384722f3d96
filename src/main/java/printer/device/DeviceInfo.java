/*
 * Holds a printer's category, IP address, MAC address and model name. It persists them to
 * SharedPreferences under four fixed keys and identifies devices by MAC address. The function and
 * setting methods throw UnsupportedOperationException in this class, so only subclasses that
 * override them can answer those queries. Calling save and then load on the same preferences
 * restores all four fields. equals compares the concrete class and the MAC without regard to case,
 * and hashCode lowercases the MAC so that equal objects hash alike.
 */
package printer.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Locale;

/**
 * プリンタデバイス情報を表す抽象クラス.
 *
 */
public abstract class DeviceInfo {

    /**
     * デバイスカテゴリ : 不明.
     */
    public static final int DEVICE_CATEGORY_UNKNOWN = 0;
    /**
     * デバイスカテゴリ : IJ.
     */
    public static final int DEVICE_CATEGORY_IJ = 1;
    /**
     * デバイスカテゴリ : ICP.
     */
    public static final int DEVICE_CATEGORY_ICP = 2;
    /**
     * デバイスカテゴリ : OIP.
     */
    public static final int DEVICE_CATEGORY_OIP = 3;

    /**
     * プリンタ機能定数 : フォト印刷機能 .
     */
    public static final int FUNCTION_ID_PHOTO_PRINT = 1;
    /**
     * プリンタ機能定数 : ドキュメント印刷機能 .
     */
    public static final int FUNCTION_ID_DOCUMENT_PRINT = 2;
    /**
     * プリンタ機能定数 : スキャン.
     */
    public static final int FUNCTION_ID_SCAN = 3;

    /**
     * SharedPreferences keyName : デバイスカテゴリ.
     */
    public static final String PREF_KEY_DEVICE_CATEGORY = "key_device_category";

    /**
     * SharedPreferences keyName : プリンターIPアドレス.
     */
    public static final String PREF_KEY_IP_ADDRESS = "key_ip_address";
    /**
     * SharedPreferences keyName : プリンターMACアドレス.
     */
    public static final String PREF_KEY_MAC_ADDRESS = "key_mac_address";
    /**
     * SharedPreferences keyName : プリンター機種名.
     */
    public static final String PREF_KEY_MODEL_NAME = "key_model_name";

    /**
     * デバイスカテゴリ.
     */
    public int mDeviceCategory;

    /**
     * プリンターIPアドレス.
     */
    public String mIpAddress;
    /**
     * プリンターMACアドレス.
     */
    public String mMacAddress;
    /**
     * プリンター機種名.
     */
    public String mModelName;

    /**
     * 設定された機能をサポートしているか.
     *
     * @param pFunctionId プリンタ機能定数(FUNCTION_ID_PHOTO_PRINT、FUNCTION_ID_DOCUMENT_PRINT)
     * @return true:サポートしている<br>
     *         false:サポートしていない
     */
    public boolean supports(final int pFunctionId) {
        // This base implementation always throws. Calling it on a subclass that does not override
        // it fails at runtime instead of returning false.
        throw new UnsupportedOperationException();
	}

    /**
     * プリンタが持つ機能クラスを取得する.
     *
     * @param pFunctionId プリンタ機能定数(FUNCTION_ID_PHOTO_PRINT、FUNCTION_ID_DOCUMENT_PRINT)
     * @return 機能クラス
	 */
    public Class<?> getFunctionClass(final int pFunctionId) {
        // This also always throws unless overridden, so it cannot be used here to probe for a
        // function.
        throw new UnsupportedOperationException();
	}

    /**
     * サポートしている機能の一覧を返す.
     *
     * @param pCtx コンテキスト
     * @return サポートしている機能のリスト
     */
    public List<Object> getFunctions(final Context pCtx) {
        // This throws here as well; the Context is never touched in this class.
        throw new UnsupportedOperationException();
    }

    /**
     * プリンタの設定クラスを取得する.
     *
     * @param pFunctionId プリンタ機能定数(FUNCTION_ID_PHOTO_PRINT、FUNCTION_ID_DOCUMENT_PRINT)
     * @return 設定クラス
     */
    public Class<?> getSettingClass(final int pFunctionId) {
        // This throws in the base class, like the other function-specific lookups.
        throw new UnsupportedOperationException();
	}

    /**
     * プリンタの設定を返す.
     *
     * @param pCtx コンテキスト
     * @param pFunctionId プリンタ機能定数(FUNCTION_ID_PHOTO_PRINT、FUNCTION_ID_DOCUMENT_PRINT)
     * @return 設定エントリリスト
     */
    public List<SettingEntry> getSettings(final Context pCtx,
			final int pFunctionId) {
        // This throws unless overridden, so no default setting list exists.
        throw new UnsupportedOperationException();
	}

    /**
     * デバイスカテゴリを取得する.
     *
     * @return プリンタデバイスカテゴリ
     */
    public int getDeviceCategory() {
        return mDeviceCategory;
    }

    /**
     * プリンターIPアドレスを取得する.
     *
     * @return プリンターIPアドレス
	 */
    public String getIpAddress() {
        return mIpAddress;
	}

    /**
     * プリンターMACアドレスを取得する.
     *
     * @return プリンターMACアドレス
     */
    public String getMacAddress() {
        return mMacAddress;
    }

    /**
     * プリンター機種名を取得する
     *
     * @return プリンター機種名
     */
    public String getModelName() {
        return mModelName;
    }

    /**
     * 保存されているデバイス情報を読み込む.
     *
     * @param pPrefs {@link SharedPreferences}
     */
    public void load(final SharedPreferences pPrefs) {

        // A null preferences object is rejected with IllegalArgumentException before any field
        // changes, leaving the current values intact.
        if (pPrefs == null) {
            throw new IllegalArgumentException(
                    "SharedPreferences instance cannot be null");
        }
        // Absent keys fall back to DEVICE_CATEGORY_UNKNOWN (0) for the category and null for each
        // string.
        mDeviceCategory =
                pPrefs.getInt(PREF_KEY_DEVICE_CATEGORY, DEVICE_CATEGORY_UNKNOWN);
        mIpAddress = pPrefs.getString(PREF_KEY_IP_ADDRESS, null);
        mMacAddress = pPrefs.getString(PREF_KEY_MAC_ADDRESS, null);
        mModelName = pPrefs.getString(PREF_KEY_MODEL_NAME, null);
    }

    /**
     * デバイス情報を保存する.
     *
     * @param pPrefs {@link SharedPreferences}
     */
    public void save(final SharedPreferences pPrefs) {
        if (pPrefs == null) {
            throw new IllegalArgumentException(
                    "SharedPreferences instance cannot be null");
        }
        // Changes are staged on the editor and only written by commit below. commit writes
        // synchronously and returns a success flag that this method does not check.
        final SharedPreferences.Editor editor = pPrefs.edit();
        editor.putInt(PREF_KEY_DEVICE_CATEGORY, mDeviceCategory);
        // Android treats a null value in putString as removing the key, so a null field is stored
        // as absent and load reads it back as null.
        editor.putString(PREF_KEY_IP_ADDRESS, mIpAddress);
        editor.putString(PREF_KEY_MAC_ADDRESS, mMacAddress);
        editor.putString(PREF_KEY_MODEL_NAME, mModelName);
        editor.commit();
    }

    /**
     * デバイスカテゴリを設定する.
     *
     * @param pDeviceCategory デバイスカテゴリ
     */
    public void setDeviceCategory(final int pDeviceCategory) {
        mDeviceCategory = pDeviceCategory;
    }

    /**
     * プリンターIPアドレスを設定する.
     *
     * @param pIpAddress プリンターIPアドレス
     */
    public void setIpAddress(final String pIpAddress) {
        mIpAddress = pIpAddress;
    }

    /**
     * プリンターMACアドレスを設定する.
     *
     * @param pMacAddress プリンターMACアドレス
     */
    public void setMacAddress(final String pMacAddress) {
        // Uppercases with the default locale; for example, "aa:bb:cc" becomes "AA:BB:CC".
        // Subclasses writing mMacAddress directly bypass this, which is one reason equals ignores
        // case.
        String mac = pMacAddress;
        if (mac != null) {
            mac = mac.toUpperCase(Locale.getDefault());
        }
        mMacAddress = mac;
    }

    /**
     * プリンター機種名を設定する.
     *
     * @param pModelName プリンター機種名
     */
    public void setModelName(final String pModelName) {
        mModelName = pModelName;
    }

    @Override
    public boolean equals(final Object pObj) {
        boolean ret = false;

        // equals() の頭に、同じ実装型かどうかの判定を入れる
        if (pObj == null || !this.getClass().equals(pObj.getClass())) {
            return ret;
        }

        final String otherMac = ((DeviceInfo) pObj).getMacAddress();
        // Two devices that both have a null MAC are equal; if only one MAC is null, they are not.
        if (mMacAddress == null ? otherMac == null : mMacAddress.equalsIgnoreCase(otherMac)) {
            ret = true;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int ret = 0;
        if (mMacAddress != null) {
            // Lowercasing with a fixed English locale gives "AA:BB" and "aa:bb" the same hash,
            // matching the case-insensitive equals. A null MAC hashes to 0.
            ret = mMacAddress.toLowerCase(Locale.ENGLISH).hashCode();
        }
        return ret;
    }
}
