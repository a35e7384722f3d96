/*
 * Data model for a parsed cloud config: an optional show rule and three optional lists of entries,
 * each pairing a minimum version code with supported models. CloudConfigApplier reads each part
 * and skips any part that is null.
 */
package app.cache.config.model;

import java.util.List;

public class CloudConfig {
    public ShowRule showRule;
    public CpEntryList cpEntries;
    public MinpEntryList minpEntries;
    public PaWebEntryList pawebEntries;

    /**
     * The argument is ignored, and all four fields start null until set directly.
     */
    public CloudConfig(int i) {}

    /**
     * A show flag plus the minimum app version code; both are stored as-is.
     */
    public static class ShowRule {
        public int show;
        public int minVersionCodeApp;

        public ShowRule(int show, int minVersionCodeApp) {
            this.show = show;
            this.minVersionCodeApp = minVersionCodeApp;
        }
    }

    /**
     * A null entries list here means nothing is stored for this group.
     */
    public static class CpEntryList {
        public List<SupportModelsEntry> entries;

        public CpEntryList(List<SupportModelsEntry> entries) {
            this.entries = entries;
        }
    }

    public static class MinpEntryList {
        public List<SupportModelsEntry> entries;

        public MinpEntryList(List<SupportModelsEntry> entries) {
            this.entries = entries;
        }
    }

    /**
     * Same shape as the other two entry lists, but this list reference cannot be reassigned.
     */
    public static class PaWebEntryList {
        public final List<SupportModelsEntry> entries;

        public PaWebEntryList(List<SupportModelsEntry> entries) {
            this.entries = entries;
        }
    }
}
