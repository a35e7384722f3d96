/*
 * Plain holder pairing an int minVersionCode with a list of model strings, both set by the
 * constructor.
 */
package app.cache.config.model;

import java.util.List;

public class SupportModelsEntry {
    public int minVersionCode;
    public List<String> supportModels;

    public SupportModelsEntry(int minVersionCode, List<String> supportModels) {
        this.minVersionCode = minVersionCode;
        // The list reference is stored as passed, so later changes by the caller show through
        // here.
        this.supportModels = supportModels;
    }
}
