package printer.device;

/**
 * プリンター設定項目.
 */
public class SettingEntry {

    /**
     * プリンター設定項目名.
     */
    public String name;
    /**
     * 設定されている値.
     */
    public String value;

    /**
     * 設定項目を作成する.
     */
    public SettingEntry() {
        // Both name and value start as null.
        this(null, null);
    }

    /**
     * 設定項目を作成する.
     *
     * @param pName 設定項目名
     * @param pValue 設定項目値
     */
    public SettingEntry(final String pName, final String pValue) {
        name = pName;
        value = pValue;
    }
}
