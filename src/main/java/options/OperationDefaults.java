/*
 * Holds the built-in priority for each operation name; initialize copies these and overlays caller
 * values before handing them to TaskExecutor.
 */
package options;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 各操作のデフォルト優先度を保持するクラス.
 * ``OpalInitializer#initialize`` のoptionals引数で指定された値は、
 * このクラスから取得した値に上書きして使用される.
 */
public final class OperationDefaults
{
    /**
     * デフォルトの優先度データ.
     */
    @NonNull
    public static final HashMap<String, Integer> defaultOptions = new HashMap<>();

    static {
        // Find gets 0, while the other five operations get 5.
        defaultOptions.put("Image", 5);
        defaultOptions.put("Find", 0);
        defaultOptions.put("DeviceUpdate", 5);
        defaultOptions.put("DeviceReverseName", 5);
        defaultOptions.put("DeviceObserve", 5);
        defaultOptions.put("PrintableStatus", 5);
    }

    /**
     * デフォルトの優先度を取得する.
     *
     * @return データのコピー.
     */
    @NonNull
    public static Map<String, Integer> getDefaultOptions() {
        // Returns a new map on each call, so callers can change it without altering
        // defaultOptions.
        return new HashMap<>(OperationDefaults.defaultOptions);
    }
}
